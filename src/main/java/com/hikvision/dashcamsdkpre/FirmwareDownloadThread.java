/*
 * Runs the firmware upload on its own thread. It reads the API, the file and the progress callback
 * from the listener that created it, and sends the file to the given URL.
 */
package com.hikvision.dashcamsdkpre;

class FirmwareDownloadThread extends Thread {
    final FirmwareUpdateListener listener;
    final String url;

    FirmwareDownloadThread(FirmwareUpdateListener listener, String url) {
        this.listener = listener;
        this.url = url;
    }

    @Override
    public void run() {
        FirmwareUpdateListener firmwareUpdateListener = this.listener;
        firmwareUpdateListener.api.uploadFile(firmwareUpdateListener.file, this.url, firmwareUpdateListener.callback);
    }
}
