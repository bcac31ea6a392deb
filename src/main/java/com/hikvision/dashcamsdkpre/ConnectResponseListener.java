/*
 * Handles the reply to a session-start request. On success it cancels the DashcamApi response
 * timeout timer, then reports onConnectSuccess to its listener if there is one. On failure it
 * stops the session.
 */
package com.hikvision.dashcamsdkpre;

import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;

class ConnectResponseListener implements DashcamResponseListener<StartSessionBO> {
    final DashcamApi dashcamApi;

    ConnectResponseListener(DashcamApi dashcamApi) {
        this.dashcamApi = dashcamApi;
    }

    @Override
    public void onDashcamResponseSuccess(StartSessionBO startSessionBO) {
        dashcamApi.cancelTimeoutTimer();
        if (dashcamApi.connectListener != null) {
            dashcamApi.connectListener.onConnectSuccess();
        }
    }
    @Override
    public void onDashcamResponseFailure(BaseBO baseBO) {
        dashcamApi.stopSession();
    }
}
