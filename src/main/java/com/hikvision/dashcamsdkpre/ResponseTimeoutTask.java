/*
 * Timer task fired when a response times out: it clears DashcamApi's timeoutTimer reference, then
 * stops the session.
 */
package com.hikvision.dashcamsdkpre;

import java.util.TimerTask;

class ResponseTimeoutTask extends TimerTask {
    final DashcamApi dashcamApi;

    ResponseTimeoutTask(DashcamApi dashcamApi) {
        this.dashcamApi = dashcamApi;
    }

    @Override
    public void run() {
        dashcamApi.timeoutTimer = null;
        dashcamApi.stopSession();
    }
}
