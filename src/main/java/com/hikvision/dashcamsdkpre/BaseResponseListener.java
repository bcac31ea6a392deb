/*
 * Heartbeat reply handler: a successful reply resets the beat count on the heartbeat thread's
 * DashcamApi, and a failed reply is ignored.
 */
package com.hikvision.dashcamsdkpre;

import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;

class BaseResponseListener implements DashcamResponseListener<BaseBO> {
    final DashcamApi.HeartBeatThread handler;

    BaseResponseListener(DashcamApi.HeartBeatThread handler) {
        this.handler = handler;
    }

    @Override
    public void onDashcamResponseSuccess(BaseBO baseBO) {
        handler.dashcamApi.resetBeatCount();
    }

    @Override
    public void onDashcamResponseFailure(BaseBO baseBO) {

    }
}
