/*
 * Plays recorded video from a local file or from a network stream, and can also download a stream
 * into a cache file without decoding it. Public calls record their settings and post runnables to
 * a private HandlerThread. Those runnables open a decoder port, connect an NPClient or
 * PrivateProtocolThread source, seek, and tear down, one at a time. For streamed play, received
 * packets are appended to a cache file through one output stream, while ReadFileBytesThread reads
 * the same file back through an input stream and feeds the decoder; it pauses playback to buffer
 * when the decoder's source buffer runs low. Results reach the caller as numbered success or
 * failure events posted to the main thread. Flags such as isPaused, isStopping, isStreamClosed and
 * isNotifyFinished are shared by the caller thread, the control thread, the reader thread and the
 * data callbacks.
 */
package com.hikvision.playerlibrary;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.TextureView;

import com.hikvision.packagetransform.OutputDataCallback;
import com.hikvision.packagetransform.PackageTransform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;
import org.hik.np.NPClient;
import org.hik.np.NPClientCB;

/**
 * <p>录像播放器</p>
 * <ul>
 *     <li>提供播放
 *     <ul>
 *          <li>playLocal：本地播放</li>
 *          <li>playOnline：在线播放</li>
 *     </ul>
 *     </li>
 *     <li>提供定位播放
 *     <ul>
 *          <li>playOnlineAtTime：在线定位播放</li>
 *     </ul>
 * </ul>
 */
public class HikRecordPlayer implements NPClientCB.NPCDataCB, NPClientCB.NPCMsgCB {
    private static final String TAG = HikRecordPlayer.class.getSimpleName();

    //群首
    private static final int NPC_DATA_SDP = 0;
    //视频
    private static final int NPC_DATA_VIDEO = 1;
    //音频
    private static final int NPC_DATA_AUDIO = 2;
    //整包
    private static final int NPC_DATA_MULTI = 3;
    //流头
    private static final int NPC_DATA_HEAD = 4;
    /**
     * Data type carrying stream info; onNPCData starts a PackageTransform on it, and the
     * transform's output is appended to the cache file.
     */
    private static final int NPC_RTMP_INFO = 5;
    //视频参数
    private static final int NPC_DATA_VIDEOPARA = 6;
    //音频参数
    private static final int NPC_DATA_AUDIOPARA = 7;
    //聚合流
    private static final int NPC_DATA_AGGREGATE = 8;

    //流关闭消息
    private static final int NPC_STREAM_CLOSE = 1;

    //本地文件播放模式
    private static final int PLAY_MODE_LOCAL_FILE = 0;
    //下载文件模式
    private static final int PLAY_MODE_DOWNLOAD_FILE = 1;
    //流播放模式
    private static final int PLAY_MODE_STREAM_FILE = 2;

    private static final String EXTERNAL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String CACHE_FOLDER = "cache" + File.separator + "hikRecord" + File.separator + "cache";
    /**
     * Default cache file, built once at class load from the external storage directory;
     * setCacheFilePath replaces it for later sessions.
     */
    private static final String TEMP_FILE_PATH = EXTERNAL_PATH + File.separator + CACHE_FOLDER + File.separator + "temp.txt";

    /**
     * Every callbackSuccess and callbackFailure is delivered through this handler, so the caller's
     * HikVideoCallBack always runs on the main thread, whatever thread raised the event.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Bound to mControlThread's looper, so every posted runnable (play, seek, stop, download,
     * quit) runs in order on that one thread; removeCallbacksAndMessages(null) cancels any that
     * have not started yet.
     */
    private Handler mHandler;
    /**
     * Set to null by QuitRunnable; after that, every public method that checks it reports failure
     * 401 instead of posting work.
     */
    private HandlerThread mControlThread;

    private NPClient mNPClient;
    private Player mPlayer;

    private TextureView mTextureView;
    /**
     * mClientID holds the id returned by npcCreate and is set to -1 after close. mPortID is a
     * decoder port in the range 0 to 31 from getPort, or -1 after the player is stopped.
     */
    private int mClientID, mPortID;

    private String mFileUrl;
    /**
     * One of the PLAY_MODE_* constants. It decides which teardown StopRunnable performs and
     * enables the end-of-stream checks, which run only in stream mode.
     */
    private int mPlayMode;

    /**
     * A single file serves as both sink and source: network data is appended to it and the reader
     * thread reads it back in order, so recreating it discards everything buffered so far.
     */
    private String mCacheFilePath = TEMP_FILE_PATH;
    /**
     * Both streams are opened on the same cache file; the input stream trails the output stream,
     * and available() tells the reader how much has been written that it has not yet read.
     */
    private FileOutputStream mTmpFileOutputStream;
    private FileInputStream mTmpFileInputStream;

    /**
     * Compared directly with mPlayedTime, so the two share a unit; 0 means unknown and turns off
     * every end-of-play check.
     */
    private long mTotalTime;
    /**
     * Number of valid bytes at the start of headBuffer; reset to 0 on each NPC_DATA_HEAD.
     */
    private int headByteLength = 0;

    /**
     * True while the start of an NPClient stream is still being collected in memory. Once it is
     * handed to the decoder, or in download mode, whole packets go to the cache file instead.
     */
    private boolean isHeadData = true;
    private boolean isHardDecode;
    private boolean isPlaySound;
    /**
     * Mirrors the last successful pause or resume; pausePlay, resumePlay and pausePlayAndBuffering
     * check it, so repeated calls do nothing.
     */
    private boolean isPaused;

    //socket 自定义协议
    private PrivateProtocolThread mPrivateProtocolThread = null;
    /**
     * On the socket path the first non-empty packet is used as the header for openStream; every
     * later packet goes to the cache file.
     */
    private boolean isFirstPackage = false;
    /**
     * 0 routes online play and seeking through NPClient; any other value routes them through
     * PrivateProtocolThread. Buffering control in the reader thread runs only for 0.
     */
    private int mProtocol;
    /**
     * Passed to PrivateProtocolThread; playOnline updates it only when the package format is 0.
     */
    private int mResolution;
    /**
     * When 1 in stream mode, getTotalTime asks the decoder for the duration; when 0, playOnline
     * takes the duration from the model.
     */
    private int mPackageFormat;
    /**
     * Size reported by the socket source at start; used to turn a seek time into a byte position.
     */
    private int mFileSize;
    /**
     * Set by stopPlay on the caller thread, before the stop runnable runs, so the display callback
     * stops reporting frames at once; cleared again by each play call.
     */
    private boolean isStopping;
    /**
     * Makes an out-of-space write failure be reported only once for each cache file; cleared
     * whenever the file is recreated.
     */
    private boolean isNoSpaceError;

    //控制线程的线程池
    private ExecutorService mSingleThreadExecutor;

    /**
     * Starts the control thread at once, so each instance keeps a thread alive until release() has
     * run.
     */
    public HikRecordPlayer() {
        init();
    }

