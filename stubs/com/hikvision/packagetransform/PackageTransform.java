/*
 * Stand-in for the maker's native packet converter (packagetransform: it repackages a real-time
 * stream, e.g. RTMP elementary packets into a PS stream), which no registry serves. A plain
 * stand-in: it converts nothing and passes each input packet on, unchanged, to the callback of the
 * transform last started. Only the members the player library calls are here.
 */
package com.hikvision.packagetransform;

import java.util.Arrays;

public class PackageTransform {

    private static OutputDataCallback sCallback;

    /** Starts a transform from srcType to dstType; 0 on success, -1 without a callback. */
    public static synchronized int startRealTimeTransform(int srcType, int dstType, int flag, OutputDataCallback callback) {
        if (callback == null) {
            return -1;
        }
        sCallback = callback;
        return 0;
    }

    /** Passes the packet on; 0 on success, -1 with no transform started or a bad length. */
    public static int inputData(byte[] data, int dataLen) {
        OutputDataCallback callback;
        synchronized (PackageTransform.class) {
            callback = sCallback;
        }
        if (callback == null || data == null || dataLen < 0 || dataLen > data.length) {
            return -1;
        }
        callback.onDataCallback(Arrays.copyOf(data, dataLen), dataLen);
        return 0;
    }
}
