/*
 * Runs a live video preview and feeds it into a Player port drawn on a TextureView. startPreview
 * stores the request and posts a play task to a private handler thread. That task reserves a port
 * and opens either an NPClient session (protocol type 0) or a PrivateProtocolPreviewThread. The
 * first header block from the source configures the port and starts playback. Later blocks go
 * through inputData, and their bytes are counted into a per-second tally that a Timer logs and
 * clears. stopPreview posts a stop task on the same thread, which closes the source and then
 * resets, stops, closes and frees the port; release quits that thread. Outcomes reach the caller
 * as numbered success or failure codes posted to the main looper. Recording and snapshots act on
 * the current port.
 */
package com.hikvision.playerlibrary;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.TextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;
import org.hik.np.NPClient;
import org.hik.np.NPClientCB;

/**
 * 预览功能类
 */
public class HikPreviewPlayer implements NPClientCB.NPCMsgCB, NPClientCB.NPCDataCB {
    private static final String TAG = HikPreviewPlayer.class.getSimpleName();
    private final static int BUFF_SIZE = 2 * 1024 * 1024;
    /**
     * Values of sdpFrame in onNPCData. NPC_STREAM_CLOSE is compared with msgID in onNPCMsg, so it
     * shares the value 1 with NPC_DATA_VIDEO without clashing.
     */
    private final static int NPC_DATA_SDP = 0;
    private final static int NPC_DATA_VIDEO = 1;
    private final static int NPC_STREAM_CLOSE = 1;
    private Player mPlayer;
    private NPClient mNPClient;
    /**
     * Handle returned by npcCreate, which is 0 or more on success. It is set to -1 once the client
     * is destroyed.
     */
    private int mClientID;
    /**
     * Port taken from Player.getPort, accepted only in 0..15. It is set to -1 after freePort.
     */
    private int mPortID;
    /**
     * Its null value is the released flag that every public lifecycle method checks first.
     * QuitRunnable sets it to null on the thread itself.
     */
    private HandlerThread mPlayStopThread;
    /**
     * Bound to the play-stop thread's looper, so play, stop and quit tasks run one at a time in
     * posting order.
     */
    private Handler mHandler;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlayRunnable mPlayRunnable;
    private StopRunnable mStopRunnable;
    private QuitRunnable mQuitRunnable;
    /**
     * Makes header handling run once per session. Only the stop task clears it, and only when a
     * player was held.
     */
    private boolean isHeadGotten = false;
    /**
     * Separates the first displayed frame, reported as 216, from later frames, reported as 217.
     * startPreview clears it.
     */
    private boolean isPlayStarted = false;
    /**
     * Set once a source is opened. The play task ignores a start while it is true, and the stop
     * task does nothing while it is false.
     */
    private boolean isPlaying;
    private String mRTSPAddress;
    private TextureView mTextureView;
    private boolean isHardDecode;
    private HikVideoCallBack mVideoCallBack;
    private FileOutputStream mFileOutputStream;
    private FileOutputStream mRtpFileOutputStream;
    /**
     * 0 selects the NPClient path; any other value selects the private protocol thread. It keeps
     * its previous value when the model gives no protocol.
     */
    private int mProtocol;
    /**
     * Bytes fed to the player since the last timer tick. The data callbacks add to it and the
     * timer thread resets it.
     */
    private int mDataLenPerSecond;
    private Timer mDataTimer;

    private PrivateProtocolPreviewThread mPrivateProtocolThread = null;


