/*
 * Plays one dashcam video, either a local file opened directly by the PlayM4 Player or an http URL
 * streamed through NPClient, and lets the user seek, delete, move or download it. For streams,
 * onNPCData first collects about 1.5 MiB in memory and hands it to the player in one call, then
 * appends later chunks to a cache file that ReadFileBytesThread reads back and feeds to the
 * player, pausing to buffer when the player's source buffer runs low. Player and device callbacks
 * are turned into Messages for MyHandler, which updates the seek bar, reacts to end of playback
 * and handles device delete, move and notification replies. player, port, playMode and filePath
 * are shared by all these paths. Playback starts only from surfaceCreated or a user action, so the
 * surface exists before Player.play binds to it.
 */
package com.hikvision.automobile.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hikvision.automobile.R;
import com.hikvision.automobile.adapter.ThumbIndicatorAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.Constant;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AnalysicResult;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.ScreenUtil;
import com.hikvision.automobile.utils.StringUtil;
import com.hikvision.dashcamsdkpre.BaseBO;
import com.hikvision.dashcamsdkpre.DashcamApi;
import com.hikvision.dashcamsdkpre.DeleteFileListDTO;
import com.hikvision.dashcamsdkpre.EventNotificationBO;
import com.hikvision.dashcamsdkpre.NormalNotificationBO;
import com.hikvision.dashcamsdkpre.api.GettingApi;
import com.hikvision.dashcamsdkpre.enums.NormalNotificationType;
import com.hikvision.dashcamsdkpre.enums.StorageCapability.SDStatusType;
import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;
import com.hikvision.dashcamsdkpre.listener.NotificationListener;

import easypermissions.EasyPermissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;
import org.hik.np.NPClient;
import org.hik.np.NPClientCB;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements the NPClient message and data callbacks, so the stream client calls onNPCMsg and
 * onNPCData on this instance. AmbaListener delivers device replies through receiverMessage.
 */
