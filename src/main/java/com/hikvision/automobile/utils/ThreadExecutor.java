package com.hikvision.automobile.utils;

/**
 * Runs work handed over from background callbacks on the main thread.
 */
public class ThreadExecutor {
    private static final ThreadExecutor ins = new ThreadExecutor();

    private ThreadExecutor() {
    }

    public static ThreadExecutor getIns() {
        return ins;
    }

    public void runOnUiThread(Runnable runnable) {
        GlobalHandler.getIns().post(runnable);
    }
}
