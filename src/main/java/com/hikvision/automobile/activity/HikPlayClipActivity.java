/*
 * Plays one video, either from a local copy or streamed from its URL, and lets the user pick a
 * window of at most 16 seconds over a horizontal strip of thumbnails to share. Playback starts
 * when the SurfaceView's surface is created. startPlay uses a same-named file in the download
 * folder if there is one; otherwise it takes the streaming path once storage permission is
 * granted. In streaming mode, the NP client's data callbacks first fill an in-memory head buffer,
 * which goes straight to the player, and then append to a temp file that ReadFileBytesThread reads
 * back into the player. Frame and end callbacks from the player are posted to MyHandler, which
 * moves the thumbnail cursor on the main thread and loops playback to the window start. onPause
 * tears the player down, and the next surface creation starts it again.
 */
package com.hikvision.automobile.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.adapter.ThumbGalleryAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.Constant;
import com.hikvision.automobile.customview.SharePopupWindow;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.ScreenUtil;
import com.hikvision.automobile.utils.StringUtil;
import com.hikvision.automobile.utils.WifiManagerHelper;

import easypermissions.EasyPermissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;
import org.hik.np.NPClient;
import org.hik.np.NPClientCB;

/**
 * 播放及剪辑页
 */
public class HikPlayClipActivity extends BaseActivity implements View.OnClickListener,
        NPClientCB.NPCMsgCB, NPClientCB.NPCDataCB, EasyPermissions.PermissionCallbacks {
    public static final String TAG = "HikPlayClipActivity";

    /**
     * Both play-mode values also serve as Handler message codes, because playEndCB sends playMode
     * as msg.what, so they must stay distinct from DISPLAY_CB (100).
     */
    private static final int PLAY_MODE_LOCAL_FILE = 0;
    private static final int PLAY_MODE_STREAM_FILE = 2;

    /**
     * Cover image laid over the video, sized like the surface; startPlay hides it.
     */
    private View svCover;
    private SurfaceView svPlayer;
    private SurfaceHolder shPlayer;

    private ImageButton ibCenterPlay;
    private TextView tvCenterPlay;

    private ProgressBar pbBuffering, pbUpload;

    private String filePath = "";
    /**
     * Player port, or -1 when none is held. Only values 0..15 returned by getPort are used, and
     * teardown resets it to -1.
     */
    private int port = -1;
    private Player player;
    /**
     * Chooses the teardown branch in stopPlayer and is the what-code that playEndCB posts. Set by
     * playLocal or playOnLine.
     */
    private int playMode;

    /* 在线播放相关 */
    private NPClient npclient = null;
    /**
     * Handle returned by npcCreate. A negative value aborts playOnLine, and stopPlayer resets it
     * to -1 after closing.
     */
    private int clientID = -1;
    /**
     * UTF-8 bytes of filePath with one trailing 0 byte, passed to npcSetMsgCallBack and npcOpen.
     */
    private byte szUrl[] = null;
    /**
     * Video length in seconds, 0 until known. Local files get it from getFileTime; streams get it
     * from FileUtil.getVideoSeconds or from the .thm header fetched over HTTP. Above 16 the clip
     * window can be scrolled, and it also bounds thumbnail generation.
     */
    private long fileTotalSeconds = 0;

    /**
     * Position saved in onPause or surfaceDestroyed and treated as seconds (multiplied by 1000 for
     * setPlayedTimeEx). When it is non-zero, the first displayed frame after a restart seeks back
     * to it.
     */
    private int playedTime = 0;

    /**
     * Spool file for streamed data. The NP data callback appends through tmpFileOutputStream, and
     * ReadFileBytesThread reads through tmpFileInputStream, whose position trails the writer.
     */
    private File tmpFile;
    private FileInputStream tmpFileInputStream;
    private FileOutputStream tmpFileOutputStream;
    private String tmpPath = Config.CACHE_PATH + "tmp.txt";

    private String playBuffer = "";
    /**
     * Megabytes of player source buffer required before a buffering pause ends. While it is 0 the
     * reader thread skips the buffering checks entirely.
     */
    private int playBufferSize = 0;

    /**
     * True when no first tap is pending. A first tap sets it false for DOUBLE_CLICK_TIME ms, and a
     * second tap inside that window counts as a double tap.
     */
    private boolean waitDouble = true;
    /**
     * isPause mirrors the last successful pause or resume call. isGotoShare stops surfaceCreated
     * from restarting playback once sharing has begun. startBuffering alternates so that each
     * buffering pause is paired with one resume. streamClosed is set when the NP client reports
     * the stream closed.
     */
    private boolean isPause, isGotoShare = false, startBuffering = true, streamClosed = false;

    private ImageView ivThumbCursor;
    private TextView tvCurrentTime, tvTotalTime, tvUploadValue;
    private RelativeLayout rlVideoThumbs;
    private RecyclerView rvVideoThumbs;
    private LinearLayout llVideoCursor, llThumbClip, llShareBottom;
    private ThumbGalleryAdapter mAdapter;
    private List<String> mVideoThumbs = new ArrayList<>();

    /**
     * Clip window in seconds, 0..16 by default and never wider than 16. mAnimationTime is the last
     * position the cursor was animated for, so each whole second animates only once.
     */
    private int mCutStartSecond = 0, mCutEndSecond = 16, mAnimationTime = 0;

    private SharePopupWindow sharePopup;
    /**
     * Path of the clip to share. startCut replaces it with filePath when the whole video is 16 s
     * or shorter.
     */
    private String cutDesPath = Config.CACHE_PATH + "clip_des.mp4";
    private String cutTmpPath = Config.CACHE_PATH + "clip_tmp.mp4";

    private AudioManager audioManager;

    /* ActivityResult */
    public static final int REQUEST_CODE_GET_YOUKU_TOKEN = 1;

    /* SurfaceView回调 */
    SurfaceHolder.Callback surfaceCallBack = new SurfaceHolder.Callback() {

        // Reads the position before the surface goes away, while the player still holds its port.
        @Override
        public void surfaceDestroyed(SurfaceHolder arg0) {
            HikLog.debugLog(TAG, "surfaceDestroyed");
            if (player != null) {
                playedTime = player.getPlayedTime(port);
                HikLog.debugLog(TAG, "getPlayedTime = " + playedTime);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder arg0) {
            HikLog.debugLog(TAG, "surfaceCreated");

            // Once sharing has begun, a recreated surface does not restart playback behind the
            // share popup.
            if (!isGotoShare) {
                startPlay();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
            HikLog.debugLog(TAG, "surfaceChanged");
        }
    };

    /**
     * Set true by each startPlay. setProgressValue uses the first displayed frame to hide the
     * spinner and restore playedTime.
     */
    private boolean isFirstFrame = true;

    /**
     * Runs on the player's callback thread, so it only posts playMode to myHandler. setEndValue
     * then restarts the clip window on the main thread.
     */
    private PlayerCallBack.PlayerPlayEndCB playEndCB = new PlayerCallBack.PlayerPlayEndCB() {

        @Override
        public void onPlayEnd(int arg0) {
            HikLog.debugLog(TAG, "playEndCB");
            myHandler.sendEmptyMessage(playMode);
        }
    };

    private PlayerCallBack.PlayerFileRefCB fileRefCB = new PlayerCallBack.PlayerFileRefCB() {

        @Override
        public void onFileRefDone(int port) {
            HikLog.debugLog(TAG, "file ref done with port:" + port);
        }

    };

    /* 播放CB */
    public static final int DISPLAY_CB = 100;

    /**
     * Called once per displayed frame; the frame bytes are ignored. Posting DISPLAY_CB moves the
     * progress work to the main thread.
     */
    private PlayerCallBack.PlayerDisplayCB displayCB = new PlayerCallBack.PlayerDisplayCB() {

        @Override
        public void onDisplay(int port, byte[] arg1, int arg2, int arg3,
                              int arg4, int arg5, int arg6, int arg7) {
            myHandler.sendEmptyMessage(DISPLAY_CB);
        }
    };

    /**
     * Pumps spooled stream data from the temp file into the player until stopData is called. It
     * waits without a timeout while paused or while there is no player, and only stopData or
     * onThreadResume wakes it.
     */
    private class ReadFileBytesThread extends Thread {
        private boolean runFlg = true;
        private boolean isThreadPause = false;

        /**
         * Clears the run flag and wakes a waiting loop so run() returns; stopPlayer calls this
         * during streaming teardown.
         */
        synchronized void stopData() {
            runFlg = false;
            notify();
        }

        /**
         * Makes the loop wait on its next pass, and also ends the inputData retry loop early.
         */
        synchronized void onThreadPause() {
            isThreadPause = true;
        }

        /**
         * runFlg is checked under the same lock that stopData uses, so a stop issued before this
         * point skips the wait instead of blocking for good.
         */
        private void onThreadWait() {
            try {
                synchronized (this) {
                    if (runFlg) {
                        wait();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        synchronized void onThreadResume() {
            isThreadPause = false;
            notify();
        }

        @Override
        public void run() {
            while (runFlg) {
                // With no player there is nothing to feed, so the thread parks until it is resumed
                // or stopped.
                if (player == null || isThreadPause) {
                    onThreadWait();
                } else {
                    // Returns at most 512 KB; an empty array means the writer has not appended
                    // anything new yet.
                    byte[] readBytes = readFileSdcardFile();
                    if (readBytes != null && readBytes.length > 0) {
                        HikLog.infoLog(TAG, "input data bytes length = " + readBytes.length);
                        HikLog.infoLog(TAG, "inputData 1 sourcebuf="
                                + player.getSourceBufferRemain(port));

                        //开始播放前先进行指定时间的缓冲
                        if (playBufferSize != 0) {
                            // Example with playBufferSize 2: playback pauses when the source
                            // buffer remaining drops below 524288 bytes, and resumes once it
                            // exceeds 2097152 bytes or the stream has closed. Pause and resume are
                            // posted to the UI thread because they touch views.
                            if (!streamClosed && startBuffering &&
                                    player.getSourceBufferRemain(port) < 512 * 1024) {
                                HikLog.debugLog(TAG, "less than 0.5M，start buffering");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pausePlayAndBuffering();
                                    }
                                });
                                startBuffering = false;
                            }
                            // A closed stream resumes playback at once, since no more data will
                            // arrive to fill the buffer.
                            if (streamClosed || (
                                    !startBuffering && player.getSourceBufferRemain(port) > playBufferSize * 1024 * 1024)) {
                                HikLog.debugLog(TAG, "stop buffering " + playBufferSize +
                                        "M，start playing");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        resumePlay();
                                    }
                                });
                                startBuffering = true;
                            }
                        }

                        //如果inputData失败则循环发送,保证数据都发送完成
                        Player localPlayer;
                        // The player field is copied into a local on each pass, because teardown
                        // on the main thread can set the field to null between the check and the
                        // call. The 100 ms sleep keeps retries from spinning while the player's
                        // buffer is full.
                        while (!isThreadPause && (localPlayer = player) != null) {
                            if (!localPlayer.inputData(port, readBytes, readBytes.length)) {
                                HikLog.infoLog(TAG, "inputData fail nDataLen = " + readBytes.length);
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                break;
                            }
                        }
                    } else {
                        // Nothing new in the spool yet, so sleep 100 ms before polling again
                        // rather than busy-looping.
                        HikLog.infoLog(TAG, "readBytes == null || readBytes length = 0");
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 2 MB store for the first stream bytes. It is set to null after its one flush to the player,
     * and playOnLine allocates a new one for each session.
     */
    private byte[] headBuffer = new byte[2 * 1024 * 1024];
    private int headByteLength = 0;
    /**
     * True until the head buffer has been handed to the player; after that, incoming chunks go to
     * the temp file.
     */
    private boolean isHeadData = true;

    private MyHandler myHandler = new MyHandler(this);

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a finished
     * activity alive. Messages that arrive after it has been collected are dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<HikPlayClipActivity> mActivity;

        MyHandler(HikPlayClipActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HikPlayClipActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case PLAY_MODE_LOCAL_FILE:
                case PLAY_MODE_STREAM_FILE:
                    activity.setEndValue();
                    break;
                case DISPLAY_CB:
                    activity.setProgressValue();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Window in milliseconds within which a second tap counts as a double tap.
     */
    private static final int DOUBLE_CLICK_TIME = 300;

    /**
     * Screen-off pauses playback and unlocking (USER_PRESENT) resumes it. ACTION_SCREEN_ON is
     * registered too but matches no branch, so it does nothing. "disconnect_shutdown" always shows
     * the warning, but only finishes the activity in streaming mode, because a local file can keep
     * playing.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                HikLog.debugLog(TAG, action);
                pausePlay();
            } else if (action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
                HikLog.debugLog(TAG, action);
                resumePlay();
            } else if ("disconnect_shutdown".equalsIgnoreCase(action)) {
                showToastWarning(HikPlayClipActivity.this, getString(R.string.ae_camera_not_connected));
                if (playMode == PLAY_MODE_STREAM_FILE) {
                    HikPlayClipActivity.this.finish();
                }
            }
        }

    };

    /**
     * Codes compared with the ints passed to onNPCMsg and onNPCData. Only NPC_DATA_MULTI carries
     * data that reaches the player; the other data types are only logged.
     */
    private static final int NPC_STREAM_CLOSE = 1;
    private static final int NPC_DATA_SDP = 0;
    private static final int NPC_DATA_VIDEO = 1;
    private static final int NPC_DATA_AUDIO = 2;
    private static final int NPC_DATA_MULTI = 3;
    private static final int NPC_DATA_HEAD = 4;

    private ReadFileBytesThread readFileBytesThread;

    /**
     * Views must exist before initPlayer attaches the surface callback, because startPlay touches
     * them as soon as the surface is created. The receiver registered here is unregistered in
     * onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hik_play_clip_ae);

        initData();
        initViews();
        initPlayer();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction("disconnect_shutdown");
        registerReceiver(mReceiver, intentFilter);
    }

    private void initData() {
        // getStringExtra returns null when the extra is absent.
        filePath = getIntent().getStringExtra("mediaPath");
        HikLog.debugLog(TAG, "filePath = " + filePath);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    private void initViews() {
        initTitleBar(getString(R.string.ae_video_clip));

        // The back button is hidden; the cancel button (btn_share_cancel) is the on-screen way
        // out, and it finishes the activity.
        findViewById(R.id.ib_back).setVisibility(View.INVISIBLE);

        tvCurrentTime = (TextView) findViewById(R.id.tv_current_time);
        // The labels show the default window 0..16 until the real length is known.
        tvCurrentTime.setText(StringUtil.formatLongToTimeStr((long) mCutStartSecond));

        tvTotalTime = (TextView) findViewById(R.id.tv_total_time);
        tvTotalTime.setText(StringUtil.formatLongToTimeStr((long) mCutEndSecond));

        rlVideoThumbs = (RelativeLayout) findViewById(R.id.rl_video_thumbs);
        rvVideoThumbs = (RecyclerView) findViewById(R.id.rv_video_thumbs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvVideoThumbs.setLayoutManager(layoutManager);
        mAdapter = new ThumbGalleryAdapter(this, mVideoThumbs);
        rvVideoThumbs.setAdapter(mAdapter);
        rvVideoThumbs.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // For videos of 16 s or less the whole video is the window, so scrolling neither
                // moves it nor pauses playback.
                if (fileTotalSeconds <= 16) {
                    return;
                }
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Example: when scrolling stops and getCutStartTime2 gives 10, the end is
                        // min(total, 26); for a 20 s video the window becomes 10..20. Playback
                        // then jumps to the new start.
                        mCutStartSecond = getCutStartTime2();
                        mCutEndSecond = Math.min((int) fileTotalSeconds, mCutStartSecond + 16);
                        tvCurrentTime.setText(StringUtil.formatLongToTimeStr((long) mCutStartSecond));
                        tvTotalTime.setText(StringUtil.formatLongToTimeStr((long) mCutEndSecond));

                        startPlayAtTime(mCutStartSecond);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // Pause while the strip is dragged and stop the cursor animation, so the
                        // cursor does not run over thumbnails that are moving.
                        pausePlay();
                        ivThumbCursor.clearAnimation();
                        break;
                }
            }
        });
        ivThumbCursor = (ImageView) findViewById(R.id.iv_thumb_cursor);
        llThumbClip = (LinearLayout) findViewById(R.id.ll_thumb_clip);

        llShareBottom = (LinearLayout) findViewById(R.id.ll_share_bottom);
        findViewById(R.id.btn_share_cancel).setOnClickListener(this);
        findViewById(R.id.btn_share_clip).setOnClickListener(this);
    }

    /**
     * Sizes the cover and the surface to the screen width at 16:9 using integer division; a 1080
     * px width gives 1080*9/16 = 607 px of height. Registering surfaceCallBack is what starts
     * playback once the surface exists.
     */
    private void initPlayer() {
        ibCenterPlay = (ImageButton) findViewById(R.id.btn_center_play);
        ibCenterPlay.setOnClickListener(this);
        tvCenterPlay = (TextView) findViewById(R.id.tv_center_play);
        pbBuffering = (ProgressBar) findViewById(R.id.pb_buffering);

        svCover = findViewById(R.id.iv_cover);
        svPlayer = (SurfaceView) findViewById(R.id.sv_player);

        int screenWidth = ScreenUtil.getScreenWidth(this);
        int surfaceHeight = screenWidth * 9 / 16;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                screenWidth, surfaceHeight);
        svCover.setLayoutParams(layoutParams);
        svPlayer.setLayoutParams(new RelativeLayout.LayoutParams(
                screenWidth, surfaceHeight));
        shPlayer = svPlayer.getHolder();
        shPlayer.addCallback(surfaceCallBack);
        svPlayer.setEnabled(true);
        svPlayer.setOnClickListener(singleAndDoubleClickListener);
    }

    /* 点击事件相关 */
    private View.OnClickListener singleAndDoubleClickListener = new View.OnClickListener() {
        // A first tap starts a thread that sleeps 300 ms and then, if no second tap has reset
        // waitDouble, runs singleClick on the UI thread. A second tap inside that window sets
        // waitDouble back to true and runs doubleClick directly, and the sleeping thread then does
        // nothing.
        @Override
        public void onClick(View v) {
            if (waitDouble) {
                waitDouble = false;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(DOUBLE_CLICK_TIME);
                            if (!waitDouble) {
                                waitDouble = true;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        singleClick();
                                    }
                                });
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                waitDouble = true;
                doubleClick();
            }
        }
    };

    /**
     * Empty, so a single tap on the video has no effect; only a double tap toggles pause.
     */
    private void singleClick() {
    }

    /**
     * Called at end of file. It pauses first so isPause is true, which lets the resumePlay inside
     * startPlayAtTime take effect after the seek to the window start. For http paths
     * startPlayAtTime does nothing, so the stream stays paused.
     */
    private void setEndValue() {
        pausePlay();
        startPlayAtTime(mCutStartSecond);
    }

    /**
     * Runs on the main thread for every displayed frame. It restores the saved position once,
     * moves the thumbnail cursor, and loops back when playback passes the window end.
     */
    private void setProgressValue() {
        if (player == null) {
            return;
        }

        if (isFirstFrame) {
            pbBuffering.setVisibility(View.GONE);
            isFirstFrame = false;
            // Pause, seek to playedTime*1000 ms, then resume, so that resumePlay sees isPause set.
            // The seek is skipped for http paths, where only the pause and resume happen.
            if (playedTime != 0) {
                pausePlay();
                if (player != null && !filePath.toLowerCase(Locale.US).
                        startsWith("http://")) {
                    HikLog.debugLog(TAG, "setPlayedTimeEx: " + playedTime);
                    boolean setTimeResult = player.setPlayedTimeEx(port, playedTime * 1000);
                    HikLog.debugLog(TAG, "setPlayedTimeEx:" + setTimeResult);
                    if (!setTimeResult) {
                        int error = player.getLastError(port);
                        HikLog.debugLog(TAG, "setPlayedTimeEx " + error);
                    }
                }
                resumePlay();
            }
        }

        // Played time in seconds, compared directly with the second-based window bounds.
        int pos = player.getPlayedTime(port);

        // The cursor animates only on a new whole second inside the window, and not during the
        // window's first second. Example: start 8, pos 11 gives offset 3, which is within
        // 1..min(16, total), so the cursor slides from 2 to 3 thumbnail-seconds over 1000 ms.
        if (pos != mAnimationTime && pos - mCutStartSecond <= Math.min(16L, fileTotalSeconds) &&
                (pos - mCutStartSecond - 1 >= 0)) {
            // each thumbnail covers 4 seconds
            float thumbItemWidth = getResources().getDimensionPixelSize(R.dimen.ae_thumb_gallery_item_width) / 4;
            // fillAfter keeps the cursor at toX between animations, so each new animation starts
            // where the previous one ended.
            float fromX = thumbItemWidth * (pos - mCutStartSecond - 1);
            float toX = thumbItemWidth * (pos - mCutStartSecond);
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    fromX, toX, 0, 0);
            translateAnimation.setDuration(1000);
            translateAnimation.setInterpolator(new LinearInterpolator());
            translateAnimation.setFillAfter(true);
            ivThumbCursor.startAnimation(translateAnimation);
            mAnimationTime = pos;
        }

        int endpos = mCutEndSecond;

        // endpos is 0 only if the window end was set to 0. Passing the window end rewinds to its
        // start, which makes the clip loop.
        if (endpos != 0 && pos > endpos) {
            pausePlay();
            startPlayAtTime(mCutStartSecond);
        }

    }

    /**
     * Resets the first-frame flag and the pause state, then picks local or streamed playback. The
     * name part from FileUtil.getFileNameWithType is looked up in the download folder.
     */
    public void startPlay() {
        svCover.setVisibility(View.GONE);
        pbBuffering.setVisibility(View.VISIBLE);
        isFirstFrame = true;

        isPause = false;

        ibCenterPlay.setVisibility(View.GONE);
        tvCenterPlay.setVisibility(View.GONE);

        String fileName = FileUtil.getFileNameWithType(filePath);
        String localFilePath = Config.FILE_DOWNLOAD_PATH + fileName;
        if (FileUtil.fileExists(localFilePath)) {
            // filePath now points at the local copy, so later restarts use it and seeks are no
            // longer skipped as http.
            filePath = localFilePath;
            playLocal();
        } else {
            preparePlayOnLine();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_center_play:
                pauseOrResume();
                break;
            case R.id.btn_share_cancel:
                finish();
                break;
            case R.id.btn_share_clip:
                startCut(mCutStartSecond, mCutEndSecond);
                break;
            case R.id.btn_youku_share:
                // When the device's Wi-Fi link check passes, the user is first asked to drop that
                // network. Otherwise mobile data gets a data-use warning, and with neither the
                // token step starts directly.
                if (NetworkUtil.isDeviceWifiConnected(this)) {
                    showDisconnectDialog();
                } else if (NetworkUtil.isMobileNetworkAvailable(this)) {
                    showYoukuUploadDialog();
                } else {
                    gotoGetYoukuTokenActivity();
                }
                break;
            default:
                break;
        }
    }

    private void showDisconnectDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ok_cancel_with_title_ae, null);
        TextView confirmTitle = (TextView) view.findViewById(R.id.confirm_title);
        confirmTitle.setText(R.string.ae_dialog_title_alert);
        TextView confirmContent = (TextView) view.findViewById(R.id.confirm_content);
        confirmContent.setText(getString(R.string.ae_share_to_disconnect_device));
        // 取消操作
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissCustomDialog();
            }
        });
        // 确定操作
        view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the current Wi-Fi network is disabled, the same mobile-data check as in
                // onClick decides the next step.
                WifiManagerHelper.getInstance().disableCurrentNetwork();
                dismissCustomDialog();
                if (NetworkUtil.isMobileNetworkAvailable(HikPlayClipActivity.this)) {
                    showYoukuUploadDialog();
                } else {
                    gotoGetYoukuTokenActivity();
                }
            }
        });
        showCustomDialog(view, R.style.AECustomDialog, null, null, null, true);
    }

    private void doubleClick() {
        pauseOrResume();
    }

    /**
     * A null player means setup failed or teardown ran, so the toggle starts playback from scratch
     * instead of resuming.
     */
    private void pauseOrResume() {
        if (player == null) {
            startPlay();
        } else {
            if (isPause) {
                resumePlay();
            } else {
                pausePlay();
            }
        }
    }

    /**
     * pause(port, 1) pauses. isPause and the paused label change only when the call succeeds, and
     * a second call while paused does nothing.
     */
    private void pausePlay() {
        if (player == null) {
            return;
        }

        if (isPause) {
            return;
        }
        if (!player.pause(port, 1)) {
            int iErrorCode = player.getLastError(port);
            HikLog.debugLog(TAG, "pause failed: error code is " + iErrorCode);
        } else {
            isPause = true;

            tvCenterPlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same pause as pausePlay, but it shows the buffering spinner instead of the paused label; the
     * reader thread triggers it when buffered data runs low.
     */
    private void pausePlayAndBuffering() {
        if (player == null) {
            return;
        }

        if (isPause) {
            return;
        }
        if (!player.pause(port, 1)) {
            int iErrorCode = player.getLastError(port);
            HikLog.debugLog(TAG, "pause failed: error code is " + iErrorCode);
        } else {
            isPause = true;
            pbBuffering.setVisibility(View.VISIBLE);
        }
    }

    /**
     * pause(port, 0) resumes. It does nothing unless isPause is set, and on success it hides the
     * play button, the paused label and the spinner.
     */
    private void resumePlay() {
        if (this.player == null) {
            return;
        }

        if (!isPause) {
            return;
        }

        if (!this.player.pause(port, 0)) {
            int iErrorCode = this.player.getLastError(port);
            HikLog.debugLog(TAG, "resume failed: error code is " + iErrorCode);
        } else {
            isPause = false;

            ibCenterPlay.setVisibility(View.GONE);
            tvCenterPlay.setVisibility(View.GONE);
            pbBuffering.setVisibility(View.GONE);
        }
    }

    /**
     * Request code 3 ties the permission answer back to onPermissionsGranted and
     * onPermissionsDenied, where code 3 starts or refuses streaming.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void preparePlayOnLine() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            playOnLine();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.ae_permission_write_storage_denied), 3, perms);
        }
    }

    /**
     * Sets up streaming in a fixed order: temp spool, head buffer, player port, callbacks and
     * stream mode, open stream, play on the surface, then NP client callbacks and open, then
     * length, then the reader thread. Failures in setting the stream mode, opening the stream or
     * playing free the port through resetPlayer. Failures in the NP client steps return before the
     * reader thread starts. Other failures are only logged.
     */
    public void playOnLine() {
        try {
            File file = new File(Config.CACHE_PATH);
            if (!file.exists()) {
                if (!file.mkdirs()){
                    HikLog.debugLog(TAG, "mkdirs() return false");
                }
            }
            // The spool is deleted and recreated so data from an earlier session is not fed again.
            // Both streams are opened on the same file, so the reader sees bytes as the writer
            // appends them.
            tmpFile = new File(tmpPath);
            if (tmpFile.exists()) {
                FileUtil.deleteFile(tmpFile);
            }
            if (!tmpFile.exists()) {
                if (!tmpFile.createNewFile()){
                    HikLog.debugLog(TAG, "createNewFile() return false");
                }
            }
            tmpFileInputStream = new FileInputStream(tmpFile);
            tmpFileOutputStream = new FileOutputStream(tmpFile);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // A new 2 MB head buffer is needed because the previous session set it to null after
        // flushing.
        headBuffer = new byte[2 * 1024 * 1024];
        headByteLength = 0;
        isHeadData = true;

        playMode = PLAY_MODE_STREAM_FILE;
        this.player = Player.getInstance();
        HikLog.debugLog(TAG, "player version is " + player.getSdkVersion());
        this.npclient = NPClient.getInstance();
        NPClient.NPCSignalProtocol NPCProtocol = new NPClient.NPCSignalProtocol();

        if (this.player == null || this.npclient == null || NPCProtocol == null) {
            HikLog.errorLog(TAG, "startPlay player == null  || npclient == null || NPCProtocol == null");
            return;
        }

        //创建NPC协议
        clientID = npclient.npcCreate(filePath, NPClient.NPCSignalProtocol.NPC_PRO_AUTO);
        // A negative id means npcCreate failed; the player instance is kept but no port has been
        // taken yet.
        if (clientID < 0) {
            HikLog.errorLog(TAG, "startPlay npcCreate fail clientID=" + clientID);
            return;
        }

        port = player.getPort();

        // Ports outside 0..15 are not used, and nothing further is set up.
        if (port >= 0 && port <= 15) {
            boolean setFileEndResult = this.player.setFileEndCB(port, playEndCB);
            HikLog.debugLog(TAG, "set tmpFile end callback result is " + setFileEndResult);
            if (!setFileEndResult) {
                int iErrorCode = this.player.getLastError(port);
                HikLog.errorLog(TAG, "set tmpFile end callback error code is " + iErrorCode);
            }

            boolean setModeResult = this.player.setStreamOpenMode(port, 1);

            HikLog.debugLog(TAG, "set stream mode result is " + setModeResult);
            if (!setModeResult) {
                int iErrorCode = this.player.getLastError(port);
                HikLog.errorLog(TAG, "setStreamModeResult error code is " + iErrorCode);
                resetPlayer();
                return;
            }

            // The source buffer is 20 * 1024 * 1024 = 20971520 bytes, and no header is given.
            boolean openStreamResult = this.player.openStream(port, null, 40, 20 * 1024 * 1024);
            HikLog.debugLog(TAG, "open stream result is " + openStreamResult);
            if (!openStreamResult) {
                int iErrorCode = this.player.getLastError(port);
                HikLog.errorLog(TAG, "openStreamResult error code is " + iErrorCode);
                resetPlayer();
                return;
            }

            boolean setHardDecodeResult = this.player.setHardDecode(this.port, 1);
            if (!setHardDecodeResult) {
                int iErrorCode = this.player.getLastError(port);
                HikLog.errorLog(TAG, "setHardDecode error code is " + iErrorCode);
            }

            boolean setDisplayCBResult = this.player.setDisplayCB(port, displayCB);
            HikLog.debugLog(TAG, "set display callback result is " + setDisplayCBResult);
            if (!setDisplayCBResult) {
                int iErrorCode = this.player.getLastError(port);
                HikLog.errorLog(TAG, "set display callback error code is " + iErrorCode);
            }

            boolean playSoundResult = this.player.playSound(port);
            HikLog.debugLog(TAG, "play sound result is " + playSoundResult);
            if (!playSoundResult) {
                int iErrorCode = this.player.getLastError(port);
                HikLog.errorLog(TAG, "play sound error code is " + iErrorCode);
            }

            boolean setVolumeResult = this.player.adjustWaveAudio(port, 100);
            HikLog.debugLog(TAG, "set volume result is " + setVolumeResult);
            if (!setVolumeResult) {
                int iErrorCode = this.player.getLastError(port);
                HikLog.errorLog(TAG, "set volume error code is " + iErrorCode);
            }

            boolean playResult = this.player.play(port, shPlayer);
            Log.i(TAG, "play result is " + playResult);
            if (!playResult) {
                int iErrorCode = this.player.getLastError(port);
                Log.i(TAG, "play error code is " + iErrorCode);
                resetPlayer();
                return;
            }

            // Example: a 30-byte UTF-8 path gives a 31-byte szUrl whose last byte is 0.
            if (filePath != null) {
                byte[] dstUrl = filePath.getBytes(Charset.forName("UTF-8"));
                try {
                    this.szUrl = new byte[dstUrl.length + 1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < dstUrl.length; i++) {
                    this.szUrl[i] = dstUrl[i];
                    HikLog.infoLog(TAG, "NPCCreate szUrl[" + i + "]=" + this.szUrl[i]);
                }
                this.szUrl[this.szUrl.length - 1] = 0;
            }

            // This activity is passed as the callback here and to npcOpen, so onNPCMsg and
            // onNPCData receive the stream's messages and data.
            int nRet = npclient.npcSetMsgCallBack(clientID, this, this.szUrl);
            if (nRet != 0) {
                HikLog.errorLog(TAG, "startPlay npcSetMsgCallBack fail nRet=" + nRet);
                return;
            }

            //设置NPC协议
            int nopen = npclient.npcOpen(clientID, this, this.szUrl);
            if (nopen != 0) {
                HikLog.errorLog(TAG, "startPlay npcOpen fail nopen=" + nopen);
                return;
            }

            // Only for the "PS" format: the length comes from FileUtil.getVideoSeconds, and when
            // that gives 0 a background thread fetches the header of the ".thm" resource next to
            // the video. The network call stays off the main thread, and a failure shows a toast.
            if (Constant.PACKAGE_FORMAT.equalsIgnoreCase("PS")) {
                int fileTime = FileUtil.getVideoSeconds(filePath);
                if (fileTime != 0) {
                    fileTotalSeconds = fileTime;
                    tvTotalTime.setText(StringUtil.formatLongToTimeStr(fileTotalSeconds));
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // String.replace swaps every ".mp4" in the URL, not just the
                            // extension.
                            boolean getResult = getThumbnailFromWeb(filePath.replace(".mp4", ".thm"));
                            HikLog.debugLog(TAG, "getThumbnailFromWeb result is " + getResult);
                            if (!getResult) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToastFailure(HikPlayClipActivity.this, getString(R.string.ae_get_file_length_failed));
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }

            //是否缓冲播放
            startBuffering = true;
            // The buffering flags are reset before the reader thread starts, so an earlier
            // session's close does not force an immediate resume.
            streamClosed = false;
            //开始读取这个FD里面的字节流线程
            readFileBytesThread = new ReadFileBytesThread();
            readFileBytesThread.start();
        }
    }

    /**
     * Releases the port and clears the player, so pauseOrResume afterwards calls startPlay instead
     * of resuming.
     */
    private void resetPlayer() {
        if (player != null) {
            player.freePort(port);
            port = -1;
            player = null;
        }
    }

    /**
     * Same order as the streaming setup, but the player reads the file itself, so no spool or
     * reader thread is involved. Every failure here is only logged. Thumbnails are generated last,
     * after fileTotalSeconds has been read.
     */
    private void playLocal() {
        playMode = PLAY_MODE_LOCAL_FILE;

        this.player = Player.getInstance();
        HikLog.debugLog(TAG, "player version is " + player.getSdkVersion());

        port = player.getPort();

        if (port >= 0 && port <= 15) {
            boolean setFileEndResult = this.player.setFileEndCB(port, playEndCB);
            HikLog.debugLog(TAG, "set tmpFile end callback result is " + setFileEndResult);
            if (!setFileEndResult) {
                int iErrorCode = this.player.getLastError(port);
                HikLog.errorLog(TAG, "set tmpFile end callback error code is " + iErrorCode);
            }

            boolean setFileRefResult = this.player.setFileRefCB(port, fileRefCB);
            HikLog.debugLog(TAG, "set tmpFile ref callback result is " + setFileRefResult);
            if (!setFileRefResult) {
                int iErrorCode = this.player.getLastError(port);
                HikLog.errorLog(TAG, "set tmpFile ref callback error code is " + iErrorCode);
            }

            boolean openFileResult = this.player.openFile(port, filePath);
            HikLog.debugLog(TAG, "open tmpFile result is " + openFileResult);
            if (!openFileResult) {
                int iErrorCode = this.player.getLastError(port);
                HikLog.errorLog(TAG, "open tmpFile error code is " + iErrorCode);
            }

            boolean setHardDecodeResult = this.player.setHardDecode(this.port, 1);
            if (!setHardDecodeResult) {
                int iErrorCode = this.player.getLastError(port);
                HikLog.errorLog(TAG, "setHardDecode error code is " + iErrorCode);
            }

            // Seconds, as the comparison with 16 shows. The total label changes only for files
            // shorter than 16 s; for longer files it keeps showing the 16 s window end.
            long fileTime = this.player.getFileTime(port);
            fileTotalSeconds = fileTime;
            if (fileTime < 16) {
                tvTotalTime.setText(StringUtil.formatLongToTimeStr(fileTime));
            }

            boolean setDisplayCBResult = this.player.setDisplayCB(port, displayCB);

            HikLog.debugLog(TAG, "set display callback result is " + setDisplayCBResult);
            if (!setDisplayCBResult) {
                int iErrorCode = this.player.getLastError(port);
                HikLog.errorLog(TAG, "set display callback error code is " + iErrorCode);
            }

            boolean playSoundResult = this.player.playSound(port);
            HikLog.debugLog(TAG, "play sound result is " + playSoundResult);
            if (!playSoundResult) {
                int iErrorCode = this.player.getLastError(port);
                HikLog.errorLog(TAG, "play sound error code is " + iErrorCode);
            }

            boolean setVolumeResult = this.player.adjustWaveAudio(port, 100);
            HikLog.debugLog(TAG, "set volume result is " + setVolumeResult);
            if (!setVolumeResult) {
                int iErrorCode = this.player.getLastError(port);
                HikLog.errorLog(TAG, "set volume error code is " + iErrorCode);
            }

            boolean playResult = this.player.play(port, shPlayer);
            HikLog.debugLog(TAG, "play result is " + playResult);
            if (!playResult) {
                int iErrorCode = this.player.getLastError(port);
                HikLog.errorLog(TAG, "play error code is " + iErrorCode);
            }

            createThumbnailsFromVideo();
        }
    }

    /**
     * Clears keep-screen-on, saves the position and tears playback down fully. On return, surface
     * creation calls startPlay again unless sharing has begun, and the first frame seeks back to
     * the saved position.
     */
    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (this.player != null) {
            playedTime = player.getPlayedTime(port);
        }
        stopPlayer(playMode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * A token returned by the token screen is saved in preferences, so gotoGetYoukuTokenActivity
     * can skip that screen next time, and the upload starts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_GET_YOUKU_TOKEN:
                if (resultCode == RESULT_OK) {
                    String accessToken = data.getStringExtra("access_token");
                    PreferencesUtils.putString(this, "youku_access_token", accessToken);
                    startYoukuUpload(accessToken);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onAppEnterBackground() {
        super.onAppEnterBackground();
        // A stream depends on the live connection, so in streaming mode the activity closes when
        // the app goes to the background; local playback stays.
        if (playMode == PLAY_MODE_STREAM_FILE) {
            finish();
        }
    }

    /* 关闭播放 */
    private void stopPlayer(int playType) {
        /* 在线播放关闭 */
        if (playType == PLAY_MODE_STREAM_FILE) {
            // For streaming, the NP client is closed first so no more data callbacks write to the
            // spool, then the reader thread is stopped, then the spool streams are closed.
            // Removing the display callback before stop keeps DISPLAY_CB messages from arriving
            // during teardown. Afterwards player is null and port is -1, so pause and resume do
            // nothing and a toggle restarts playback.
            if (npclient != null) {
                //停止NPC协议
                npclient.npcClose(clientID);
                //删除NPC协议
                npclient.npcDestroy(clientID);
                clientID = -1;
            }
            if (readFileBytesThread != null) {
                readFileBytesThread.stopData();
            }
            try {
                if (tmpFileInputStream != null) {
                    tmpFileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (tmpFileOutputStream != null) {
                    tmpFileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (player != null) {
                boolean resetResult = player.resetBuffer(port, 1);
                HikLog.debugLog(TAG, "reset buffer result is " + resetResult);

                player.setDisplayCB(port, null);
                /* 停止解码器 */
                boolean stopResult = player.stop(port);
                HikLog.debugLog(TAG, "play end result:" + stopResult);

                boolean setHardDecodeResult = player.setHardDecode(port, 0);
                HikLog.debugLog(TAG, "set hard decode result:" + setHardDecodeResult);

                /* 关闭码流 */
                boolean closeStreamResult = player.closeStream(port);
                HikLog.debugLog(TAG, "play close result:" + closeStreamResult);

                /* 释放播放端口 */
                boolean freePortResult = player.freePort(port);
                HikLog.debugLog(TAG, "free port result:" + freePortResult);

                player = null;
                port = -1;
            }
        } else if (playType == PLAY_MODE_LOCAL_FILE) {
            // Local teardown has no NP client or spool; it closes the file rather than a stream
            // before freeing the port.
            if (player != null) {
                player.setDisplayCB(port, null);
                /* 停止解码器 */
                boolean stopResult = player.stop(port);
                HikLog.debugLog(TAG, "play end result:" + stopResult);

                boolean setHardDecodeResult = player.setHardDecode(port, 0);
                HikLog.debugLog(TAG, "set hard decode result:" + setHardDecodeResult);

                /* 关闭tmpFile */
                boolean closeFileResult = player.closeFile(port);
                HikLog.debugLog(TAG, "play close result:" + closeFileResult);

                /* 释放播放端口 */
                boolean freePortResult = player.freePort(port);
                HikLog.debugLog(TAG, "free port result:" + freePortResult);

                player = null;
                port = -1;
            }
        }
    }

    /**
     * GET request with a 10 s connect timeout and a 6 s read timeout. A single read fills up to 14
     * bytes, and any non-empty read is passed to getVideoTime. Non-200 responses, empty reads and
     * IOExceptions return false.
     */
    private boolean getThumbnailFromWeb(String thumbUrl) {
        try {
            URL url = new URL(thumbUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(6 * 1000);
            connection.setDoInput(true);
            int responseCode = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                InputStream inputStream = connection.getInputStream();
                byte[] bytes = new byte[14];
                int read = inputStream.read(bytes);
                if (read > 0) {
                    boolean getTimeResult = getVideoTime(bytes);
                    connection.disconnect();
                    return getTimeResult;
                }

                connection.disconnect();
                return false;
            } else {
                connection.disconnect();
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Checks that bytes[3] and bytes[2], taken in that order, read as 0xe2ff. It then takes bytes
     * 10..13 as a big-endian millisecond count. Example: 00 00 75 30 gives 30000 ms, which rounds
     * to 30 s. A count with its top bit set does not fit Integer.valueOf, and the caught exception
     * returns false.
     */
    private boolean getVideoTime(byte[] bytes) {
        try {
            if (bytes.length < 14) {
                HikLog.errorLog(TAG, "data length is not correct!");
                return false;
            }
            byte[] startCodeByte = {bytes[3], bytes[2]};
            String startCode = StringUtil.bytes2HexString(startCodeByte);
            int startCodeValue = Integer.valueOf(startCode, 16);
            if (startCodeValue != 0xe2ff) {
                HikLog.errorLog(TAG, "start code is not correct!");
                return false;
            }
            byte[] timeByte = {bytes[10], bytes[11], bytes[12], bytes[13]};
            String time = StringUtil.bytes2HexString(timeByte);
            final int milliseconds = Integer.valueOf(time, 16);
            HikLog.debugLog(TAG, "video time is " + milliseconds);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // fileTotalSeconds is written on the UI thread, the same thread that reads it
                    // for the scroll and cursor logic. 29500 ms rounds to 30 s.
                    fileTotalSeconds = Math.round(milliseconds / 1000.0);
                    tvTotalTime.setText(StringUtil.formatLongToTimeStr(
                            Math.round(milliseconds / 1000.0)));
                }
            });

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * NPC数据回调函数
     */
    @Override
    public void onNPCData(int arg0, int nDataType, byte[] pData, int nDataLen, byte[] szUrl) {
        // Only NPC_DATA_MULTI is used. Chunks collect in headBuffer until the total passes 1.5 MB
        // (1572864 bytes) or the next chunk would not fit in 2 MB; the head then goes straight to
        // the player, and later chunks go to the spool. Example: with 400 KB chunks, the fourth
        // brings the total to 1638400 bytes and triggers the flush.
        switch (nDataType) {
            case NPC_DATA_SDP:
                //SDP回调
                HikLog.debugLog(TAG, "NPC_DATA_SDP");
                break;
            case NPC_DATA_VIDEO:
                //视频流回调
                HikLog.debugLog(TAG, "NPC_DATA_VIDEO");
                break;
            case NPC_DATA_AUDIO:
                //音频流回调
                HikLog.debugLog(TAG, "NPC_DATA_AUDIO");
                break;
            case NPC_DATA_MULTI:
                //音视频混合回调
                if (player == null) {
                    return;
                }

                HikLog.infoLog(TAG, "NPC_DATA_MULTI nDataLen=" + nDataLen);

                if (isHeadData) {
                    // A null array, a negative length or a length larger than the array is skipped
                    // without changing head state.
                    if (pData == null || nDataLen < 0 || nDataLen > pData.length) {
                        HikLog.errorLog(TAG, "NPC_DATA_MULTI invalid nDataLen=" + nDataLen);
                        break;
                    }
                    boolean headBufferFull = nDataLen > headBuffer.length - headByteLength;
                    if (!headBufferFull) {
                        System.arraycopy(pData, 0, headBuffer, 0 + headByteLength, nDataLen);
                        headByteLength += nDataLen;
                    }
                    HikLog.debugLog(TAG, "byte length = " + headByteLength);
                    if (headBufferFull || headByteLength > 1.5 * 1024 * 1024) {
                        //组成headBuffer后就将数据发送到PlayerSDK
                        boolean inputResult = player.inputData(port, headBuffer, headByteLength);
                        if (!inputResult) {
                            HikLog.infoLog(TAG, "inputData fail nDataLen=" + nDataLen);
                        }
                        HikLog.infoLog(TAG, "inputData 1 sourcebuf="
                                + player.getSourceBufferRemain(port));

                        isHeadData = false;
                        headBuffer = null;
                        // A chunk that did not fit in the head buffer is not lost: it becomes the
                        // first write to the spool.
                        if (headBufferFull) {
                            writeFileSdcardFile(pData);
                        }
                    }
                } else {
                    writeFileSdcardFile(pData);
                }

                break;
            case NPC_DATA_HEAD:
                //头数据回调
                HikLog.debugLog(TAG, "NPC_DATA_HEAD");
                break;
            default:
                HikLog.errorLog(TAG, "onNPCData nDataType=" + nDataType);
                break;
        }
    }

    /**
     * NPC消息回调函数
     */
    @Override
    public void onNPCMsg(int arg0, int nMsgType, byte[] pMsgData, int nMsgLen, byte[] szUrl) {
        // A close message sets streamClosed so the reader thread ends any buffering pause. If the
        // stream ended before the head buffer reached its threshold, the collected bytes are
        // flushed here so short streams still play.
        switch (nMsgType) {
            case NPC_STREAM_CLOSE:
                HikLog.debugLog(TAG, "NPC_STREAM_CLOSE");
                streamClosed = true;
                if (isHeadData) {
                    if (player != null) {
                        //未组成headBuffer前将数据发送到PlayerSDK
                        boolean inputResult1 = player.inputData(port, headBuffer, headByteLength);
                        if (!inputResult1) {
                            HikLog.infoLog(TAG, "inputData fail");
                        }
                        HikLog.infoLog(TAG, "inputData 1 sourcebuf="
                                + player.getSourceBufferRemain(port));
                        isHeadData = false;
                        headBuffer = null;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Appends to the spool through the shared output stream. Any failure, including a stream not
     * yet opened, is caught and only logged.
     */
    public void writeFileSdcardFile(byte[] buffer) {
        try {
            tmpFileOutputStream.write(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * available() limits each read to bytes written since the last read, capped at 524288.
     * Example: 700 KB available gives a 512 KB read now and 188 KB on the next call. Returns null
     * if an exception occurs, and an empty array when nothing is new.
     */
    public byte[] readFileSdcardFile() {
        byte[] bytes = null;
        try {
            int bytesAvailable = tmpFileInputStream.available();
            bytes = new byte[bytesAvailable > 512 * 1024 ?
                    512 * 1024 : bytesAvailable];
            tmpFileInputStream.read(bytes);
        } catch (Exception e) {
            HikLog.debugLog(TAG, "exception:" + e.toString());
            e.printStackTrace();
        }
        return bytes;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the music stream with the system volume UI and a feedback sound;
        // returning true keeps the default key handling from also running.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: // 音量增加键
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN: // 音量减小键
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Code 3 comes from preparePlayOnLine and starts streaming, then falls into case 2's
        // break; code 2 does nothing.
        switch (requestCode) {
            case 3:
                playOnLine();
            case 2:
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        List<String> permList = new ArrayList<>();
        permList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both request codes pass the two storage permissions and the denied-forever message to
        // EasyPermissions' never-ask-again check.
        switch (requestCode) {
            case 3:
                EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
                        getString(R.string.ae_permission_write_storage_denied_forever),
                        R.string.ae_sure, R.string.ae_cancel, permList);
                break;
            case 2:
                EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
                        getString(R.string.ae_permission_write_storage_denied_forever),
                        R.string.ae_sure, R.string.ae_cancel, permList);
                break;
        }
    }

    /**
     * Builds one thumbnail per 4 seconds on a background thread, reusing JPEGs already cached in a
     * folder named after the video. Example: a 12 s video gives indexes 0..3, but 3 is skipped
     * because 12 % 4 == 0, leaving frames at 0, 4 and 8 s; a 13 s video also gets one at 12 s.
     */
    public void createThumbnailsFromVideo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                media.setDataSource(filePath);
                // Paths are gathered in a local list here. The adapter's backing list is replaced
                // from a copy on the UI thread after each item.
                final List<String> thumbs = new ArrayList<>();
                long step = 4L;
                for (long i = 0; i <= fileTotalSeconds / step; i++) {
                    if (i == fileTotalSeconds / step && fileTotalSeconds % step == 0) {
                        continue;
                    }
                    String videoThumbPath = Config.CACHE_PATH + FileUtil.getFileName(filePath) + File.separator + i + ".jpg";

                    if (FileUtil.fileExists(videoThumbPath)) {
                        thumbs.add(videoThumbPath);
                    } else {
                        // getFrameAtTime takes microseconds, so index 2 asks for 2*4*1000*1000 =
                        // 8000000 µs, at the nearest sync frame.
                        Bitmap bitmap = media.getFrameAtTime(i * step * 1000 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        String dirPath = Config.CACHE_PATH + FileUtil.getFileName(filePath) + File.separator;
                        FileUtil.saveBitmap(bitmap, dirPath, videoThumbPath, 1);
                        thumbs.add(videoThumbPath);
                    }

                    final List<String> snapshot = new ArrayList<>(thumbs);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mVideoThumbs.clear();
                            mVideoThumbs.addAll(snapshot);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
                try {
                    media.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Seeks in milliseconds and resumes. It does nothing without a player or for http paths, and
     * the resume only takes effect if playback is paused.
     */
    private void startPlayAtTime(int startSecond) {
        if (player != null && !filePath.toLowerCase(Locale.US).startsWith("http://")) {
            HikLog.debugLog(TAG, "setPlayedTimeEx: " + startSecond);
            boolean setTimeResult = player.setPlayedTimeEx(port, startSecond * 1000);
            HikLog.debugLog(TAG, "setPlayedTimeEx:" + setTimeResult);
            if (!setTimeResult) {
                int error = player.getLastError(port);
                HikLog.debugLog(TAG, "setPlayedTimeEx " + error);
            }
            resumePlay();
        }
    }

    /**
     * Maps the strip's scroll offset to seconds in proportion to the total width: the pixels
     * scrolled, measured from the item after the first visible one, divided by item count times
     * item width, then multiplied by the total length.
     */
    private int getCutStartTime() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) rvVideoThumbs.getLayoutManager();
        int firstPos = layoutManager.findFirstVisibleItemPosition() + 1;
        View firstItemView = layoutManager.findViewByPosition(firstPos);
        int perItemWidth = firstItemView.getWidth();
        int totalThumbsWidth = mVideoThumbs.size() * perItemWidth;

        return (int) ((firstPos * perItemWidth - firstItemView.getLeft()) * fileTotalSeconds / totalThumbsWidth);
    }

    /**
     * Uses the item after the first visible one, which must be laid out. Its left edge shows how
     * much of the previous item is still on screen. Example: first visible 2, item width 100, left
     * 40: 4*2 + (60/100)*4 = 10.4, which rounds to 10 s.
     */
    private int getCutStartTime2() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) rvVideoThumbs.getLayoutManager();
        int firstPos = layoutManager.findFirstVisibleItemPosition() + 1;
        View firstItemView = layoutManager.findViewByPosition(firstPos);
        int perItemWidth = firstItemView.getWidth();

        long startSecond = Math.round(4 * (firstPos - 1) + (perItemWidth - firstItemView.getLeft()) / (perItemWidth * 1.0) * 4);
        HikLog.debugLog(TAG, "start second = " + startSecond);

        return (int) startSecond;
    }

    /**
     * Marks that sharing has begun and pauses. For videos of 16 s or less, the source file itself
     * is the clip and the share popup opens.
     */
    private void startCut(int cutStart, int cutEnd) {
        isGotoShare = true;
        pausePlay();

        if (fileTotalSeconds <= 16) {
            cutDesPath = filePath;
            showSharePopup();
        }
    }

    private void showSharePopup() {
        // This activity is passed to the popup as its click listener.
        sharePopup = new SharePopupWindow(this, this);
        sharePopup.setVideoShare();
        sharePopup.showAtLocation((View) findViewById(R.id.rl_main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void showYoukuUploadDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ok_cancel_with_title_ae, null);
        TextView confirmTitle = (TextView) view.findViewById(R.id.confirm_title);
        confirmTitle.setText(R.string.ae_dialog_title_alert);
        TextView confirmContent = (TextView) view.findViewById(R.id.confirm_content);
        confirmContent.setText(R.string.ae_youku_upload_mobile);
        // 取消操作
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissCustomDialog();
            }
        });
        // 确定操作
        view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoGetYoukuTokenActivity();
                dismissCustomDialog();
            }
        });
        showCustomDialog(view, R.style.AECustomDialog, null, null, null, true);
    }

    /**
     * A token saved in preferences skips the token screen; otherwise that screen is opened and
     * onActivityResult continues the flow. sharePopup must already exist, which means
     * showSharePopup has run.
     */
    private void gotoGetYoukuTokenActivity() {
        String accessToken = PreferencesUtils.getString(this, "youku_access_token");
        if (StringUtil.isEmpty(accessToken)) {
            startActivityForResult(new Intent(this, GetYoukuTokenActivity.class),
                    REQUEST_CODE_GET_YOUKU_TOKEN);
        } else {
            startYoukuUpload(accessToken);
        }
        sharePopup.dismiss();
    }

    /**
     * Keeps references to the value text and progress bar in fields so progress can be shown
     * later; cancel only closes the dialog.
     */
    private void showUploadingProgressDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_download_with_cancel_ae, null);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_download_title);
        tvCancel.setText(this.getString(R.string.ae_youku_uploading));
        tvUploadValue = (TextView) view.findViewById(R.id.tv_download_value);
        pbUpload = (ProgressBar) view.findViewById(R.id.pb_download);
        view.findViewById(R.id.tv_download_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCustomDialog();
            }
        });
        showCustomDialog(view, R.style.AECustomDialog, null, null, null, false);
    }

    private void startYoukuUpload(String accessToken) {
    }

}
