package com.hikvision.dashcamsdkpre.listener;

import com.hikvision.dashcamsdkpre.BaseBO;

/**
 * Reply listener for one request; the SDK calls exactly one of the two methods when the reply
 * with the request's message number arrives.
 */
public interface DashcamResponseListener<T> {
    /**
     * The device answered with rval 0; bo holds the parsed reply.
     */
    void onDashcamResponseSuccess(T bo);

    /**
     * The device answered with another rval (bo.getResult() holds it), or the request failed
     * in the SDK.
     */
    void onDashcamResponseFailure(BaseBO bo);
}
