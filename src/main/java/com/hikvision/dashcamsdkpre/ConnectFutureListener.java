/*
 * Netty callback that runs when a connect attempt finishes. On failure it raises the connection's
 * shared retryCount and, while that stays below 2, calls connect again with the same host, port
 * and listeners. On the second failure it resets the count and reports onConnectFailed. A
 * successful attempt does nothing here, because the connection's handler reports success once the
 * channel becomes active.
 */
package com.hikvision.dashcamsdkpre;

import com.hikvision.dashcamsdkpre.listener.ConnectListener;
import com.hikvision.dashcamsdkpre.util.BytesListener;
import com.hikvision.dashcamsdkpre.util.DashcamLog;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

class ConnectFutureListener implements ChannelFutureListener {
    final DashcamConnection client;
    final BytesListener dataCallback;
    final String host;
    final int port;
    final ConnectListener connectListener;

    ConnectFutureListener(DashcamConnection client, String host, int port, ConnectListener connectListener, BytesListener dataCallback) {
        this.client = client;
        this.host = host;
        this.port = port;
        this.connectListener = connectListener;
        this.dataCallback = dataCallback;
    }

    @Override
    public void operationComplete(ChannelFuture future) throws Exception {
        DashcamLog.debugLog(DashcamConnection.TAG, "connect has finished " + future.isSuccess());
        if (!future.isSuccess()) {
            client.retryCount++;
            // retry once before reporting the failure
            if (client.retryCount < 2) {
                DashcamLog.debugLog(DashcamConnection.TAG, "re connectDevice " + client.retryCount);
                client.connect(host, port, connectListener, dataCallback);
            } else {
                // Uses the listener that connect last stored on the connection, not one captured
                // by this object.
                if (client.connectListener != null) {
                    client.retryCount = 0;
                    client.connectListener.onConnectFailed();
                }
            }
        }
    }
}
