/*
 * Holds one Handler bound to the main looper, created when the class loads and reachable from any
 * thread through getIns().
 */
package com.hikvision.automobile.utils;

import android.os.Handler;
import android.os.Looper;

public class GlobalHandler extends Handler {

    private static GlobalHandler ins = new GlobalHandler();

    private GlobalHandler() {
        super(Looper.getMainLooper());
    }

    public static GlobalHandler getIns() {
        return ins;
    }
}
