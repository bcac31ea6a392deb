/*
 * Receives the device's basic capabilities and, on success, builds an HTTP URL from the API's
 * device address and the reported firmware update path. It then starts a separate thread that
 * uploads the stored file to that URL with the stored progress callback, so the upload does not
 * run on the thread that delivered the response.
 */
package com.hikvision.dashcamsdkpre;

import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;

import java.io.File;

class FirmwareUpdateListener implements DashcamResponseListener<GetBasicCapabilitiesBO> {
    final DashcamApi api;
    final DashcamApi.UploadProgressListener callback;
    final File file;

    FirmwareUpdateListener(DashcamApi api, File file, DashcamApi.UploadProgressListener callback) {
        this.api = api;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public void onDashcamResponseSuccess(GetBasicCapabilitiesBO capabilities) {
        String url = "http://" + this.api.deviceAddress + capabilities.getUpdateFirmwarePath();
        new FirmwareDownloadThread(this, url).start();
    }

    @Override
    public void onDashcamResponseFailure(BaseBO response) {
    }
}
