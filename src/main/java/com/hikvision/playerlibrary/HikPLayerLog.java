/*
 * Player-side log helper: each level method writes to Android's log only when the static DEBUG
 * flag is on and the message is non-empty.
 */
package com.hikvision.playerlibrary;

import android.text.TextUtils;
import android.util.Log;

/**
 * Log helper
 */
public class HikPLayerLog {
    /**
     * Starts false, so nothing is logged until setDebug(true) is called.
     */
    private static boolean DEBUG;

    /**
     * Throws, so the class stays a static-only holder even if the constructor is reached through
     * reflection.
     */
    private HikPLayerLog() {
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

    public static void setDebug(boolean isDebug) {
        DEBUG = isDebug;
    }
}
