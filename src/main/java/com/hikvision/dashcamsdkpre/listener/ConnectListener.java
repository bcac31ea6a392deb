package com.hikvision.dashcamsdkpre.listener;

/**
 * Outcome of a TCP connect to the dash cam.
 */
public interface ConnectListener {
    /**
     * Invoke when the link to the dash cam is up
     */
    void onConnectSuccess();

    /**
     * Invoke when the connect failed after its retry
     */
    void onConnectFailed();
}
