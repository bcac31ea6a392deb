/*
 * Waits once on the fixed local UDP port 7879 for a single datagram, for up to 20 seconds. The
 * outcome goes to SocketBroadcastCallback as the packet's text, a timeout or a failure. isStarted
 * is set when run begins and cleared only on a timeout or failure, so it stays true after a
 * successful receive.
 */
package com.hikvision.automobile.utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

/**
 * udp广播的socket通信
 *
 */
public class SocketBroadcastThread extends Thread {
    private final String TAG = "socket";
    private SocketBroadcastCallback callback;
    private String broadcastIP;
    private int port;
    private boolean isStarted;

    public SocketBroadcastThread(SocketBroadcastCallback callback, String broadcastIP, int port) {
        this.callback = callback;
        this.broadcastIP = broadcastIP;
        this.port = port;
    }

    @Override
    public void run() {
        isStarted = true;
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket(7879);
            // A 4096-byte buffer, so a longer datagram is cut to that size.
            byte[] receiverByte = new byte[1024 * 4];
            DatagramPacket packet = new DatagramPacket(receiverByte, receiverByte.length);
            // After 20 s without a packet receive() throws SocketTimeoutException, which is reported
            // as getServerTimeout; any other failure, such as the port being taken, as getServerFailed.
            socket.setSoTimeout(1000 * 20);
            socket.receive(packet);
            // Only the received length is decoded, with the platform default charset, so leftover
            // buffer bytes are not included.
            String receiverData = new String(packet.getData(), packet.getOffset(), packet.getLength());
            // The socket is closed before the callback runs, and the finally block's second close
            // has no effect.
            socket.close();
            if (callback != null) {
                callback.getServerMessage(receiverData);
            }
            HikLog.infoLog(TAG, "receiver data is " + receiverData);
        } catch (SocketTimeoutException e) {
            isStarted = false;
            HikLog.errorLog(TAG, "SocketException is found " + e.getMessage());
            if (callback != null) {
                // Both error callbacks receive null instead of an address.
                callback.getServerTimeout(null);
            }
        } catch (IOException e) {
            isStarted = false;
            HikLog.errorLog(TAG, "IOException is found " + e.getMessage());
            if (callback != null) {
                callback.getServerFailed(null);
            }
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    public boolean isStarted() {
        return isStarted;
    }
}
