package com.hikvision.dashcamsdkpre.listener;

/**
 * Broadcast listener for other application's disconnect to dash cam
 *
 */
public interface DisconnectListener {
    /**
     * Invoke when disconnect to dash cam succeed
     */
    void onDisconnectSuccess();

    /**
     * Invoke when unexpectedly loses connection(exception or other reason)
     */
    void onConnectLost(Throwable throwable);

    /**
     * Invoke when disconnect to dash cam failed, reply error reason
     */
    void onDisconnectFailed(Throwable throwable);
}
