/*
 * Callback interface through which a caller receives a chunk of raw bytes.
 */
package com.hikvision.dashcamsdkpre.util;

public interface BytesListener {
    void onBytesReceived(byte[] bytes);
}
