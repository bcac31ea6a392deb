/*
 * Keeps one shared connection to a dash-cam control server, sends it JSON commands and routes the
 * decoded replies to registered listeners by message id. InitThread opens the RTSPClient, polls
 * until it connects, switches local port halfway through its retries and then starts a session.
 * HeartBeatThread sends periodic date-time queries and forces a reconnect through CloseThread when
 * too many go uncleared. Incoming hex text collects in a buffer and is cut into framed JSON
 * messages, and each one goes to sendClientResult, which notifies every listener subscribed to its
 * id. A read-write lock keeps the locked sender off the client while InitThread or a stop-session
 * reply closes or replaces it, and static helpers turn device file names, paths and upgrade errors
 * into models, URLs and messages.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.AutoMobileApplication;
import com.hikvision.automobile.R;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.Constant;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.listener.CallBack;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.GridItemModel;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.model.SendParamsJson;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Reached only through getInstance; a finishing CloseThread drops the shared instance, so the next
 * getInstance builds a new one with the default address, default port and no listeners.
 */
public class AmbaUtil {
    private static final String TAG = "AmbaUtil";

    private AmbaUtil() {
    }

    /**
     * Cleared by endClient and destroyClient to make a running InitThread stop polling; each
     * InitThread sets it back to true when it starts.
     */
    private boolean isRun = true;
    private Context context;
    //Pair<listener, List<MsgId> > Entity
    private Map<String, SubscribeEntity> listenerMap = new ConcurrentHashMap<>();
    /**
     * Read from the dashcam.address system property once, at construction, or replaced by
     * setServerAddress; InitThread reads it each time it builds a client.
     */
    private String serverAddress = System.getProperty("dashcam.address", "192.168.42.1");
    /**
     * Remote control port; a change only takes effect when the next InitThread creates a client.
     */
    private int port = 7878;
    /**
     * Checked by initClient to refuse a second connect cycle while this one is still connecting.
     */
    private InitThread initThread;
    private HeartBeatThread heartBeatThread;
    private static AmbaUtil util;
    private RTSPClient client;
    /**
     * Session token stamped on most outgoing commands; it is set from outside through
     * setTokenNumber and is not reset here on reconnect.
     */
    private int tokenNumber;
    /**
     * Counts connect polls across InitThread restarts; the halfway restart does not reset it, so
     * the second thread keeps counting from where the first stopped.
     */
    private int initCount;
    /**
     * Heartbeats sent since the last clearBeatTime call; once it passes four, HeartBeatThread
     * forces a reconnect.
     */
    private int beatTime;
    /**
     * Selects local port 9696 when true and 9695 when false; flipped by restartInitThread and at
     * the halfway connect poll.
     */
    private boolean changeLocalPort = false;

    /**
     * Lazily creates the shared instance; after destroyClient's thread finishes, this returns a
     * new object, so references taken earlier point at the discarded one.
     */
    public static AmbaUtil getInstance() {
        if (util == null) {
            util = new AmbaUtil();
        }
        return util;
    }

    /**
     * True only while a client exists and reports connected; false from the moment InitThread or a
     * stop-session reply closes it until a new client connects.
     */
    public boolean isClientEnable() {
        return client != null && client.isConnected();
    }

    /**
     * Pairs a listener with the message ids it wants; sendClientResult calls the listener only for
     * ids found in subscribeList.
     */
    private static class SubscribeEntity {
        public AmbaListener listener;
        public List<Integer> subscribeList;

        SubscribeEntity(AmbaListener listener, List<Integer> listSub) {
            this.listener = listener;
            subscribeList = listSub;
        }
    }

    /**
     * Hex text not yet consumed as complete frames; it is appended to and trimmed only inside
     * callback.
     */
    private StringBuilder mResultBuilder = new StringBuilder();

