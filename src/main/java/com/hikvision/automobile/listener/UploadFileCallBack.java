/*
 * Upload callback: success URL, failure message, and value-of-total progress.
 */
package com.hikvision.automobile.listener;

public interface UploadFileCallBack {
    void onSuccess(String url);

    void onFailure(String message);

    void onUploading(long value, long total);
}
