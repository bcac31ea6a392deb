/*
 * Disconnect listener that drives DashcamApi reconnection. Both a clean disconnect and a failed
 * one call reconnect, the failure after logging its cause. A lost connection is ignored here.
 */
package com.hikvision.dashcamsdkpre;

import androidx.annotation.Nullable;

import com.hikvision.dashcamsdkpre.listener.DisconnectListener;
import com.hikvision.dashcamsdkpre.util.DashcamLog;

class DashcamDisconnectListener implements DisconnectListener {
    final DashcamApi dashcamApi;

    DashcamDisconnectListener(DashcamApi dashcamApi) {
        this.dashcamApi = dashcamApi;
    }

    @Override
    public void onDisconnectSuccess() {
        dashcamApi.reconnect();
    }

    @Override
    public void onConnectLost(@Nullable Throwable cause) {

    }
    @Override
    public void onDisconnectFailed(Throwable cause) {
        DashcamLog.debugLog(dashcamApi.TAG, "disconnect fail cause = " + cause);
        dashcamApi.reconnect();
    }
}
