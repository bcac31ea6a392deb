/*
 * Wraps android.util.Log with static helpers that skip null or empty messages and can be switched
 * off as a group by constant flags.
 */
package com.hikvision.automobile.utils;

import android.text.TextUtils;
import android.util.Log;

public class HikLog {

    /**
     * When false, every helper except secretLog returns before logging.
     */
    private static final boolean DEBUG = true;
    /**
     * Gates only secretLog, which logs at info level independently of DEBUG.
     */
    private static final boolean SECRET_DEBUG = true;

    /**
     * Throws, so even a reflective call to this constructor fails.
     */
    private HikLog() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void debugLog(String tag, String msg) {
        if (!DEBUG) {
            return;
        }
        // TextUtils.isEmpty treats null and "" alike, so neither reaches Log.
        if (!TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
        }
    }

    public static void errorLog(String tag, String msg) {
        if (!DEBUG) {
            return;
        }
        if (!TextUtils.isEmpty(msg)) {
            Log.e(tag, msg);
        }
    }

    public static void infoLog(String tag, String msg) {
        if (!DEBUG) {
            return;
        }
        if (!TextUtils.isEmpty(msg)) {
            Log.i(tag, msg);
        }
    }

    public static void verboseLog(String tag, String msg) {
        if (!DEBUG) {
            return;
        }
        if (!TextUtils.isEmpty(msg)) {
            Log.v(tag, msg);
        }
    }

    public static void warnLog(String tag, String msg) {
        if (!DEBUG) {
            return;
        }
        if (!TextUtils.isEmpty(msg)) {
            Log.w(tag, msg);
        }
    }

    public static void secretLog(String tag, String msg) {
        if (!SECRET_DEBUG) {
            return;
        }
        if (!TextUtils.isEmpty(msg)) {
            Log.i(tag, msg);
        }
    }
}