    /**
     * 成功回调
     */
    private void callbackSuccess(final int msgID, final String msg) {
        // The listener is checked here and called on the main thread, so it may be invoked from
        // any worker or callback thread.
        if (null != mVideoCallBack) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mVideoCallBack.onVideoSuccess(msgID, msg);
                }
            });
        }
    }

    /**
     * 失败回调
     */
    private void callbackFailure(final int msgID, final String msg, final int error) {
        if (null != mVideoCallBack) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mVideoCallBack.onVideoFailure(msgID, msg, error);
                }
            });
        }
    }


    /**
     * 构造方法，初始化
     *
     */
    public HikPreviewPlayer() {
        init();
    }

    /**
     * getLooper waits until the started HandlerThread has its looper, so the Handler is bound
     * before any task is posted.
     */
    private void init() {
        mPlayStopThread = new HandlerThread("play-stop");
        mPlayStopThread.start();
        mHandler = new Handler(mPlayStopThread.getLooper());
        mPlayer = Player.getInstance();
        mNPClient = NPClient.getInstance();
    }

    /**
     * 启动播放
     */
    public void startPreview(HikVideoModel model) {
        if (null == mPlayStopThread) {
            callbackFailure(401, "PLAYER_HAS_BEEN_RELEASED", -1);
            return;
        }
        // The fields are assigned before validation, so an invalid request still replaces the
        // stored URL, view and decode flag.
        mRTSPAddress = model.getUrl();
        mTextureView = model.getTextureView();
        isHardDecode = model.isHardDecode();
        if (null != model.getPreviewProtocol()) {
            mProtocol = model.getPreviewProtocol().getType();
        }
        if (TextUtils.isEmpty(mRTSPAddress) || mTextureView == null) {
            callbackFailure(402, "PLAYER_PARAM_INVALID", -1);
            return;
        }
        // Cleared so the next displayed frame is reported as a start (216) again.
        isPlayStarted = false;
        // The runnable is kept in a field so removeCallbacks here and in stopPreview can match the
        // queued instance.
        if (null == mPlayRunnable) {
            mPlayRunnable = new PlayRunnable(this);
        }

        // A pending play task is dropped so only the latest start runs on the play-stop thread; a
        // pending stop stays queued and runs first, in order with any task already running.
        mHandler.removeCallbacks(mPlayRunnable);
        mHandler.post(mPlayRunnable);
    }

    /**
     * 播放操作
     */
    private static final class PlayRunnable implements Runnable {
        /**
         * Held weakly so a queued task does not keep the player object alive.
         */
        private WeakReference<HikPreviewPlayer> mWeakReference;

        PlayRunnable(HikPreviewPlayer hikPreviewPlayer) {
            mWeakReference = new WeakReference<>(hikPreviewPlayer);
        }

        /**
         * Runs on the play-stop thread. It gets a port, then opens the source chosen by mProtocol;
         * the player setup itself waits for the first header data.
         */
        @Override
        public void run() {
            HikPreviewPlayer hikPlayer = mWeakReference.get();
            if (null == hikPlayer) {
                return;
            }
            // A second start while playing is ignored, so a new source needs a stop first.
            if (hikPlayer.isPlaying) {
                return;
            }
            // The stop task sets both fields to null, so a restart fetches them again through
            // getInstance.
            if (null == hikPlayer.mPlayer) {
                hikPlayer.mPlayer = Player.getInstance();
            }
            if (null == hikPlayer.mNPClient) {
                hikPlayer.mNPClient = NPClient.getInstance();
            }
            if (null == hikPlayer.mPlayer || null == hikPlayer.mNPClient) {
                return;
            }
            int port = hikPlayer.mPlayer.getPort();
            // For example, a getPort result of -1 is rejected with code 201, and -1 is passed as
            // the error.
            if (port < 0 || port > 15) {
                HikPLayerLog.errorLog(TAG, "player getPort error with " + port);
                hikPlayer.callbackFailure(201, "PLAYER_GET_PORT_INVALID", port);
                return;
            }
            hikPlayer.mPortID = port;

            if (hikPlayer.mProtocol == 0) {
                hikPlayer.openNPCClient();
            } else {
                hikPlayer.openPrivateProtocol();
            }

        }
    }

    /**
     * The URL string is used as a numeric stream type. A non-numeric value such as "abc" is logged
     * and leaves the type at 0.
     */
    private void openPrivateProtocol() {
        int streamType = 0;
        try {
            streamType = Integer.parseInt(mRTSPAddress);
        } catch (Exception e) {
            HikPLayerLog.errorLog(TAG, e.getMessage());
        }
        // The first block of each session (onDataStarted) is treated as the stream header and
        // opens the player. Every later block (onDataReceived) is fed as data.
        mPrivateProtocolThread = new PrivateProtocolPreviewThread(new PrivateProtocolPreviewThread.ISocketDataListener() {
            @Override
            public void onDataStarted(byte[] bytes) {
                openPrivatePreview(bytes, bytes.length);
            }

            @Override
            public void onDataFinished() {

            }

            @Override
            public void onDataFailed(int errorCode) {

            }

            @Override
            public void onDataReceived(byte[] bytes) {
                onPreview(bytes, bytes.length);
            }
        }, streamType);
        mPrivateProtocolThread.start();
        // Playing is marked as soon as the thread starts, before any data arrives. It reports the
        // same code 105 as the NPClient path.
        isPlaying = true;
        HikPLayerLog.infoLog(TAG, "npclient open success");
        callbackSuccess(105, "NPCLIENT_OPEN_SUCCESS");
    }

    /**
     * Counterpart of the SDP branch of onNPCData for the private protocol. It uses stream open
     * mode 1 and passes the header bytes to openStream.
     */
    private void openPrivatePreview(byte[] bytes, int len) {
        // The flag is set before the null check on mPlayer, so a header that arrives with no
        // player is not retried.
        if (isHeadGotten) {
            return;
        }
        isHeadGotten = true;
        if (null == mPlayer) {
            return;
        }
        // Only this failure and a missing TextureView end setup early. Other failures are
        // reported, and the next step still runs.
        if (!mPlayer.setStreamOpenMode(mPortID, 1)) {
            HikPLayerLog.errorLog(TAG, "player setStreamOpenMode error with " + mPlayer.getLastError(mPortID));
            callbackFailure(202, "PLAYER_SET_STREAM_OPEN_MODE_FAIL", mPlayer.getLastError(mPortID));
            return;
        }
        if (!mPlayer.openStream(mPortID, bytes, 40, 20 * 1024 * 1024)) {
            HikPLayerLog.errorLog(TAG, "player openStream error with " + mPlayer.getLastError(mPortID));
            callbackFailure(204, "PLAYER_OPEN_STREAM_FAIL", mPlayer.getLastError(mPortID));
        }

        if (!mPlayer.setDisplayBuf(mPortID, 15)) {
            HikPLayerLog.errorLog(TAG, "player setDisplayBuf" + " error with " + mPlayer.getLastError(mPortID));
            callbackFailure(205, "PLAYER_SET_DISPLAY_BUFF_FAIL", mPlayer.getLastError(mPortID));
        }
        if (!mPlayer.setHardDecode(mPortID, isHardDecode ? 1 : 0)) {
            HikPLayerLog.errorLog(TAG, "player setHardDecode" + " error with " + mPlayer.getLastError(mPortID));
            callbackFailure(206, "PLAYER_SET_HARD_DECODE_FAIL", mPlayer.getLastError(mPortID));
        }
        if (!mPlayer.setDisplayCB(mPortID, mDisplayCB)) {
            HikPLayerLog.errorLog(TAG, "player setDisplayCB" + " error with " + mPlayer.getLastError(mPortID));
            callbackFailure(207, "PLAYER_SET_DISPLAY_CB_FAIL", mPlayer.getLastError(mPortID));
        }

        if (null == mTextureView) {
            HikPLayerLog.errorLog(TAG, "player playEx error mTextureView == null");
            callbackFailure(214, "PLAYER_PLAY_EX_FAIL", 402);
            return;
        }
        if (!mPlayer.playEx(mPortID, mTextureView.getSurfaceTexture())) {
            HikPLayerLog.errorLog(TAG, "player playEx error with " + mPlayer.getLastError(mPortID));
            callbackFailure(214, "PLAYER_PLAY_EX_FAIL", mPlayer.getLastError(mPortID));
        }

        // The first tick runs at once and then every 1000 ms. Each tick logs the byte count and
        // resets it, so the log shows bytes per second.
        mDataTimer = new Timer();
        mDataTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                HikPLayerLog.infoLog(TAG, "mDataLenPerSecond = " + mDataLenPerSecond);
                mDataLenPerSecond = 0;
            }
        }, 0, 1000);

    }


    /**
     * The port was reserved by the play task, so each failed open frees it. The client is
     * destroyed only when npcCreate had returned a handle (destroyClient true).
     */
    private void releaseOpenFailure(boolean destroyClient) {
        if (destroyClient) {
            mNPClient.npcDestroy(mClientID);
            mClientID = -1;
        }
        mPlayer.freePort(mPortID);
        mPortID = -1;
    }

    /**
     * Opens an NPClient session for the URL and registers this object for both messages and data.
     * Media then arrives in onNPCData and stream events in onNPCMsg.
     */
    private void openNPCClient() {
        String sUrl = mRTSPAddress;
        HikPLayerLog.infoLog(TAG, "rtsp address = " + sUrl);
        int error = mNPClient.npcCreate(sUrl, NPClient.NPCSignalProtocol.NPC_PRO_AUTO);
        // npcCreate returns either a negative error code or the new client handle.
        if (error < 0) {
            HikPLayerLog.errorLog(TAG, "npclient npcCreate error with " + error);
            callbackFailure(101, "NPCLIENT_CREATE_FAIL", error);
            releaseOpenFailure(false);
            return;
        }
        mClientID = error;
        // The URL bytes, in the platform default charset, are copied into an array one byte longer
        // that ends in 0. For example, a 10-byte URL becomes 11 bytes.
        byte[] bUrl = sUrl.getBytes();
        byte[] bUrlEnd = new byte[bUrl.length + 1];
        System.arraycopy(bUrl, 0, bUrlEnd, 0, bUrl.length);
        bUrlEnd[bUrlEnd.length - 1] = 0;
        error = mNPClient.npcSetMsgCallBack(mClientID, this, bUrlEnd);
        if (error != 0) {
            HikPLayerLog.errorLog(TAG, "npclient npcSetMsgCallBack error with " + error);
            callbackFailure(102, "NPCLIENT_SET_MSG_CALLBACK_FAIL", error);
            releaseOpenFailure(true);
            return;
        }
        error = mNPClient.npcOpen(mClientID, this, bUrlEnd);
        if (error != 0) {
            HikPLayerLog.errorLog(TAG, "npclient npcOpen error with " + error);
            callbackFailure(103, "NPCLIENT_OPEN_FAIL", error);
            releaseOpenFailure(true);
            return;
        }
        isPlaying = true;
        HikPLayerLog.infoLog(TAG, "npclient open success");
        callbackSuccess(105, "NPCLIENT_OPEN_SUCCESS");
    }

    /**
     * 停止播放
     */
    private static final class StopRunnable implements Runnable {

        private WeakReference<HikPreviewPlayer> mWeakReference;

        StopRunnable(HikPreviewPlayer hikPreviewPlayer) {
            mWeakReference = new WeakReference<>(hikPreviewPlayer);
        }

        /**
         * Runs on the play-stop thread. It closes the source first, then cancels the timer, then
         * resets, stops, closes and frees the port. Each failure is reported, and the next step
         * still runs.
         */
        @Override
        public void run() {
            HikPreviewPlayer hikPlayer = mWeakReference.get();
            if (null == hikPlayer) {
                return;
            }
            int error;
            if (!hikPlayer.isPlaying) {
                return;
            }
            if (hikPlayer.mProtocol == 0) {
                if (null != hikPlayer.mNPClient) {
                    error = hikPlayer.mNPClient.npcClose(hikPlayer.mClientID);
                    if (error != 0) {
                        HikPLayerLog.errorLog(TAG, "npclient npcClose error with " + error);
                        hikPlayer.callbackFailure(106, "NPCLIENT_CLOSE_FAIL", error);
                    }
                    error = hikPlayer.mNPClient.npcDestroy(hikPlayer.mClientID);
                    if (error != 0) {
                        HikPLayerLog.errorLog(TAG, "npclient npcClose error with " + error);
                        hikPlayer.callbackFailure(107, "NPCLIENT_DESTROY_FAIL", error);
                    }
                    hikPlayer.mClientID = -1;
                    // Set to null so the next play task fetches the client again.
                    hikPlayer.mNPClient = null;
                }
            } else {
                if (null != hikPlayer.mPrivateProtocolThread) {
                    HikPLayerLog.infoLog(TAG, "private thread close");
                    // The thread field is left set, and the next private-protocol start replaces
                    // it with a new thread.
                    hikPlayer.mPrivateProtocolThread.close();
                }
            }
            if (null != hikPlayer.mDataTimer) {
                hikPlayer.mDataTimer.cancel();
                hikPlayer.mDataTimer = null;
            }
            // Cached for the error lookups after each call.
            Player player = hikPlayer.mPlayer;
            int portID = hikPlayer.mPortID;
            if (null != player) {
                if (!player.resetBuffer(portID, 1)) {
                    HikPLayerLog.errorLog(TAG, "player resetBuffer error with " + player.getLastError(portID));
                    hikPlayer.callbackFailure(221, "PLAYER_RESET_BUFFER_FAIL", player.getLastError(portID));
                }
                if (!player.stop(hikPlayer.mPortID)) {
                    HikPLayerLog.errorLog(TAG, "player stopPlay error with " + player.getLastError(portID));
                    hikPlayer.callbackFailure(222, "PLAYER_STOP_FAIL", player.getLastError(portID));
                }
                if (!player.closeStream(hikPlayer.mPortID)) {
                    HikPLayerLog.errorLog(TAG, "player closeStream error with " + player.getLastError(portID));
                    hikPlayer.callbackFailure(223, "PLAYER_CLOSE_STREAM_FAIL", player.getLastError(portID));
                }
                if (!player.freePort(hikPlayer.mPortID)) {
                    HikPLayerLog.errorLog(TAG, "player freePort error with " + player.getLastError(portID));
                    hikPlayer.callbackFailure(225, "PLAYER_FREE_PORT_FAIL", player.getLastError(portID));
                }
                hikPlayer.mPortID = -1;
                // While mPlayer is null, startRecord and captureVideoImage report failure until a
                // new play task fetches the player.
                hikPlayer.mPlayer = null;
                hikPlayer.isHeadGotten = false;
            }
            // The texture view is kept: a start queued behind this stop has already set its own.
            hikPlayer.isPlaying = false;
            HikPLayerLog.infoLog(TAG, "stopPlay play success");
            hikPlayer.callbackSuccess(226, "PLAYER_STOP_SUCCESS");
        }
    }

    /**
     * 停止播放操作
     */
    public void stopPreview() {
        // Queues the stop on the play-stop thread and returns at once. The result arrives later as
        // 226, plus any failure codes.
        if (null == mPlayStopThread) {
            callbackFailure(401, "PLAYER_HAS_BEEN_RELEASED", -1);
            return;
        }
        if (null == mStopRunnable) {
            mStopRunnable = new StopRunnable(this);
        }
        // A start that is still waiting is dropped, so a quick start-then-stop never opens the
        // source. An earlier queued stop is replaced by this one.
        mHandler.removeCallbacks(mPlayRunnable);
        mHandler.removeCallbacks(mStopRunnable);
        mHandler.post(mStopRunnable);
        // The timer is cancelled on the caller's thread at once, and again by the stop task.
        if (null != mDataTimer) {
            mDataTimer.cancel();
            mDataTimer = null;
        }
    }

    /**
     * 释放操作
     */
    public void release() {
        // The quit task is queued behind any pending play or stop, so those run before the looper
        // stops.
        if (null == mPlayStopThread) {
            callbackFailure(401, "PLAYER_HAS_BEEN_RELEASED", -1);
            return;
        }
        if (null == mQuitRunnable) {
            mQuitRunnable = new QuitRunnable();
        }
        mHandler.removeCallbacks(mQuitRunnable);
        mHandler.post(mQuitRunnable);
    }

    /**
     * 释放资源
     */
    private final class QuitRunnable implements Runnable {

        @Override
        public void run() {
            // After quit, tasks posted to mHandler are no longer run. Setting the thread field to
            // null makes later public calls report 401.
            mPlayStopThread.quit();
            mPlayStopThread = null;
        }
    }

    /**
     * 设置监听回调
     */
    public void setVideoCallBack(HikVideoCallBack videoCallBack) {
        mVideoCallBack = videoCallBack;
    }

    /**
     * 录像
     * @param isLarge  是否大流
     * @param filePath  文件路径
     */
    public void startRecord(boolean isLarge, String filePath) {
        // Creates the file and writes a fixed 40-byte header. It then enables pre-recording on the
        // current port and registers preRecordCB, which appends each chunk to the same stream.
        byte[] head;
        if (TextUtils.isEmpty(filePath)) {
            callbackFailure(402, "PLAYER_PARAM_INVALID", -1);
            return;
        }
        // The player exists only between a play task and the next stop, so recording needs an
        // active preview.
        if (null == mPlayer) {
            callbackFailure(231, "PLAYER_PRE_RECORD_START_FAIL", -1);
            return;
        }
        // isLarge chooses between two fixed 40-byte headers. Each is written before any recorded
        // data.
        if (isLarge) {
            head = new byte[]{0x49, 0x4d, 0x4b, 0x48, 0x01, 0x01, 0x00, 0x00, 0x02, 0x00, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        } else {
            head = new byte[]{0x49, 0x4d, 0x4b, 0x48, 0x01, 0x01, 0x00, 0x00, 0x02, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        }

        try {
            File saveFile = new File(filePath);
            // A false result from HikPlayerUtil.createNewFile is reported as 307 before any stream
            // is opened.
            boolean isCreate = HikPlayerUtil.createNewFile(filePath);
            if (!isCreate) {
                HikPLayerLog.errorLog(TAG, "createNewFile failed");
                callbackFailure(307, "FILE_CREATE_FAILED", -1);
                return;
            }
            mFileOutputStream = new FileOutputStream(saveFile);
            HikPLayerLog.infoLog(TAG, "length = " + head.length);
        } catch (IOException e) {
            HikPLayerLog.errorLog(TAG, e.getMessage());
            callbackFailure(307, "FILE_CREATE_FAILED " + e.getMessage(), -1);
            return;
        }
        boolean isSuccess = writeFileSdcardFile(head);
        // writeFileSdcardFile has already reported the write failure.
        if (!isSuccess) {
            return;
        }
        // mPlayer was checked before the file was created; this relies on a preview being started.
        if (!mPlayer.setPreRecordFlag(mPortID, true)) {
            HikPLayerLog.errorLog(TAG, "player setPreRecordFlag error with " + mPlayer.getLastError(mPortID));
            callbackFailure(231, "PLAYER_PRE_RECORD_START_FAIL", mPlayer.getLastError(mPortID));
            return;
        }
        if (!mPlayer.setPreRecordCallBack(mPortID, preRecordCB)) {
            HikPLayerLog.errorLog(TAG, "player setPreRecordCallBack error with " + mPlayer.getLastError(mPortID));
            callbackFailure(233, "PLAYER_PRE_RECORD_CALLBACK_FAIL", mPlayer.getLastError(mPortID));
            return;
        }
        HikPLayerLog.infoLog(TAG, "player pre record start success");
        callbackSuccess(234, "PLAYER_PRE_RECORD_START_SUCCESS");
    }

    /**
     * 录像回调
     */
    private PlayerCallBack.PlayerPreRecordCB preRecordCB = new PlayerCallBack.PlayerPreRecordCB() {
        // Writes the whole byte array for each chunk; nDataLen is only logged. A failed write is
        // reported, and later chunks are still written.
        @Override
        public void onPreRecord(int i, byte[] bytes, int nDataLen) {
            HikPLayerLog.infoLog(TAG, "PlayerPreRecordCB nDataLen = " + nDataLen);
            writeFileSdcardFile(bytes);
        }
    };

    /**
     * 写入文件操作
     */
    private boolean writeFileSdcardFile(byte[] head) {
        // Sorts write errors by the exception message: text containing "No space" gives 308, and
        // any other message, including a null or empty one, gives 309.
        try {
            mFileOutputStream.write(head);
        } catch (IOException e) {
            HikPLayerLog.errorLog(TAG, e.getMessage());
            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("No space")) {
                HikPLayerLog.errorLog(TAG, "write file error with no space");
                callbackFailure(308, "FILE_WRITE_FAILED_WITH_NO_SPACE", -1);
            } else {
                HikPLayerLog.errorLog(TAG, "write file error");
                callbackFailure(309, "FILE_WRITE_FAILED", -1);
            }
            return false;
        }
        return true;
    }

    /**
     * 停止录像
     */
    public void stopRecord() {
        // Without a player, for example after a stop, the file is closed with no callback. With a
        // player, the pre-record flag is cleared before the file is closed.
        if (null == mPlayer) {
            closeRecordFile();
            return;
        }
        if (!mPlayer.setPreRecordFlag(mPortID, false)) {
            HikPLayerLog.errorLog(TAG, "player setPreRecordFlag error with " + mPlayer.getLastError(mPortID));
            callbackFailure(232, "PLAYER_PRE_RECORD_STOP_FAIL", mPlayer.getLastError(mPortID));
            return;
        }
        closeRecordFile();
        HikPLayerLog.infoLog(TAG, "player pre record stop success");
        callbackSuccess(235, "PLAYER_PRE_RECORD_STOP_SUCCESS");
    }

    /**
     * Close errors are only logged, and the stream field keeps its reference.
     */
    private void closeRecordFile() {
        if (null != mFileOutputStream) {
            try {
                mFileOutputStream.close();
            } catch (IOException e) {
                HikPLayerLog.errorLog(TAG, e.getMessage());
            }
        }
    }

    /**
     * 播放回调接口
     */
    private PlayerCallBack.PlayerDisplayCB mDisplayCB = new PlayerCallBack.PlayerDisplayCB() {

        // Runs for each displayed frame, so after the first frame (216) the listener gets a
        // main-thread post of 217 for every frame.
        @Override
        public void onDisplay(int i, byte[] bytes, int i1, int i2, int i3, int i4, int i5, int i6) {
            if (!isPlayStarted) {
                HikPLayerLog.infoLog(TAG, "display success");
                callbackSuccess(216, "PLAYER_START_PLAY_SUCCESS");
                isPlayStarted = true;
            } else {
                callbackSuccess(217, "PLAYER_ON_DISPLAY");
            }

        }
    };


    @Override
    public void onNPCData(int clientID, int sdpFrame, byte[] sdp, int sdpLen, byte[] rtpCookie) {
        HikPLayerLog.infoLog(TAG, "onNPCData " + sdpFrame + " " + sdpLen);
        switch (sdpFrame) {
            case NPC_DATA_SDP:
                // The flag is set before the null check on mPlayer, so only the first SDP of a
                // session is handled, even if the player was missing.
                if (isHeadGotten) {
                    return;
                }
                isHeadGotten = true;
                if (null == mPlayer) {
                    return;
                }
                if (!mPlayer.setStreamOpenMode(mPortID, 0)) {
                    HikPLayerLog.errorLog(TAG, "player setStreamOpenMode error with " + mPlayer.getLastError(mPortID));
                    callbackFailure(202, "PLAYER_SET_STREAM_OPEN_MODE_FAIL", mPlayer.getLastError(mPortID));
                    return;
                }

                Player.SESSION_INFO sessionInfo = new Player.SESSION_INFO();
                // The SDP length is passed in the session info. The stream buffer is BUFF_SIZE,
                // that is 2 * 1024 * 1024 = 2,097,152 bytes.
                sessionInfo.nInfoLen = sdpLen;
                sessionInfo.nInfoType = 1;
                if (!mPlayer.openStreamAdvanced(mPortID, 1, sessionInfo, sdp, BUFF_SIZE)) {
                    HikPLayerLog.errorLog(TAG, "player openStreamAdvanced error with " + mPlayer.getLastError(mPortID));
                    callbackFailure(203, "PLAYER_OPEN_STREAM_ADVANCED_FAIL", mPlayer.getLastError(mPortID));
                    return;
                }

                if (!mPlayer.setDisplayBuf(mPortID, 15)) {
                    HikPLayerLog.errorLog(TAG, "player setDisplayBuf" + " error with " + mPlayer.getLastError(mPortID));
                    callbackFailure(205, "PLAYER_SET_DISPLAY_BUFF_FAIL", mPlayer.getLastError(mPortID));
                }
                if (!mPlayer.setHardDecode(mPortID, isHardDecode ? 1 : 0)) {
                    HikPLayerLog.errorLog(TAG, "player setHardDecode" + " error with " + mPlayer.getLastError(mPortID));
                    callbackFailure(206, "PLAYER_SET_HARD_DECODE_FAIL", mPlayer.getLastError(mPortID));
                }
                if (!mPlayer.setDisplayCB(mPortID, mDisplayCB)) {
                    HikPLayerLog.errorLog(TAG, "player setDisplayCB" + " error with " + mPlayer.getLastError(mPortID));
                    callbackFailure(207, "PLAYER_SET_DISPLAY_CB_FAIL", mPlayer.getLastError(mPortID));
                }

                if (null == mTextureView) {
                    HikPLayerLog.errorLog(TAG, "player playEx error mTextureView == null");
                    callbackFailure(214, "PLAYER_PLAY_EX_FAIL", 402);
                    return;
                }
                if (!mPlayer.playEx(mPortID, mTextureView.getSurfaceTexture())) {
                    HikPLayerLog.errorLog(TAG, "player playEx error with " + mPlayer.getLastError(mPortID));
                    callbackFailure(214, "PLAYER_PLAY_EX_FAIL", mPlayer.getLastError(mPortID));
                }
                // Same per-second byte log as the private protocol path, fed by the NPC_DATA_VIDEO
                // branch.
                mDataTimer = new Timer();
                mDataTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        HikPLayerLog.infoLog(TAG, "mDataLenPerSecond = " + mDataLenPerSecond);
                        mDataLenPerSecond = 0;
                    }
                }, 0, 1000);
                break;
            case NPC_DATA_VIDEO:
                if (null == mPlayer) {
                    return;
                }
                if (!mPlayer.inputData(mPortID, sdp, sdpLen)) {
                    HikPLayerLog.errorLog(TAG, "player inputData error with " + (null == mPlayer ? 0 : mPlayer.getLastError(mPortID)));
                    callbackFailure(219, "PLAYER_INPUT_DATA_FAIL", null == mPlayer ? 0 : mPlayer.getLastError(mPortID));
                }
                // The length is counted whether or not inputData succeeded.
                mDataLenPerSecond += sdpLen;
                break;
            default:
                break;
        }
    }

    @Override
    public void onNPCMsg(int clientID, int msgID, byte[] uData, int dwDataLen, byte[] rtpCookie) {
        switch (msgID) {
            case NPC_STREAM_CLOSE:
                HikPLayerLog.infoLog(TAG, "NPC_STREAM_CLOSE");
                callbackSuccess(108, "NPCLIENT_STREAM_CLOSED");
                stopPreview();
                break;
            default:
                break;
        }
    }

    /**
     * Creates the target file and writes the cookie bytes. It returns without a callback if
     * creation fails.
     */
    private void writeRtpFileHead(byte[] rtpCookie,int streamType) {
        try {
            String filePath = "/mnt/sdcard/test/huiyan_rtp.mp4";
            File saveFile = new File(filePath);
            boolean isCreate = HikPlayerUtil.createNewFile(filePath);
            if (!isCreate) {
                return;
            }
            mRtpFileOutputStream = new FileOutputStream(saveFile);
        } catch (IOException e) {
            HikPLayerLog.errorLog(TAG, e.getMessage());
            return;
        }
        try {
            mRtpFileOutputStream.write(rtpCookie);
        } catch (IOException e) {
            HikPLayerLog.errorLog(TAG, e.getMessage());
        }
    }

    /**
     * Writes each record as its length, encoded by HikPlayerUtil.intToByteArray, followed by the
     * bytes. It needs mRtpFileOutputStream to be opened by writeRtpFileHead first.
     */
    private void writeRtpFileData(byte[] bytes, int len) {
        try {
            mRtpFileOutputStream.write(HikPlayerUtil.intToByteArray(len));
            mRtpFileOutputStream.write(bytes);
        } catch (IOException e) {
            HikPLayerLog.errorLog(TAG, e.getMessage());
        }
    }

    /**
     * Decoder type 1 (logged as hard) takes a BMP in two calls. Any other type takes a JPEG into a
     * buffer sized from the picture dimensions. Each failure reports 237 with the port's last
     * error.
     */
    public void captureVideoImage(String path) {
        if (null == mPlayer) {
            callbackFailure(237, "PLAYER_CAPTURE_FAIL", 402);
            return;
        }
        int decodeType = mPlayer.getDecoderType(mPortID);
        byte[]bytes;
        if(1 == decodeType) {
            try {
                Player.MPInteger nSize = new Player.MPInteger();
                // The first call passes a null buffer so that nSize receives the required length.
                // The second call fills a buffer of exactly that size.
                boolean flag = mPlayer.getBMP(mPortID,null, 0,nSize);
                HikPLayerLog.infoLog(TAG, "hard captureVideoImage " + flag + " " + mPlayer.getLastError(mPortID));
                if (!flag) {
                    callbackFailure(237, "PLAYER_CAPTURE_FAIL", mPlayer.getLastError(mPortID));
                    return;
                }
                bytes = new byte[nSize.value];
                flag = mPlayer.getBMP(mPortID, bytes,nSize.value, nSize);
                HikPLayerLog.infoLog(TAG, "hard captureVideoImage " + flag + " " + mPlayer.getLastError(mPortID));
                if (!flag) {
                    callbackFailure(237, "PLAYER_CAPTURE_FAIL", mPlayer.getLastError(mPortID));
                    return;
                }
            } catch (Exception e) {
                HikPLayerLog.errorLog(TAG, "hard captureVideoImage ex = " + e.getMessage());
                callbackFailure(237, "PLAYER_CAPTURE_FAIL", mPlayer.getLastError(mPortID));
                return;
            }
        } else {
            try {
                Player.MPInteger nWidth = new Player.MPInteger();
                Player.MPInteger nHeight = new Player.MPInteger();
                boolean flag = mPlayer.getPictureSize(mPortID, nWidth, nHeight);
                HikPLayerLog.infoLog(TAG, "soft captureVideoImage " + flag + " " + mPlayer.getLastError(mPortID));
                if (!flag) {
                    callbackFailure(237, "PLAYER_CAPTURE_FAIL", mPlayer.getLastError(mPortID));
                    return;
                }
                Player.MPInteger nDataLen = new Player.MPInteger();
                // The buffer is sized for one 4:2:0 frame. For example, 1920x1080 gives 1920 *
                // 1080 * 3 / 2 = 3,110,400 bytes.
                int bufferSize = nWidth.value * nHeight.value * 3 / 2;
                bytes = new byte[bufferSize];
                flag = mPlayer.getJPEG(mPortID, bytes, bufferSize, nDataLen);
                HikPLayerLog.infoLog(TAG, "soft captureVideoImage " + flag + " " + mPlayer.getLastError(mPortID));
                if (!flag) {
                    callbackFailure(237, "PLAYER_CAPTURE_FAIL", mPlayer.getLastError(mPortID));
                    return;
                }
            } catch (Exception e) {
                HikPLayerLog.errorLog(TAG, "soft captureVideoImage ex = " + e.getMessage());
                callbackFailure(237, "PLAYER_CAPTURE_FAIL", mPlayer.getLastError(mPortID));
                return;
            }
        }
        HikPlayerUtil.bytesToFile(bytes, path);
        callbackSuccess(236, "PLAYER_CAPTURE_SUCCESS");
        // Asks the VM to collect, now that the snapshot buffer is no longer in use.
        System.gc();
    }
    /**
     * Data path for the private protocol, matching the NPC_DATA_VIDEO branch. Each block is fed to
     * the port, logged and added to the per-second count.
     */
    private void onPreview(byte[] bytes, int dataLen) {
        if(null == mPlayer) {
            return;
        }
        HikPLayerLog.infoLog(TAG, "byData nDataLen = " + dataLen);
        if(!mPlayer.inputData(mPortID, bytes, dataLen)) {
            HikPLayerLog.errorLog(TAG, "player inputData error with " + (null == mPlayer ? 0 : mPlayer.getLastError(mPortID)));
            callbackFailure(219, "PLAYER_INPUT_DATA_FAIL", null == mPlayer ? 0 : mPlayer.getLastError(mPortID));
        } else {
            HikPLayerLog.infoLog(TAG, "inputData true");
        }

        mDataLenPerSecond += dataLen;
    }

}
