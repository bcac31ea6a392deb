/*
 * Serves as the single shared dashcam client. A UDP discovery thread learns the device address,
 * connect opens the TCP link, and sendRequest numbers each JSON request, stores its listener and
 * sends it framed. postMessage hands incoming messages to the main thread, where handleMessage
 * fans notifications out to notification listeners or matches a reply's number to its stored
 * listener and routes the JSON by msgId to the per-area handlers. The write lock guards the
 * counter and both per-request maps across threads. initTokenAndKey supplies the key for requests
 * after number 1 and starts the heartbeat, which drops the link when its counter passes 10.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hikvision.dashcamsdkpre.api.CapabilityApi;
import com.hikvision.dashcamsdkpre.api.ControlApi;
import com.hikvision.dashcamsdkpre.api.GettingApi;
import com.hikvision.dashcamsdkpre.api.SessionApi;
import com.hikvision.dashcamsdkpre.api.SettingApi;
import com.hikvision.dashcamsdkpre.enums.ClientType;
import com.hikvision.dashcamsdkpre.listener.ConnectListener;
import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;
import com.hikvision.dashcamsdkpre.listener.DisconnectListener;
import com.hikvision.dashcamsdkpre.listener.NotificationListener;
import com.hikvision.dashcamsdkpre.listener.WifiHeartBeatListener;
import com.hikvision.dashcamsdkpre.util.ByteConverter;
import com.hikvision.dashcamsdkpre.util.BytesListener;
import com.hikvision.dashcamsdkpre.util.DashcamLog;
import com.hikvision.encryptelibrary.AESUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录仪 API SET
 */
public class DashcamApi {
    public static final String TAG = DashcamApi.class.getSimpleName();

    public static final String PARAM_MSG_ID = "msgId";
    public static final String PARAM_MSG_NO = "msgNo";
    public static final String PARAM_RVAL = "rval";
    public static final String PARAM_TOKEN = "token";

    private static DashcamApi instance;

    private DashcamApi() {
    }

    /**
     * Creates the instance on the first call; later calls, including those from the discovery
     * thread, return that same object, whose fields the discovery loop writes directly.
     */
    public static DashcamApi getInstance() {
        if (instance == null) {
            instance = new DashcamApi();
        }
        return instance;
    }

    private DashcamConnection tcpConnection = new DashcamConnection();
    private IpDiscoveryThread findDeviceThread;
    /**
     * Empty until setDeviceAddress or a discovery datagram fills it; connect does nothing while it
     * is empty.
     */
    String deviceAddress = "";
    /**
     * Replaced by the port field of each discovery datagram or by setPort.
     */
    private int port = 7878;

    /**
     * 通过UDP广播找到设备IP并自动连接,连接成功后停止广播
     *
     * @param listener 查找设备状态监听,完成后需调用{@link #stopFindDevice()}停止查找
     */
    public void findDeviceAndConnect(@Nullable ConnectListener listener) {
        // The listener is replaced even when discovery is already running, but no second thread is
        // started while findDeviceThread is set.
        connectListener = listener;
        if (findDeviceThread == null) {
            findDeviceThread = new IpDiscoveryThread("find-device");
            findDeviceThread.start();
        }
    }

    /**
     * stop find device
     */
    public void stopFindDevice() {
        // Closing the socket makes the blocked receive throw, so the loop exits through its outer
        // catch.
        if (findDeviceThread != null) {
            findDeviceThread.running = false;
            findDeviceThread.close();
            findDeviceThread = null;
        }
    }

    /**
     * Listens on UDP port 7879 for JSON datagrams and copies their ip, port and serialNum into the
     * singleton before trying to connect.
     */
    private class IpDiscoveryThread extends Thread {
        private DatagramSocket socket;
        private byte[] bytes;
        private DatagramPacket packet;
        private boolean running = true;

