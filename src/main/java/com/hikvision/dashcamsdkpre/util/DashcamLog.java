/*
 * Routes log calls to Android's log only when a static flag is on, and drops null or empty
 * messages.
 */
package com.hikvision.dashcamsdkpre.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * Log helper
 */
public class DashcamLog {
    /**
     * DEBUG gates the five level methods and SECRET_DEBUG gates only secretLog. Both start false.
     */
    private static boolean DEBUG, SECRET_DEBUG;

    private DashcamLog() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void verboseLog(String tag, String msg) {
        if (DEBUG && !TextUtils.isEmpty(msg)) {
            Log.v(tag, msg);
        }
    }

    public static void infoLog(String tag, String msg) {
        if (DEBUG && !TextUtils.isEmpty(msg)) {
            Log.i(tag, msg);
        }
    }

    public static void debugLog(String tag, String msg) {
        if (DEBUG && !TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
        }
    }

    public static void warnLog(String tag, String msg) {
        if (DEBUG && !TextUtils.isEmpty(msg)) {
            Log.w(tag, msg);
        }
    }

    public static void errorLog(String tag, String msg) {
        if (DEBUG && !TextUtils.isEmpty(msg)) {
            Log.e(tag, msg);
        }
    }

    /**
     * Writes at info level, like infoLog, but under its own flag.
     */
    public static void secretLog(String tag, String msg) {
        if (SECRET_DEBUG && !TextUtils.isEmpty(msg)) {
            Log.i(tag, msg);
        }
    }

    /**
     * Sets both flags to the same value, so this class gives no way to switch them separately.
     */
    public static void setDebug(boolean isDebug) {
        DEBUG = isDebug;
        SECRET_DEBUG = isDebug;
    }
}
