/*
 * Routes connection outcomes to the DashcamApi it was built with: a successful connect starts the
 * session, while a failed one logs a debug message and asks the same API to reconnect.
 */
package com.hikvision.dashcamsdkpre;

import com.hikvision.dashcamsdkpre.listener.ConnectListener;
import com.hikvision.dashcamsdkpre.util.DashcamLog;

class DashcamConnectListener implements ConnectListener {
    final DashcamApi api;

    DashcamConnectListener(DashcamApi api) {
        this.api = api;
    }

    @Override
    public void onConnectSuccess() {
        this.api.startSession();
    }

    @Override
    public void onConnectFailed() {
        DashcamLog.debugLog(DashcamApi.TAG, "connect failed, check network!");
        this.api.reconnect();
    }
}
