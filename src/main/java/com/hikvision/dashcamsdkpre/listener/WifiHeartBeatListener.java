package com.hikvision.dashcamsdkpre.listener;

/**
 * use for wifi socket send heartbeat event resume
 */
public interface WifiHeartBeatListener {
    /**
     * Called when the wifi socket heartbeat begins and when it stops.
     */
    void onHeartBeatStart();
    void onHeartBeatStop();
}