public class HikPlayActivity extends BaseActivity implements View.OnClickListener,
        NPClientCB.NPCMsgCB, NPClientCB.NPCDataCB, EasyPermissions.PermissionCallbacks, AmbaListener {
    public static final String TAG = HikPlayActivity.class.getSimpleName() ;
    /**
     * Handler message code posted once per rendered frame. Its value must stay distinct from the
     * other codes handled by the same switch: the play-end codes 0 and 2 and the device codes 7,
     * 1281 and 1291.
     */
    public static final int DISPLAY_CB = 100;
    /**
     * Data type codes compared in onNPCData. Only NPC_DATA_MULTI carries bytes that reach the
     * player; the other types are only logged.
     */
    private static final int NPC_DATA_SDP = 0; //sdp数据
    private static final int NPC_DATA_VIDEO = 1; //视频数据
    private static final int NPC_DATA_AUDIO = 2; //音频数据
    private static final int NPC_DATA_MULTI = 3; //流数据
    private static final int NPC_DATA_HEAD = 4; //头数据
    /**
     * Message type compared in onNPCMsg. It shares the value 1 with NPC_DATA_VIDEO, but the two
     * are matched in different callbacks.
     */
    private static final int NPC_STREAM_CLOSE = 1; //流关闭

    /**
     * One of these values is chosen in initData from the file path. Delete uses the device-side
     * dialog for normal and event videos and the local dialog otherwise, and the move button is
     * offered only for normal videos.
     */
    private static final int STATUS_NORMAL_VIDEO = 1;
    private static final int STATUS_EVENT_VIDEO = 2;
    private static final int STATUS_LOCAL_VIDEO = 3;
    public static final String PARAM_AUTO_PLAY = "autoPlay";
    /**
     * playMode also serves as the Message.what posted by playEndCB, which is why these values must
     * not collide with DISPLAY_CB or the device codes in MyHandler.
     */
    private static final int PLAY_MODE_LOCAL_FILE = 0;
    private static final int PLAY_MODE_STREAM_FILE = 2;
    private static final int DOWNLOAD_MODE_NORMAL = 0;
    private static final int DOWNLOAD_MODE_SHARE = 1;
    /**
     * Window in milliseconds in which a second tap on the surface counts as a double click.
     */
    private static final int DOUBLE_CLICK_TIME = 300;
    /**
     * The request code tells onPermissionsGranted whether to resume a download or start online
     * playback.
     */
    private static final int REQUEST_DOWNLOAD_WRITE_PERMISSION = 2;
    private static final int REQUEST_VIDEO_WRITE_PERMISSION = 3;
    private boolean autoPlay = false;
    /**
     * True while no first tap is pending. The click listener clears it on a first tap, and the
     * timer thread or a second tap sets it back.
     */
    private boolean waitDouble = true;
    /**
     * fileOriginPath keeps the entry exactly as it appears in videoPathArray. filePath may later
     * be rewritten to the local downloaded copy, so lookups and removals in the list must use
     * fileOriginPath.
     */
    private String fileOriginPath = "";
    private String filePath = "";
    /**
     * Filled from the "mediaPaths" intent extra in initData. Its order drives thumbnails, next and
     * previous.
     */
    private ArrayList<String> videoPathArray = new ArrayList<>();
    private int playMode;
    private boolean isMapAvailable = false; // 地图模块是否可用
    private boolean isLandscape = false;
    private TextView tvCurrentTime;
    private TextView tvTotalTime;
    private Player player;
    /**
     * -1 means no player port is held. Stop paths reset it to -1 after freePort.
     */
    private int port = -1;
    private NPClient npclient = null;
    /**
     * -1 means no NPClient session. stopPlayer sets it back after npcClose and npcDestroy.
     */
    private int clientID = -1;
    /**
     * NUL-terminated UTF-8 bytes of the stream URL. They are passed to npcSetMsgCallBack, npcOpen
     * and npcOpenEx, so the same array is reused on every seek.
     */
    private byte[] szUrl = null;
    /**
     * Spool file shared by the writer in onNPCData and the reader thread. It is recreated empty
     * when a stream opens and on each online seek.
     */
    private String tmpPath = Config.CACHE_PATH + "tmp.txt";
    private File tmpFile;
    private FileInputStream tmpFileInputStream;
    private FileOutputStream tmpFileOutputStream;
    /**
     * Total length in seconds. It comes from player.getFileTime, FileUtil.getVideoSeconds or the
     * thumbnail header, depending on the mode.
     */
    private long fileTotalSeconds = 0;
    private SurfaceHolder shPlayer;
    /**
     * Position in seconds saved before a teardown (surface destroyed, download). setProgressValue
     * seeks back to it on the next first frame and then zeroes it.
     */
    private int playedTime = 0;
    private SeekBar sbPlay;
    private ProgressBar pbBuffering;
    private boolean isPause;
    private ImageButton ibPause;
    private ImageButton ibPlay;
    private ImageButton ibCenterPlay;
    private TextView tvCenterPlay;
    private ImageView ivCover;
    private SurfaceView svPlayer;
    private RelativeLayout rlControllerBar;
    private LinearLayout llBottomOptions;
    private ImageButton ibLandscapeBack;
    private ImageButton ibZoom;// 切换屏幕尺寸
    private ImageButton ibDownload;
    private int status;
    /**
     * True while the player is not held in a buffering pause. The reader thread sets it false when
     * it pauses to buffer and true when it resumes, and the seek bar listener ignores touches
     * while it is false.
     */
    private boolean startBuffering = true;
    /**
     * Set by NPC_STREAM_CLOSE once the server has sent everything. It makes the reader resume at
     * once and lets setProgressValue send the end-of-data marker.
     */
    private boolean streamClosed = false;
    /**
     * Resume threshold in MiB for the reader thread. 0 disables the buffering pause entirely;
     * initData sets it to 5.
     */
    private int playBufferSize = 0;
    private ReadFileBytesThread readFileBytesThread;
    /**
     * Guards the end-of-data marker inputData(null, -1) so it is sent at most once per playback.
     */
    private boolean playEnd = false;
    /**
     * True until the total length has been read from the player, or until maxTryCount attempts are
     * used up.
     */
    private boolean isFirstCB = true;
    private final int maxTryCount = 10;
    private int tryCount = 0;
    /**
     * Set by startPlay. The first display callback uses it to enable seeking, hide the spinner and
     * restore playedTime.
     */
    private boolean isFirstFrame = true;
    /**
     * Set when a download finishes in share mode and HikPlayClipActivity is opened. When this
     * activity's surface is recreated, playback then stays stopped instead of restarting.
     */
    private boolean isGotoShare = false;
    /**
     * Handles for the video, thumbnail and GPS requests, kept so the cancel button in the progress
     * dialog can abort all three.
     */
    private Callback.Cancelable mRequest;
    private Callback.Cancelable mRequest2;
    private Callback.Cancelable mRequest3;
    private String fileDownloadPath;
    private String fileDownloadDir;
    private String gpsDownloadPath;
    private String thumbDownloadPath;
    private int downloadMode;
    private TextView tvDownloadTitle;
    private TextView tvDownloadValue;
    private ProgressBar pbDownload;
    private RecyclerView rvThumbs;
    private ThumbIndicatorAdapter mAdapter;
    /**
     * Thumbnail paths parallel to videoPathArray by index. updateVideoPaths removes entries from
     * both lists at the same position.
     */
    private List<String> mThumbs = new ArrayList<>();
    /**
     * Position of filePath in videoPathArray. -1 when the file is not in the list, which turns
     * playNext and playPrevious into no-ops.
     */
    private int currentIndex;
    private boolean isReceiverRegistered = false;
    /**
     * Token returned by addNotificationListener, required by removeNotificationListener in
     * release.
     */
    private int mNotificationIndex;

    /**
     * Registers under the class's simple name, which is the same key release uses to remove the
     * listener. Replies arrive in receiverMessage with messageId equal to one of these codes.
     */
    private void addSubscribeList() {
        List<Integer> subscribeList = new ArrayList<>();
        subscribeList.add(1281); // 删除文件
        subscribeList.add(1291); // 移动文件
        subscribeList.add(7); // 通知
        AmbaUtil.getInstance().registerAmbaListener(HikPlayActivity.class.getSimpleName(), subscribeList, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run first, because initViews and initThumbIndicator read status, filePath
        // and videoPathArray. initPlayer only attaches the surface callback; playback begins later
        // in surfaceCreated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hik_play_ae);
        initData();
        initViews();
        initThumbIndicator();
        initPlayer();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction("disconnect_shutdown");
        // The flag lets release unregister the receiver exactly once, even though onBackPressed
        // and onDestroy can both call it.
        isReceiverRegistered = true;
        registerReceiver(mReceiver, filter);
        if (Config.IS_BYD) {
            addNotificationListener();
        }
        addSubscribeList();
    }

    private void addNotificationListener() {
        // When a storage notification reports that no card is present, the listener stops
        // playback, drops all listeners and closes the screen. All other notifications are
        // ignored.
        mNotificationIndex = DashcamApi.getInstance().addNotificationListener(new NotificationListener() {
            @Override
            public void onNormalNotificationArrive(NormalNotificationBO normalNotificationBO) {
                NormalNotificationType normalNotificationType = normalNotificationBO.getNormalNotificationType();
                if (normalNotificationType == NormalNotificationType.STORAGE_STATUS) {
                    NormalNotificationBO.StorageStatus storageStatus = (NormalNotificationBO.StorageStatus) normalNotificationBO.getNotification();
                    if (storageStatus != null) {
                        if (SDStatusType.NO_CARD == storageStatus.getStatus()) {
                            setEndValue();
                            release();
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onEventNotificationArrive(EventNotificationBO eventNotificationBO) {

            }
        });
    }

    /**
     * Classifies the video by substring of its path. In the Config flag branch the fixed folder
     * names are used; otherwise the device's normal and event paths from AmbaUtil are used.
     * Anything that matches neither, such as a local copy, becomes 3. Normal is tested first, so a
     * path containing both markers counts as normal.
     */
    private void initData() {
        fileOriginPath = getIntent().getStringExtra("mediaPath");
        filePath = getIntent().getStringExtra("mediaPath");
        if(Config.IS_BYD) {
            if(filePath.contains("DCIM")) {
                status = 1;
            } else if(filePath.contains("EVENT")) {
                status = 2;
            } else {
                status = 3;
            }
        } else {
            if(filePath.contains(AmbaUtil.getInstance().getNormalPath())) {
                status = 1;
            } else if(filePath.contains(AmbaUtil.getInstance().getEventPath())) {
                status = 2;
            } else {
                status = 3;
            }
        }

        HikLog.debugLog(TAG, "filePath = "+ filePath);
        HikLog.debugLog(TAG, "status = "+ status);
        videoPathArray = getIntent().getStringArrayListExtra("mediaPaths");
        autoPlay = getIntent().getBooleanExtra(PARAM_AUTO_PLAY, false);
        // With 5, the reader thread ends a buffering pause once more than 5 × 1024 × 1024 =
        // 5,242,880 bytes are free in the player's source buffer.
        playBufferSize = 5;
        // Used only by onKeyDown to change the music stream volume.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    private void initViews() {
        // The title is the date-time that FileUtil derives from the path, so it follows filePath
        // whenever the file changes.
        initTitleBar(FileUtil.getFileDateTime(filePath));
        ibDownload = (ImageButton) findViewById(R.id.ib_download);
        ibDownload.setOnClickListener(this);
        findViewById(R.id.ib_delete).setOnClickListener(this);
        ImageButton ibMove = (ImageButton) findViewById(R.id.ib_move);
        ibMove.setOnClickListener(this);
        if (Config.IS_BYD) {
            ibMove.setVisibility(View.GONE);
        } else {
            //只有普通录像显示移动
            if (STATUS_NORMAL_VIDEO == status) {
                ibMove.setVisibility(View.VISIBLE);
            } else {
                ibMove.setVisibility(View.GONE);
            }
        }
        sbPlay = (SeekBar) findViewById(R.id.progress_bar_landscape);
        sbPlay.setOnSeekBarChangeListener(seekBarChangeListener);
        tvCurrentTime = (TextView) findViewById(R.id.tv_current_time_landscape);
        tvTotalTime = (TextView) findViewById(R.id.tv_total_time_landscape);
        llBottomOptions = (LinearLayout) findViewById(R.id.ll_bottom_options);
        ibPause = (ImageButton) findViewById(R.id.ib_pause);
        ibPause.setOnClickListener(this);
        ibZoom = (ImageButton) findViewById(R.id.ib_zoom);
        ibZoom.setOnClickListener(this);
        rlControllerBar = (RelativeLayout) findViewById(R.id.rl_controller_bar);
        ibLandscapeBack = (ImageButton) findViewById(R.id.ib_landscape_back);
        ibLandscapeBack.setOnClickListener(this);
        ibPlay = (ImageButton) findViewById(R.id.ib_play);
        ibPlay.setOnClickListener(this);
        // With a single-entry or missing list, currentIndex keeps its default of 0.
        if (videoPathArray != null && videoPathArray.size() > 1) {
            currentIndex = videoPathArray.indexOf(filePath);
        }
    }

    /**
     * Builds the horizontal thumbnail strip and highlights the current file. index is -1 when
     * filePath is not in the list.
     */
    private void initThumbIndicator() {
        rvThumbs = (RecyclerView)findViewById(R.id.rv_thumbs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvThumbs.setLayoutManager(layoutManager);
        for (String path:videoPathArray) {
            // Derives each thumbnail by replacing every ".mp4" in the path; for example
            // ".../A.mp4" becomes ".../A.thm".
            mThumbs.add(path.replace(".mp4", ".thm"));
        }
        mAdapter = new ThumbIndicatorAdapter(this, mThumbs, 0);
        int index = videoPathArray.indexOf(filePath);
        mAdapter.setCurrentItem(index);
        mAdapter.setOnItemClickListener(new ThumbIndicatorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a thumbnail stops the current file and switches paths but does not start
                // playing. The cover stays visible until play is pressed; pauseOrResume then finds
                // player null and calls startPlay.
                setEndValue();
                tvTotalTime.setText(getString(R.string.ae_zero_time_2));
                currentIndex = position;
                fileOriginPath = videoPathArray.get(currentIndex);
                filePath = videoPathArray.get(currentIndex);
                initTitleBar(FileUtil.getFileDateTime(filePath));
                //如果是本地文件，不需要进行对比和删除的状态修改
                if (!filePath.startsWith("http://")) {
                    ibDownload.setEnabled(false);
                    ibDownload.setImageResource(R.drawable.ae_foldernav_btn_download_d);
                } else {
                    // If a downloaded copy exists, filePath moves to the local file while
                    // fileOriginPath keeps the remote entry, so a later delete still finds the
                    // list item.
                    String fileTypeName = FileUtil.getFileNameWithType(filePath);
                    String localFilePath = Config.FILE_DOWNLOAD_PATH + fileTypeName;
                    if(FileUtil.fileExists(localFilePath)) {
                        filePath = localFilePath;
                        ibDownload.setEnabled(false);
                        ibDownload.setImageResource(R.drawable.ae_foldernav_btn_download_d);
                    } else {
                        ibDownload.setEnabled(true);
                        ibDownload.setImageResource(R.drawable.ae_selector_foldernav_btn_download);
                    }
                }
                ivCover.setVisibility(View.VISIBLE);
                // Shows the thumbnail of the new selection, with the default image while loading
                // or when the load yields nothing.
                Glide.with(HikPlayActivity.this).load(mThumbs.get(position))
                        .placeholder(R.drawable.ae_img_default_image)
                        .fallback(R.drawable.ae_img_default_image)
                        .into(ivCover);
            }
        });
        rvThumbs.setAdapter(mAdapter);
        rvThumbs.scrollToPosition(index);
    }

    /**
     * Sizes the cover and the surface to 16:9 of the screen width; for example, a width of 1080
     * gives 1080 × 9 / 16 = 607 after integer division. The single and double tap listener goes on
     * the surface.
     */
    private void initPlayer() {
        ibCenterPlay = (ImageButton) findViewById(R.id.btn_center_play);
        ibCenterPlay.setOnClickListener(this);
        tvCenterPlay = (TextView) findViewById(R.id.tv_center_play);
        pbBuffering = (ProgressBar) findViewById(R.id.pb_buffering);
        ivCover = (ImageView) findViewById(R.id.iv_cover);
        svPlayer = (SurfaceView) findViewById(R.id.sv_player);
        //设置播放器窗口尺寸为16:9
        int screenWidth = ScreenUtil.getScreenWidth(this);
        int height = screenWidth * 9 / 16;
        ivCover.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, height));
        svPlayer.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, height));
        shPlayer = svPlayer.getHolder();
        shPlayer.addCallback(surfaceCallBack);
        svPlayer.setEnabled(true);
        svPlayer.setOnClickListener(singleAndDoubleClickListener);
    }

    /**
     * Ties playback to the surface lifetime. Destroying the surface saves the position and tears
     * the player down; creating it starts a fresh playback, which seeks back to the saved position
     * on the first frame.
     */
    SurfaceHolder.Callback surfaceCallBack = new SurfaceHolder.Callback() {
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            HikLog.debugLog(TAG, "surfaceDestroyed");
            // Only a live player has a position to save. When player is null, playedTime keeps any
            // value saved earlier, for example by startForegroundDownload.
            if (player != null) {
                playedTime = player.getPlayedTime(port);
                HikLog.debugLog(TAG, "getPlayedTime = " + playedTime);
                setEndValue();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            HikLog.debugLog(TAG, "surfaceCreated");
            // Returning from the share screen must not restart playback automatically.
            if (isGotoShare) {
                return;
            }
            startPlay();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            HikLog.debugLog(TAG, "surfaceChanged");
            // Fixes the buffer to the surface's new size so the decoder output matches the view
            // after rotation.
            holder.setFixedSize(width, height);
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ib_delete) {
            // Files on the device are removed by a device request, while anything else is treated
            // as a local file and deleted from storage.
            if (STATUS_NORMAL_VIDEO == status || STATUS_EVENT_VIDEO == status) {
                showDeleteDeviceFileDialog();
            } else {
                showDeleteDialog();
            }
        } else if (id == R.id.ib_download) {
                prepareDownload(DOWNLOAD_MODE_NORMAL);
        } else if (id == R.id.ib_pause || id == R.id.ib_play) {
            pauseOrResume();
        } else if (id == R.id.ib_next) {
            playNext();
        } else if (id == R.id.ib_previous) {
            playPrevious();
        } else if (id == R.id.ib_zoom) {
            // The same button toggles orientation: landscape goes back to portrait, portrait goes
            // to landscape.
            if (isLandscape) {
                zoomIn();
            } else {
                zoomOut();
            }
        } else if (id == R.id.btn_center_play) {
            pauseOrResume();
        } else if (id == R.id.ib_landscape_back) {
            if (isLandscape) {
                zoomIn();
            }
        } else if(id == R.id.ib_move) {
            showMoveDeviceFileDialog();
        }
    }

    /**
     * Confirms and deletes the current file on the device. Playback is stopped first so the file
     * is not in use. The device folder is picked from fileOriginPath, because filePath may point
     * at a local copy. The result comes back later as message 1281 through MyHandler, or through
     * the deleteVideo callback in the Config flag branch.
     */
    private void showDeleteDeviceFileDialog() {
        final String fileName = FileUtil.getFileNameWithType(filePath);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ok_cancel_with_title_ae, null);
        TextView title = (TextView) view.findViewById(R.id.confirm_title);
        title.setText(R.string.ae_dialog_title_alert);
        TextView content = (TextView) view.findViewById(R.id.confirm_content);
        content.setText(getString(R.string.ae_delete_file_sure_with_name, fileName));
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissCustomDialog();
            }
        });
        view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEndValue();
                tvTotalTime.setText(getString(R.string.ae_zero_time_2));
                ivCover.setVisibility(View.VISIBLE);
                dismissCustomDialog();
                String path = null;
                if (AmbaUtil.isHistoryFile(fileOriginPath)) {
                    path = AmbaUtil.getInstance().getNormalPath();
                } else if (AmbaUtil.isEventFile(fileOriginPath)) {
                    path = AmbaUtil.getInstance().getEventPath();
                } else {
                    HikLog.errorLog(TAG, "path == null");
                }
                List<String> filenames = new ArrayList<>();
                if (Config.IS_BYD) {
                    // Cuts as many leading characters as the download path prefix has. For
                    // example, with a prefix "/x/", "/x/DCIM/a.mp4" becomes "DCIM/a.mp4", and that
                    // relative path is sent in the delete list.
                    int lenSdcard = Constant.FILE_DOWNLOAD_PATH.length();
                    String url = fileOriginPath.substring(lenSdcard);
                    filenames.add(url);
                    deleteVideo(filenames);
                } else {
                    filenames.add(fileName);
                    AmbaUtil.getInstance().sendRequestForDeleteFile(path, filenames);
                }
            }
        });
        showCustomDialog(view, R.style.AECustomDialog, null, null, null, true);
    }

    /**
     * Sends the delete list through the device API. Only success updates the playlist; failure
     * shows the device's error text and leaves the list unchanged.
     */
    private void deleteVideo(List<String> filenames) {
        DeleteFileListDTO dto = new DeleteFileListDTO();
        dto.setFileList(filenames);
        GettingApi.deleteFileList(dto, new DashcamResponseListener<BaseBO>() {
            @Override
            public void onDashcamResponseSuccess(BaseBO baseBO) {
                showToastSuccess(HikPlayActivity.this, getString(R.string.ae_delete_success));
                updateVideoPaths();
            }

            @Override
            public void onDashcamResponseFailure(BaseBO agentBaseResponse) {
                showToastFailure(HikPlayActivity.this, ErrorCodesUtil.getPreProtocolErrorMsg(agentBaseResponse.getResult()));
            }
        });
    }

    /**
     * Deletes the local video together with its thumbnail and GPS sidecar files, whose paths
     * FileUtil derives from filePath. The three results are only logged. The toast, the
     * "delete_single" broadcast carrying the file name, and the playlist update follow either way.
     */
    private void showDeleteDialog() {
        final String fileName = FileUtil.getFileNameWithType(filePath);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ok_cancel_with_title_ae, null);
        TextView title = (TextView) view.findViewById(R.id.confirm_title);
        title.setText(R.string.ae_dialog_title_alert);
        TextView content = (TextView) view.findViewById(R.id.confirm_content);
        content.setText(getString(R.string.ae_delete_file_sure_with_name, fileName));
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissCustomDialog();
            }
        });
        view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEndValue();
                tvTotalTime.setText(getString(R.string.ae_zero_time_2));
                ivCover.setVisibility(View.VISIBLE);
                dismissCustomDialog();
                File file = new File(filePath);
                boolean delResult = FileUtil.deleteFile(file);
                File thumb = new File(FileUtil.getThumbPath(filePath));
                boolean delThumb = FileUtil.deleteFile(thumb);
                File gps = new File(FileUtil.getGPSPath(filePath));
                boolean delGps = FileUtil.deleteFile(gps);
                HikLog.debugLog(TAG, "delete tmpFile " + delResult + " " + delThumb + " " + delGps);
                showToastSuccess(HikPlayActivity.this, getString(R.string.ae_delete_success));
                Intent intent = new Intent();
                intent.setAction("delete_single");
                String fileName1 = FileUtil.getFileNameWithType(filePath);
                intent.putExtra("fileName", fileName1);
                sendBroadcast(intent);
                updateVideoPaths();
            }
        });
        showCustomDialog(view, R.style.AECustomDialog, null, null, null, true);
    }

    /**
     * Confirms moving the current file from the normal folder to the event folder. The dialog text
     * uses the count, always 1 here.
     */
    private void showMoveDeviceFileDialog() {
        final String fileName = FileUtil.getFileNameWithType(filePath);
        final List<String> urls = new ArrayList<>();
        urls.add(fileName);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ok_cancel_with_title_ae, null);
        TextView title = (TextView) view.findViewById(R.id.confirm_title);
        title.setText(R.string.ae_dialog_title_alert);
        TextView content = (TextView) view.findViewById(R.id.confirm_content);
        content.setText(getString(R.string.ae_move_file_sure_with_number, urls.size()));
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissCustomDialog();
            }
        });
        view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEndValue();
                dismissCustomDialog();
                moveDeviceFiles(urls);
            }
        });
        showCustomDialog(view, R.style.AECustomDialog, null, null, null, true);
    }

    /**
     * Sets the counters before sending the request. The reply arrives as message 1291, and on
     * success MyHandler closes this screen.
     */
    private void moveDeviceFiles(List<String> filenames) {
        String path = AmbaUtil.getInstance().getNormalPath();
        String pathMove = AmbaUtil.getInstance().getEventPath();
        mMovingTotal = filenames.size();
        mMovingNum = 0;
        AmbaUtil.getInstance().sendRequestForMoveFile(path, pathMove, filenames);
    }

    /**
     * Saves the position and stops playback, then starts three requests in parallel: the video
     * into "<name>tmp" (for example "a.mp4tmp"), plus the thumbnail and the GPS file written
     * directly to their final paths. Only the video request drives the dialog, the toasts and the
     * follow-up action.
     */
    private void startForegroundDownload(final int mode) {
        if(player != null) {
            playedTime = player.getPlayedTime(port);
        }
        setEndValue();
        showDownloadingProgressDialog();
        ibDownload.setEnabled(false);
        final String fileName = FileUtil.getFileNameWithType(filePath);
        final String fileNameTmp = fileName + "tmp";
        fileDownloadDir = Config.FILE_DOWNLOAD_PATH;
        fileDownloadPath = Config.FILE_DOWNLOAD_PATH + fileName;
        final String fileDownloadPathTmp = fileDownloadPath + "tmp";
        // Percent-encodes square brackets so the URL parses; for example "a[1].mp4" becomes
        // "a%5B1%5D.mp4".
        String newUrl = filePath.replace("[", "%5B").replace("]", "%5D");
        RequestParams params = new RequestParams(newUrl);
        params.setSaveFilePath(fileDownloadPathTmp);
        // Without auto-resume each download starts from scratch; clearUnCompletedFile removes
        // leftovers after an error or cancel.
        params.setAutoResume(false);
        mRequest = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }
            @Override
            public void onFinished() {
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.debugLog("httpUtils", "onFailure = " + ex.getMessage());
                HikLog.debugLog("httpUtils", "filePath = " + filePath);
                clearUnCompletedFile();
                ibDownload.setEnabled(true);
                showToastFailure(HikPlayActivity.this, FileUtil.getFileNameWithType(filePath) + " " + getString(R.string.ae_download_error));
                dismissCustomDialog();
            }
            @Override
            public void onSuccess(File result) {
                HikLog.debugLog("httpUtils", "onSuccess = " + result);
                // The file gets its final name only after a complete download. The existence check
                // in startPlay and checkLocalFileExists therefore never picks up a partial file.
                FileUtil.renameFile(fileDownloadDir, fileNameTmp, fileName);
                Intent sdCardIntent = new Intent();
                // Asks the media scanner to index the new file so other apps can see it.
                sdCardIntent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                String proPath = fileDownloadPath;
                sdCardIntent.setData(Uri.fromFile(new File(proPath)));
                sendBroadcast(sdCardIntent);
                Intent intent = new Intent();
                intent.setAction("download_begin");
                String fileName1 = FileUtil.getFileNameWithType(filePath);
                intent.putExtra("fileName", fileName1);
                sendBroadcast(intent);
                // Switching filePath to the local copy makes the following startPlay use playLocal
                // and disables the download button.
                filePath = fileDownloadPath;
                showToastSuccess(HikPlayActivity.this, getString(R.string.ae_download_success));
                dismissCustomDialog();
                // In share mode the clip screen opens with the local copy, and isGotoShare stops
                // surfaceCreated from replaying here. Otherwise playback restarts and seeks back
                // to the saved playedTime.
                if (mode == DOWNLOAD_MODE_SHARE) {
                    isGotoShare = true;
                    Intent intentTemp = new Intent(HikPlayActivity.this, HikPlayClipActivity.class);
                    intentTemp.putExtra("mediaPath", fileDownloadPath);
                    startActivity(intentTemp);
                } else {
                    startPlay();
                }
            }
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Percentage with two decimals, rounded half up. For example, 512 of 2048 gives
                // "25.00", and intValue gives 25 for the bar. A total of 0 yields a non-finite
                // double, which BigDecimal rejects; the catch then skips this update.
                double progress = current * 100 / (double) total;
                try {
                    BigDecimal bigDecimal = new BigDecimal(progress);
                    bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                    HikLog.debugLog("httpUtils", "" + bigDecimal + "%");
                    tvDownloadTitle.setText(getString(R.string.ae_downloading_with_percent, String.valueOf(bigDecimal)));
                    pbDownload.setProgress(bigDecimal.intValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onStarted() {
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
        // The thumbnail and GPS requests have empty callbacks, so their success or failure never
        // affects the dialog or playback.
        thumbDownloadPath = FileUtil.getThumbPath(fileDownloadPath);
        String newThumbUrl = FileUtil.getThumbPath(filePath).replace("[", "%5B").replace("]", "%5D");
        RequestParams params2 = new RequestParams(newThumbUrl);
        params2.setSaveFilePath(thumbDownloadPath);
        params2.setAutoResume(false);
        mRequest2 = x.http().get(params2, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }
            @Override
            public void onFinished() {
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
            @Override
            public void onSuccess(File result) {
            }
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }
            @Override
            public void onStarted() {
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
        gpsDownloadPath = FileUtil.getGPSPath(fileDownloadPath);
        // The GPS source URL is built from the bare file name by FileUtil.getGPSUrl, not from
        // filePath directly.
        String gpsUrl = FileUtil.getGPSUrl(FileUtil.getFileName(filePath));
        RequestParams params3= new RequestParams(gpsUrl);
        params3.setSaveFilePath(gpsDownloadPath);
        params3.setAutoResume(false);
        mRequest3 = x.http().get(params3, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }
            @Override
            public void onFinished() {
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
            @Override
            public void onSuccess(File result) {
            }
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }
            @Override
            public void onStarted() {
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }

    /**
     * Builds the progress dialog. Its title and bar are updated by onLoading through the
     * tvDownloadTitle and pbDownload fields.
     */
    private void showDownloadingProgressDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_download_with_cancel_ae, null);
        tvDownloadTitle = (TextView) view.findViewById(R.id.tv_download_title);
        tvDownloadTitle.setText(getString(R.string.ae_downloading_with_percent, "0"));
        tvDownloadValue = (TextView) view.findViewById(R.id.tv_download_value);
        tvDownloadValue.setVisibility(View.GONE);
        pbDownload = (ProgressBar) view.findViewById(R.id.pb_download);
        view.findViewById(R.id.tv_download_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel aborts all three requests, deletes their partial files and re-enables the
                // download button. Playback restarts only when a position was saved; otherwise the
                // screen stays stopped.
                if(mRequest != null) {
                    mRequest.cancel();
                }
                if(mRequest2 != null) {
                    mRequest2.cancel();
                }
                if(mRequest3 != null) {
                    mRequest3.cancel();
                }
                clearUnCompletedFile();
                ibDownload.setEnabled(true);
                if(playedTime != 0) {
                    startPlay();
                }
                dismissCustomDialog();
            }
        });
        showCustomDialog(view, R.style.AECustomDialog, null, null, null, false);
    }

    /**
     * Deletes the final and temporary video paths and the thumbnail and GPS targets. It relies on
     * the path fields set by the last startForegroundDownload call.
     */
    private void clearUnCompletedFile() {
        File file = new File(fileDownloadPath);
        FileUtil.deleteFile(file);
        File fileTmp = new File(fileDownloadPath + "tmp");
        FileUtil.deleteFile(fileTmp);
        File thumb = new File(thumbDownloadPath);
        FileUtil.deleteFile(thumb);
        File gps = new File(gpsDownloadPath);
        FileUtil.deleteFile(gps);
    }

    /**
     * The first tap clears waitDouble and starts a thread that sleeps DOUBLE_CLICK_TIME. A second
     * tap inside that window sets waitDouble back and runs doubleClick, so the sleeping thread
     * skips singleClick. For example, taps at 0 and 200 ms give a double click; taps at 0 and 400
     * ms give a single click and then open a new window.
     */
    private View.OnClickListener singleAndDoubleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (waitDouble) {
                waitDouble = false;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(DOUBLE_CLICK_TIME);
                            if (!waitDouble) {
                                waitDouble = true;
                                // singleClick touches views, so it is posted to the UI thread from
                                // the timer thread.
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
     * Switches to landscape fullscreen and shows the centre play button with the icon matching
     * isPause. The controller bar hides itself after 3000 ms. onConfigurationChanged then resizes
     * the cover and the surface.
     */
    private void zoomOut() {
        isLandscape = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        llBottomOptions.setVisibility(View.GONE);
        rlControllerBar.setVisibility(View.VISIBLE);
        ibLandscapeBack.setVisibility(View.VISIBLE);
        //当为横屏显示的时候，也将中央的播放/暂停按钮显示出来
        ibPlay.setVisibility(View.VISIBLE);
        if (isPause) {
            ibPlay.setImageResource(R.drawable.ae_selector_folder_btn_play);
        } else {
            ibPlay.setImageResource(R.drawable.ae_selector_folder_btn_pause);
        }
        ibZoom.setImageResource(R.drawable.ae_public_btn_fullscreen_2);
        myHandler.postDelayed(autoDisappearRunnable, 3000);
    }

    /**
     * Back to portrait with the bottom options. The pending auto-hide is cancelled so the bar
     * stays visible.
     */
    private void zoomIn() {
        isLandscape = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        llBottomOptions.setVisibility(View.VISIBLE);
        rlControllerBar.setVisibility(View.VISIBLE);
        ibLandscapeBack.setVisibility(View.GONE);
        //当为竖屏显示的时候，也将中央的播放/暂停按钮隐藏，因为竖屏的时候已经有底部的播放/暂停按钮了
        ibPlay.setVisibility(View.GONE);
        ibZoom.setImageResource(R.drawable.ae_public_btn_fullscreen_1);
        myHandler.removeCallbacks(autoDisappearRunnable);
    }

    /**
     * Stores the mode in a field, because the permission result arrives asynchronously and
     * onPermissionsGranted must resume the same mode.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void prepareDownload(int mode) {
        downloadMode = mode;
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            startForegroundDownload(downloadMode);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.ae_permission_write_storage_denied),
                    REQUEST_DOWNLOAD_WRITE_PERMISSION, perms);
        }
    }

    /**
     * A null player means nothing is loaded, such as after setEndValue, so a toggle starts a fresh
     * playback instead of resuming.
     */
    private void pauseOrResume() {
        if (player == null) {
            startPlay();
            return;
        }
        if (isPause) {
            resumePlay();
        } else {
            pausePlay();
        }
    }

    /**
     * Pauses via pause(port, 1). State and icons change only when the call succeeds, and a second
     * call while paused does nothing.
     */
    private void pausePlay() {
        if (player == null) {
            return;
        }
        if (isPause) {
            return;
        }
        boolean pauseResult = player.pause(port, 1);
        if (!pauseResult) {
            int errorCode = player.getLastError(port);
            HikLog.debugLog(TAG, "pause failed: error code is " + errorCode);
            return;
        }
        isPause = true;
        ibPause.setImageResource(R.drawable.ae_selector_folder_btn_play);
        ibPlay.setImageResource(R.drawable.ae_selector_folder_btn_play);
        tvCenterPlay.setVisibility(View.VISIBLE);
    }

    /**
     * Same pause as pausePlay, but it disables the pause button and shows the spinner, so the user
     * cannot resume while the reader thread is buffering. resumePlay re-enables the button.
     */
    private void pausePlayAndBuffering() {
        if (player == null) {
            return;
        }
        if (isPause) {
            return;
        }
        boolean pauseResult = player.pause(port, 1);
        if (!pauseResult) {
            int errorCode = player.getLastError(port);
            HikLog.debugLog(TAG, "pause failed: error code is " + errorCode);
            return;
        }
        isPause = true;
        ibPause.setEnabled(false);
        pbBuffering.setVisibility(View.VISIBLE);
    }

    /**
     * Resumes via pause(port, 0) and clears every paused or buffering indicator. It serves both
     * user pauses and buffering pauses.
     */
    private void resumePlay() {
        if (player == null) {
            return;
        }
        if (!isPause) {
            return;
        }
        boolean playResult = player.pause(port, 0);
        if (!playResult) {
            int errorCode = player.getLastError(port);
            HikLog.debugLog(TAG, "resume failed: error code is " + errorCode);
            return;
        }
        isPause = false;
        ibPause.setEnabled(true);
        ibPause.setImageResource(R.drawable.ae_selector_folder_btn_pause);
        ibPlay.setImageResource(R.drawable.ae_selector_folder_btn_pause);
        ibCenterPlay.setVisibility(View.GONE);
        tvCenterPlay.setVisibility(View.GONE);
        pbBuffering.setVisibility(View.GONE);
    }

    /**
     * Moves forward with wrap-around; for example, with 3 entries, index 2 goes to 0. The old mode
     * is stopped before the new file starts, and currentIndex is updated after startPlay.
     */
    private void playNext() {
        if (currentIndex == -1) {
            return;
        }
        int index;
        if (currentIndex == videoPathArray.size() - 1) {
            index = 0;
        } else {
            index = currentIndex + 1;
        }
        fileOriginPath = videoPathArray.get(index);
        filePath = videoPathArray.get(index);
        initTitleBar(FileUtil.getFileDateTime(filePath));
        stopPlayer(playMode);
        startPlay();
        currentIndex = index;
    }

    /**
     * Moves back with wrap-around. At index 0 the index is set to size and then decremented; for
     * example, with 3 entries, 0 goes to 2 and 2 goes to 1.
     */
    private void playPrevious() {
        if (currentIndex == -1) {
            return;
        }
        int index;
        if (currentIndex == 0) {
            index = videoPathArray.size();
        } else {
            index = currentIndex;
        }
        index--;
        fileOriginPath = videoPathArray.get(index);
        filePath = videoPathArray.get(index);
        initTitleBar(FileUtil.getFileDateTime(filePath));
        stopPlayer(playMode);
        startPlay();
        currentIndex = index;
    }

    /**
     * Online playback spools the stream to the cache file, so storage permission comes first. If a
     * prompt is needed, playOnLine runs later from onPermissionsGranted.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void preparePlayOnLine() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            playOnLine();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.ae_permission_write_storage_denied),
                    REQUEST_VIDEO_WRITE_PERMISSION, perms);
        }
    }

    /**
     * Sets up streaming in a fixed order. It first creates a fresh spool file and resets the
     * head-buffer state, then prepares the player port, callbacks, stream mode, decoding, sound
     * and surface. Only after that does it open the NPClient session, so data arriving in
     * onNPCData always finds a ready player. It ends by starting the reader thread. A failure in
     * the stream mode, openStream or play steps frees the port through resetPlayer.
     */
    public void playOnLine() {
        try {
            File tmpDir = new File(Config.CACHE_PATH);
            if (!tmpDir.exists()) {
                if (!tmpDir.mkdirs()) {
                    HikLog.debugLog(TAG, "mkdirs() return false");
                }
            }
            if (tmpFileInputStream != null) {
                tmpFileInputStream.close();
            }
            if (tmpFileOutputStream != null) {
                tmpFileOutputStream.close();
            }
            // Delete then create guarantees an empty spool file, so the reader never feeds bytes
            // left over from an earlier session.
            tmpFile = new File(tmpPath);
            if (tmpFile.exists()) {
                FileUtil.deleteFile(tmpFile);
            }
            if (!tmpFile.exists()) {
                if (!tmpFile.createNewFile()) {
                    HikLog.debugLog(TAG, "createNewFile() return false");
                }
            }
            // Both streams are opened on the same file. The output stream appends what arrives and
            // the input stream reads it back in order, and available() shows how much is not yet
            // consumed.
            tmpFileInputStream = new FileInputStream(tmpFile);
            tmpFileOutputStream = new FileOutputStream(tmpFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The head buffer starts at 2 × 1024 × 1024 = 2,097,152 bytes and grows when a chunk does
        // not fit. onNPCData fills it until more than 1.5 MiB has accumulated.
        headBuffer = new byte[2 * 1024 * 1024];
        headByteLength = 0;
        isHeadData = true;
        isFirstCB = true;
        tryCount = 0;
        playMode = PLAY_MODE_STREAM_FILE;
        player = Player.getInstance();
        HikLog.debugLog(TAG, "player version is " + player.getSdkVersion());
        npclient = NPClient.getInstance();
        NPClient.NPCSignalProtocol NPCProtocol = new NPClient.NPCSignalProtocol();
        if (player == null || npclient == null || NPCProtocol == null) {
            HikLog.errorLog(TAG, "startPlay player == null  || npclient == null || NPCProtocol == null");
            return;
        }
        // A negative id aborts before any player port is taken.
        clientID = npclient.npcCreate(filePath, NPClient.NPCSignalProtocol.NPC_PRO_AUTO);
        if (clientID < 0) {
            HikLog.errorLog(TAG, "startPlay npcCreate fail clientID=" + clientID);
            return;
        }
        port = player.getPort();
        // Only ports 0 to 15 are accepted. Otherwise setup stops and player keeps the instance
        // with an invalid port.
        if (port < 0 || port > 15) {
            return;
        }
        boolean setEndCBResult = player.setFileEndCB(port, playEndCB);
        HikLog.debugLog(TAG, "set tmpFile end callback result is " + setEndCBResult);
        if (!setEndCBResult) {
            int errorCode = player.getLastError(port);
            HikLog.errorLog(TAG, "set tmpFile end callback error code is " + errorCode);
        }
        boolean setStreamModeResult = player.setStreamOpenMode(port, 1);
        HikLog.debugLog(TAG, "set stream mode result is " + setStreamModeResult);
        if (!setStreamModeResult) {
            int errorCode = player.getLastError(port);
            HikLog.errorLog(TAG, "setStreamModeResult error code is " + errorCode);
            resetPlayer();
            return;
        }
        // The last argument works out to 2 × 1024 × 1024 × 10 = 20,971,520.
        boolean openStreamResult = player.openStream(port, null, 4 * 10, 2 * 1024 * 1024 * 10);
        HikLog.debugLog(TAG, "open stream result is " + openStreamResult);
        if (!openStreamResult) {
            int errorCode = player.getLastError(port);
            HikLog.errorLog(TAG, "openStreamResult error code is " + errorCode);
            resetPlayer();
            return;
        }
        boolean setHardDecodeResult = player.setHardDecode(port, 1);
        if (!setHardDecodeResult) {
            int errorCode = player.getLastError(port);
            HikLog.errorLog(TAG, "setHardDecode error code is " + errorCode);
        }
        boolean displayCallBackResult = player.setDisplayCB(port, displayCB);
        HikLog.debugLog(TAG, "set display callback result is " + displayCallBackResult);
        if (!displayCallBackResult) {
            int errorCode = player.getLastError(port);
            HikLog.errorLog(TAG, "set display callback error code is " + errorCode);
        }
        // Registers a callback that ignores everything it receives.
        player.setAdditionalCallback(port, 16, new PlayerCallBack.PlayerAdditionalCB() {
            @Override
            public void onAdditional(int i, int i1, int i2, int i3, int i4, byte[] bytes) {

            }
        });
        boolean playSoundResult = player.playSound(port);
        HikLog.debugLog(TAG, "play sound result is " + playSoundResult);
        if (!playSoundResult) {
            int errorCode = player.getLastError(port);
            HikLog.errorLog(TAG, "play sound error code is " + errorCode);
        }
        boolean volumeResult = player.adjustWaveAudio(port, 100);
        HikLog.debugLog(TAG, "set volume result is " + volumeResult);
        if (!volumeResult) {
            int errorCode = player.getLastError(port);
            HikLog.errorLog(TAG, "set volume error code is " + errorCode);
        }
        // Binds output to the surface. This is why playback starts from surfaceCreated and not
        // from onCreate.
        boolean playResult = player.play(port, shPlayer);
        Log.i(TAG, "play result is " + playResult);
        if (!playResult) {
            int errorCode = player.getLastError(port);
            Log.i(TAG, "play error code is " + errorCode);
            resetPlayer();
            return;
        }
        if (null != filePath) {
            // Copies the URL and adds a terminating zero byte; for example, an 8-byte URL gives a
            // 9-byte array whose last element is 0.
            byte[] sPath = filePath.getBytes(Charset.forName("UTF-8"));
            try {
                szUrl = new byte[sPath.length + 1];
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < sPath.length; ++i) {
                szUrl[i] = sPath[i];
                HikLog.infoLog(TAG, "NPCCreate szUrl[" + i + "]=" + szUrl[i]);
            }
            szUrl[szUrl.length - 1] = 0;
        }
        // The message callback is registered before npcOpen, so the stream-close message is
        // delivered to onNPCMsg.
        int nRet = npclient.npcSetMsgCallBack(clientID, this, szUrl);
        if (nRet != 0) {
            HikLog.errorLog(TAG, "startPlay npcSetMsgCallBack fail nRet=" + nRet);
            return;
        }
        int nopen = npclient.npcOpen(clientID, this, szUrl);
        if (nopen != 0) {
            HikLog.errorLog(TAG, "startPlay npcOpen fail nopen=" + nopen);
            return;
        }
        // With PS packaging the total length is not read from the player. FileUtil.getVideoSeconds
        // is tried first, and if it returns 0, the header of the remote thumbnail is read on a
        // background thread, because that does network I/O.
        if (Constant.PACKAGE_FORMAT.equalsIgnoreCase("PS")) {
            //PS 封装需要手动获取文件总时长
            int videoTime = FileUtil.getVideoSeconds(filePath);
            if (videoTime != 0) {
                fileTotalSeconds = videoTime;
                tvTotalTime.setText(StringUtil.formatLongToTimeStr(fileTotalSeconds));
                sbPlay.setMax(videoTime);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String thumbUrl = filePath.replace(".mp4", ".thm");
                        boolean result = getThumbnailFromWeb(thumbUrl);
                        HikLog.debugLog(TAG, "getThumbnailFromWeb result is " + result);
                        if (!result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToastFailure(HikPlayActivity.this, getString(R.string.ae_get_file_length_failed));
                                }
                            });

                        }
                    }
                }).start();
            }
        }
        // Resets the buffering and close flags before the reader starts, so a stale value from an
        // earlier stream cannot trigger an immediate resume.
        startBuffering = true;
        streamClosed = false;
        readFileBytesThread = new ReadFileBytesThread();
        readFileBytesThread.start();
    }

    /**
     * Frees the port and clears the fields, so every other path sees the player as stopped.
     */
    private void resetPlayer() {
        if(player != null) {
            player.freePort(port);
            port = -1;
            player = null;
        }
    }

    /**
     * Plays a local file. The same callback, decoding and sound setup runs as for streams, but
     * openFile is used, and the total length is read at once. Failures are logged and setup
     * continues.
     */
    private void playLocal() {
        playMode = PLAY_MODE_LOCAL_FILE;
        player = Player.getInstance();
        HikLog.debugLog(TAG, "player version is " + player.getSdkVersion());
        port = player.getPort();
        if (port < 0 || port > 15) {
            return;
        }
        boolean setEndCBResult = player.setFileEndCB(port, playEndCB);
        HikLog.debugLog(TAG, "set tmpFile end callback result is " + setEndCBResult);
        if (!setEndCBResult) {
            int errorCode = player.getLastError(port);
            HikLog.errorLog(TAG, "set tmpFile end callback error code is " + errorCode);
        }
        // The file reference callback only logs; nothing waits for it.
        boolean setRefCBResult = player.setFileRefCB(port, fileRefCB);
        HikLog.debugLog(TAG, "set tmpFile ref callback result is " + setRefCBResult);
        if (!setRefCBResult) {
            int errorCode = player.getLastError(port);
            HikLog.errorLog(TAG, "set tmpFile ref callback error code is " + errorCode);
        }
        boolean openFileResult = player.openFile(port, filePath);
        HikLog.debugLog(TAG, "open tmpFile result is " + openFileResult);
        if (!openFileResult) {
            int errorCode = player.getLastError(port);
            HikLog.errorLog(TAG, "open tmpFile error code is " + errorCode);
        }
        boolean setHardDecodeResult = player.setHardDecode(port, 1);
        if (!setHardDecodeResult) {
            int errorCode = player.getLastError(port);
            HikLog.errorLog(TAG, "setHardDecode error code is " + errorCode);
        }
        long totalTimeSec = player.getFileTime(port);
        tvTotalTime.setText(StringUtil.formatLongToTimeStr(totalTimeSec));
        sbPlay.setMax((int) player.getFileTime(port));
        fileTotalSeconds = totalTimeSec;
        boolean displayCallBackResult = player.setDisplayCB(port, displayCB);
        HikLog.debugLog(TAG, "set display callback result is " + displayCallBackResult);
        if (!displayCallBackResult) {
            int errorCode = player.getLastError(port);
            HikLog.errorLog(TAG, "set display callback error code is " + errorCode);
        }

        player.setAdditionalCallback(port, 16, new PlayerCallBack.PlayerAdditionalCB() {
            @Override
            public void onAdditional(int i, int i1, int i2, int i3, int i4, byte[] bytes) {

            }
        });
        boolean playSoundResult = player.playSound(port);
        HikLog.debugLog(TAG, "play sound result is " + playSoundResult);
        if (!playSoundResult) {
            int errorCode = player.getLastError(port);
            HikLog.errorLog(TAG, "play sound error code is " + errorCode);
        }
        boolean volumeResult = player.adjustWaveAudio(port, 100);
        HikLog.debugLog(TAG, "set volume result is " + volumeResult);
        if (!volumeResult) {
            int errorCode = player.getLastError(port);
            HikLog.errorLog(TAG, "set volume error code is " + errorCode);
        }
        boolean playResult = player.play(port, shPlayer);
        HikLog.debugLog(TAG, "play result is " + playResult);
        if (!playResult) {
            int errorCode = player.getLastError(port);
            HikLog.errorLog(TAG, "play error code is " + errorCode);
        }
    }

    /**
     * While dragging, only the seek bar and the time label follow the finger. Lifting the finger
     * seeks: local files through setPlayedTimeEx, streams by reopening at an offset. All touches
     * are ignored during a buffering pause (startBuffering false).
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            HikLog.debugLog(TAG, "onProgressChanged :" + progress);
            if (fromUser) {
                // Restates the same value, so the label and the bar agree while dragging.
                sbPlay.setProgress(progress);
                tvCurrentTime.setText(StringUtil.formatLongToTimeStr((long)progress));
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            HikLog.debugLog(TAG, "onStartTrackingTouch");
            if (!startBuffering) {
                return;
            }
            if (player != null) {
                if(!isPause) {
                    pausePlay();
                }
            }
            myHandler.removeCallbacks(autoDisappearRunnable);
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            HikLog.debugLog(TAG, "onStopTrackingTouch");
            if (!startBuffering) {
                return;
            }
            // The choice follows filePath, so a video whose downloaded copy is playing seeks as a
            // local file.
            if (player != null && !filePath.toLowerCase(Locale.US).startsWith("http://")) {
                int playedTime = seekBar.getProgress();
                startPlayLocalAtTime(playedTime);
            } else if (player != null && npclient != null) {
                int playedTime = seekBar.getProgress();
                startPlayOnlineAtTime(playedTime);
            }
            if (isLandscape) {
                myHandler.postDelayed(autoDisappearRunnable, 3000);
            }
        }
    };

    /**
     * The seek bar works in seconds and the player takes milliseconds; for example, 42 becomes
     * 42000. Playback resumes right after the seek.
     */
    private void startPlayLocalAtTime(int playedTime) {
        boolean playedTimeResult = player.setPlayedTimeEx(port, playedTime * 1000);
        HikLog.debugLog(TAG, "setPlayedTimeEx:" + playedTimeResult);
        if(!playedTimeResult) {
            int iErrorCode = player.getLastError(port);
            HikLog.debugLog(TAG, "setPlayedTimeEx " + iErrorCode);
        }
        resumePlay();
    }

    /**
     * Seeks a stream by reopening it. If the target is at or past the total length, the
     * end-of-data marker is sent once. The offset comes from getPlayTimeOffset for target × 1000
     * ms. The reader thread is paused before the spool file is replaced, so it never reads a
     * closed stream. The player buffer is cleared, the session reopens at the offset, and then the
     * reader and playback resume.
     */
    private void startPlayOnlineAtTime(int playedTime) {
        if (!playEnd) {
            if (playedTime >= fileTotalSeconds) {
                HikLog.debugLog(TAG, "player input data -1");
                player.inputData(port, null, -1);
                playEnd = true;
            }
        }
        int thirdValue = player.getPlayTimeOffset(port, playedTime * 1000);
        int nClose = npclient.npcClose(clientID);
        HikLog.infoLog(TAG, "npcClose = " + nClose);
        if (readFileBytesThread != null) {
            readFileBytesThread.onThreadPause();
        }
        try {
            tmpFileInputStream.close();
            tmpFileOutputStream.close();
            tmpFile = new File(tmpPath);
            if (tmpFile.exists()) {
                FileUtil.deleteFile(tmpFile);
            }
            if (!tmpFile.exists()) {
                if (!tmpFile.createNewFile()) {
                    HikLog.debugLog(TAG, "createNewFile() return false");
                }
            }
            tmpFileOutputStream = new FileOutputStream(tmpFile);
            tmpFileInputStream = new FileInputStream(tmpFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.resetBuffer(port, 1);
        int nOpen = npclient.npcOpenEx(clientID, this, szUrl, thirdValue);
        HikLog.infoLog(TAG, "npcOpenEx = " + nOpen);
        if(nOpen != 0) {
            HikLog.errorLog(TAG, "startPlay npcOpen fail nopen=" + nOpen);
            return;
        }
        if(readFileBytesThread != null) {
            readFileBytesThread.onThreadResume();
        }
        startBuffering = true;
        streamClosed = false;
        resumePlay();
    }

    /**
     * Puts the UI into the stopped state and tears down whatever the current playMode has running.
     * It is called before switching files, deleting, moving or downloading.
     */
    private void setEndValue() {
        ibPause.setImageResource(R.drawable.ae_selector_folder_btn_play);
        ibPlay.setImageResource(R.drawable.ae_selector_folder_btn_play);
        tvCurrentTime.setText(getString(R.string.ae_zero_time_2));
        sbPlay.setProgress(0);
        ibCenterPlay.setVisibility(View.VISIBLE);
        pbBuffering.setVisibility(View.GONE);
        stopPlayer(playMode);
    }

    /**
     * Posts playMode as the message code. MyHandler then either advances the playlist (autoPlay)
     * or shows the stopped state.
     */
    private PlayerCallBack.PlayerPlayEndCB playEndCB = new PlayerCallBack.PlayerPlayEndCB() {
        @Override
        public void onPlayEnd(int i) {
            HikLog.debugLog(TAG, "playEndCB");
            myHandler.sendEmptyMessage(playMode);
        }
    };

    private PlayerCallBack.PlayerFileRefCB fileRefCB = new PlayerCallBack.PlayerFileRefCB() {
        @Override
        public void onFileRefDone(int i) {
            HikLog.debugLog(TAG, "file ref done with port:" + i);
        }
    };

    /**
     * Runs for every rendered frame. It only posts DISPLAY_CB, so the seek bar is updated on
     * myHandler's thread, the main thread where the handler was created.
     */
    private PlayerCallBack.PlayerDisplayCB displayCB = new PlayerCallBack.PlayerDisplayCB() {
        @Override
        public void onDisplay(int i, byte[] bytes, int i1, int i2, int i3, int i4, int i5, int i6) {
            myHandler.sendEmptyMessage(DISPLAY_CB);
        }
    };

    /**
     * Runs per frame. On the first frame it enables seeking (except for PS streams), hides the
     * spinner and restores any saved playedTime. While isFirstCB holds and the stream is not PS,
     * it reads the total length, retrying on the next frames up to maxTryCount times while the
     * player reports FFFFFFFF. Each frame it updates the bar and the label.
     */
    private void setProgressValue() {
        if (player == null) {
            return;
        }
        if (isFirstFrame) {
            if (playMode == PLAY_MODE_STREAM_FILE) {
                if (Constant.PACKAGE_FORMAT.equalsIgnoreCase("PS")) {
                    sbPlay.setEnabled(false);
                } else {
                    sbPlay.setEnabled(true);
                }
            } else {
                sbPlay.setEnabled(true);
            }
            pbBuffering.setVisibility(View.GONE);
            isFirstFrame = false;
            // Pauses first because both seek helpers finish with resumePlay, which acts only when
            // isPause is set.
            if (playedTime != 0) {
                pausePlay();
                //恢复之前的播放位置
                if (filePath.toLowerCase(Locale.US).startsWith("http://")) {
                    startPlayOnlineAtTime(playedTime);
                } else {
                    startPlayLocalAtTime(playedTime);
                }
                playedTime = 0;
            }
        }
        if (isFirstCB) {
            if (!Constant.PACKAGE_FORMAT.equalsIgnoreCase("PS")) {
                fileTotalSeconds = player.getFileTime(port);
                HikLog.debugLog(TAG, "file total seconds = " + fileTotalSeconds);
                // Only when the hex form differs from FFFFFFFF is the length shown and the retries
                // stopped.
                if (!Long.toHexString(fileTotalSeconds).equalsIgnoreCase("FFFFFFFF")) {
                    String fileTotalLength = StringUtil.formatLongToTimeStr(fileTotalSeconds);
                    HikLog.debugLog(TAG, "file total length = " + fileTotalLength);
                    tvTotalTime.setText(fileTotalLength);
                    sbPlay.setMax((int) fileTotalSeconds);
                    isFirstCB = false;
                } else {
                    if (tryCount < maxTryCount) {
                        tryCount++;
                    } else {
                        HikLog.debugLog(TAG, "get tmpFile total length failed!");
                        isFirstCB = false;
                    }
                }
            }
        }
        int currentPosition = player.getPlayedTime(port);
        sbPlay.setProgress(currentPosition);
        if (!Long.toHexString(fileTotalSeconds).equalsIgnoreCase("FFFFFFFF")) {
            long nCurrentPosition = currentPosition;
            // Clamps the label to the total; for example, position 61 with a total of 60 shows 60.
            if (nCurrentPosition > fileTotalSeconds) {
                nCurrentPosition = fileTotalSeconds;
            }
            tvCurrentTime.setText(StringUtil.formatLongToTimeStr(nCurrentPosition));
            // After the server has closed the stream and the position reaches the total, the
            // end-of-data marker lets the player fire playEndCB.
            if (!playEnd && streamClosed) {
                if (nCurrentPosition >= fileTotalSeconds) {
                    HikLog.debugLog(TAG, "player input data -1");
                    player.inputData(port, null, -1);
                    playEnd = true;
                }
            }
        } else {
            tvCurrentTime.setText(StringUtil.formatLongToTimeStr((long) currentPosition));
        }
    }

    public void startPlay() {
        ivCover.setVisibility(View.GONE);
        pbBuffering.setVisibility(View.VISIBLE);
        sbPlay.setEnabled(false);
        playEnd = false;
        isFirstFrame = true;
        isPause = false;
        ibPause.setImageResource(R.drawable.ae_selector_folder_btn_pause);
        ibPlay.setImageResource(R.drawable.ae_selector_folder_btn_pause);
        ibCenterPlay.setVisibility(View.GONE);
        tvCenterPlay.setVisibility(View.GONE);
        //如果是本地文件，不需要进行对比和删除的状态修改
        if (!filePath.startsWith("http://")) {
            playLocal();
            ibDownload.setEnabled(false);
            ibDownload.setImageResource(R.drawable.ae_foldernav_btn_download_d);
        } else {
            String fileTypeName = FileUtil.getFileNameWithType(filePath);
            String localFilePath = Config.FILE_DOWNLOAD_PATH + fileTypeName;
            if(FileUtil.fileExists(localFilePath)) {
                filePath = localFilePath;
                playLocal();
                ibDownload.setEnabled(false);
                ibDownload.setImageResource(R.drawable.ae_foldernav_btn_download_d);
            } else {
                preparePlayOnLine();
                ibDownload.setEnabled(true);
                ibDownload.setImageResource(R.drawable.ae_selector_foldernav_btn_download);
            }
        }
    }

    /**
     * Teardown depends on the mode that started playback, so callers pass the playMode in force.
     * For streams the NPClient session is closed and destroyed first, so no more data is written,
     * and the reader loop is told to stop before the player is released. In both modes the display
     * callback is removed before stop, so no further DISPLAY_CB messages are posted.
     */
    private void stopPlayer(int playMode) {
        switch (playMode) {
            case PLAY_MODE_LOCAL_FILE:
                if(player != null) {
                    player.setDisplayCB(port, null);
                    boolean stopResult = player.stop(port);
                    HikLog.debugLog(TAG, "play end result:" + stopResult);
                    boolean hardDecodeResult = player.setHardDecode(port, 0);
                    HikLog.debugLog(TAG, "set hard decode result:" + hardDecodeResult);
                    boolean displayCBResult = player.closeFile(port);
                    HikLog.debugLog(TAG, "play close result:" + displayCBResult);
                    boolean freeResult = player.freePort(port);
                    HikLog.debugLog(TAG, "free port result:" + freeResult);
                    player = null;
                    port = -1;
                }
                break;
            case PLAY_MODE_STREAM_FILE:
                if(npclient != null) {
                    npclient.npcClose(clientID);
                    npclient.npcDestroy(clientID);
                    clientID = -1;
                }
                if(readFileBytesThread != null) {
                    readFileBytesThread.stopData();
                }
                if(player != null) {
                    boolean bClear = player.resetBuffer(port, 1);
                    HikLog.debugLog(TAG, "reset buffer result is " + bClear);
                    player.setDisplayCB(port, null);
                    boolean stopResult = player.stop(port);
                    HikLog.debugLog(TAG, "play end result:" + stopResult);
                    boolean hardDecodeResult = player.setHardDecode(port, 0);
                    HikLog.debugLog(TAG, "set hard decode result:" + hardDecodeResult);
                    boolean displayCBResult = player.closeStream(port);
                    HikLog.debugLog(TAG, "play close result:" + displayCBResult);
                    boolean freeResult = player.freePort(port);
                    HikLog.debugLog(TAG, "free port result:" + freeResult);
                    player = null;
                    port = -1;
                }
        }
    }

    /**
     * The screen may sleep only while this screen is not in the foreground; onResume sets the
     * keep-on flag again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Drops the receiver and all listeners. The flag makes repeated calls from the back, finish
     * and destroy paths harmless for the receiver.
     */
    private void release() {
        if (isReceiverRegistered) {
            isReceiverRegistered = false;
            unregisterReceiver(mReceiver);
        }
        if (Config.IS_BYD) {
            DashcamApi.getInstance().removeNotificationListener(mNotificationIndex);
        }
        AmbaUtil.getInstance().removeAmbaListener(HikPlayActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }

    /**
     * Releases and finishes directly instead of calling super.
     */
    @Override
    public void onBackPressed() {
        release();
        finish();
    }

    /**
     * In landscape both views take the full screen height; in portrait they return to 16:9 of the
     * width, computed as in initPlayer.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isLandscape) {
            int height = ScreenUtil.getScreenHeight(this);
            ivCover.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height));
            svPlayer.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            int screenWidth = ScreenUtil.getScreenWidth(this);
            int height;
            height = screenWidth * 9 / 16;
            ivCover.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, height));
            svPlayer.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, height));
        }
    }

    /**
     * Fetches the start of the remote thumbnail file (10 s connect timeout, 6 s read timeout) and
     * hands the bytes read to getVideoTime. It returns true only when that parse succeeds; an HTTP
     * error, an empty read or an IOException gives false.
     */
    private boolean getThumbnailFromWeb(String urlStr) {
        HttpURLConnection urlConn = null;
        try {
            URL url = new URL(urlStr);
            urlConn = (HttpURLConnection)url.openConnection();
            urlConn.setConnectTimeout(10000);
            urlConn.setReadTimeout(6000);
            urlConn.setDoInput(true);
            int resCode = urlConn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == resCode) {
                InputStream in = urlConn.getInputStream();
                byte[] video = new byte[14];
                int len = in.read(video);
                if (len > 0) {
                    boolean result = getVideoTime(video);
                    urlConn.disconnect();
                    if (result) {
                        return true;
                    }
                } else {
                    urlConn.disconnect();
                    return false;
                }
            } else {
                urlConn.disconnect();
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        return false;
    }

    /**
     * Reads bytes 2 and 3 in reversed order as a 16-bit start code that must equal 0xE2FF, then
     * reads bytes 10 to 13 as a big-endian millisecond count. For example, 00 00 EA 60 gives 60000
     * ms, and 1500 ms rounds to 2 s. A count whose hex value exceeds Integer.MAX_VALUE throws in
     * Integer.valueOf and returns false.
     */
    private boolean getVideoTime(byte[] inputStream) {
        try {
            if (inputStream.length < 14) {
                HikLog.errorLog(TAG, "data length is not correct!");
                return false;
            }
            byte[] startCode = new byte[2];
            startCode[0] = inputStream[3];
            startCode[1] = inputStream[2];
            String codeStr = StringUtil.bytes2HexString(startCode);
            int result = Integer.valueOf(codeStr, 16);
            if (result != 0xE2FF) {
                HikLog.errorLog(TAG, "start code is not correct!");
                return false;
            }
            byte[] timeCode = new byte[4];
            timeCode[0] = inputStream[10];
            timeCode[1] = inputStream[11];
            timeCode[2] = inputStream[12];
            timeCode[3] = inputStream[13];
            String timeCodeStr = StringUtil.bytes2HexString(timeCode);
            final int milliseconds = Integer.valueOf(timeCodeStr, 16);
            HikLog.debugLog(TAG, "video time is " + milliseconds);
            // This runs on the background thread started in playOnLine, so the view updates are
            // posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fileTotalSeconds = Math.round((double) milliseconds/(double) 1000);
                    tvTotalTime.setText(StringUtil.formatLongToTimeStr(Math.round((double) milliseconds/(double) 1000)));
                    sbPlay.setMax((int) Math.round((double) milliseconds/(double) 1000));
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only NPC_DATA_MULTI is used. Until the head phase ends, chunks collect in headBuffer; once
     * the total passes 1.5 MiB (1,572,864 bytes), the whole block goes to the player in one call.
     * Every later chunk is appended to the spool file for the reader thread. For example, chunks
     * of 600 KiB each reach 600, 1200 and then 1800 KiB, so the third chunk triggers the hand-off.
     */
    @Override
    public void onNPCData(int nClient, int nDataType, byte[] szBuf, int nDataLen, byte[] extraData) {
        switch (nDataType) {
            case NPC_DATA_SDP: //sdp数据
                HikLog.debugLog(TAG, "NPC_DATA_SDP");
                break;
            case NPC_DATA_VIDEO: //视频数据
                HikLog.debugLog(TAG, "NPC_DATA_VIDEO");
                break;
            case NPC_DATA_AUDIO: //音频数据
                HikLog.debugLog(TAG, "NPC_DATA_AUDIO");
                break;
            case NPC_DATA_MULTI: //流数据，多路数据统一到此类型
                // Data arriving after teardown is dropped.
                if(player == null) {
                    break;
                }
                HikLog.infoLog(TAG, "NPC_DATA_MULTI nDataLen=" + nDataLen);
                if (isHeadData) {
                    if (headByteLength + nDataLen > headBuffer.length) {
                        headBuffer = Arrays.copyOf(headBuffer, headByteLength + nDataLen);
                    }
                    System.arraycopy(szBuf, 0, headBuffer, headByteLength + 0, nDataLen);
                    headByteLength = headByteLength + nDataLen;
                    HikLog.debugLog(TAG, "byte length = " + headByteLength);
                    if (headByteLength > 1.5 * 1024 * 1024) {
                        boolean inputData = player.inputData(port, headBuffer,
                                headByteLength);
                        if (!inputData) {
                            HikLog.infoLog(TAG, "inputData fail nDataLen=" + nDataLen);
                        }
                        HikLog.infoLog(TAG, "inputData 1 sourcebuf=" + player.getSourceBufferRemain(port));
                        isHeadData = false;
                        headBuffer = null;
                    }
                } else {
                    writeFileSdcardFile(szBuf);
                }
                break;
            case NPC_DATA_HEAD: //头数据
                HikLog.debugLog(TAG, "NPC_DATA_HEAD");
                break;
            default:
                HikLog.errorLog(TAG, "onNPCData nDataType=" + nDataType);
                break;
        }
    }

    /**
     * Head-phase state shared by onNPCData and onNPCMsg and reset in playOnLine. headBuffer is
     * released once the head has been handed over.
     */
    private byte[] headBuffer = new byte[2 * 1024 * 1024];
    private int headByteLength = 0;
    private boolean isHeadData = true;

    /**
     * On stream close it marks streamClosed. If the whole stream fit below the head threshold, the
     * head data has not reached the player yet and is pushed now. If the player rejects it,
     * playback is reported as failed and the player is torn down on the UI thread.
     */
    @Override
    public void onNPCMsg(int nClient, int nMsgType, byte[] szBuf, int nBufLen, byte[] extraData) {
        switch (nMsgType) {
            case NPC_STREAM_CLOSE: //流关闭
                HikLog.debugLog(TAG, "NPC_STREAM_CLOSE");
                streamClosed = true;
                if(isHeadData) {
                    if(player != null) {
                        if (!player.inputData(port, headBuffer, headByteLength)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToastFailure(HikPlayActivity.this, getString(R.string.ae_playback_failed));
                                    ibPause.setImageResource(R.drawable.ae_selector_folder_btn_play);
                                    ibPlay.setImageResource(R.drawable.ae_selector_folder_btn_play);
                                    tvCurrentTime.setText(getString(R.string.ae_zero_time_2));
                                    sbPlay.setProgress(0);
                                    ibCenterPlay.setVisibility(View.VISIBLE);
                                    pbBuffering.setVisibility(View.GONE);
                                    if(readFileBytesThread != null) {
                                        readFileBytesThread.stopData();
                                    }
                                    if (player != null) {
                                        boolean bClear = player.resetBuffer(port, 1);
                                        HikLog.debugLog(TAG, "reset buffer result is " + bClear);
                                        player.setDisplayCB(port, null);
                                        boolean stopResult = player.stop(port);
                                        HikLog.debugLog(TAG, "play end result:" + stopResult);
                                        boolean hardDecodeResult = player.setHardDecode(port, 0);
                                        HikLog.debugLog(TAG, "set hard decode result:" + hardDecodeResult);
                                        boolean displayCBResult = player.closeStream(port);
                                        HikLog.debugLog(TAG, "play close result:" + displayCBResult);
                                        boolean freeResult = player.freePort(port);
                                        HikLog.debugLog(TAG, "free port result:" + freeResult);
                                        player = null;
                                        port = -1;
                                    }
                                }
                            });
                            HikLog.infoLog(TAG, "inputData fail");
                        }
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
     * Appends a chunk to the spool file. Write errors are only logged, so that chunk never reaches
     * the player.
     */
    public void writeFileSdcardFile(byte[] bytes) {
        try {
            tmpFileOutputStream.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads what has been appended but not yet consumed, at most 512 KiB at a time; for example,
     * 700,000 available bytes yield 524,288. With nothing available it returns an empty array, and
     * the reader then sleeps for 100 ms.
     */
    public byte[] readFileSdcardFile() {
        byte[] readBytes = null;
        try {
            int available = tmpFileInputStream.available();
            //一次最多只取0.5M
            readBytes = new byte[available > 512 * 1024 ? 512 * 1024 : available];
            tmpFileInputStream.read(readBytes);
        } catch (Exception e) {
            HikLog.debugLog(TAG, "exception:" + e.toString());
            e.printStackTrace();
        }
        return readBytes;
    }

    /**
     * Holds the activity weakly, so queued messages do not keep a finished screen alive. A message
     * arriving after collection is dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<HikPlayActivity> mActivity;

        MyHandler(HikPlayActivity activity) {
            mActivity = new WeakReference<HikPlayActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            final HikPlayActivity activity = mActivity.get();
            if (activity == null || "amba_send_failed".equals(msg.obj)) {
                return;
            }
            switch (msg.what) {
                case 7: // 通知
                    // A notification of type "sd_not_exist" stops playback and closes the screen.
                    if ("sd_not_exist".equalsIgnoreCase(AmbaUtil.getNotificationJSON(msg.obj.toString()).getType())) {
                        activity.setEndValue();
                        activity.release();
                        activity.finish();
                    }
                    break;
                // Codes posted by playEndCB.
                case PLAY_MODE_LOCAL_FILE:
                case PLAY_MODE_STREAM_FILE:
                    // 播放结束
                    if (activity.autoPlay) {
                        activity.playNext();
                    } else {
                        activity.setEndValue();
                    }
                    break;
                case 1291: // 移动文件结果
                    // An rval of 0 means success; anything else is shown through ErrorCodesUtil.
                    int moveRval = AnalysicResult.getRval(msg.obj.toString());
                    if (moveRval != 0) {
                        activity.showToastFailure(activity, ErrorCodesUtil.getAmbaErrorMsg(moveRval, activity));
                    } else {
                        activity.release();
                        activity.finish();
                    }
                    break;
                case 1281: // 删除文件结果
                    int deleteRval = AnalysicResult.getRval(msg.obj.toString());
                    if (deleteRval != 0) {
                        activity.showToastFailure(activity, ErrorCodesUtil.getAmbaErrorMsg(deleteRval, activity));
                    } else {
                        activity.showToastSuccess(activity, activity.getString(R.string.ae_delete_success));
                        activity.updateVideoPaths();
                    }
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
     * Created during construction on the main thread, so its messages are handled on the main
     * thread.
     */
    private MyHandler myHandler = new MyHandler(this);
    private AudioManager audioManager;

    /**
     * Only acts in landscape. A shown bar is scheduled to hide after 3 s; hiding it by tap cancels
     * that timer.
     */
    private void singleClick() {
        if (isLandscape) {
            if (rlControllerBar.getVisibility() != View.VISIBLE) {
                rlControllerBar.setVisibility(View.VISIBLE);
                myHandler.postDelayed(autoDisappearRunnable, 3000);
            } else {
                rlControllerBar.setVisibility(View.INVISIBLE);
                myHandler.removeCallbacks(autoDisappearRunnable);
            }
        }
    }

    private void doubleClick() {
        pauseOrResume();
    }

    /**
     * Posted through myHandler with a 3000 ms delay. zoomIn, singleClick and seek-bar touches
     * cancel it with removeCallbacks.
     */
    Runnable autoDisappearRunnable = new Runnable() {
        @Override
        public void run() {
            // 需要在UI线程执行
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rlControllerBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    };

    /**
     * The volume keys change the music stream, which playback uses, and the event is consumed, so
     * the default handling does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Feeds the spooled stream to the player. Each pass reads up to 512 KiB. While the stream is
     * still open and less than 0.5 MiB (524,288 bytes) is free in the source buffer, playback
     * pauses for buffering. It resumes once the stream closes or more than playBufferSize MiB is
     * free. The chunk is then offered to the player until it is accepted. With no player or while
     * paused, the thread blocks in wait() until onThreadResume or stopData calls notify.
     */
    private class ReadFileBytesThread extends Thread {
        private boolean runFlg = true;
        private boolean isThreadPause = false;

        /**
         * The loop checks runFlg at the top and in the retry loop, so the thread ends after its
         * current step.
         */
        synchronized void stopData() {
            runFlg = false;
            this.notify();
        }
        /**
         * Stops the reader from touching the spool streams while startPlayOnlineAtTime replaces
         * them.
         */
        synchronized void onThreadPause() {
            isThreadPause = true;
        }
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
        /**
         * Clears the pause and wakes a thread blocked in onThreadWait. It is synchronized on the
         * thread object, like the wait.
         */
        synchronized void onThreadResume() {
            isThreadPause = false;
            this.notify();
        }

        @Override
        public void run() {
            while (runFlg) {
                if (player != null && !isThreadPause) {
                    byte[] readBytes = readFileSdcardFile();
                    if (readBytes != null && readBytes.length > 0) {
                        HikLog.infoLog(TAG, "input data bytes length = " + readBytes.length);
                        HikLog.infoLog(TAG, "inputData 1 sourcebuf=" + (player.getSourceBufferRemain(port)));
                        if (playBufferSize != 0) {
                            if (!streamClosed
                                    && startBuffering && player.getSourceBufferRemain(port) < 0.5 * 1024 * 1024) {
                                HikLog.debugLog(TAG, "less than 0.5M，start buffering");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pausePlayAndBuffering();
                                    }
                                });
                                startBuffering = false;
                            }
                            if (streamClosed
                                    || !startBuffering && player.getSourceBufferRemain(port) > playBufferSize * 1024 * 1024) {
                                HikLog.debugLog(TAG, "stop buffering " + playBufferSize + "M，start playing");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        resumePlay();
                                    }
                                });
                                startBuffering = true;
                            }
                        }
                        // When the player buffer is full, inputData fails and the same chunk is
                        // retried every 100 ms, so no bytes are skipped. A stop or pause breaks
                        // out of the loop.
                        while (runFlg && !isThreadPause) {
                            if (player != null) {
                                boolean inputData = player.inputData(port, readBytes, readBytes.length);
                                if (!inputData) {
                                    HikLog.infoLog(TAG, "inputData fail nDataLen = " + readBytes.length);
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    } else {
                        HikLog.infoLog(TAG, "readBytes == null || readBytes length = 0");
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    //paused or no player: wait until onThreadResume()
                    onThreadWait();
                }
            }
        }
    }

    /**
     * Losing the device ends only streamed playback; a local file keeps playing.
     */
    @Override
    public void disconnectShutdown() {
        super.disconnectShutdown();
        if (playMode == PLAY_MODE_STREAM_FILE) {
            release();
            finish();
        }
    }

    /**
     * Like disconnectShutdown, a streamed session is closed when the app goes to the background.
     */
    @Override
    protected void onAppEnterBackground() {
        super.onAppEnterBackground();
        if (playMode == PLAY_MODE_STREAM_FILE) {
            release();
            finish();
        }
    }

    /**
     * Screen off pauses and unlocking (USER_PRESENT) resumes. The disconnect broadcast always
     * warns and closes the screen only when streaming.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                HikLog.debugLog(TAG, action);
                pausePlay();
            } else if (action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
                HikLog.debugLog(TAG, action);
                resumePlay();
            } else if ("disconnect_shutdown".equalsIgnoreCase(action)) {
                showToastWarning(HikPlayActivity.this, getString(R.string.ae_camera_not_connected));
                if (playMode == PLAY_MODE_STREAM_FILE) {
                    release();
                    finish();
                }
            }
        }
    };

    private int mMovingTotal, mMovingNum;

    /**
     * Passes the result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied with the same request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Continues whichever action asked for permission: downloadMode for a download, or a fresh
     * online playback.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case REQUEST_DOWNLOAD_WRITE_PERMISSION:
                startForegroundDownload(downloadMode);
                break;
            case REQUEST_VIDEO_WRITE_PERMISSION:
                playOnLine();
                break;
        }
    }

    /**
     * Both request codes show the same never-ask-again prompt, which lists both storage
     * permissions whichever one was refused.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        switch (requestCode) {
            case REQUEST_DOWNLOAD_WRITE_PERMISSION:
                EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
                        getString(R.string.ae_permission_write_storage_denied_forever),
                        R.string.ae_sure, R.string.ae_cancel, permissions);
                break;
            case REQUEST_VIDEO_WRITE_PERMISSION:
                EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
                        getString(R.string.ae_permission_write_storage_denied_forever),
                        R.string.ae_sure, R.string.ae_cancel, permissions);
                break;
        }
    }

    /**
     * AmbaListener entry point. The reply is wrapped in a Message and handled by MyHandler on the
     * main thread, with what set to the subscribed code.
     */
    @Override
    public void receiverMessage(int messageId, String value) {
        Message msg = Message.obtain();
        msg.what = messageId;
        msg.obj = value;
        myHandler.sendMessage(msg);
    }

    /**
     * Removes the entry found by fileOriginPath and its thumbnail at the same index, then selects
     * the entry that moved into that place. If the removed entry was last, the previous one is
     * selected: with 3 entries, deleting index 2 leaves 2 entries and selects index 1. An empty
     * list closes the screen. Playback is not restarted; the cover stays until play is pressed.
     */
    private void updateVideoPaths() {
        if(videoPathArray == null) {
            return;
        }
        HikLog.infoLog("test1", "fileOriginPath " + fileOriginPath);
        currentIndex = videoPathArray.indexOf(fileOriginPath);
        if(currentIndex == -1) {
            showToastFailure(HikPlayActivity.this, getString(R.string.ae_delete_failed));
            return;
        }
        videoPathArray.remove(fileOriginPath);
        if (videoPathArray.size() == 0) { //全部删除后退出
            release();
            finish();
        } else { //重新加载
            //移除选择器条目
            if (mThumbs.size() > currentIndex) {
                mThumbs.remove(currentIndex);
                mAdapter.notifyDataSetChanged();
            }
            if (currentIndex == videoPathArray.size()) {
                currentIndex--;
            }
            fileOriginPath = videoPathArray.get(currentIndex);
            filePath = videoPathArray.get(currentIndex);
            HikLog.debugLog(TAG, "after delete " + filePath);
            initTitleBar(FileUtil.getFileDateTime(filePath));
            checkLocalFileExists();
        }
    }

    /**
     * Enables the download button only for a remote file that has no local copy. When a copy
     * exists, filePath moves to it, as in startPlay.
     */
    private void checkLocalFileExists() {
        if (!filePath.startsWith("http://")) {
            ibDownload.setEnabled(false);
            ibDownload.setImageResource(R.drawable.ae_foldernav_btn_download_d);
        } else {
            String fileTypeName = FileUtil.getFileNameWithType(filePath);
            String localFilePath = Config.FILE_DOWNLOAD_PATH + fileTypeName;
            if(FileUtil.fileExists(localFilePath)) {
                filePath = localFilePath;
                ibDownload.setEnabled(false);
                ibDownload.setImageResource(R.drawable.ae_foldernav_btn_download_d);
            } else {
                ibDownload.setEnabled(true);
                ibDownload.setImageResource(R.drawable.ae_selector_foldernav_btn_download);
            }
        }
    }
}