    /**
     * Checks the callback when posting, so an event raised before setVideoCallBack is dropped; the
     * callback itself runs later on the main thread.
     */
    private void callbackFailure(final int msgID, final String msg, final int errorCode) {
        if (mVideoCallBack != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mVideoCallBack.onVideoFailure(msgID, msg, errorCode);
                }
            });
        }
    }

    private void callbackSuccess(final int msgID, final String msg) {
        if (mVideoCallBack != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mVideoCallBack.onVideoSuccess(msgID, msg);
                }
            });
        }
    }

    /**
     * The HandlerThread must be started before getLooper(), which waits until the thread's looper
     * exists; the handler built from it is what every public call posts to.
     */
    private void init() {
        mControlThread = new HandlerThread("record-control");
        mControlThread.start();
        mHandler = new Handler(mControlThread.getLooper());

        mPlayer = Player.getInstance();
        mNPClient = NPClient.getInstance();
    }

    /**
     * Pushes one packet into PackageTransform, either as a task on the executor or inline on the
     * thread that delivered the packet.
     */
    private void inputRtmpData(final byte[] data, final int dataLen) {
        if (null != mSingleThreadExecutor) {
            mSingleThreadExecutor.execute(new Thread(new Runnable() {
                @Override
                public void run() {
                    PackageTransform.inputData(data, dataLen);
                }
            }));
        } else {
            PackageTransform.inputData(data, dataLen);
        }
    }

    /**
     * Set by the first displayed frame of a session and cleared by each play call; the reader
     * thread's buffering control waits for it.
     */
    private boolean isPlayStarted = false;
    /**
     * True means buffering may start; false means playback is currently paused for buffering and
     * waits for the buffer to refill.
     */
    private boolean isStartBuffering = true;
    /**
     * Set when the source reports the stream closed or finished; it ends buffering without waiting
     * for the threshold, because no more data will arrive.
     */
    private boolean isStreamClosed = false;
    /**
     * Keeps the end-of-play event (218) from being sent more than once per session; once set, it
     * also stops the per-frame 217 events.
     */
    private boolean isNotifyFinished = false;
    /**
     * Target amount in MB that the decoder buffer must exceed before playback resumes; 0 turns
     * buffering control off.
     */
    private int mPlayBufferSize = 0;
    /**
     * Runs on the control thread after OnlineRunnable has taken a port. Failures of the decoder
     * setup steps are reported but do not stop the sequence; a failed playEx, a missing client, or
     * a failed create, callback or open ends it. The reader thread starts only after npcOpen
     * succeeds, so data can already be reaching the cache file before reading begins.
     */
    private void openNPCClient() {
        HikPLayerLog.infoLog(TAG, "npclient " + mFileUrl);
        if (!mPlayer.openStream(mPortID, null, 40, 20 * 1024 * 1024)) {
            HikPLayerLog.errorLog(TAG, "player openStream error with " + mPlayer.getLastError(mPortID));
            callbackFailure(204, "PLAYER_OPEN_STREAM_FAIL",
                    mPlayer.getLastError(mPortID));
        }
        if (!mPlayer.setHardDecode(mPortID, isHardDecode ? 1 : 0)) {
            HikPLayerLog.errorLog(TAG, "player setHardDecode error with " + mPlayer.getLastError(mPortID));
            callbackFailure(206, "PLAYER_SET_HARD_DECODE_FAIL",
                    mPlayer.getLastError(mPortID));
        }
        if (!mPlayer.setDisplayCB(mPortID, mDisplayCB)) {
            HikPLayerLog.errorLog(TAG, "player setDisplayCB error with " + mPlayer.getLastError(mPortID));
            callbackFailure(207, "PLAYER_SET_DISPLAY_CB_FAIL",
                    mPlayer.getLastError(mPortID));
        }
        if (isPlaySound) {
            if (!mPlayer.playSound(mPortID)) {
                HikPLayerLog.errorLog(TAG, "player playSound error with " + mPlayer.getLastError(mPortID));
                callbackFailure(208, "PLAYER_PLAY_SOUND_FAIL",
                        mPlayer.getLastError(mPortID));
            }
            if (!mPlayer.adjustWaveAudio(mPortID, 100)) {
                HikPLayerLog.errorLog(TAG, "player adjustWaveAudio error with " + mPlayer.getLastError(mPortID));
                callbackFailure(209, "PLAYER_ADJUST_WAVE_AUDIO_FAIL",
                        mPlayer.getLastError(mPortID));
            }
        }
        if (!mPlayer.playEx(mPortID, mTextureView.getSurfaceTexture())) {
            HikPLayerLog.errorLog(TAG, "player playEx error with " + mPlayer.getLastError(mPortID));
            callbackFailure(214, "PLAYER_PLAY_EX_FAIL",
                    mPlayer.getLastError(mPortID));
            return;
        }
        if (null == mNPClient) {
            HikPLayerLog.errorLog(TAG, "playOnline npclient == null");
            return;
        }
        // npcCreate returns a client id of 0 or more, or a negative error code, which is reported
        // as 101.
        int npClientCreateRet = mNPClient.npcCreate(mFileUrl, NPClient.NPCSignalProtocol.NPC_PRO_AUTO);
        if (npClientCreateRet < 0) {
            HikPLayerLog.errorLog(TAG, "npclient npcCreate error with " + npClientCreateRet);
            callbackFailure(101, "NPCLIENT_CREATE_FAIL", npClientCreateRet);
            return;
        }
        mClientID = npClientCreateRet;

        // The native side gets the URL as zero-terminated UTF-8 bytes: for example, an 8-byte URL
        // becomes a 9-byte array whose last byte is 0. A null or empty URL is passed as null.
        byte[] pFileUrl = null;
        if (!TextUtils.isEmpty(mFileUrl)) {
            byte[] urlBytes = mFileUrl.getBytes(Charset.forName("UTF-8"));
            pFileUrl = new byte[urlBytes.length + 1];
            System.arraycopy(urlBytes, 0, pFileUrl, 0, urlBytes.length);
            pFileUrl[urlBytes.length] = 0;
        }
        int npClientSetMsgCallBackRet = mNPClient.npcSetMsgCallBack(mClientID, this, pFileUrl);
        if (npClientSetMsgCallBackRet != 0) {
            HikPLayerLog.errorLog(TAG, "npclient npcSetMsgCallBack fail npcSetMsgCallBackResult = " + npClientSetMsgCallBackRet);
            callbackFailure(102, "NPCLIENT_SET_MSG_CALLBACK_FAIL", npClientSetMsgCallBackRet);
            return;
        }
        int npClientOpenRet = mNPClient.npcOpen(mClientID, this, pFileUrl);
        if (npClientOpenRet != 0) {
            HikPLayerLog.errorLog(TAG, "npclient npcOpen fail npcOpenResult = " + npClientOpenRet);
            callbackFailure(103, "NPCLIENT_OPEN_FAIL", npClientOpenRet);
            return;
        }
        // Reset before the new reader thread starts, so a closed flag or a buffering state left
        // over from an earlier session does not carry over.
        isStartBuffering = true;
        isStreamClosed = false;
        mReadFileBytesThread = new ReadFileBytesThread();
        mReadFileBytesThread.start();
        HikPLayerLog.infoLog(TAG, "npclient open success");
        callbackSuccess(105, "NPCLIENT_OPEN_SUCCESS");
    }

    /**
     * Seek target stored by playOnlineAtTime; multiplied by 1000 before being given to the
     * decoder.
     */
    private int mStartTime = 0;

    /**
     * 自定义协议打开
     */
    private void openPrivateProtocol() {
        // The decoder stream cannot be opened until the header has arrived, so the whole decoder
        // setup and the reader thread start run on the socket data callback for the first
        // non-empty packet, not on the control thread.
        HikPLayerLog.infoLog(TAG, "private protocol " + mFileUrl);
        isFirstPackage = true;
        mPrivateProtocolThread = new PrivateProtocolThread(new PrivateProtocolThread.ISocketDataListener() {
            @Override
            public void onDataStarted(int fileSize) {
                HikPLayerLog.infoLog(TAG, "onDataStarted fileSize = " + fileSize);
                mFileSize = fileSize;
            }

            @Override
            public void onDataReceived(final byte[] data) {
                if (isFirstPackage) {
                    HikPLayerLog.infoLog(TAG, "onDataReceived isFirstPackage = " + data.length);
                    // An empty first packet is ignored and isFirstPackage stays true, so the next
                    // packet is tried as the header.
                    if (data.length == 0) {
                        return;
                    }
                    isFirstPackage = false;
                    if (!mPlayer.openStream(mPortID, data, 40, 20 * 1024 * 1024)) {
                        HikPLayerLog.errorLog(TAG, "player openStream error with " + mPlayer.getLastError(mPortID));
                        callbackFailure(204, "PLAYER_OPEN_STREAM_FAIL",
                                mPlayer.getLastError(mPortID));
                    }
                    if (!mPlayer.setHardDecode(mPortID, isHardDecode ? 1 : 0)) {
                        HikPLayerLog.errorLog(TAG, "player setHardDecode error with " + mPlayer.getLastError(mPortID));
                        callbackFailure(206, "PLAYER_SET_HARD_DECODE_FAIL",
                                mPlayer.getLastError(mPortID));
                    }
                    if (!mPlayer.setDisplayCB(mPortID, mDisplayCB)) {
                        HikPLayerLog.errorLog(TAG, "player setDisplayCB error with " + mPlayer.getLastError(mPortID));
                        callbackFailure(207, "PLAYER_SET_DISPLAY_CB_FAIL",
                                mPlayer.getLastError(mPortID));
                    }
                    if (isPlaySound) {
                        if (!mPlayer.playSound(mPortID)) {
                            HikPLayerLog.errorLog(TAG, "player playSound error with " + mPlayer.getLastError(mPortID));
                            callbackFailure(208, "PLAYER_PLAY_SOUND_FAIL",
                                    mPlayer.getLastError(mPortID));
                        }
                        if (!mPlayer.adjustWaveAudio(mPortID, 100)) {
                            HikPLayerLog.errorLog(TAG, "player adjustWaveAudio error with " + mPlayer.getLastError(mPortID));
                            callbackFailure(209, "PLAYER_ADJUST_WAVE_AUDIO_FAIL",
                                    mPlayer.getLastError(mPortID));
                        }
                    }
                    if (!mPlayer.playEx(mPortID, mTextureView.getSurfaceTexture())) {
                        HikPLayerLog.errorLog(TAG, "player playEx error with " + mPlayer.getLastError(mPortID));
                        callbackFailure(214, "PLAYER_PLAY_EX_FAIL",
                                mPlayer.getLastError(mPortID));
                        return;
                    }
                    // Buffering and closed state are reset here, just as in openNPCClient, before
                    // the reader starts pulling from the cache file.
                    isStartBuffering = true;
                    isStreamClosed = false;
                    mReadFileBytesThread = new ReadFileBytesThread();
                    mReadFileBytesThread.start();
                    HikPLayerLog.infoLog(TAG, "private thread open success");
                    callbackSuccess(105, "NPCLIENT_OPEN_SUCCESS");
                } else {
                    // Every packet after the header is appended to the cache file, where the
                    // reader thread picks it up.
                    writeFileSdcardFile(data);
                }
            }

            @Override
            public void onDataFinished() {
                HikPLayerLog.infoLog(TAG, "onDataFinished");
                // The socket source has no more data; the reader thread uses this flag to leave
                // buffering at once.
                isStreamClosed = true;
            }

            @Override
            public void onDataFailed(int nErrorCode) {
                HikPLayerLog.infoLog(TAG, "onDataFailed");
                // Only error code 3 is passed on to the caller, as event 403; other codes are only
                // logged.
                if (nErrorCode == 3) {
                    callbackFailure(403, "SD_OVERRIDE", 403);
                }
            }
        }, mFileUrl, mResolution);
        // On an executor the thread object's run() is called as a task; without one, start() gives
        // it its own thread.
        if (null != mSingleThreadExecutor) {
            mSingleThreadExecutor.execute(mPrivateProtocolThread);
        } else {
            mPrivateProtocolThread.start();
        }
    }

    /**
     * Same pause as pausePlay but reports 310 (START_BUFFERING); the reader thread later resumes
     * through resumePlay, which reports its own 230 as well as 311.
     */
    private void pausePlayAndBuffering() {
        if (mPlayer != null && !isPaused) {
            boolean result = mPlayer.pause(mPortID, 1);
            if (!result) {
                HikPLayerLog.errorLog(TAG, "player pause error with " + mPlayer.getLastError(mPortID));
                callbackFailure(227, "PLAYER_PAUSE_FAIL",
                        mPlayer.getLastError(mPortID));
            } else {
                isPaused = true;
                HikPLayerLog.infoLog(TAG, "player pause success");
                callbackSuccess(310, "START_BUFFERING");
            }
        }
    }

    /**
     * Reads at most 512 KB of the unread part of the cache file. For example, 700,000 available
     * bytes give a 524,288-byte chunk, 1,000 give 1,000, and 0 give an empty array, which the
     * reader treats as no data yet. Returns null when available() throws, which includes a null
     * stream.
     */
    private byte[] readFileSdcardFile() {
        byte[] result = null;
        try {
            int fileSize = mTmpFileInputStream.available();
            result = new byte[fileSize > 512 * 1024 ? 512 * 1024 : fileSize];
            mTmpFileInputStream.read(result);
        } catch (Exception e) {
            HikPLayerLog.errorLog(TAG, "exception:" + e.toString());
        }
        return result;
    }

    /**
     * 停止在线播放
     */
    private void stopOnlinePlayer() {
        if (mPlayer != null) {
            if (!mPlayer.setDisplayCB(mPortID, null)) {
                HikPLayerLog.errorLog(TAG, "player setDisplayCB error with " + mPlayer.getLastError(mPortID));
                callbackFailure(207, "PLAYER_SET_DISPLAY_CB_FAIL",
                        mPlayer.getLastError(mPortID));
            }
            if (!mPlayer.stop(mPortID)) {
                HikPLayerLog.errorLog(TAG, "player stop error with " + mPlayer.getLastError(mPortID));
                callbackFailure(222, "PLAYER_STOP_FAIL",
                        mPlayer.getLastError(mPortID));
            }
            if (!mPlayer.closeStream(mPortID)) {
                HikPLayerLog.errorLog(TAG, "player closeStream error with " + mPlayer.getLastError(mPortID));
                callbackFailure(223, "PLAYER_CLOSE_STREAM_FAIL",
                        mPlayer.getLastError(mPortID));
            }
            if (!mPlayer.freePort(mPortID)) {
                HikPLayerLog.errorLog(TAG, "player freePort error with " + mPlayer.getLastError(mPortID));
                callbackFailure(225, "PLAYER_FREE_PORT_FAIL",
                        mPlayer.getLastError(mPortID));
            }

            mPlayer = null;
            mPortID = -1;
            HikPLayerLog.infoLog(TAG, "stop player online success");
            callbackSuccess(226, "PLAYER_STOP_SUCCESS");
        }
    }

    /**
     * Appends one received packet to the cache file. An out-of-space failure is recognised by the
     * exception text and reported only once until the file is recreated; any other write failure
     * is reported every time it happens.
     */
    private void writeFileSdcardFile(byte[] data) {
        try {
            mTmpFileOutputStream.write(data);
        } catch (Exception e) {
            HikPLayerLog.errorLog(TAG, e.getMessage());
            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("No space")) {
                if (!isNoSpaceError) {
                    isNoSpaceError = true;
                    HikPLayerLog.errorLog(TAG, "write file error with no space");
                    callbackFailure(308, "FILE_WRITE_FAILED_WITH_NO_SPACE", -1);
                }
            } else {
                HikPLayerLog.errorLog(TAG, "write file error");
                callbackFailure(309, "FILE_WRITE_FAILED", -1);
            }
        }
    }

    /**
     * Registered only for local file play; it reports 218 for each end, and sets isNotifyFinished
     * to false rather than true.
     */
    private PlayerCallBack.PlayerPlayEndCB mPlayEndCB = new PlayerCallBack.PlayerPlayEndCB() {

        @Override
        public void onPlayEnd(int nPort) {
            HikPLayerLog.infoLog(TAG, "onPlayEnd " + nPort);
            isNotifyFinished = false;
            callbackSuccess(218, "PLAYER_ON_PLAY_END");
        }
    };

    /**
     * Runs for each decoded frame. The first frame of a session reports 216; later frames report
     * 217 until the end has been announced. In stream mode, the end is also caught here, but
     * mPlayedTime is refreshed only by the getPlayedFrames and getPlayedTime getters, so this
     * check depends on the caller polling them.
     */
    private PlayerCallBack.PlayerDisplayCB mDisplayCB = new PlayerCallBack.PlayerDisplayCB() {

        @Override
        public void onDisplay(int nPort, byte[] pBuf, int nSize, int nWidth, int nHeight, int nStamp, int nType, int nReserved) {
            HikPLayerLog.infoLog(TAG, "onDisplay " + nPort);

            if (!isPlayStarted) {
                // Frames arriving after stopPlay are ignored, and isPlayStarted is left unchanged,
                // so a frame late in a stop does not count as a new start.
                if (isStopping) {
                    return;
                }
                isPlayStarted = true;
                isNotifyFinished = false;
                isStopping = false;
                callbackSuccess(216, "PLAYER_START_PLAY_SUCCESS");
            } else {
                if (isStopping) {
                    return;
                }
                if (!isNotifyFinished && mPlayer != null) {
                    callbackSuccess(217, "PLAYER_ON_DISPLAY");
                }

                HikPLayerLog.infoLog(TAG, "mPlayedTime = " + mPlayedTime + " mTotalTime = " + mTotalTime + " mPlayedFrames = " + mPlayedFrames);
                if (PLAY_MODE_STREAM_FILE == mPlayMode && mTotalTime != 0 && mPlayedTime >= mTotalTime && !isNotifyFinished) {
                    HikPLayerLog.infoLog(TAG, "PLAYER_ON_PLAY_END");
                    isNotifyFinished = true;
                    callbackSuccess(218, "PLAYER_ON_PLAY_END");
                }
            }
        }
    };

    /**
     * Only logs; registered in local play alongside the end callback.
     */
    private PlayerCallBack.PlayerFileRefCB mFileRefCB = new PlayerCallBack.PlayerFileRefCB() {

        @Override
        public void onFileRefDone(int nPort) {
            HikPLayerLog.infoLog(TAG, "onFileRefDone " + nPort);
        }
    };

    /**
     * 捕获视频截图
     * @param filePath 截图路径
     */
    public void captureVideoImage(String filePath) {
        byte[] jpegBytes = null;

        if (null == mPlayer) {
            callbackFailure(237,
                    "PLAYER_CAPTURE_FAIL", 402);
            return;
        }
        if (1 == mPlayer.getDecoderType(mPortID)) {
            //硬解
            try {
                //硬解时需要至少调用两次getBMP, 第一次把getBMP的size参数赋值为null,获取到Bitmap所需的缓存BmpSize,根据BmpSize申请缓存然后再次调用getBMP获取BMP格式图片
                Player.MPInteger bmpSize = new Player.MPInteger();
                boolean getBMPResult = mPlayer.getBMP(mPortID, null, 0, bmpSize);
                HikPLayerLog.infoLog(TAG, "hard captureVideoImage getBMP 1 " + getBMPResult + " " + mPlayer.getLastError(mPortID));
                if (!getBMPResult) {
                    callbackFailure(237,
                            "PLAYER_CAPTURE_FAIL", mPlayer.getLastError(mPortID));
                    return;
                }
                jpegBytes = new byte[bmpSize.value];
                getBMPResult = mPlayer.getBMP(mPortID, jpegBytes, bmpSize.value, bmpSize);
                HikPLayerLog.infoLog(TAG, "hard captureVideoImage getBMP 2 " + getBMPResult + " " + mPlayer.getLastError(mPortID));
                if (!getBMPResult) {
                    callbackFailure(237,
                            "PLAYER_CAPTURE_FAIL", mPlayer.getLastError(mPortID));
                    return;
                }
            } catch (Exception e) {
                HikPLayerLog.errorLog(TAG, "hard captureVideoImage ex = " + e.getMessage());
                callbackFailure(237,
                        "PLAYER_CAPTURE_FAIL", mPlayer.getLastError(mPortID));
                return;
            }
        } else {
            //软解
            try {
                Player.MPInteger width = new Player.MPInteger();
                Player.MPInteger height = new Player.MPInteger();
                boolean getPictureSize = mPlayer.getPictureSize(mPortID, width, height);
                HikPLayerLog.infoLog(TAG, "soft captureVideoImage getPictureSize " + getPictureSize + " " + mPlayer.getLastError(mPortID));
                if (!getPictureSize) {
                    callbackFailure(237, "PLAYER_CAPTURE_FAIL",
                            mPlayer.getLastError(mPortID));
                    return;
                }
                Player.MPInteger jpegSize = new Player.MPInteger();
                // Buffer sized to 1.5 bytes per pixel: for example, 1920x1080 gives 3,110,400
                // bytes. The JPEG written into it is usually smaller, hence the trim below.
                int needSize = width.value * height.value * 3 / 2;
                jpegBytes = new byte[needSize];
                boolean getJPEGResult = mPlayer.getJPEG(mPortID, jpegBytes, needSize, jpegSize);
                HikPLayerLog.infoLog(TAG, "soft captureVideoImage getJPEG " + getJPEGResult + " " + mPlayer.getLastError(mPortID));
                if (!getJPEGResult) {
                    callbackFailure(237, "PLAYER_CAPTURE_FAIL",
                            mPlayer.getLastError(mPortID));
                    return;
                }
                // Keeps only the jpegSize.value bytes the decoder actually produced.
                jpegBytes = Arrays.copyOf(jpegBytes, jpegSize.value);
            } catch (Exception e) {
                HikPLayerLog.errorLog(TAG, "soft captureVideoImage ex = " + e.getMessage());
                callbackFailure(237, "PLAYER_CAPTURE_FAIL",
                        mPlayer.getLastError(mPortID));
                return;
            }
        }
        // Both branches end here with the image bytes, which are written to filePath before 236 is
        // reported.
        HikPlayerUtil.bytesToFile(jpegBytes, filePath);
        callbackSuccess(236, "PLAYER_CAPTURE_SUCCESS");
        // Asks the VM to collect the large capture buffers.
        System.gc();
    }

    /**
     * 下载指定文件的索引
     */
    public void downloadRemoteFile(HikVideoModel model) {
        if (null == mControlThread) {
            callbackFailure(401, "PLAYER_HAS_BEEN_RELEASED", -1);
            return;
        }
        mFileUrl = model.getUrl();
        mPlayMode = PLAY_MODE_DOWNLOAD_FILE;
        if (model.getPlaybackProtocol() != null) {
            mProtocol = model.getPlaybackProtocol().getType();
        }
        mHandler.removeCallbacksAndMessages(null);
        if (null == mDownloadRunnable) {
            mDownloadRunnable = new DownloadRunnable();
        }
        mHandler.post(mDownloadRunnable);
    }

    /**
     * Read only when posting events, so it can be set at any time; events raised while it is null
     * are dropped.
     */
    private HikVideoCallBack mVideoCallBack;
    /**
     * mPlayedFrames and mPlayedTime cache the last values polled from the decoder and keep their
     * old values after the player is cleared.
     */
    private int mPlayedFrames;
    private int mPlayedTime;

    /**
     * Polls the decoder and, in stream mode, runs the end checks. For example, with mTotalTime 60,
     * a played time of 55 starts the timer; if playback is paused 2 seconds later, 218 is
     * reported. A played time of 60 or more reports 218 directly, once.
     */
    public int getPlayedFrames() {
        if (mPlayer != null) {
            mPlayedFrames = mPlayer.getPlayedFrames(mPortID);
            mPlayedTime = mPlayer.getPlayedTime(mPortID);
        }
        HikPLayerLog.infoLog(TAG, "played frames = " + mPlayedFrames);
        if (PLAY_MODE_STREAM_FILE == mPlayMode) {
            // Near end: a played time of at least mTotalTime - 5 s starts a 2 s timer. If the
            // player is still paused once the timer runs out, the end is reported.
            if (mTotalTime != 0 && mPlayedTime >= mTotalTime - 5 && mNearEndTime == 0) {
                mNearEndTime = System.currentTimeMillis();
                HikPLayerLog.infoLog(TAG, "set mNearEndTime = " + mNearEndTime);
            }

            if (mNearEndTime != 0 && (Math.abs(System.currentTimeMillis() - mNearEndTime) > 2000) && !isNotifyFinished && isPaused) {
                mNearEndTime = 0;
                HikPLayerLog.infoLog(TAG, "PLAYER_ON_PLAY_END mPlayedTime = " + mPlayedTime + " mTotalTime = " + mTotalTime);
                isNotifyFinished = true;
                callbackSuccess(218, "PLAYER_ON_PLAY_END");
            }

            // Direct end: the decoder has reached the known total, and isNotifyFinished keeps the
            // event to a single report.
            if (mTotalTime != 0 && mPlayedTime >= mTotalTime && !isNotifyFinished) {
                HikPLayerLog.infoLog(TAG, "PLAYER_ON_PLAY_END mPlayedTime = " + mPlayedTime + " mTotalTime = " + mTotalTime);
                isNotifyFinished = true;
                callbackSuccess(218, "PLAYER_ON_PLAY_END");
            }
        }
        return mPlayedFrames;
    }

    /**
     * Its near-end rule differs from getPlayedFrames: the timer starts only when the played time
     * equals mTotalTime - 1 exactly, and the end is reported after 2 seconds only while not
     * paused. For example, with a total of 60, a played time of 59 arms it; if the next poll
     * already reads 61, the timer never starts here.
     */
    public int getPlayedTime() {
        if (mPlayer != null) {
            mPlayedTime = mPlayer.getPlayedTime(mPortID);
        }
        HikPLayerLog.infoLog(TAG, "played time = " + mPlayedTime);

        if (PLAY_MODE_STREAM_FILE == mPlayMode) {
            if (mPlayedTime == mTotalTime - 1 && mNearEndTime == 0) {
                mNearEndTime = System.currentTimeMillis();
                HikPLayerLog.infoLog(TAG, "set mNearEndTime = " + mNearEndTime);
            }

            if (mNearEndTime != 0 && (Math.abs(System.currentTimeMillis() - mNearEndTime) > 2000) && !isNotifyFinished && !isPaused) {
                mNearEndTime = 0;
                HikPLayerLog.infoLog(TAG, "PLAYER_ON_PLAY_END mPlayedTime = " + mPlayedTime + " mTotalTime = " + mTotalTime);
                isNotifyFinished = true;
                callbackSuccess(218, "PLAYER_ON_PLAY_END");
            }
        }
        return mPlayedTime;
    }

    /**
     * The decoder is asked for the duration only for local files and for stream files in package
     * format 1; in other cases the value from playOnline, or 0, is returned unchanged.
     */
    public long getTotalTime() {
        if (mPlayer != null) {
            if ((PLAY_MODE_STREAM_FILE == mPlayMode && 1 == mPackageFormat) || PLAY_MODE_LOCAL_FILE == mPlayMode) {
                mTotalTime = mPlayer.getFileTime(mPortID);
            }
        }
        HikPLayerLog.infoLog(TAG, "total time = " + mTotalTime);
        return mTotalTime;
    }

    /**
     * Created on NPC_DATA_HEAD with room for 2 MB (2,097,152 bytes), grown if needed, and set to
     * null once given to the decoder.
     */
    private byte[] headBuffer;

    @Override
    public void onNPCData(int clientId, int nDataType, byte[] data, int nDataLen, byte[] data_extra) {
        switch (nDataType) {
            case NPC_DATA_SDP:
                // SDP data is only logged.
                HikPLayerLog.infoLog(TAG, "NPC_DATA_SDP nDataLen=" + nDataLen);
                break;
            case NPC_DATA_VIDEO:
                HikPLayerLog.infoLog(TAG, "NPC_DATA_VIDEO nDataLen=" + nDataLen);
                // Video, audio, aggregate and parameter packets all go into PackageTransform,
                // whose output callback, set up on NPC_RTMP_INFO, writes to the cache file.
                inputRtmpData(data, nDataLen);
                break;
            case NPC_DATA_AUDIO:
                HikPLayerLog.infoLog(TAG, "NPC_DATA_AUDIO nDataLen=" + nDataLen);
                inputRtmpData(data, nDataLen);
                break;
            case NPC_DATA_AGGREGATE:
                HikPLayerLog.infoLog(TAG, "NPC_DATA_AGGREGATE nDataLen=" + nDataLen);
                inputRtmpData(data, nDataLen);
                break;
            case NPC_DATA_VIDEOPARA:
                HikPLayerLog.infoLog(TAG, "NPC_DATA_VIDEOPARA nDataLen=" + nDataLen);
                inputRtmpData(data, nDataLen);
                break;
            case NPC_DATA_AUDIOPARA:
                HikPLayerLog.infoLog(TAG, "NPC_DATA_AUDIOPARA nDataLen=" + nDataLen);
                inputRtmpData(data, nDataLen);
                break;
            case NPC_DATA_MULTI:
                HikPLayerLog.infoLog(TAG, "NPC_DATA_MULTI nDataLen=" + nDataLen);
                // Data that arrives after the player has been cleared by a stop is dropped.
                if (mPlayer == null) {
                    return;
                }
                // Rejects lengths that do not fit the array, so the copy below stays within data.
                if (data == null || nDataLen < 0 || nDataLen > data.length) {
                    HikPLayerLog.errorLog(TAG, "NPC_DATA_MULTI invalid nDataLen=" + nDataLen);
                    break;
                }
                if (isHeadData && headBuffer != null) {
                    //1.5M数据
                    if (nDataLen > headBuffer.length - headByteLength) {
                        headBuffer = Arrays.copyOf(headBuffer, headByteLength + nDataLen);
                    }
                    System.arraycopy(data, 0, headBuffer, headByteLength, nDataLen);
                    headByteLength += nDataLen;
                    HikPLayerLog.infoLog(TAG, "byte length = " + headByteLength);
                    // Once more than 1.5 MB (1,572,864 bytes) has been collected, the whole head
                    // goes to the decoder in one call and later packets go to the file; a rejected
                    // input is only logged.
                    if (headByteLength > 512 * 1024 * 3f) {
                        boolean result = mPlayer.inputData(mPortID, headBuffer, headByteLength);
                        if (!result) {
                            HikPLayerLog.infoLog(TAG, "inputData getLastError " + mPlayer.getLastError(mPortID));
                        }
                        HikPLayerLog.infoLog(TAG, "inputData getSourceBufferRemain = " + mPlayer.getSourceBufferRemain(mPortID));
                        isHeadData = false;
                        headBuffer = null;
                    }
                } else {
                    // Covers download mode and every packet after the head; the whole array is
                    // written.
                    writeFileSdcardFile(data);
                }
                break;
            // HEAD resets head accumulation, so each new stream starts collecting its first 1.5 MB
            // again; a download writes everything to the cache file.
            case NPC_DATA_HEAD:
                HikPLayerLog.infoLog(TAG, "NPC_DATA_HEAD nDataLen=" + nDataLen);
                headBuffer = new byte[512 * 1024 * 4];
                headByteLength = 0;
                isHeadData = PLAY_MODE_DOWNLOAD_FILE != mPlayMode;
                break;
            case NPC_RTMP_INFO:
                HikPLayerLog.infoLog(TAG, "NPC_RTMP_INFO nDataLen=" + nDataLen);
                // Each info packet starts a transform whose output is reported as event 305 with
                // its size and appended to the cache file; the info packet itself is then fed in.
                PackageTransform.startRealTimeTransform(1, 2, 0, new OutputDataCallback() {
                    @Override
                    public void onDataCallback(byte[] data, int dataSize) {
                        callbackSuccess(305, String.valueOf(dataSize));
                        writeFileSdcardFile(data);
                    }
                });
                inputRtmpData(data, nDataLen);
                break;
            default:
                HikPLayerLog.errorLog(TAG, "onNPCData default nDataType=" + nDataType);
                break;
        }
    }

    @Override
    public void onNPCMsg(int clientId, int nMsgType, byte[] pMsgData, int nMsgLen, byte[] pExtra) {
        if (nMsgType == NPC_STREAM_CLOSE) {
            HikPLayerLog.infoLog(TAG, "NPC_STREAM_CLOSE");
            isStreamClosed = true;
            if (isHeadData && mPlayer != null) {
                if (headByteLength == 0) {
                    HikPLayerLog.errorLog(TAG, "headBuffer length = 0");
                    isHeadData = false;
                    headBuffer = null;
                    callbackFailure(220,
                            "PLAYER_NO_DATA_FAIL", mPlayer.getLastError(mPortID));
                    return;
                }
                boolean result = mPlayer.inputData(mPortID, headBuffer, headByteLength);
                if (!result) {
                    HikPLayerLog.errorLog(TAG, "player inputData error with " + mPlayer.getLastError(mPortID));
                    callbackFailure(219, "PLAYER_INPUT_DATA_FAIL",
                            mPlayer.getLastError(mPortID));
                }
                HikPLayerLog.infoLog(TAG, "inputData getSourceBufferRemain = " + mPlayer.getSourceBufferRemain(mPortID));
                isHeadData = false;
                headBuffer = null;
            }
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlay() {
        if (mPlayer != null && !isPaused) {
            boolean result = mPlayer.pause(mPortID, 1);
            if (!result) {
                HikPLayerLog.errorLog(TAG, "player pause error with " + mPlayer.getLastError(mPortID));
                callbackFailure(227, "PLAYER_PAUSE_FAIL",
                        mPlayer.getLastError(mPortID));
            } else {
                isPaused = true;
                HikPLayerLog.infoLog(TAG, "player pause success");
                callbackSuccess(228, "PLAYER_PAUSE_SUCCESS");
            }
        }
    }

    /**
     * (本地文件播放)播放指定时间
     * @param time 定位时间
     */
    public void playLocalAtTime(int time) {
        if (null == mControlThread) {
            callbackFailure(401, "PLAYER_HAS_BEEN_RELEASED", -1);
            return;
        }
        HikPLayerLog.infoLog(TAG, "playLocalAtTime " + time);
        if (null == mPlayer) {
            return;
        }
        boolean result = mPlayer.setPlayedTimeEx(mPortID, time * 1000);
        if (!result) {
            HikPLayerLog.errorLog(TAG, "player setPlayedTimeEx error with " + mPlayer.getLastError(mPortID));
            callbackFailure(210, "PLAYER_SET_PLAYED_TIME_EX_FAIL",
                    mPlayer.getLastError(mPortID));
        }
    }

    /**<p>播放本地文件</p>
     * @param model 播放文件模版
     */
    public void playLocal(HikVideoModel model) {
        if (null == mControlThread) {
            callbackFailure(401, "PLAYER_HAS_BEEN_RELEASED", -1);
            return;
        }
        mTextureView = model.getTextureView();
        mFileUrl = model.getUrl();
        isHardDecode = model.isHardDecode();
        isPlaySound = model.isPlaySound();
        mTotalTime = 0;
        mPlayMode = PLAY_MODE_LOCAL_FILE;
        isPaused = false;
        isPlayStarted = false;
        isStopping = false;
        mHandler.removeCallbacksAndMessages(null);
        // removeCallbacksAndMessages has just dropped any stop still waiting to run, so it is
        // posted again ahead of the new play; the old session is then torn down before the new one
        // opens.
        if (isStopPending) {
            mHandler.post(mStopRunnable);
        }
        if (null == mLocalRunnable) {
            mLocalRunnable = new LocalRunnable();
        }
        mHandler.post(mLocalRunnable);
    }

    private OnlineRunnable mOnlineRunnable;

    /**<p>在线定位播放</p>
     * @param time 定位播放时间
     */
    public void playOnlineAtTime(int time) {
        if (null == mControlThread) {
            callbackFailure(401, "PLAYER_HAS_BEEN_RELEASED", -1);
            return;
        }
        HikPLayerLog.infoLog(TAG, "playOnlineAtTime " + time);
        mStartTime = time;
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new OnlineAtTimeRunnable());
    }

    /**<p>在线播放</p>
     * @param model 播放文件模版
     */
    public void playOnline(HikVideoModel model) {
        if (null == mControlThread) {
            callbackFailure(401, "PLAYER_HAS_BEEN_RELEASED", -1);
            return;
        }

        mTextureView = model.getTextureView();
        mFileUrl = model.getUrl();
        isHardDecode = model.isHardDecode();
        isPlaySound = model.isPlaySound();
        if (model.getPlaybackProtocol() != null) {
            mProtocol = model.getPlaybackProtocol().getType();
        }
        if (model.getPackageFormat() != null) {
            mPackageFormat = model.getPackageFormat().getType();
        }
        if (mPackageFormat == 0) {
            mTotalTime = model.getTotalTime();
            if (model.getResolution() != null) {
                mResolution = model.getResolution().getType();
            }
        } else {
            mTotalTime = 0;
        }
        mPlayMode = PLAY_MODE_STREAM_FILE;
        isPaused = false;
        isPlayStarted = false;
        isStopping = false;
        mHandler.removeCallbacksAndMessages(null);
        // Same ordering as playLocal: a stop that was cancelled by the removal above is posted
        // again before the new session.
        if (isStopPending) {
            mHandler.post(mStopRunnable);
        }
        if (null == mOnlineRunnable) {
            mOnlineRunnable = new OnlineRunnable();
        }
        mHandler.post(mOnlineRunnable);
    }

    private QuitRunnable mQuitRunnable;

    /**
     * 释放播放资源
     */
    public void release() {
        if (null == mControlThread) {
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
     * 继续播放
     */
    public void resumePlay() {
        if (mPlayer != null && isPaused) {
            boolean result = mPlayer.pause(mPortID, 0);
            if (!result) {
                HikPLayerLog.errorLog(TAG, "player resume error with " + mPlayer.getLastError(mPortID));
                callbackFailure(229, "PLAYER_RESUME_FAIL",
                        mPlayer.getLastError(mPortID));
            } else {
                isPaused = false;
                HikPLayerLog.infoLog(TAG, "player resume success");
                callbackSuccess(230, "PLAYER_RESUME_SUCCESS");
            }
        }
    }

    /**
     * 设置文件下载时本地缓存路径
     * @param cacheFilePath       缓存文件路径
     */
    public void setCacheFilePath(String cacheFilePath) {
        mCacheFilePath = cacheFilePath;
    }

    /**
     * 设置播放缓存
     * @param playBufferSize    播放缓存，单位MB
     */
    public void setPlayBufferSize(int playBufferSize) {
        mPlayBufferSize = playBufferSize;
    }

    /**
     * 设置控制线程池
     * @param singleThreadExecutor    线程池
     */
    public void setSingleThreadExecutor(ExecutorService singleThreadExecutor) {
        mSingleThreadExecutor = singleThreadExecutor;
    }

    /**
     * 录像播放器业务回调
     * @param videoCallBack 播放器业务事件回调接口
     */
    public void setVideoCallBack(HikVideoCallBack videoCallBack) {
        mVideoCallBack = videoCallBack;
    }

    /**
     * 停止文件下载
     */
    public void stopDownloadRemoteFile() {
        if (mNPClient != null) {

            //npclient关闭流
            int nCloseRet = mNPClient.npcClose(mClientID);
            if (nCloseRet != 0) {
                HikPLayerLog.errorLog(TAG, "npclient npcClose error with " + nCloseRet);
                callbackFailure(106, "NPCLIENT_CLOSE_FAIL", nCloseRet);
            }
            HikPLayerLog.infoLog(TAG, "npclient npcClose success");

            //npclient销毁实例
            int nDestroyRet = mNPClient.npcDestroy(mClientID);
            if (nDestroyRet != 0) {
                HikPLayerLog.errorLog(TAG, "npclient npcDestroy error with " + nDestroyRet);
                callbackFailure(107, "NPCLIENT_DESTROY_FAIL", nDestroyRet);
            }
            HikPLayerLog.infoLog(TAG, "npclient npcDestroy success");
        }
        mClientID = -1;
    }

    private ReadFileBytesThread mReadFileBytesThread;
    private StopRunnable mStopRunnable;
    private volatile boolean isStopPending;

    /**
     * 停止播放(本地和在线文件)
     */
    public void stopPlay() {
        if (null == mControlThread) {
            callbackFailure(401, "PLAYER_HAS_BEEN_RELEASED", -1);
            return;
        }
        isStopping = true;
        isStopPending = true;
        mHandler.removeCallbacksAndMessages(null);
        if (null == mStopRunnable) {
            mStopRunnable = new StopRunnable();
        }
        mStopRunnable.mMode = mPlayMode;
        mHandler.post(mStopRunnable);
    }

    /**
     * Tears down the mode saved in mMode. Download mode falls to the default case and is left
     * untouched.
     */
    private class StopRunnable implements Runnable {
        /** The mode being stopped, kept in case a new play changes mPlayMode before this runs. */
        private int mMode;

        @Override
        public void run() {
            // Cleared first, so a play call made while this runs does not post the stop a second
            // time.
            isStopPending = false;
            switch (mMode) {

                case PLAY_MODE_LOCAL_FILE:
                    if (mPlayer != null) {
                        if (!mPlayer.setDisplayCB(mPortID, null)) {
                            HikPLayerLog.errorLog(TAG, "player setDisplayCB error with " + mPlayer.getLastError(mPortID));
                            callbackFailure(207, "PLAYER_SET_DISPLAY_CB_FAIL",
                                    mPlayer.getLastError(mPortID));
                        }
                        if (!mPlayer.stop(mPortID)) {
                            HikPLayerLog.errorLog(TAG, "player stop error with " + mPlayer.getLastError(mPortID));
                            callbackFailure(222, "PLAYER_STOP_FAIL",
                                    mPlayer.getLastError(mPortID));
                        }
                        if (!mPlayer.closeFile(mPortID)) {
                            HikPLayerLog.errorLog(TAG, "player closeFile error with " + mPlayer.getLastError(mPortID));
                            callbackFailure(224, "PLAYER_CLOSE_FILE_FAIL",
                                    mPlayer.getLastError(mPortID));
                        }

                        if (!mPlayer.freePort(mPortID)) {
                            HikPLayerLog.errorLog(TAG, "player freePort error with " + mPlayer.getLastError(mPortID));
                            callbackFailure(225, "PLAYER_FREE_PORT_FAIL",
                                    mPlayer.getLastError(mPortID));
                        }

                        mPlayer = null;
                        mPortID = -1;
                        HikPLayerLog.infoLog(TAG, "stop player local success");
                        callbackSuccess(226, "PLAYER_STOP_SUCCESS");
                    }
                    break;
                // Closes and destroys the network client only for protocol 0, and closes the
                // socket thread only for protocol 1. Player teardown is left to the reader thread
                // when one exists; join blocks the control thread until that teardown finishes.
                case PLAY_MODE_STREAM_FILE:
                    //npclient关闭流
                    if (mNPClient != null && mProtocol == 0) {
                        HikPLayerLog.infoLog(TAG, "npclient close");
                        int nCloseRet = mNPClient.npcClose(mClientID);
                        if (nCloseRet != 0) {
                            HikPLayerLog.errorLog(TAG, "npclient npcClose error with " + nCloseRet);
                            callbackFailure(106, "NPCLIENT_CLOSE_FAIL", nCloseRet);
                        }
                        HikPLayerLog.infoLog(TAG, "npclient npcClose success");

                        //npclient销毁实例
                        int nDestroyRet = mNPClient.npcDestroy(mClientID);
                        if (nDestroyRet != 0) {
                            HikPLayerLog.errorLog(TAG, "npclient npcDestroy error with " + nDestroyRet);
                            callbackFailure(107, "NPCLIENT_DESTROY_FAIL", nDestroyRet);
                        }
                        HikPLayerLog.infoLog(TAG, "npclient npcDestroy success");
                    }
                    mClientID = -1;

                    if (mPrivateProtocolThread != null && 1 == mProtocol) {
                        HikPLayerLog.infoLog(TAG, "private thread close");
                        mPrivateProtocolThread.close();
                    }

                    if (mReadFileBytesThread != null) {
                        HikPLayerLog.infoLog(TAG, "read file thread stop");
                        mReadFileBytesThread.stopData();
                        try {
                            mReadFileBytesThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        stopOnlinePlayer();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private DownloadRunnable mDownloadRunnable;

    /**
     * Seek sequence on the control thread: pause, ask the decoder for the byte offset of the
     * target time, close the source, pause the reader, recreate the cache file, reset the decoder
     * buffer, reopen the source at the new position, then resume the reader and playback. It
     * expects mPlayer to be present.
     */
    private class OnlineAtTimeRunnable implements Runnable {

        @Override
        public void run() {
            pausePlay();

            if (mStartTime >= mTotalTime) {
                HikPLayerLog.infoLog(TAG, "start play at end with input data -1");
                // A target at or past the known end sends the decoder a null input with length -1
                // before the offset is looked up.
                mPlayer.inputData(mPortID, null, -1);
            }
            // The decoder maps the target (in units of 1000) to a byte offset; NPClient reopens
            // from that offset below.
            int offset = mPlayer.getPlayTimeOffset(mPortID, mStartTime * 1000);
            HikPLayerLog.infoLog(TAG, "time = " + mStartTime + " offset = " + offset);

            //npclient关闭流
            if (mProtocol == 0) {
                int nCloseRet = mNPClient.npcClose(mClientID);
                if (nCloseRet != 0) {
                    HikPLayerLog.errorLog(TAG, "npclient npcClose error with " + nCloseRet);
                    callbackFailure(106, "NPCLIENT_CLOSE_FAIL", nCloseRet);
                }
            } else {
                //自定义关闭net连接
                mPrivateProtocolThread.close();
            }

            //停止读取本地文件
            if (mReadFileBytesThread != null) {
                mReadFileBytesThread.onThreadPause();
            }

            //创建新文件
            try {
                // Both streams are closed and the file is recreated, so the reader never reads
                // data from before the seek.
                if (mTmpFileInputStream != null) {
                    mTmpFileInputStream.close();
                }
                if (mTmpFileOutputStream != null) {
                    mTmpFileOutputStream.close();
                }
                boolean result = HikPlayerUtil.createNewFile(mCacheFilePath);
                if (!result) {
                    HikPLayerLog.errorLog(TAG, "createNewFile failed");
                    callbackFailure(307, "FILE_CREATE_FAILED", -1);
                }
                isNoSpaceError = false;
                mTmpFileOutputStream = new FileOutputStream(new File(mCacheFilePath));
                mTmpFileInputStream = new FileInputStream(new File(mCacheFilePath));
            } catch (Exception e) {
                HikPLayerLog.errorLog(TAG, e.getMessage());
                callbackFailure(307, "FILE_CREATE_FAILED " + e.getMessage(), -1);
            }

            //清除播放缓存
            if (!mPlayer.resetBuffer(mPortID, 1)) {
                HikPLayerLog.errorLog(TAG, "player resetBuffer error with " + mPlayer.getLastError(mPortID));
                callbackFailure(221, "PLAYER_RESET_BUFFER_FAIL",
                        mPlayer.getLastError(mPortID));
            }

            //重新在线播放
            if (mProtocol == 0) {
                byte[] pFileUrl = null;
                if (!TextUtils.isEmpty(mFileUrl)) {
                    byte[] urlBytes = mFileUrl.getBytes(Charset.forName("UTF-8"));
                    pFileUrl = new byte[urlBytes.length + 1];
                    System.arraycopy(urlBytes, 0, pFileUrl, 0, urlBytes.length);
                    pFileUrl[urlBytes.length] = 0;
                }

                // Reopens on the existing client id, starting from the offset found above.
                int npClientOpenExRet = mNPClient.npcOpenEx(mClientID, HikRecordPlayer.this, pFileUrl, offset);
                if (npClientOpenExRet != 0) {
                    HikPLayerLog.errorLog(TAG, "npclient npcOpenEx fail npcOpenResult = " + npClientOpenExRet);
                    callbackFailure(104, "NPCLIENT_OPEN_EX_FAIL", npClientOpenExRet);
                }
            } else {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The decoder stream is already open, so this listener skips header handling and
                // writes every packet straight to the cache file.
                mPrivateProtocolThread = new PrivateProtocolThread(new PrivateProtocolThread.ISocketDataListener() {
                    @Override
                    public void onDataStarted(int fileSize) {

                    }

                    @Override
                    public void onDataFailed(int nErrorCode) {

                    }

                    @Override
                    public void onDataReceived(final byte[] data) {
                        writeFileSdcardFile(data);
                    }

                    @Override
                    public void onDataFinished() {
                        isStreamClosed = true;
                    }
                }, mFileUrl, mResolution);
                HikPLayerLog.infoLog(TAG, "mFileSize = " + mFileSize + " time = " + mStartTime + " fileTotalSeconds = " + mTotalTime);
                HikPLayerLog.infoLog(TAG, "seek = " + (int)(1.0 * mFileSize * mStartTime / mTotalTime));
                // The byte position is proportional to time. For example, a 100,000,000-byte file,
                // a start of 30 and a total of 120 give 25,000,000.
                mPrivateProtocolThread.readDataAfterSeek(1, (int)(1.0 * mFileSize * mStartTime / mTotalTime));

                if (null != mSingleThreadExecutor) {
                    mSingleThreadExecutor.execute(mPrivateProtocolThread);
                } else {
                    mPrivateProtocolThread.start();
                }
            }

            //重新读取本地文件
            if (mReadFileBytesThread != null) {
                // Wakes the reader parked in onThreadWait, now reading from the new file.
                mReadFileBytesThread.onThreadResume();
            }
            // Buffering is armed again and the closed flag cleared, because the new source will
            // report its own close.
            isStartBuffering = true;
            isStreamClosed = false;
            resumePlay();
        }
    }

    /**
     * Wall-clock milliseconds when near-end timing began; 0 means no timer is running.
     */
    private long mNearEndTime = 0;
    /**
     * Loops on its own thread, reading the cache file in chunks of up to 512 KB and feeding each
     * one to the decoder. In NPClient mode it pauses playback while the decoder buffer refills. It
     * parks while there is no player or while paused for a seek, and it stops the player itself
     * when stopData ends the loop.
     */
    private class ReadFileBytesThread extends Thread {

        /**
         * Cleared only by stopData, which ends the loop after the current pass.
         */
        private boolean runFlg = true;

        /**
         * Set and cleared by OnlineAtTimeRunnable around a seek, so the reader does not touch the
         * streams while the file is recreated.
         */
        private boolean isThreadPause = false;

        /** 线程进入等待 */
        private void onThreadWait(){
            // The condition is checked again under the lock that onThreadResume and stopData also
            // hold, so a resume or stop cannot slip in between the check and wait() and be missed.
            try {
                synchronized(this){
                    if (runFlg && (mPlayer == null || isThreadPause)) {
                        wait();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /** 线程暂停 */
        synchronized void onThreadPause(){
            isThreadPause = true;
        }

        /** 线程恢复 */
        synchronized void onThreadResume(){
            isThreadPause = false;
            // Wakes a thread parked in onThreadWait; it then checks the loop condition again.
            notify();
        }

        @Override
        public void run() {
            while (runFlg) {
                if (mPlayer != null && !isThreadPause) {
                    byte[] readBytes = readFileSdcardFile();
                    if (readBytes != null && readBytes.length > 0) {
                        // Buffering applies only with a buffer size set, after the first frame,
                        // and on the NPClient path.
                        if (mPlayBufferSize != 0 && isPlayStarted && mProtocol == 0) {
                            // Starts buffering once the decoder holds less than 2 MB (2,097,152
                            // bytes) while more data is still expected; clearing isStartBuffering
                            // keeps it from pausing again.
                            if (!isStreamClosed && isStartBuffering
                                    && mPlayer.getSourceBufferRemain(mPortID) < 2 * 1024 * 1024) {
                                HikPLayerLog.infoLog(TAG, "less than 2M，start buffering");
                                pausePlayAndBuffering();
                                isStartBuffering = false;
                            }

                            // Ends buffering once the stream has closed or the decoder holds more
                            // than the set size. For example, a size of 4 needs more than
                            // 4,194,304 bytes.
                            if (!isStartBuffering && (isStreamClosed || mPlayer.getSourceBufferRemain(mPortID) > mPlayBufferSize * 1024 * 1024)) {
                                HikPLayerLog.infoLog(TAG, "stop buffering " + mPlayBufferSize + "M，start playing");
                                resumePlay();
                                isStartBuffering = true;
                                callbackSuccess(311, "STOP_BUFFERING");
                            }
                        }

                        HikPLayerLog.infoLog(TAG, "inputdata length = " + readBytes.length);
                        HikPLayerLog.infoLog(TAG, "inputData getSourceBufferRemain = " + mPlayer.getSourceBufferRemain(mPortID));
                        // Retries every 100 ms while the decoder refuses the chunk. A stop or a
                        // seek pause ends the retry, and that chunk is not fed again.
                        while (runFlg && !isThreadPause && !mPlayer.inputData(mPortID, readBytes, readBytes.length)) {
                            HikPLayerLog.infoLog(TAG, "inputData fail nDataLen = " + readBytes.length);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Nothing new has been written yet; it polls again after 100 ms.
                        HikPLayerLog.infoLog(TAG, "readBytes == null || readBytes length = 0");
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Blocks until onThreadResume() calls notify(). stopData() also wakes a
                    // thread parked here.
                    onThreadWait();
                }
            }
            // The player is torn down here, on this thread, after the loop exits. This is why
            // StopRunnable calls stopData() and waits for this thread when it exists, instead of
            // stopping the player itself.
            stopOnlinePlayer();
        }

        /**
         * Synchronized so notify() may be called here; it wakes a parked thread so it can see
         * runFlg is false and exit.
         */
        synchronized void stopData() {
            runFlg = false;
            notify();
        }
    }

    private LocalRunnable mLocalRunnable;

    /**
     * Opens the file directly in the decoder, using no cache file or reader thread, then reads the
     * duration from it. Setup failures are reported but do not stop the sequence; only an
     * out-of-range port ends it.
     */
    private class LocalRunnable implements Runnable {

        @Override
        public void run() {
            // The stop paths clear mPlayer, so a later play takes it again.
            if (null == mPlayer) {
                mPlayer = Player.getInstance();
            }
            HikPLayerLog.infoLog(TAG, "player version is " + mPlayer.getSdkVersion());
            int port = mPlayer.getPort();
            // Ports outside 0 to 31 are treated as failure 201, and mPortID keeps its old value.
            if (port < 0 || port > 31) {
                HikPLayerLog.errorLog(TAG, "player getPort error with " + port);
                callbackFailure(201, "PLAYER_GET_PORT_INVALID", port);
                return;
            }
            mPortID = port;
            if (!mPlayer.setFileEndCB(mPortID, mPlayEndCB)) {
                HikPLayerLog.errorLog(TAG, "player setFileEndCB error with " + mPlayer.getLastError(mPortID));
                callbackFailure(211, "PLAYER_SET_FILE_END_CB_FAIL",
                        mPlayer.getLastError(mPortID));
            }
            if (!mPlayer.setFileRefCB(mPortID, mFileRefCB)) {
                HikPLayerLog.errorLog(TAG, "player setFileRefCB error with " + mPlayer.getLastError(mPortID));
                callbackFailure(212, "PLAYER_SET_FILE_REF_CB_FAIL",
                        mPlayer.getLastError(mPortID));
            }
            if (!mPlayer.openFile(mPortID, mFileUrl)) {
                HikPLayerLog.errorLog(TAG, "player openFile error with " + mPlayer.getLastError(mPortID));
                callbackFailure(213, "PLAYER_OPEN_FILE_FAIL",
                        mPlayer.getLastError(mPortID));
            }
            if (!mPlayer.setHardDecode(mPortID, isHardDecode ? 1 : 0)) {
                HikPLayerLog.errorLog(TAG, "player setHardDecode error with " + mPlayer.getLastError(mPortID));
                callbackFailure(206, "PLAYER_SET_HARD_DECODE_FAIL",
                        mPlayer.getLastError(mPortID));
            }
            if (!mPlayer.setDisplayCB(mPortID, mDisplayCB)) {
                HikPLayerLog.errorLog(TAG, "player setDisplayCB error with " + mPlayer.getLastError(mPortID));
                callbackFailure(207, "PLAYER_SET_DISPLAY_CB_FAIL",
                        mPlayer.getLastError(mPortID));
            }
            if (isPlaySound) {
                if (!mPlayer.playSound(mPortID)) {
                    HikPLayerLog.errorLog(TAG, "player playSound error with " + mPlayer.getLastError(mPortID));
                    callbackFailure(208, "PLAYER_PLAY_SOUND_FAIL",
                            mPlayer.getLastError(mPortID));
                }
                if (!mPlayer.adjustWaveAudio(mPortID, 100)) {
                    HikPLayerLog.errorLog(TAG, "player adjustWaveAudio error with " + mPlayer.getLastError(mPortID));
                    callbackFailure(209, "PLAYER_ADJUST_WAVE_AUDIO_FAIL",
                            mPlayer.getLastError(mPortID));
                }
            }
            // A failed playEx is only logged here, with no failure event.
            if (!mPlayer.playEx(mPortID, mTextureView.getSurfaceTexture())) {
                HikPLayerLog.errorLog(TAG, "player playEx error with " + mPlayer.getLastError(mPortID));
            }
            // Read after playEx; getTotalTime refreshes it again later for local files.
            mTotalTime = mPlayer.getFileTime(mPortID);
        }
    }

    /**
     * Recreates the cache file and opens an NPClient session without any decoder. Data arrives
     * through onNPCData and is written to the file, because NPC_DATA_HEAD in download mode turns
     * head collection off.
     */
    private class DownloadRunnable implements Runnable {

        @Override
        public void run() {
            // Streams from an earlier session are closed before the file is recreated beneath
            // them.
            closeCacheFileStreams();
            try {
                boolean result = HikPlayerUtil.createNewFile(mCacheFilePath);
                if (!result) {
                    HikPLayerLog.errorLog(TAG, "createNewFile failed");
                    callbackFailure(307, "FILE_CREATE_FAILED", -1);
                    return;
                }
                isNoSpaceError = false;
                mTmpFileInputStream = new FileInputStream(new File(mCacheFilePath));
                mTmpFileOutputStream = new FileOutputStream(new File(mCacheFilePath));
            } catch (IOException e) {
                HikPLayerLog.errorLog(TAG, e.getMessage());
                callbackFailure(307, "FILE_CREATE_FAILED " + e.getMessage(), -1);
                return;
            }

            HikPLayerLog.infoLog(TAG, mFileUrl);
            try {
                // Waits one second on the control thread before creating the client, so anything
                // posted after it waits too.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int npClientCreateRet = mNPClient.npcCreate(mFileUrl, NPClient.NPCSignalProtocol.NPC_PRO_AUTO);
            if (npClientCreateRet < 0) {
                HikPLayerLog.errorLog(TAG, "npclient npcCreate error with " + npClientCreateRet);
                callbackFailure(101, "NPCLIENT_CREATE_FAIL", npClientCreateRet);
                return;
            }
            mClientID = npClientCreateRet;

            byte[] pFileUrl = null;
            if (!TextUtils.isEmpty(mFileUrl)) {
                byte[] urlBytes = mFileUrl.getBytes(Charset.forName("UTF-8"));
                pFileUrl = new byte[urlBytes.length + 1];
                System.arraycopy(urlBytes, 0, pFileUrl, 0, urlBytes.length);
                pFileUrl[urlBytes.length] = 0;
            }
            int npClientSetMsgCallBackRet = mNPClient.npcSetMsgCallBack(mClientID, HikRecordPlayer.this, pFileUrl);
            if (npClientSetMsgCallBackRet != 0) {
                HikPLayerLog.errorLog(TAG, "npclient npcSetMsgCallBack fail npcSetMsgCallBackResult = " + npClientSetMsgCallBackRet);
                callbackFailure(102, "NPCLIENT_SET_MSG_CALLBACK_FAIL", npClientSetMsgCallBackRet);
                return;
            }
            int npClientOpenRet = mNPClient.npcOpen(mClientID, HikRecordPlayer.this, pFileUrl);
            if (npClientOpenRet != 0) {
                HikPLayerLog.errorLog(TAG, "npclient npcOpen fail npcOpenResult = " + npClientOpenRet);
                callbackFailure(103, "NPCLIENT_OPEN_FAIL", npClientOpenRet);
                return;
            }
            HikPLayerLog.infoLog(TAG, "npclient open success");
            callbackSuccess(105, "NPCLIENT_OPEN_SUCCESS");
        }
    }

    /**
     * Each close has its own try block, so a failure closing the input stream still lets the
     * output stream be closed.
     */
    private void closeCacheFileStreams() {
        try {
            if (mTmpFileInputStream != null) {
                mTmpFileInputStream.close();
            }
        } catch (IOException e) {
            HikPLayerLog.errorLog(TAG, e.getMessage());
        }
        try {
            if (mTmpFileOutputStream != null) {
                mTmpFileOutputStream.close();
            }
        } catch (IOException e) {
            HikPLayerLog.errorLog(TAG, e.getMessage());
        }
    }

    /**
     * Recreates the cache file, takes a decoder port and sets the stream open mode, then hands off
     * to the NPClient or socket open path according to mProtocol. A file or port failure ends it
     * before any network work starts.
     */
    private class OnlineRunnable implements Runnable {

        @Override
        public void run() {
            closeCacheFileStreams();
            try {
                boolean result = HikPlayerUtil.createNewFile(mCacheFilePath);
                if (!result) {
                    HikPLayerLog.errorLog(TAG, "createNewFile failed");
                    callbackFailure(307, "FILE_CREATE_FAILED", -1);
                    return;
                }
                isNoSpaceError = false;
                mTmpFileInputStream = new FileInputStream(new File(mCacheFilePath));
                mTmpFileOutputStream = new FileOutputStream(new File(mCacheFilePath));
            } catch (IOException e) {
                HikPLayerLog.errorLog(TAG, e.getMessage());
                callbackFailure(307, "FILE_CREATE_FAILED " + e.getMessage(), -1);
                return;
            }

            // The stop paths clear mPlayer, so a later play takes it again.
            if (null == mPlayer) {
                mPlayer = Player.getInstance();
            }
            // Handles getInstance itself returning null.
            if (mPlayer == null) {
                HikPLayerLog.errorLog(TAG, "playOnline player == null");
                callbackFailure(239, "PLAYER_IS_NULL", 239);
                return;
            }
            HikPLayerLog.infoLog(TAG, "player version is " + mPlayer.getSdkVersion());
            int port = mPlayer.getPort();
            if (port < 0 || port > 31) {
                HikPLayerLog.errorLog(TAG, "player getPort error with " + port);
                callbackFailure(201, "PLAYER_GET_PORT_INVALID", port);
                return;
            }
            mPortID = port;
            // 设置数据流入模式为1
            if (!mPlayer.setStreamOpenMode(mPortID, 1)) {
                HikPLayerLog.errorLog(TAG, "player setStreamOpenMode error with " + mPlayer.getLastError(mPortID));
                callbackFailure(202, "PLAYER_SET_FILE_END_CB_FAIL",
                        mPlayer.getLastError(mPortID));
            }
            if (mProtocol == 0) {
                openNPCClient();
            } else {
                openPrivateProtocol();
            }
        }
    }

    /**
     * Runs after any work already queued, then ends the control thread. Later public calls see a
     * null mControlThread and report 401. Only the cache file streams are closed here; the player
     * and client are left as they are.
     */
    private final class QuitRunnable implements Runnable {

        @Override
        public void run() {
            if (mControlThread != null) {
                // quit() discards anything posted after this runnable, so no control work runs
                // once it has executed.
                mControlThread.quit();
                mControlThread = null;
            }
            closeCacheFileStreams();
        }
    }
}