        IpDiscoveryThread(String name) {
            super(name);
            try {
                // If binding fails, socket stays null and the first receive in run throws, which
                // ends the thread through the outer catch.
                socket = new DatagramSocket(7879);
                socket.setReuseAddress(true);
                // Datagrams longer than 1024 bytes are truncated to the buffer; only
                // packet.getLength() bytes are decoded.
                bytes = new byte[1024];
                packet = new DatagramPacket(bytes, bytes.length);
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            try {
                while (running) {
                    socket.receive(packet);
                    String ipMsg = new String(bytes, 0, packet.getLength());
                    DashcamLog.debugLog(TAG, "ip address get! " + ipMsg);
                    JSONObject jsonObject = null;
                    try {
                        // A datagram that is not valid JSON is logged and skipped, and the loop
                        // keeps waiting.
                        jsonObject = new JSONObject(ipMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DashcamLog.debugLog(TAG, "get something wrong");
                        continue;
                    }
                    DashcamApi dashcamApi = DashcamApi.getInstance();
                    // optString yields an empty ip and optInt yields 0 when a key is missing, and
                    // an empty address makes the following connect a no-op.
                    dashcamApi.deviceAddress = jsonObject.optString("ip");
                    dashcamApi.port = jsonObject.optInt("port");
                    dashcamApi.serialNumber = jsonObject.optString("serialNum", "");
                    try {
                        // A datagram arriving while connected or connecting ends discovery;
                        // otherwise it starts a connect attempt, so discovery runs until a later
                        // datagram sees the link up or pending.
                        if (dashcamApi.isConnected() || dashcamApi.isConnecting()) {
                            close();
                        } else {
                            DashcamLog.debugLog(TAG, "not connected or connecting! try connect");
                            reconnect();
                        }
                    } catch (Exception e) {
                        DashcamLog.debugLog(TAG, "what happen to connect operation = " + e.toString());
                    }
                }
            } catch (Exception e) {
                // Any receive failure, including the one caused by closing the socket, ends the
                // loop and releases the socket.
                DashcamLog.debugLog(TAG, "find device exception = " + e.getMessage());
                close();
            }
        }

        /**
         * Runs either on the discovery thread itself or from stopFindDevice on the caller's
         * thread; both paths clear findDeviceThread so findDeviceAndConnect can start a fresh
         * thread.
         */
        void close() {
            running = false;
            try {
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            findDeviceThread = null;
        }
    }

    public void setDeviceAddress(String address) {
        deviceAddress = address;
    }


    ConnectListener connectListener;

    public void setConnectListener(ConnectListener listener) {
        connectListener = listener;
    }


    public void setPort(int port) {
        this.port = port;
    }

    public boolean isConnected() {
        return tcpConnection.isConnected();
    }

    public boolean isConnecting() {
        return tcpConnection.isConnecting();
    }

    /**
     * 仅连接 不触发其他操作
     */
    public void connect(@Nullable ConnectListener listener) {
        // Skipped when the address is empty or a connection exists or is pending, so repeated
        // calls do not start a second connect.
        if (!TextUtils.isEmpty(deviceAddress) && !tcpConnection.isConnected() && !tcpConnection.isConnecting()) {
            tcpConnection.connect(deviceAddress, port, listener, connectionCallback);
        }
        DashcamLog.debugLog(TAG, "isConnected : " + tcpConnection.isConnected() + " isConnecting : " + tcpConnection.isConnecting());
    }

    /**
     * 仅断开连接 不触发其他操作
     */

    public void disconnect(@Nullable DisconnectListener listener) {
        // The heartbeat is stopped first so its timeout cannot issue a second disconnect while
        // this one runs.
        stopHeartBeat();
        if (tcpConnection.isConnected() || tcpConnection.isConnecting()) {
            tcpConnection.disconnect(listener, false,null);
        } else {
            // With nothing to close, the listener is told of success at once.
            if (listener != null) {
                listener.onDisconnectSuccess();
            }
        }
    }

    public void clearAll() {
        // canceledRequests is left as is, so a later reply for a pending number reaches its
        // handler with a null listener unless that number was cancelled.
        responseListeners.clear();
        notificationListeners.clear();
    }

    /**
     * Last message number handed out; both send methods pre-increment it, so the first number is
     * 1, the one sendMessage leaves unencrypted.
     */
    private int msgHeaderNo = 0;
    /**
     * Maps a message number to the listener awaiting its reply; handleMessage removes the entry
     * when that reply is handled.
     */
    private SparseArray<DashcamResponseListener> responseListeners = new SparseArray<>();
    /**
     * Per message number, whether the caller cancelled; a cancelled reply is still removed from
     * both maps but never delivered.
     */
    private SparseBooleanArray canceledRequests = new SparseBooleanArray();

    public int getMsgHeaderNo() {
        return msgHeaderNo;
    }

    /**
     * Changing the counter changes which future request gets number 1 and goes out unencrypted; a
     * reused number overwrites its earlier map entries.
     */
    public void setMsgHeaderNo(int msgHeaderNo) {
        this.msgHeaderNo = msgHeaderNo;
    }

    /**
     * Registers the listener before sending, so a reply handled on the main thread already finds
     * it; the lock makes numbering, registration and sending one step relative to handleMessage.
     * Returns the message number, or -1 without sending when not connected.
     */
    public int sendRequest(String request, DashcamResponseListener listener) {
        lock.writeLock().lock();
        msgHeaderNo++;
        DashcamLog.infoLog("HuiYan", request + " will send");
        responseListeners.put(msgHeaderNo, listener);
        canceledRequests.put(msgHeaderNo, false);
        DashcamLog.infoLog(TAG, "isConnected " + tcpConnection.isConnected());
        if (tcpConnection.isConnected()) {
            sendMessage(msgHeaderNo, request);
            lock.writeLock().unlock();
            return msgHeaderNo;
        } else {
            lock.writeLock().unlock();
            return -1;
        }
    }

    /**
     * Only flags the number; the listener stays stored until a reply with that number arrives, and
     * handleMessage then drops both entries without calling it.
     */
    public void cancelRequest(int msgNo) {
        lock.writeLock().lock();
        canceledRequests.put(msgNo, true);
        lock.writeLock().unlock();
    }

    /**
     * Sends the request as plain UTF-8 without AES, behind a header whose length counts UTF-8
     * bytes; a null listener stores nothing. For a 10-byte request the frame is 22 bytes: magic at
     * 0–3, the number at 4–7, 10 at 8–11, payload from 12.
     */
    public int sendRequestWithHeader(String request, DashcamResponseListener listener) {
        lock.writeLock().lock();
        msgHeaderNo++;
        DashcamLog.infoLog("HuiYan", request + " will send");
        if (null != listener) {
            responseListeners.put(msgHeaderNo, listener);
            canceledRequests.put(msgHeaderNo, false);
        }
        byte[] realData = request.getBytes(Charset.forName("UTF-8"));
        byte[] fixedHeader = new byte[]{0x46, 0x41, 0x41, 0x42};
        byte[] msgNo = ByteConverter.intToByteArray(msgHeaderNo);
        byte[] length = ByteConverter.intToByteArray(realData.length);
        byte[] req = new byte[12 + realData.length];
        System.arraycopy(fixedHeader, 0, req, 0, 4);
        System.arraycopy(msgNo, 0, req, 4, 4);
        System.arraycopy(length, 0, req, 8, 4);
        System.arraycopy(realData, 0, req, 12, realData.length);
        if (tcpConnection.isConnected()) {
            tcpConnection.sendBytes(req);
            lock.writeLock().unlock();
            return msgHeaderNo;
        } else {
            lock.writeLock().unlock();
            return -1;
        }
    }

    // 12-byte header: fixed "FAAB" magic, message number, payload length
    private byte[] buildHeader(int msgNo, int length) {
        byte[] fixedHeader = new byte[]{0x46, 0x41, 0x41, 0x42};
        byte[] msgLength = ByteConverter.intToByteArray(msgNo);
        byte[] msgCode = ByteConverter.intToByteArray(length);
        // sendRequestWithHeader builds the same 12-byte layout inline.
        byte[] ret = new byte[12];
        System.arraycopy(fixedHeader, 0, ret, 0, 4);
        System.arraycopy(msgLength, 0, ret, 4, 4);
        System.arraycopy(msgCode, 0, ret, 8, 4);
        return ret;
    }

    /**
     * Encrypts with key for every number except 1, and a null or empty result sends nothing. The
     * header length is msg.length(), the character count of the possibly encrypted text, while the
     * body is msg.getBytes() in the platform default charset.
     */
    private void sendMessage(int msgNo, String msg) {
        // only the first message is sent unencrypted
        if (1 != msgNo) {
            msg = AESUtils.AESEncrypt(msg, key);
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        byte[] headerBuf = buildHeader(msgNo, msg.length());
        DashcamLog.infoLog(TAG, "send data is " + ByteConverter.bytesToHexString(headerBuf) + msg);
        byte[] bytes = new byte[headerBuf.length + msg.getBytes().length];
        System.arraycopy(headerBuf, 0, bytes, 0, headerBuf.length);
        System.arraycopy(msg.getBytes(), 0, bytes, headerBuf.length, msg.getBytes().length);
        tcpConnection.sendBytes(bytes);
    }

    /**
     * Last id handed out by addNotificationListener; ids start at 1 and are never reused.
     */
    private int notificationIdCounter = 0;
    private SparseArray<NotificationListener> notificationListeners = new SparseArray<>();
    /**
     * Passed to every connect call together with the caller's listener.
     */
    private BytesListener connectionCallback = new ResponseBytesListener(this);
    /**
     * Emptied by the heartbeat thread when it gives up on the link.
     */
    StringBuilder buffer = new StringBuilder();
    private WifiHeartBeatListener heartBeatListener;
    private DisconnectListener disconnectListener;
    private String country = "CN";
    private ClientType clientType = ClientType.PHONE_APP;

    /**
     * Bound to the main looper, so tasks posted by postMessage run on the main thread whichever
     * thread received the data.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set only while a session-start timeout is pending; startTimeoutTimer creates it at most once
     * until cancelTimeoutTimer clears it.
     */
    Timer timeoutTimer;
    private int token;
    private String serialNumber;
    /**
     * Encrypts outgoing requests numbered other than 1; set by initTokenAndKey.
     */
    String key;
    /**
     * Ticks counted by the heartbeat thread since the last reset; above 10 the link is dropped.
     */
    private int beatCount;
    private HeartBeatThread heartBeatThread;

    /**
     * Ticks about once a second. Its own beatCount sends a keep-alive on ticks 5, 9, 13 and so on,
     * while the outer beatCount, reset only by resetBeatCount and by starting or stopping the
     * heartbeat, ends the link after 11 ticks without a reset.
     */
    class HeartBeatThread extends Thread {
        final DashcamApi dashcamApi = DashcamApi.this;

        private HeartBeatThread() {
        }

        /**
         * Clears running before waking the sleep, so the caught InterruptedException leads
         * straight to the running check below.
         */
        @Override
        public void interrupt() {
            running = false;
            super.interrupt();
        }

        private boolean running = true;
        private int beatCount = 0;

        @Override
        public void run() {
            while (running) {
                try {
                    if (beatCount == 4) {
                        SessionApi.keepAlive(new BaseResponseListener(this));
                        beatCount = 0;
                    }
                    beatCount++;
                    DashcamApi.this.beatCount++;
                    DashcamLog.debugLog(TAG, "beat time = " + DashcamApi.this.beatCount);
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Skips the timeout check once running was cleared, so a stop or restart does not
                // go on to disconnect.
                if (!running) {
                    continue;
                }
                // After 11 ticks without resetBeatCount, the link is torn down with
                // disconnectListener, the heartbeat listener is told, the buffer is emptied and
                // this loop ends.
                if (DashcamApi.this.beatCount > 10) {
                    DashcamApi.this.beatCount = 0;
                    DashcamLog.errorLog(TAG, "Heart beat thread close");
                    if (tcpConnection.isConnecting() || tcpConnection.isConnected()) {
                        tcpConnection.disconnect(disconnectListener, true,null);
                    }
                    if (heartBeatListener != null) {
                        heartBeatListener.onHeartBeatStop();
                    }
                    buffer.delete(0, buffer.length());
                    running = false;
                }
            }
        }
    }

    /**
     * Interrupts any previous thread before starting a new one, so the old loop ends instead of
     * ticking alongside it.
     */
    private void startHeartBeat() {
        DashcamLog.infoLog(TAG, "startHeartBeat");
        beatCount = 0;
        if (heartBeatThread != null) {
            heartBeatThread.interrupt();
        }
        heartBeatThread = new HeartBeatThread();
        heartBeatThread.start();
        if (heartBeatListener != null) {
            heartBeatListener.onHeartBeatStart();
        }
    }

    /**
     * Resetting keeps the heartbeat's outer counter from passing 10 and so keeps the link up.
     */
    final void resetBeatCount() {
        DashcamLog.infoLog(TAG, "clear beat time");
        beatCount = 0;
    }

    /**
     * Does not call onHeartBeatStop; that callback fires only on the timeout path.
     */
    public void stopHeartBeat() {
        DashcamLog.infoLog(TAG, "stopHeartBeat");
        beatCount = 0;
        if (heartBeatThread != null) {
            heartBeatThread.interrupt();
            heartBeatThread = null;
        }
    }

    /**
     * 设置行车记录仪心跳监听
     */
    public void setHeartBeatListener(WifiHeartBeatListener beatListener) {
        heartBeatListener = beatListener;
    }

    /**
     * 设置国家码 默认为CN
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * msgID travels in what, msgNo in arg1 and the text in obj, the same slots handleMessage reads
     * back; posting moves the work onto the main looper.
     */
    void postMessage(int msgNo, int msgID, String msg) {
        DashcamLog.infoLog(TAG, "handle message msgNo = " + msgNo + " msgID = " + msgID + " msg = " + msg);
        Message message = Message.obtain();
        message.what = msgID;
        message.arg1 = msgNo;
        message.obj = msg;
        handler.post(new MessageDispatchTask(this, message));
    }

    /**
     * Each call gets a new id even for the same listener, so registering one listener twice
     * delivers every notification twice.
     */
    public int addNotificationListener(NotificationListener listener) {
        notificationIdCounter++;
        notificationListeners.put(notificationIdCounter, listener);
        return notificationIdCounter;
    }

    /**
     * Removing an unknown id does nothing.
     */
    public void removeNotificationListener(int notificationId) {
        notificationListeners.remove(notificationId);
    }

    /**
     * 设置行车记录仪断开监听
     */
    public void setDisconnectListener(DisconnectListener disconnectListener) {
        // Kept here for the heartbeat timeout and also passed to the connection.
        this.disconnectListener = disconnectListener;
        tcpConnection.setDisconnectListener(disconnectListener);
    }

    /**
     * Text that is not JSON, including a null obj turned into an empty string, is logged and
     * dropped.
     */
    final void handleMessage(@NonNull Message msg) {
        int msgID = msg.what;
        int msgNo = msg.arg1;
        Object obj = msg.obj;
        String str = obj == null ? "" : obj.toString();
        DashcamLog.infoLog(TAG, "handle message = " + str);
        JSONObject json = null;
        try {
            json = new JSONObject(str);
        } catch (JSONException e) {
            DashcamLog.errorLog(TAG, e.getMessage());
        }
        if (json == null) {
            DashcamLog.errorLog(TAG, "obj == null");
            return;
        }
        // Normal notifications go to every notification listener in ascending id order; no request
        // listener is consulted and neither request map changes.
        if (16384 == msgID) {
            NormalNotificationBO notificationBO = new NormalNotificationBO();
            notificationBO.resolve(json);
            DashcamLog.infoLog("test", "mNotificationListenerSparseArray size = " + notificationListeners.size());
            for (int i = 0; i < notificationListeners.size(); i++) {
                notificationListeners.get(notificationListeners.keyAt(i)).onNormalNotificationArrive(notificationBO);
            }
        } else if (16385 == msgID) {
            try
            {
                // Event notifications are answered first with a request carrying rval 0, the same
                // msgId and the current token, sent with no listener; the listeners are notified
                // afterwards.
                JSONObject reqJsonObject = new JSONObject();
                reqJsonObject.put(PARAM_RVAL, 0);
                reqJsonObject.put(PARAM_MSG_ID, 16385);
                reqJsonObject.put(PARAM_TOKEN, DashcamApi.getInstance().getToken());
                DashcamApi.getInstance().sendRequest(reqJsonObject.toString(), null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventNotificationBO eventNotificationBO = new EventNotificationBO();
            eventNotificationBO.parse(json.optJSONArray("param"));
            DashcamLog.infoLog("test", "mNotificationListenerSparseArray size = " + notificationListeners.size());
            for (int j = 0; j < notificationListeners.size(); j++) {
                notificationListeners.get(notificationListeners.keyAt(j)).onEventNotificationArrive(eventNotificationBO);
            }
        } else {
            // Reading and removing both entries under the lock lets each message number be
            // delivered at most once; a number with no entry reads as not cancelled with a null
            // listener.
            lock.writeLock().lock();
            boolean canceled = canceledRequests.get(msgNo);
            DashcamResponseListener listener = responseListeners.get(msgNo);
            responseListeners.remove(msgNo);
            canceledRequests.delete(msgNo);
            lock.writeLock().unlock();
            if (canceled) {
                DashcamLog.errorLog(TAG, "request is canceled with msgNo = " + msgNo);
                return;
            }
            try {
                // The handlers receive the message number inside the JSON under msgNo.
                json.put(PARAM_MSG_NO, msgNo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Routes by msgId; unlisted ids are dropped without calling the listener.
            switch (msgID) {
                case 20481:
                    CapabilityApi.handleGetBasicCapabilitiesResult(json, listener);
                    break;
                case 20482:
                    CapabilityApi.handleGetImageCapabilitiesResult(json, listener);
                    break;
                case 20484:
                    CapabilityApi.handleGetStorageCapabilitiesResult(json, listener);
                    break;
                case 20483:
                    CapabilityApi.handleGetNetworkCapabilitiesResult(json, listener);
                    break;
                case 20485:
                    CapabilityApi.handleGetIntelligentCapabilitiesResult(json, listener);
                    break;
                case 20480:
                    CapabilityApi.handleGetCapabilitiesResult(json, listener);
                    break;
                case 1:
                    SessionApi.handleStartSessionResult(json, listener);
                    break;
                case 2:
                    DashcamLog.debugLog("stopSession", "receive = " + msgNo + "obj = " + json.toString());
                    // Disconnect is requested before the stop-session listener is called.
                    lock.writeLock().lock();
                    disconnect(null);
                    lock.writeLock().unlock();
                    SessionApi.handleStopSessionResult(json, listener);
                    break;
                case 3:
                    SessionApi.handleKeepAliveResult(json, listener);
                    break;
                case 4097:
                    GettingApi.handleGetAllCurrentSettingsResult(json, listener);
                    break;
                case 4098:
                    GettingApi.handleGetDeviceInfoResult(json, listener);
                    break;
                case 4096:
                    GettingApi.handleGetSettingResult(json, listener);
                    break;
                case 4099:
                    GettingApi.handleGetStorageInfo(json, listener);
                    break;
                case 4100:
                    GettingApi.handleGetFileList(json, listener);
                    break;
                case 4101:
                    GettingApi.handleDeleteFileList(json, listener);
                    break;
                case 4102:
                    GettingApi.handleMoveFileList(json, listener);
                    break;
                case 12292:
                    ControlApi.handleTakePhoto(json, listener);
                    break;
                case 12293:
                    ControlApi.handleStartRecord(json, listener);
                    break;
                case 12294:
                    ControlApi.handleStopRecord(json, listener);
                    break;
                case 12290:
                    ControlApi.handleSystemShutdown(json, listener);
                    break;
                case 12291:
                    ControlApi.handleSystemReboot(json, listener);
                    break;
                case 12289:
                    ControlApi.handleFactoryReset(json, listener);
                    break;
                case 12288:
                    ControlApi.handleFormatStorageDevice(json, listener);
                    break;
                case 12295:
                    ControlApi.handleCorrTime(json, listener);
                    break;
                case 8192:
                    SettingApi.handleSetParam(json, listener);
                default:
                    break;
            }
        }
    }

    /**
     * Schedules ResponseTimeoutTask once, 15000 ms ahead; a call while a timer exists does
     * nothing, so the deadline is not pushed back.
     */
    private void startTimeoutTimer() {
        if (timeoutTimer == null) {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new ResponseTimeoutTask(this), 15000L);
        }
    }

    final void startSession() {
        // The timer is armed before the start-session request, so the 15-second deadline covers
        // the whole exchange.
        startTimeoutTimer();
        StartSessionDTO startSessionDTO = new StartSessionDTO();
        startSessionDTO.setClientType(clientType);
        SessionApi.startSession(startSessionDTO, new ConnectResponseListener(this));
    }

    final void stopSession() {
        // Cancelling first discards the pending timeout task before the disconnect.
        cancelTimeoutTimer();
        disconnect(new DashcamDisconnectListener(this));
    }

    final void cancelTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    final void reconnect() {
        // Goes through connect, so it is ignored while the address is empty or a link exists or is
        // pending.
        connect(new DashcamConnectListener(this));
    }

    /**
     * 升级
     *
     * @param binFile  升级文件 固定为digicap.dav文件
     * @param listener 上传文件进度监听
     */
    public boolean upgradeFirmware(@NonNull final String binFile, @Nullable UploadProgressListener listener) {
        // Returns true only for an existing file whose path ends in digicap.dav, after requesting
        // basic capabilities with a FirmwareUpdateListener holding the file and progress listener;
        // false means nothing was sent, and true does not mean the upload finished.
        File file = new File(binFile);
        if (file.exists()) {
            if (binFile.endsWith("digicap.dav")
                    ) {
                CapabilityApi.getBasicCapabilities(new FirmwareUpdateListener(this, file, listener));
                return true;
            }
        }
        return false;
    }

    /**
     * Posts the file as one multipart/form-data part named uploadFile with filename digicap.dav
     * whatever the local name, using # as the boundary. Progress comes after each read of up to
     * 1024 bytes, with cumulative and total sizes: a 2500-byte file reports 1024, 2048, then 2500
     * of 2500.
     */
    void uploadFile(final File file, final String url, @Nullable UploadProgressListener listener) {
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        FileInputStream fs = null;
        String BOUNDARY = "#";
        String LINE_END = "\r\n";
        String TWO_HYPHENS = "--";
        try {
            URL urlObj = new URL(url);
            conn = (HttpURLConnection) urlObj.openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            conn.setRequestProperty("User-Agent", "Android client");
            conn.connect();
            outStream = new DataOutputStream(conn.getOutputStream());
            outStream.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
            outStream.writeBytes("Content-Disposition: form-data; name=\"uploadFile\"; filename=\"digicap.dav\"" + LINE_END);
            outStream.writeBytes(LINE_END);

            fs = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int length = -1;
            long uploaded = 0;
            long total = file.length();
            while ((length = fs.read(buffer)) > 0) {
                outStream.write(buffer, 0, length);

                uploaded += length;
                if (listener != null) {
                    listener.onUploading(uploaded, total);
                }
            }
            outStream.writeBytes(LINE_END);
            outStream.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
            outStream.flush();
            // Reading the response code completes the exchange; the code itself is not examined.
            conn.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
                if (fs != null) {
                    fs.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface UploadProgressListener {
        void onUploading(long uploaded, long total);
    }

    public String getCountry() {
        return country;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getToken() {
        return token;
    }

    /**
     * Guards msgHeaderNo, responseListeners and canceledRequests; only the write lock is ever
     * taken, so it acts as one reentrant mutex.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * The token is always stored, but the key and the heartbeat start only with a non-empty key; a
     * null or empty key keeps the previous key and leaves the heartbeat as it was.
     */
    public void initTokenAndKey(int token, String key) {
        DashcamLog.infoLog(TAG, "init token and key");
        this.token = token;
        if (!TextUtils.isEmpty(key)) {
            this.key = key;
            startHeartBeat();
        }
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public int getPort() {
        return port;
    }
}