    /**
     * Receives client output: two sentinel strings for connect and send failures, and otherwise
     * hex text that may hold part of a frame or several frames.
     */
    private CallBack callback = new CallBack() {
        @Override
        public void getMessage(String str, int messageId) {
            HikLog.infoLog("test111", "get result is " + str);
            // A connect failure is reported under the pseudo id -9, so only listeners that
            // subscribed to -9 hear it.
            if ("amba_connect_failed".equalsIgnoreCase(str)) {
                sendClientResult(-9, "amba_connect_failed");
                return;
            }
            // A send failure goes to the listeners of its message id, not into the frame buffer.
            if ("amba_send_failed".equalsIgnoreCase(str)) {
                sendClientResult(messageId, str);
                return;
            }

            // Text is appended before parsing so that a frame split across callbacks is completed
            // by a later call.
            mResultBuilder.append(str);

            // Hex text of the frame marker; a frame is assumed to begin wherever it appears in the
            // buffer.
            String targetStr = "41424243";
            while (mResultBuilder.indexOf(targetStr) != -1) {
                int indexStart = mResultBuilder.indexOf(targetStr);
                // Text before the marker cannot belong to a frame and is dropped so that the
                // header starts at offset zero.
                if (indexStart != 0) {
                    HikLog.infoLog("test111", "delete start = " + indexStart);
                    mResultBuilder.delete(0, indexStart);
                }

                // The whole buffered text is converted, so data may hold this frame and following
                // ones; a null result leaves the text for a later call.
                byte[] data = ParseUtil.hexStrToBytes(mResultBuilder.toString());
                if (data == null) {
                    break;
                }
                // The header is 12 bytes: message id at offsets 4 to 7 and body length at offsets
                // 8 to 11, with the body right after it.
                byte[] head = new byte[12];
                // A partial header waits for more input instead of discarding the buffer.
                if (data.length < head.length) {
                    HikLog.infoLog("test111", "head incomplete, length = " + data.length);
                    break;
                }
                System.arraycopy(data, 0, head, 0, head.length);
                int msgId = 0;
                int headEnd = head.length;
                int headMsgId = 4;
                int msgBodyLenStart = headMsgId + 4;
                int msgBodyLen = 0;
                // If either conversion throws, both values stay 0 and the frame is handled as one
                // with an empty body.
                try {
                    msgId = ParseUtil.byteArrayToInt(new byte[]{head[headMsgId], head[headMsgId + 1],
                            head[headMsgId + 2], head[headMsgId + 3]}, 0);
                    msgBodyLen = ParseUtil.byteArrayToInt(new byte[]{head[msgBodyLenStart],
                            head[msgBodyLenStart + 1], head[msgBodyLenStart + 2], head[msgBodyLenStart + 3]}, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HikLog.infoLog("test111", "msgNo = " + msgId + " msgLen = " + msgBodyLen);
                // A negative length makes the header unusable; only the marker is removed, so the
                // next pass searches for a later marker.
                if (msgBodyLen < 0) {
                    HikLog.errorLog("test111", "invalid msgLen = " + msgBodyLen);
                    mResultBuilder.delete(0, targetStr.length());
                    continue;
                }
                // The body has not fully arrived; the buffer is left intact for the next callback.
                if (msgBodyLen > data.length - headEnd) {
                    HikLog.infoLog("test111", "msgLen " + msgBodyLen + " > " + (data.length - headEnd));
                    break;
                }
                int bodyEnd = headEnd + msgBodyLen;
                if (bodyEnd > data.length) {
                    HikLog.infoLog("test111", bodyEnd + " > " + data.length);
                    break;
                }
                // The body is decoded as UTF-8 JSON, and the id passed on is read from that JSON
                // by AnalysicResult, replacing the header value.
                String message = new String(data, headEnd, msgBodyLen, Charset.forName("UTF-8"));
                HikLog.infoLog("AmbaUtil", "message = " + message);
                msgId = AnalysicResult.getMsgId(message);
                sendClientResult(msgId, message);

                // Consumed text is the header's hex plus two characters per body byte; for a
                // 30-byte body that is the header text and 60 more characters, which leaves any
                // following frame at the front.
                int start = ParseUtil.bytesToHexString(head).length();
                int end = msgBodyLen * 2;
                mResultBuilder.delete(0, start + end);
            }
            HikLog.infoLog("test111", "after while message = " + mResultBuilder.toString());
        }
    };


    /**
     * Starts a fresh connect cycle unless one is already connecting; the context is kept for the
     * local Wi-Fi address and for the path setters' preference writes.
     */
    public void initClient(Context context) {
        HikLog.infoLog(TAG, "initClient");
        if (context == null || callback == null) {
            HikLog.errorLog(TAG, "param can not be null!");
            return;
        }
        if (initThread != null && initThread.isConnecting) {
            HikLog.infoLog(TAG, "client is connecting,please wait the connecting finish");
            return;
        }
        HikLog.infoLog(TAG, "initClient initThread start");

        this.context = context;
        initCount = 0;
        initThread = new InitThread();
        initThread.start();
    }

    /**
     * Full teardown: drops listeners and stops the heartbeat, then destroyClient queues
     * stop-session and, on its own thread, clears the map again and discards the singleton.
     */
    public void clearAll() {
        listenerMap.clear();
        initCount = 0;
        stopHeartBeat();
        destroyClient();
    }

    /**
     * The heartbeat is stopped first so that it cannot start a reconnect while the session is
     * being ended.
     */
    public void stopClient() {
        HikLog.infoLog(TAG, "stopClient()");
        stopHeartBeat();
        endClient();
    }

    /**
     * Clearing isRun makes any InitThread loop quit; stop-session is queued on a separate thread
     * and no reconnect follows.
     */
    public void endClient() {
        isRun = false;
        HikLog.infoLog(TAG, "endClient close thread");
        CloseThread closeThread = new CloseThread(false, false);
        closeThread.start();
    }

    /**
     * Like endClient, except that the close thread also clears listeners and sets the singleton to
     * null when it finishes.
     */
    public void destroyClient() {
        isRun = false;
        HikLog.infoLog(TAG, "destroyClient close thread");
        CloseThread closeThread = new CloseThread(false, true);
        closeThread.start();
    }

    /**
     * Queues stop-session (msg id 258) with the current token, then either starts a reconnect or
     * drops the InitThread, and can also tear down the singleton.
     */
    private class CloseThread extends Thread {
        private boolean isReconnect = false;
        private boolean isFinish;

        public CloseThread(boolean isReconnect, boolean isFinish) {
            this.isReconnect = isReconnect;
            this.isFinish = isFinish;
        }

        @Override
        public void run() {
            SendParamsJson params = new SendParamsJson();
            params.setToken(tokenNumber);
            params.setMsg_id(258);
            String json = JSON.toJSONString(params);
            HikLog.infoLog(TAG, "disconnect command:" + json);
            if (client != null) {
                // Pending commands are cleared so that stop-session is the next command the client
                // sends.
                client.clearQueue();
                client.addSendDataString(258, json);
            }

            // The new InitThread first closes the existing client under the write lock before it
            // opens another.
            if (isReconnect) {
                initThread = new InitThread();
                initThread.start();
            }

            // Without a reconnect the reference is dropped, so initClient does not see the
            // connecting flag of a thread that is no longer used.
            if (!isReconnect) {
                initThread = null;
            }

            // With util set to null, the next getInstance creates a new object; this instance
            // remains reachable only through references taken earlier.
            if (isFinish) {
                listenerMap.clear();
                util = null;
            }
        }
    }

    /**
     * Any running heartbeat is stopped so that only one thread counts beats.
     */
    public void startHeartBeat() {
        if (heartBeatThread != null) {
            heartBeatThread.interrupt();
        }
        heartBeatThread = new HeartBeatThread();
        heartBeatThread.start();
    }

    /**
     * Each call restarts the count toward the reconnect threshold of five beats.
     */
    public void clearBeatTime() {
        HikLog.infoLog(TAG, "clear beat time");
        beatTime = 0;
    }

    /**
     * interrupt also clears the thread's run flag, so the thread exits promptly even while it
     * sleeps.
     */
    public void stopHeartBeat() {
        HikLog.infoLog(TAG, "stopHeartBeat()");
        if (heartBeatThread != null) {
            heartBeatThread.interrupt();
            heartBeatThread = null;
        }
    }

    /**
     * Runs a once-per-second loop, counting ticks in getTime and sent beats in the shared
     * beatTime.
     */
    private class HeartBeatThread extends Thread {
        private boolean isRuning = true;
        private int getTime = 0;

        @Override
        public void interrupt() {
            isRuning = false;
            super.interrupt();
        }

        @Override
        public void run() {
            while (isRuning) {
                try {
                    // Ticks go 1, 2, 3, 4; on the fifth pass a date_time query (msg id 1) is sent
                    // and the tick count restarts, so queries go out about every four seconds.
                    if (getTime == 4) {
                        // Uses the unlocked explicit-token overload; a failed send reaches msg id
                        // 1 listeners as amba_send_failed.
                        sendRequest(AmbaUtil.getInstance().getTokenNumber(), 1, null, "date_time");
                        getTime = 0;
                        beatTime++;
                    }
                    getTime = getTime + 1;
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Five beats without clearBeatTime, about 21 one-second sleeps, start a reconnect
                // and end this thread; heartbeats resume only when startHeartBeat is called again.
                if (isRuning && beatTime > 4) {
                    beatTime = 0;
                    HikLog.debugLog(TAG, "heartbeatthread close thread");
                    CloseThread closeThread = new CloseThread(true, false);
                    closeThread.start();
                    isRuning = false;
                }
            }
        }
    }

    /**
     * Flips the local port before reconnecting, so the new client binds the other of 9695 and
     * 9696; the poll count restarts from zero.
     */
    public void restartInitThread(Context context) {
        changeLocalPort = !changeLocalPort;
        initCount = 0;
        this.context = context;
        HikLog.infoLog(TAG, "restartInitThread close thread");
        CloseThread thread = new CloseThread(true, false);
        thread.start();
    }

    /**
     * Closes any old client, opens a new one, then checks once a second until it connects, gives
     * up or is stopped.
     */
    private class InitThread extends Thread {
        static final int MAX_TRY_COUNT = 20;
        /**
         * Cleared when the cycle succeeds, gives up at the limit or is stopped through isRun.
         */
        boolean isConnecting = true;

        @Override
        public void run() {
            // Resets the stop flag so that an earlier endClient does not cancel this attempt.
            isRun = true;
            try {
                HikLog.infoLog("AmbaUtil", "InitThread rwl.writeLock().lock()");
                // The write lock waits until no sender holds the read lock before the old client
                // is closed and nulled.
                rwl.writeLock().lock();
                if (client != null) {
                    HikLog.infoLog("AmbaUtil", "close rtsp in init thread");
                    client.closeRtsp();
                    client = null;
                }
                rwl.writeLock().unlock();
                HikLog.infoLog("AmbaUtil", "InitThread rwl.writeLock().unlock()");
                HikLog.infoLog("AmbaUtil", "change local port " + changeLocalPort);
                // The remote side is serverAddress:port and the local side is the Wi-Fi IP on port
                // 9695 or 9696.
                client = new RTSPClient(
                        new InetSocketAddress(serverAddress, port), new InetSocketAddress(
                        NetworkUtil.getLocalWifiIP(context), changeLocalPort ? 9696 : 9695));
                client.setCallBackListener(callback);
                client.start();
                HikLog.infoLog("AmbaUtil", "InitThread run");
                // The loop ends when the client connects, when isRun is cleared, or at either of
                // the two count limits below.
                while (isRun && client != null && !client.isConnected()) {
                    initCount++;
                    // Past 20 counted polls: queue stop-session without reconnect, report
                    // amba_connect_failed to -9 listeners and reset the count.
                    if (initCount > MAX_TRY_COUNT) {
                        HikLog.errorLog("AmbaUtil", "init count is max than MAX_TRY_COUNT");
                        CloseThread thread1 = new CloseThread(false, false);
                        thread1.start();
                        callback.getMessage("amba_connect_failed", -9);
                        initCount = 0;
                        isConnecting = false;
                        return;
                    }
                    // At poll 10 the local port is switched and a new InitThread takes over
                    // through CloseThread; the count is kept, so that thread goes from 11 up to
                    // the limit.
                    if (initCount == MAX_TRY_COUNT / 2) {
                        HikLog.errorLog("AmbaUtil", "init count is max than half of MAX_TRY_COUNT");
                        changeLocalPort = !changeLocalPort;
                        CloseThread thread1 = new CloseThread(true, false);
                        thread1.start();
                        return;
                    }
                    sleep(1000);
                }
                // Stopped by endClient or destroyClient, so no session is started.
                if (!isRun) {
                    initCount = 0;
                    isConnecting = false;
                    return;
                }
                initCount = 0;

                HikLog.infoLog("AmbaUtil", "InitThread Connected success");
                isConnecting = false;

                // Start-session is sent with token 0.
                sendRequestForStartSession("phone_app");
            } catch (InterruptedException e) {
                HikLog.errorLog("AmbaUtil", "InterruptedException ");
            }
        }
    }

    /**
     * Ignores a null listener or a null or empty id list; an existing key gets its listener and
     * ids replaced in place, so each key holds one subscription.
     */
    public void registerAmbaListener(String key, List<Integer> listSub, AmbaListener listener) {
        if (listSub == null || listener == null || listSub.size() == 0) {
            HikLog.errorLog(TAG, "register param should not be null and list should contain values");
            return;
        }
        if (listenerMap.containsKey(key)) {
            listenerMap.get(key).listener = listener;
            listenerMap.get(key).subscribeList = listSub;
        } else
            listenerMap.put(key, new SubscribeEntity(listener, listSub));
    }

    /**
     * Unknown keys are ignored.
     */
    public void removeAmbaListener(String key) {
        if (listenerMap.containsKey(key))
            listenerMap.remove(key);
    }

    /**
     * Explicit-token variant that does not take the read lock; when not connected, it reports
     * amba_send_failed to listeners of msgId through callback.
     */
    public void sendRequest(int token, int msgId, String list, String type) {
        SendParamsJson params = new SendParamsJson();

        params.setToken(token);
        params.setMsg_id(msgId);
        params.setParam(list);
        params.setType(type);
        String json = JSON.toJSONString(params);
        if (client != null && client.isConnected())
            client.addSendDataString(msgId, json);
        else
            callback.getMessage("amba_send_failed", msgId);
    }

    /**
     * The token is fixed at 0, and nothing is reported when the client is not connected.
     */
    public void sendRequestForStartSession(String client_type) {
        JSONObject json = new JSONObject();
        json.put("token", 0);
        json.put("msg_id", 257);
        json.put("client_type", client_type);

        String data = JSON.toJSONString(json);

        if (client != null && client.isConnected()) {
            client.addSendDataString(257, data);
        }
    }

    /**
     * Uses the stored token and holds the read lock, so the client cannot be closed or replaced
     * between the connected check and the enqueue.
     */
    public void sendRequest(int msgId, String list, String type) {
        SendParamsJson params = new SendParamsJson();

        params.setToken(tokenNumber);
        params.setMsg_id(msgId);
        params.setParam(list);
        params.setType(type);
        String json = JSON.toJSONString(params);
        boolean sent = false;
        rwl.readLock().lock();
        try {
            if (client != null && client.isConnected()) {
                client.addSendDataString(msgId, json);
                sent = true;
            }
        } finally {
            rwl.readLock().unlock();
        }
        // Failure is reported after unlocking: for msgId 258 sendClientResult takes the write
        // lock, which a thread still holding the read lock of a ReentrantReadWriteLock cannot get.
        if (!sent)
            callback.getMessage("amba_send_failed", msgId);
    }


    /**
     * Sends the token, ssid and password under msg id 1554; like the other sendRequestFor methods,
     * it drops the command silently when not connected.
     */
    public void sendRequestForWifi(String ssid, String ap_passwd, int protection) {
        JSONObject json = new JSONObject();
        json.put("token", tokenNumber);
        json.put("msg_id", 1554);
        json.put("ssid", ssid);
        json.put("passwd", ap_passwd);

        String data = JSON.toJSONString(json);

        if (client != null && client.isConnected()) {
            client.addSendDataString(1554, data);
        }
    }

    /**
     * Same shape as the Wi-Fi request, sent under msg id 1552.
     */
    public void sendRequestForSta(String ssid, String passwd) {
        JSONObject json = new JSONObject();
        json.put("token", tokenNumber);
        json.put("msg_id", 1552);
        json.put("ssid", ssid);
        json.put("passwd", passwd);

        String data = JSON.toJSONString(json);

        if (client != null && client.isConnected()) {
            client.addSendDataString(1552, data);
        }
    }

    /**
     * Sent as msg id 2 on channel "1", with type wifi_mode and the mode as param.
     */
    public void sendRequestForWifiMode(String wifiMode) {
        JSONObject json = new JSONObject();
        json.put("token", tokenNumber);
        json.put("msg_id", 2);
        json.put("chan_no", "1");
        json.put("type", "wifi_mode");
        json.put("param", wifiMode);

        String data = JSON.toJSONString(json);

        if (client != null && client.isConnected()) {
            client.addSendDataString(2, data);
        }
    }

    /**
     * port here is a request field and is unrelated to the device control port.
     */
    public void sendRequestForSetPlatform(String enable, String ip, int port, String id) {
        JSONObject json = new JSONObject();
        json.put("token", tokenNumber);
        json.put("msg_id", 2049);
        json.put("enable", enable);
        json.put("ip", ip);
        json.put("port", port);
        json.put("id", id);
        String data = JSON.toJSONString(json);

        if (client != null && client.isConnected()) {
            client.addSendDataString(2049, data);
        }
    }

    /**
     * Same request as sendRequestForSetPlatform plus an integer type field.
     */
    public void sendRequestForSetPlatformWithType(String enable, String ip, int port, String id, int type) {
        JSONObject json = new JSONObject();
        json.put("token", tokenNumber);
        json.put("msg_id", 2049);
        json.put("enable", enable);
        json.put("ip", ip);
        json.put("port", port);
        json.put("id", id);
        json.put("type", type);
        String data = JSON.toJSONString(json);

        if (client != null && client.isConnected()) {
            client.addSendDataString(2049, data);
        }
    }

    public void sendRequestForStatus(String onoff, String fmt) {
        JSONObject json = new JSONObject();
        json.put("token", tokenNumber);
        json.put("msg_id", 102);
        json.put("sd_status", onoff);
        json.put("format", fmt);

        String data = JSON.toJSONString(json);

        if (client != null && client.isConnected()) {
            client.addSendDataString(102, data);
        }
    }

    public void sendRequestForPassword(String pwd) {
        JSONObject json = new JSONObject();
        json.put("token", tokenNumber);
        json.put("msg_id", 104);
        json.put("sd_passwd", pwd);

        String data = JSON.toJSONString(json);

        if (client != null && client.isConnected()) {
            client.addSendDataString(104, data);
        }
    }

    public void sendRequestForTimezone(String timezone) {
        JSONObject json = new JSONObject();
        json.put("token", tokenNumber);
        json.put("msg_id", 114);
        json.put("time_zone", timezone);

        String data = JSON.toJSONString(json);

        if (client != null && client.isConnected()) {
            client.addSendDataString(114, data);
        }
    }

    public void sendRequestForSummerTime(String daylight_saving, String start_date,
                                         String start_time, String end_date,
                                         String end_time, String DST_Bias) {
        JSONObject json = new JSONObject();
        json.put("token", tokenNumber);
        json.put("msg_id", 112);
        json.put("daylight_saving", daylight_saving);
        json.put("start_date", start_date);
        json.put("start_time", start_time);
        json.put("end_date", end_date);
        json.put("end_time", end_time);
        json.put("DST_Bias", DST_Bias);

        String data = JSON.toJSONString(json);

        if (client != null && client.isConnected()) {
            client.addSendDataString(112, data);
        }
    }

    /**
     * Every name in list is copied into the listing array, so an empty list sends an empty array.
     */
    public void sendRequestForDeleteFile(String path, List<String> list) {
        JSONObject json = new JSONObject();
        json.put("token", tokenNumber);
        json.put("msg_id", 1281);
        json.put("path", path);
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            array.add(list.get(i));
        }
        json.put("listing", array);
        String data = JSON.toJSONString(json);

        if (client != null && client.isConnected()) {
            client.addSendDataString(1281, data);
        }
    }

    /**
     * Moves the named files from src_path to dst_path, with the names copied into listing as for
     * delete.
     */
    public void sendRequestForMoveFile(String src_path, String dst_path, List<String> list) {
        JSONObject json = new JSONObject();
        json.put("token", tokenNumber);
        json.put("msg_id", 1291);
        json.put("src_path", src_path);
        json.put("dst_path", dst_path);
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            array.add(list.get(i));
        }
        json.put("listing", array);
        String data = JSON.toJSONString(json);

        if (client != null && client.isConnected()) {
            client.addSendDataString(1291, data);
        }
    }

    public void sendAnswerForNotifyEvent() {
        JSONObject json = new JSONObject();
        json.put("token", tokenNumber);
        json.put("msg_id", 16385);
        json.put("rval", 0);
        String data = JSON.toJSONString(json);

        if (client != null && client.isConnected()) {
            client.addSendDataString(1281, data);
        }
    }

    /**
     * Guards closing and replacing client: InitThread and sendClientResult take the write side,
     * and only the three-argument sendRequest takes the read side.
     */
    private ReadWriteLock rwl = new ReentrantReadWriteLock();

    /**
     * Dispatches message to every listener whose id list contains msgid; for sentinel failures
     * message is the sentinel text, not JSON.
     */
    private void sendClientResult(int msgid, String message) {
        // 258: stop session, the device closes the connection
        if (258 == msgid) {
            HikLog.infoLog(TAG, "sendClientResult rwl.writeLock().lock()");
            rwl.writeLock().lock();
            if (client != null) {
                HikLog.infoLog(TAG, "AMBA_STOP_SESSION close rtsp");
                client.closeRtsp();
                client = null;
            }
            rwl.writeLock().unlock();
            HikLog.infoLog(TAG, "sendClientResult rwl.writeLock().unlock()");
        }

        // Iteration over the concurrent map is weakly consistent, so entries added or removed
        // during dispatch may or may not be notified.
        for (Map.Entry<String, SubscribeEntity> entry : listenerMap.entrySet()) {
            final SubscribeEntity entity = entry.getValue();
            if (entity.subscribeList.contains(msgid))
                entity.listener.receiverMessage(msgid, message);
        }
    }

    /**
     * Falls back to the value saved by setNormalPath when the field is empty, for example on a
     * newly created singleton.
     */
    public String getNormalPath() {
        if (StringUtil.isEmpty(normalPath)
                ) {
            return PreferencesUtils.getString(AutoMobileApplication.getAutoMobileContext(), "normalPath", "");
        }
        return normalPath;
    }

    /**
     * Persists with the context stored by initClient or restartInitThread.
     */
    public void setNormalPath(String normalPath) {
        this.normalPath = normalPath;
        PreferencesUtils.putString(context, "normalPath", normalPath);
    }

    /**
     * Types are kept only in memory, unlike the paths.
     */
    public String getNormalType() {
        return normalType;
    }

    public void setNormalType(String normalType) {
        this.normalType = normalType;
    }

    public String getEventPath() {
        if (StringUtil.isEmpty(eventPath)
                ) {
            return PreferencesUtils.getString(AutoMobileApplication.getAutoMobileContext(), "eventPath", "");
        }
        return eventPath;
    }

    public void setEventPath(String eventPath) {
        this.eventPath = eventPath;
        PreferencesUtils.putString(context, "eventPath", eventPath);
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getImgPath() {
        if (StringUtil.isEmpty(imgPath)
               ) {
            return PreferencesUtils.getString(AutoMobileApplication.getAutoMobileContext(), "imgPath", "");
        }
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
        PreferencesUtils.putString(context, "imgPath", imgPath);
    }

    public String getImgType() {
        return imgType;
    }

    public void setImgType(String imgType) {
        this.imgType = imgType;
    }

    public void setTokenNumber(int tokenNumber) {
        this.tokenNumber = tokenNumber;
    }

    public int getTokenNumber() {
        return tokenNumber;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    /**
     * Directory and type name for normal video, event video and image files; the type strings pick
     * the category in getDeviceFileList and getDeviceFilePath.
     */
    private String normalPath, normalType;
    private String eventPath, eventType;
    private String imgPath, imgType;

    /**
     * path is a category type compared with normalType and eventType: those two categories get
     * file type 3 and all others type 2.
     */
    public DeviceFileModel getDeviceFileList(String jsonStr, String path) {
        DeviceFileModel model = new DeviceFileModel();
        List<GridItemModel> itemModels = new ArrayList<>();
        // A missing totalFileNum gives a total of 0; a missing or empty listing gives an empty
        // file list.
        JSONObject jsonObject = JSON.parseObject(jsonStr);
        model.setTotal(jsonObject.getIntValue("totalFileNum"));
        GridItemModel item;
        JSONArray list = jsonObject.getJSONArray("listing");
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                item = new GridItemModel();
                item.setRemoteType(path);
                String file = list.getString(i);
                item.setPath(getDeviceFilePath(path, file));
                if (path.equals(normalType) || path.equals(eventType)) {
                    item.setFileType(3);
                    item.setThumbPath(FileUtil.getThumbPath(item.getPath()));
                } else {
                    item.setFileType(2);
                    item.setThumbPath(FileUtil.getThumbPath(item.getPath()));
                }
                // 获取具体文件时间
                long fileTime = getFileTime(file);
                item.setTime(fileTime);
                itemModels.add(item);
            }
        }
        model.setFileList(itemModels);
        return model;
    }

    /**
     * Turns a name such as ch1_20190403_125604.mp4 into local-time epoch milliseconds for
     * 2019-04-03 12:56:04.000.
     */
    public static long getFileTime(String fileName) {
        // Names without the channel prefix get ch1_ added, so the date is always the second part.
        if (!fileName.startsWith("ch")) {
            fileName = "ch1_" + fileName;
        }
        Calendar cldr = Calendar.getInstance();
        // The extension after the last dot is removed before splitting on underscores.
        String fileNewName = fileName.substring(0, fileName.lastIndexOf("."));
        String[] split = fileNewName.split("_");
        int sec;
        // Names with fewer than three parts are rejected here.
        if (split.length != 4 && split.length != 3) {
            HikLog.errorLog(TAG, "get device file time error:" + fileName);
            return 0;
        }
        // 格式:ch1_20181001_1048
        if (split[1].length() == 8 && split[2].length() == 4) {
            sec = 0;
            // 格式:ch1_20190403_125604
        } else if (split[1].length() == 8 && split[2].length() == 6) {
            sec = StringUtil.str2Int(split[2].substring(4, 6));
        } else {
            HikLog.errorLog(TAG, "time format is error");
            return 0;
        }
        String state = split[1].substring(0, 4);
        String month = split[1].substring(4, 6);
        String date = split[1].substring(6, 8);

        String hour = split[2].substring(0, 2);
        String minute = split[2].substring(2, 4);

        // Calendar months are zero-based, hence the minus one; the device's default time zone
        // applies.
        cldr.set(StringUtil.str2Int(state), StringUtil.str2Int(month)
                        - 1, StringUtil.str2Int(date), StringUtil.str2Int(hour),
                StringUtil.str2Int(minute), sec);
        cldr.set(Calendar.MILLISECOND, 0);// should set ms to 0
        return cldr.getTimeInMillis();
    }

    /**
     * Reads the fields directly rather than the preference-backed getters; an empty or unknown
     * type gives an empty string.
     */
    public String getDeviceFilePath(String param, String file) {
        if (TextUtils.isEmpty(param)) {
            return "";
        }
        if (param.equals(normalType)) {
            return normalPath + File.separator + file;
        }
        if (param.equals(eventType)) {
            return eventPath + File.separator + file;
        }
        if (param.equals(imgType)) {
            return imgPath + File.separator + file;
        }
        return "";
    }

    /**
     * Binds the JSON fields onto a NotificationJson by name.
     */
    public static NotificationJson getNotificationJSON(String jsonStr) {
        return JSON.parseObject(jsonStr, NotificationJson.class);
    }

    /**
     * Reads the integer between the first parentheses, so "(-3)" appends the language error text;
     * a failed parse or any code outside -1 to -5 leaves only the base message.
     */
    public static String getUpgradeErr(Resources resources, String errStr) {
        String message = resources.getString(R.string.ae_upgrade_fail);
        int len = 0;
        try {
            int start = errStr.indexOf("(") + 1;
            int end = errStr.indexOf(")");
            len = Integer.parseInt(errStr.substring(start, end));
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (len) {
            case -1:
                message += resources.getString(R.string.ae_system_err);
                break;
            case -2:
                message += resources.getString(R.string.ae_file_err);
                break;
            case -3:
                message += resources.getString(R.string.ae_language_err);
                break;
            case -4:
                message += resources.getString(R.string.ae_type_err);
                break;
            case -5:
                message += resources.getString(R.string.ae_oem_code_err);
                break;
        }
        return message;
    }

    public static String getHTTPUrl(String url) {
        if (Config.IS_BYD) return url;
        String httpUrl;

        if (Constant.HTTP_FILE_SERVER != 0) {
            httpUrl = "http://" + AmbaUtil.getInstance().getServerAddress() + ":" + Constant.HTTP_FILE_SERVER + url;
        } else {
            if (url == null) return null;
            httpUrl = "http://" + AmbaUtil.getInstance().getServerAddress() + "/SMCAR/DOWNLOAD" + url;
        }

        return httpUrl;
    }


    /**
     * A plain substring test against the saved normal path; false when either string is empty.
     */
    public static boolean isHistoryFile(String path) {
        return !StringUtil.isEmpty(path) && !StringUtil.isEmpty(AmbaUtil.getInstance().getNormalPath())
                && path.contains(AmbaUtil.getInstance().getNormalPath());
    }

    /**
     * Same substring test against the saved image path.
     */
    public static boolean isImageFile(String path) {
        return !StringUtil.isEmpty(path) && !StringUtil.isEmpty(AmbaUtil.getInstance().getImgPath())
                && path.contains(AmbaUtil.getInstance().getImgPath());
    }

    /**
     * Same substring test against the saved event path.
     */
    public static boolean isEventFile(String path) {
        return !StringUtil.isEmpty(path) && !StringUtil.isEmpty(AmbaUtil.getInstance().getEventPath())
                && path.contains(AmbaUtil.getInstance().getEventPath());
    }
}
