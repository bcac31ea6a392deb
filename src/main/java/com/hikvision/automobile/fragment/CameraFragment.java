/*
 * Runs the dashcam's live preview screen. Depending on Wi-Fi state it shows a connected or a
 * not-connected layout, plays the camera's RTSP stream into a TextureView, and offers capture,
 * event recording, an audio toggle, a channel switch, an adjustable guide line and a thumbnail of
 * the newest file. Device replies come in through two paths. AmbaUtil messages reach
 * receiverMessage, which queues them on MyHandler. In Config.IS_BYD mode, DashcamApi notifications
 * and SDK callbacks are used instead. Start and stop of playback are serialized on one
 * HandlerThread, and stream bytes from NPClient callbacks go to the Player through a single-thread
 * executor. Overlay state is read from shared Constant fields and written back when the device
 * reports a change.
 */
package com.hikvision.automobile.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.hikvision.automobile.AutoMobileApplication;
import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.AEMainActivity;
import com.hikvision.automobile.activity.HikPlayActivity;
import com.hikvision.automobile.activity.ImageViewActivity;
import com.hikvision.automobile.activity.SettingActivity;
import com.hikvision.automobile.activity.WifiListActivity;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.Constant;
import com.hikvision.automobile.constant.Help;
import com.hikvision.automobile.customview.HorizontalLinePopupWindow;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.listener.BackHandlerHelper;
import com.hikvision.automobile.listener.FragmentBackHandler;
import com.hikvision.automobile.listener.FragmentListener;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.model.TakePhotoJson;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AnalysicResult;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.ErrorInfo;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.ScreenUtil;
import com.hikvision.automobile.utils.StringUtil;
import com.hikvision.automobile.utils.TranslateUtil;
import com.hikvision.dashcamsdkpre.BaseBO;
import com.hikvision.dashcamsdkpre.DashcamApi;
import com.hikvision.dashcamsdkpre.EventNotificationBO;
import com.hikvision.dashcamsdkpre.NormalNotificationBO;
import com.hikvision.dashcamsdkpre.SetSettingDTO;
import com.hikvision.dashcamsdkpre.StartRecordBO;
import com.hikvision.dashcamsdkpre.StartRecordDTO;
import com.hikvision.dashcamsdkpre.TakePhotoBO;
import com.hikvision.dashcamsdkpre.TakePhotoDTO;
import com.hikvision.dashcamsdkpre.api.ControlApi;
import com.hikvision.dashcamsdkpre.api.SettingApi;
import com.hikvision.dashcamsdkpre.enums.ChannelType;
import com.hikvision.dashcamsdkpre.enums.NormalNotificationType;
import com.hikvision.dashcamsdkpre.enums.RecordType;
import com.hikvision.dashcamsdkpre.enums.StorageCapability.SDStatusType;
import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;
import com.hikvision.dashcamsdkpre.listener.NotificationListener;

import easypermissions.EasyPermissions;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.MediaPlayer.PlayM4.Player;
import org.hik.np.NPClient;
import org.hik.np.NPClientCB;

/**
 * The one instance is registered as every listener the screen needs: click handler, Amba message
 * receiver, NPClient data and message callback, permission callback and back handler. It is also
 * handed to the guide-line popup three times, as click, checkbox and number-picker listener. For
 * that reason onClick also receives the popup's confirm and cancel ids, and the dialog ids.
 */
public class CameraFragment extends BaseFragment implements
        View.OnClickListener, AmbaListener, FragmentListener, NPClientCB.NPCDataCB,
        NPClientCB.NPCMsgCB, EasyPermissions.PermissionCallbacks,
        FragmentBackHandler, CompoundButton.OnCheckedChangeListener,
        NumberPicker.OnValueChangeListener {

    public static final String TAG = "CameraFragment";
    /**
     * Only the play-thread handler built in initPlayThread consumes these two ids. They never go
     * through myHandler.
     */
    private static final int MSG_START_PLAY = 0x01;
    private static final int MSG_STOP_PLAY = 0x02;
    /**
     * These two ids go through myHandler and share its switch with the device message ids (2, 4,
     * 7, 517, 769, 1281). Their values, 16 and 17, must stay clear of every id that
     * addSubscribeList registers, or a device reply would be taken for a timer tick.
     */
    private static final int MSG_ON_EVENT_RECORD = 0x10;
    private static final int MSG_STOP_EVENT_RECORD = 0x11;
    /**
     * Compared with nDataType in onNPCData. Only the SDP and video types have a branch. Audio,
     * multi, head and any other value fall to the default branch and are only logged.
     */
    private static final int NPC_DATA_SDP = 0;
    private static final int NPC_DATA_VIDEO = 1;
    private static final int NPC_DATA_AUDIO = 2;
    private static final int NPC_DATA_MULTI = 3;
    private static final int NPC_DATA_HEAD = 4;
    /**
     * Compared with nMsgType in onNPCMsg. On this value the stream is torn down through stopPlay2.
     */
    private static final int NPC_STREAM_CLOSE = 1;
    /**
     * Stream buffer size handed to openStreamAdvanced: 1024 * 1024 * 2 = 2,097,152 bytes.
     */
    private static int BUFF_SIZE = 1024 * 1024 * 2;
    // 播放器连接相关
    private final static int LAYOUT_CONNECTED = 0;
    private final static int LAYOUT_NOT_CONNECTED = -1;
    // 前后摄像头rtsp地址
    private static final String RTSP_ADDR_CH_1 = "rtsp://" + System.getProperty("dashcam.address", "192.168.42.1") + "/ch1/sub/av_stream";
    private static final String RTSP_ADDR_CH_2 = "rtsp://" + System.getProperty("dashcam.address", "192.168.42.1") + "/ch2/sub/av_stream";
    /**
     * Request code sent with the location permission request. Both EasyPermissions callbacks
     * compare against it before acting.
     */
    private static final int REQUEST_CODE_STORAGE_PERMISSION = 1;
    /**
     * Pending guide-line ratio, as a percentage. It is loaded from preferences when the popup
     * opens and updated by onValueChange. It is saved only on confirm.
     */
    private int mLineValue;
    private ErrorInfo mErrorInfo;
    Timer mRecordDotTimer;
    private ImageButton ibSetting = null; // 摄像头setting
    private ImageButton ibSwitchChannel;
    private ImageButton ibLine = null; // RedLine
    private Button btnCapture = null; // 拍照button
    private Button btnRecord = null; // 录像button
    /**
     * mChannel and mRtspAddr must change together. The channel-switch click flips both, and a
     * camera-removal notification resets both to channel 1 when channel 2 was selected.
     */
    private int mChannel = 1;
    private String mRtspAddr = RTSP_ADDR_CH_1;
    // 播放器相关
    private Player player = null;
    /**
     * Player port in use, or -1 when none. startPlay treats any port outside 0..15 as a failure,
     * and stopPlay resets the value to -1.
     */
    private int portID = -1;
    private NPClient npclient = null;
    private NPClient.NPCSignalProtocol NPCProtocol = null;
    /**
     * NPClient handle from npcCreate, or -1. A negative value from npcCreate aborts startPlay, and
     * stopPlay closes and destroys the handle and then resets it to -1.
     */
    private int clientID = -1;

    private boolean mIsPlaying = false; // 是否正在播放
    private boolean mIsZooming = false;// 是否是大屏
    private boolean mIsSilence = false;// 声音是否开启
    /**
     * True between a voice click and its reply. While it is set, MyHandler does not dismiss the
     * progress dialog for unrelated messages.
     */
    private boolean mIsChangingVoice = false;// 声音设置请求是否发送
    /**
     * Set only by onWifiConnected and onWifiDisconnected. onResume and stopPlay check it together
     * with the system Wi-Fi state before they show the connected preview.
     */
    private boolean mIsWifiConnected = false;// Wifi链接是否完成

    private RelativeLayout rlNotConnected;
    private RelativeLayout rlConnected;
    // 预览界面相关
    private RelativeLayout rlMain;
    private TextureView tvPlayer;  //播放器显示的view
    private LinearLayout llRedLine;
    private ImageView ivSurfaceCover;
    private Button btnPlay;//播放按钮


    private EventRecordDialogFragment eventDialog;
    // 界面相关
    private RelativeLayout rlTopPreview;//顶部preview状态栏
    private RelativeLayout rlPortraitTool;//竖屏隐藏或现实的bar
    private LinearLayout llLandscapeButtons;//横屏条


    private RelativeLayout rlCameraTitle;
    private ImageButton ibPortraitVoice; // 音频button
    private ImageButton ibPortraitZoom; // 全屏 button
    private ImageButton ibLandscapeCamera; // 横屏拍照
    private ImageButton ibLandscapeVideo; // 横屏录像
    private RelativeLayout rlLatest;//缩略图button
    private ImageView ivLatest;//缩略图
    private HorizontalLinePopupWindow linePopup;//调整线popup
    private TextView tvRecordTime; //录像计时
    private ImageView ivRecordDot;//录像红点
    private TextView tvLatestDate;//mediafile日期
    private TextView tvLatestTime;//mediafile时间
    private ImageView ivPortraitRecord;//录像红点
    private TextView tvPortraitRecord;//录像计时
    private TextView tvVideoInfo;//视频属性
    private TextView tvPortraitResolution;//竖屏视频属性
    private TextView tvSdStatus;//SD状态
    private TextView tvPortraitCard;//竖屏SD状态
    private ImageView ivLatestPlay;//latest视频播放按钮
    private TextView tvNoLatest;//最新图片文字
    // 预览信息
    private TakePhotoJson mLatestJson; // 最新图片和视频
    /**
     * Index returned by DashcamApi.addNotificationListener and passed back to
     * removeNotificationListener in onDestroyView. It stays 0 when the listener was never added,
     * which happens outside IS_BYD mode.
     */
    private int mNotificationIndex; // 设备通知监听
    private int mRecordProgress = 0; // 录像进度
    // 播放器线程
    private Handler mPlayHandler;
    private HandlerThread mPlayThread;
    /**
     * Having a single worker keeps video chunks in the order they arrived when they are fed to the
     * Player. onDestroy shuts it down, and after that onNPCData stops submitting chunks.
     */
    private ExecutorService mSingleThreadExecutor = Executors
            .newSingleThreadExecutor();
    /**
     * Created when the fragment is constructed, so it is bound to the looper of the thread that
     * constructs the fragment.
     */
    private final Handler myHandler = new MyHandler(CameraFragment.this);
    private boolean isRecording;
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            // Fixes the holder's buffer to whatever size the surface reports.
            holder.setFixedSize(width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }
    };
    /**
     * Target state, "on" or "off", recorded when a voice request is sent. The success reply
     * (MyHandler case 2, or setVoiceStatus's listener) applies whichever value is stored here.
     */
    private String mVoiceStatusToChange = "";
    Handler handler = new Handler();//新建一个handler

    /**
     * One-second tick for the event-record timer. Starting with mRecordProgress at 0, ten runs
     * raise it to 1..10 and each posts an update. The eleventh run sees 10 and posts the stop
     * message instead of rescheduling, about ten seconds after the first run.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            if (mRecordProgress == 10) {//录像的最大时间
                myHandler.sendEmptyMessage(MSG_STOP_EVENT_RECORD);//触发停止
            } else {
                mRecordProgress++;
                myHandler.sendEmptyMessage(MSG_ON_EVENT_RECORD);//触发更新
                handler.postDelayed(this, 1000);//1秒更新一次
            }
        }
    };
    /**
     * Mirrors onResume and onPause. MyHandler applies a sound_switch reply only while this is
     * true.
     */
    private boolean isResumed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, R.layout.fragment_camera_ae);
        return view;
    }

    //初始化组件
    @Override
    public void findView(View view) {
        rlMain = (RelativeLayout) view.findViewById(R.id.rl_main);
        rlTopPreview = (RelativeLayout) view
                .findViewById(R.id.rl_top_bar_preview);
        view.findViewById(R.id.ib_landscape_back).setOnClickListener(this);
        tvRecordTime = (TextView) view.findViewById(R.id.tv_record_time);
        ivRecordDot = (ImageView) view.findViewById(R.id.iv_record_dot);
        tvPlayer = (TextureView) view.findViewById(R.id.player_surface);
        tvPlayer.setOnClickListener(this);
        ivSurfaceCover = (ImageView) view.findViewById(R.id.surface_cover);


        //按照16：9设置 录像surfaceview
        int screenWidth = ScreenUtil.getScreenWidth(getActivity());
        int height = screenWidth * 9 / 16;
        tvPlayer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        ivSurfaceCover.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        btnPlay = (Button) view.findViewById(R.id.camera_play);
        btnPlay.setOnClickListener(this);
        llRedLine = (LinearLayout) view.findViewById(R.id.red_line);
        tvVideoInfo = (TextView) view.findViewById(R.id.tv_video_info);
        tvSdStatus = (TextView) view.findViewById(R.id.tv_sd_status);
        ibSwitchChannel = (ImageButton) view
                .findViewById(R.id.btn_switch_channel);
        ibSwitchChannel.setOnClickListener(this);

        llLandscapeButtons = (LinearLayout) view
                .findViewById(R.id.ll_landscape_buttons);
        ibLandscapeCamera = (ImageButton) view
                .findViewById(R.id.ib_landscape_camera);
        ibLandscapeCamera.setOnClickListener(this);
        ibLandscapeVideo = (ImageButton) view
                .findViewById(R.id.ib_landscape_video);
        ibLandscapeVideo.setOnClickListener(this);

        ibSetting = (ImageButton) view.findViewById(R.id.ib_setting);
        ibSetting.setOnClickListener(this);
        ibLine = (ImageButton) view.findViewById(R.id.ib_line);
        ibLine.setOnClickListener(this);
        rlNotConnected = (RelativeLayout) view
                .findViewById(R.id.rl_not_connected);
        view.findViewById(R.id.btn_connect_wifi).setOnClickListener(this);
        view.findViewById(R.id.tv_introduction).setOnClickListener(this);
        rlConnected = (RelativeLayout) view.findViewById(R.id.rl_connected);
        rlPortraitTool = (RelativeLayout) view
                .findViewById(R.id.rl_portrait_toolbar);
        tvPortraitRecord = (TextView) view
                .findViewById(R.id.tv_portrait_record);
        ivPortraitRecord = (ImageView) view
                .findViewById(R.id.iv_portrait_record);
        tvPortraitResolution = (TextView) view
                .findViewById(R.id.tv_portrait_resolution);
        tvPortraitCard = (TextView) view.findViewById(R.id.tv_portrait_card);
        ibPortraitVoice = (ImageButton) view
                .findViewById(R.id.ib_portrait_voice);
        ibPortraitVoice.setOnClickListener(this);
        ibPortraitZoom = (ImageButton) view
                .findViewById(R.id.ib_portrait_zoom);
        ibPortraitZoom.setOnClickListener(this);

        btnCapture = (Button) view.findViewById(R.id.btn_capture);
        btnRecord = (Button) view.findViewById(R.id.btn_record);
        btnCapture.setOnClickListener(this);
        btnRecord.setOnClickListener(this);

        // 初始化播放器
        player = Player.getInstance();
        npclient = NPClient.getInstance();
        NPCProtocol = new NPClient.NPCSignalProtocol();

        rlCameraTitle = (RelativeLayout) view.findViewById(R.id.camera_title);
        rlLatest = (RelativeLayout) view.findViewById(R.id.rl_latest);
        rlLatest.setOnClickListener(this);
        ivLatest = (ImageView) view.findViewById(R.id.iv_latest);
        ivLatestPlay = (ImageView) view.findViewById(R.id.iv_latest_play);
        tvLatestDate = (TextView) view.findViewById(R.id.tv_latest_date);
        tvLatestTime = (TextView) view.findViewById(R.id.tv_latest_time);
        tvNoLatest = (TextView) view.findViewById(R.id.tv_no_latest);
    }

    @Override
    public void initView(View view) {
        tvPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // Resizes the texture's buffer to the view size on API 15 and later, so decoded
                // frames are scaled to the current view.
                if (Build.VERSION.SDK_INT >= 15) {
                    surface.setDefaultBufferSize(width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false tells the TextureView not to release the SurfaceTexture itself
                // when the view goes away.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        // The DashcamApi notification listener is registered only in IS_BYD mode. In every mode
        // the Amba subscription below is registered as well.
        if (Config.IS_BYD) {
            TextView tvGuide = (TextView) view.findViewById(R.id.tv_guide);
            tvGuide.setText(R.string.ae_wifi_not_connected_hint_byd);
            addNotificationListener();
        }
        // 注册监听
        addSubscribeList();
        // ErrorInfo maps device error codes to a position and a reason. MyHandler and
        // startCameraSetting use it for failure toasts.
        mErrorInfo = new ErrorInfo(getActivity());
    }

    /**
     * 接受消息列表
     */
    private void addSubscribeList() {
        // Registers this fragment, under its simple class name, for replies to the listed message
        // ids. Each reply then arrives at receiverMessage. MyHandler has explicit cases for 2, 4,
        // 7, 517, 769 and 1281. The other ids only go through its common failure check and the
        // default branch.
        List<Integer> listRequest = new ArrayList<>();
        listRequest.add(769);
        listRequest.add(513);
        listRequest.add(517);
        listRequest.add(7);
        listRequest.add(-10);
        listRequest.add(4);
        listRequest.add(2);
        listRequest.add(1288);
        listRequest.add(1281);
        AmbaUtil.getInstance().registerAmbaListener(
                CameraFragment.class.getSimpleName(), listRequest,
                CameraFragment.this);
    }

    /**
     * 接收设备平台上的通知消息
     */
    private void addNotificationListener() {
        mNotificationIndex = DashcamApi.getInstance().addNotificationListener(
                new NotificationListener() {

                    @Override
                    public void onNormalNotificationArrive(
                            NormalNotificationBO normalNotificationBO) {
                        // Handles three notification kinds: record status, new file and storage
                        // status. Event notifications are ignored.
                        NormalNotificationType normalNotificationType = normalNotificationBO
                                .getNormalNotificationType();
                        if (NormalNotificationType.RECORD_STATUS == normalNotificationType) {

                            NormalNotificationBO.RecordStatus recordStatus = (NormalNotificationBO.RecordStatus) normalNotificationBO
                                    .getNotification();
                            // A non-zero status means recording is active, and the portrait dot
                            // starts blinking. A null status is treated the same as not recording.
                            if (recordStatus != null
                                    && recordStatus.getStatus() != 0) {

                                // 录像
                                isRecording = true;
                                startRecordAnimation();
                            } else {
                                isRecording = false;
                                stopRecordAnimation();
                            }


                        } else if (NormalNotificationType.DEVICE_NEW_FILE == normalNotificationType) {
                            NormalNotificationBO.FileNew fileNew = (NormalNotificationBO.FileNew) normalNotificationBO
                                    .getNotification();
                            if (fileNew != null) {
                                String thmPath = fileNew.getFileThm();
                                String filePath = fileNew.getFileName();
                                int fileType = fileNew.getFileType();
                                // Device paths are turned into local download paths by prefixing
                                // Constant.FILE_DOWNLOAD_PATH.
                                thmPath = Constant.FILE_DOWNLOAD_PATH + thmPath;
                                filePath = Constant.FILE_DOWNLOAD_PATH
                                        + filePath;
                                mLatestJson = new TakePhotoJson();
                                // The device file type is mapped onto the local scheme used by
                                // enterPlayActivity, where 3 opens the video player and anything
                                // else the image viewer. For example, a device type of 3 is stored
                                // as 2, labelled as a photo, and shown without the play icon. A
                                // device type of 1 is stored as 3 and labelled as an event video.
                                if (3 == fileType) {
                                    mLatestJson.setFileType(2);
                                } else {
                                    mLatestJson.setFileType(3);
                                }
                                HikLog.infoLog("test", "thmPath = " + thmPath);
                                mLatestJson.setThumbnailUrl(thmPath);
                                mLatestJson.setUrl(filePath);
                                tvLatestTime.setText(FileUtil.getFileDateTime(filePath));
                                tvNoLatest.setVisibility(View.GONE);
                                rlLatest.setVisibility(View.VISIBLE);
                                if (3 == fileType) {
                                    tvLatestDate.setText(getString(R.string.ae_photo_success));
                                } else if (1 == fileType) {
                                    tvLatestDate.setText(getString(R.string.ae_event_video_success));
                                } else {
                                    tvLatestDate.setText(getString(R.string.ae_normal_video_success));
                                }
                                Glide.with(CameraFragment.this).load(thmPath)
                                        .fallback(R.drawable.ae_preview_image_vcr).into(ivLatest);
                                if (3 == fileType) {
                                    ivLatestPlay.setVisibility(View.GONE);
                                } else {
                                    ivLatestPlay.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (normalNotificationType == NormalNotificationType.STORAGE_STATUS) {
                            NormalNotificationBO.StorageStatus storageStatus = (NormalNotificationBO.StorageStatus) normalNotificationBO
                                    .getNotification();
                            if (storageStatus != null) {
                                // No card clears the thumbnail and closes any open countdown
                                // dialog. An exception status only clears the thumbnail. A normal
                                // status changes nothing visible, because changeButtonStatus has
                                // no body.
                                if (SDStatusType.NO_CARD == storageStatus.getStatus()) {
                                    // 无卡
                                    resetAlbum();
                                    changeButtonStatus(false);
                                    if (eventDialog != null
                                            && eventDialog.isAdded()) {
                                        eventDialog.dismissAllowingStateLoss();
                                    }
                                } else if (SDStatusType.EXCEPTION == storageStatus.getStatus()) {
                                    resetAlbum();
                                    changeButtonStatus(true);
                                } else if (SDStatusType.NORMAL == storageStatus.getStatus()) {
                                    changeButtonStatus(true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onEventNotificationArrive(
                            EventNotificationBO notificationBO) {

                    }
                });
    }

    /**
     * 相机界面生命周期 重写方法
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        HikLog.infoLog(TAG, "camera fragment on attach");
    }


    @Override
    public void onDetach() {
        super.onDetach();
        HikLog.infoLog(TAG, "camera fragment on detach");
    }


    @Override
    public void onPause() {
        super.onPause();
        // Clearing isResumed first makes any sound_switch reply that arrives after this point be
        // ignored by MyHandler.
        isResumed = false;
        stopPlay2();
        // Leaving full screen here restores portrait orientation and the tab layout before the
        // screen is hidden.
        if (mIsZooming) {
            previewZoomIn();
        }
        stopRecordAnimation();
    }


    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        //如果已连接wifi
        if (NetworkUtil.isDeviceWifiAvailable(getActivity())
                && NetworkUtil.isDeviceWifiConnected(getActivity())
                && mIsWifiConnected) {
            showSurfaceCover();
            llRedLine.setVisibility(View.GONE);
            showLayout(LAYOUT_CONNECTED);
            getLocation();
            btnPlay.setVisibility(View.VISIBLE);
            setSurfaceInfo();
        } else {
            // 当前未连接wifi，显示未连接wifi界面
            showLayout(LAYOUT_NOT_CONNECTED);
            btnPlay.setVisibility(View.GONE);

        }
        // Restarts the record-dot blink two seconds after resume, since onPause cleared it.
        // startRecordAnimation does nothing unless isRecording is already true.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startRecordAnimation();
            }
        }, 2000);
    }

    /**
     * 设置视频的一些信息，码率 ，声音，存储卡信息，车线
     */
    public void setSurfaceInfo() {
        // Until the device is activated, every status view and the audio button are hidden and the
        // method returns before reading any Constant value.
        if (!AEMainActivity.DEVICE_ACTIVATED) {
            tvVideoInfo.setVisibility(View.GONE);
            tvSdStatus.setVisibility(View.GONE);
            ibLine.setVisibility(View.GONE);
            tvPortraitResolution.setVisibility(View.GONE);
            tvPortraitCard.setVisibility(View.GONE);
            ibPortraitVoice.setVisibility(View.GONE);
            changeButtonStatus(false);
            return;
        }
        String data = Constant.RESOLUTION;
        data = TranslateUtil.translateToCN(data, getActivity());
        if (StringUtil.isEmpty(data)) {
            tvVideoInfo.setVisibility(View.GONE);
            tvPortraitResolution.setVisibility(View.GONE);
        } else {
            // Only the text before the first "@" is shown. For example, "1080P@30" is displayed as
            // "1080P". A string without "@" is shown unchanged.
            if (data.contains("@") && data.length() > data.indexOf("@")) {
                String newData = data.substring(0, data.indexOf("@"));
                tvVideoInfo.setText(newData);
                tvVideoInfo.setVisibility(View.VISIBLE);
                tvPortraitResolution.setText(newData);
                tvPortraitResolution.setVisibility(View.VISIBLE);
            } else {
                tvVideoInfo.setText(data);
                tvVideoInfo.setVisibility(View.VISIBLE);
                tvPortraitResolution.setText(data);
                tvPortraitResolution.setVisibility(View.VISIBLE);
            }
        }
        ibPortraitVoice.setVisibility(View.VISIBLE);
        // Only "on", in any letter case, counts as sound enabled. Any other value marks the
        // preview as silent and shows the off icon.
        if (Constant.VOICE_STATUS.equalsIgnoreCase("on")) {
            mIsSilence = false;
            ibPortraitVoice.setImageResource(
                    R.drawable.ae_preview_btn_audio_p);
        } else {
            mIsSilence = true;
            ibPortraitVoice.setImageResource(
                    R.drawable.ae_preview_btn_audio_n);
        }

        if (!TextUtils.isEmpty(Constant.SD_STATUS)) {
            // The SD label is hidden only for "sd_normal". Any other non-empty status keeps it
            // visible, and the switch below then sets its text.
            tvSdStatus
                    .setVisibility(Constant.SD_STATUS
                            .equalsIgnoreCase("sd_normal") ? View.GONE
                            : View.VISIBLE);
            tvPortraitCard
                    .setVisibility(Constant.SD_STATUS
                            .equalsIgnoreCase("sd_normal") ? View.GONE
                            : View.VISIBLE);
        }

        // The switch matches the exact lowercase strings. A status without a case keeps whatever
        // text the labels already had.
        switch (Constant.SD_STATUS) {
            case "sd_not_exist":
                tvSdStatus.setText(R.string.ae_no_card);
                tvPortraitCard.setText(R.string.ae_no_card);
                break;
            case "sd_abnormal":
                tvSdStatus.setText(R.string.ae_card_error);
                tvPortraitCard.setText(R.string.ae_card_error);
                break;
            case "sd_event_full":
                tvSdStatus.setText(R.string.ae_card_event_full);
                tvPortraitCard.setText(R.string.ae_card_event_full);
                break;
            case "sd_low_space":
                tvSdStatus.setText(R.string.ae_card_full);
                tvPortraitCard.setText(R.string.ae_card_full);
                break;
            case "sd_low_speed":
                tvSdStatus.setText(R.string.ae_card_low_speed);
                tvPortraitCard.setText(R.string.ae_card_low_speed);
                break;
            case "sd_cap_not_support":
                tvSdStatus.setText(R.string.ae_card_nonsupport);
                tvPortraitCard.setText(R.string.ae_card_nonsupport);
                break;
            case "sd_pic_full":
                tvSdStatus.setText(R.string.ae_card_pic_full);
                tvPortraitCard.setText(R.string.ae_card_pic_full);
                break;
            default:
                break;
        }

        if (Constant.SD_STATUS.equalsIgnoreCase("sd_not_exist")
                || Constant.SD_STATUS.equalsIgnoreCase("sd_low_space")) {
            changeButtonStatus(false);
        } else {
            changeButtonStatus(true);
        }
        setHorizontalLine();
    }

    /**
     * 设置车线显示
     */
    private void setHorizontalLine() {
        if (PreferencesUtils.getBoolean(getActivity(),
                "horizontal_line_support", false)) {
            ibLine.setVisibility(View.VISIBLE);
        } else {
            ibLine.setVisibility(View.GONE);
        }
        int value = PreferencesUtils.getInt(getActivity(),
                "horizontal_line_ratio", 65);// 线的百分比位置
        if (mIsZooming) {
            int screenHeight = ScreenUtil.getScreenHeight(getActivity());
            int lineMarginTop = screenHeight * value / 100;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    TranslateUtil.dip2px(getActivity(), 2));
            params.setMargins(5, lineMarginTop, 5, 0);
            llRedLine.setLayoutParams(params);
        } else {
            int lineMarginTop = TranslateUtil.dip2px(getActivity(), 200 * value
                    / 100);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    TranslateUtil.dip2px(getActivity(), 2));
            params.setMargins(5, lineMarginTop, 5, 0);
            llRedLine.setLayoutParams(params);
        }
    }

    /**
     * Same placement as the no-argument version, but the value comes from the number picker
     * instead of preferences. This lets the popup preview a ratio without saving it.
     */
    private void setHorizontalLine(int value) {
        if (PreferencesUtils.getBoolean(getActivity(),
                "horizontal_line_support", false)) {
            ibLine.setVisibility(View.VISIBLE);
        } else {
            ibLine.setVisibility(View.GONE);
        }
        if (mIsZooming) {
            int screenHeight = ScreenUtil.getScreenHeight(getActivity());
            int lineMarginTop = screenHeight * value / 100;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    TranslateUtil.dip2px(getActivity(), 2));
            params.setMargins(5, lineMarginTop, 5, 0);
            llRedLine.setLayoutParams(params);
        } else {
            int lineMarginTop = TranslateUtil.dip2px(getActivity(), 200 * value
                    / 100);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    TranslateUtil.dip2px(getActivity(), 2));
            params.setMargins(5, lineMarginTop, 5, 0);
            llRedLine.setLayoutParams(params);
        }
    }

    /**
     * The connected case leaves btnPlay and the guide line as they are, so callers set those
     * themselves. The not-connected case hides the player, toolbars and settings button, and shows
     * the Wi-Fi prompt.
     */
    private void showLayout(int type) {
        HikLog.infoLog(TAG, "show type is " + type);
        switch (type) {
            case LAYOUT_NOT_CONNECTED:
                llRedLine.setVisibility(View.GONE);
                hideSurfaceCover();
                tvPlayer.setVisibility(View.GONE);
                rlPortraitTool.setVisibility(View.GONE);
                rlTopPreview.setVisibility(View.GONE);
                rlNotConnected.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
                rlConnected.setVisibility(View.GONE);
                ibSetting.setVisibility(View.GONE);
                break;

            case LAYOUT_CONNECTED:
                showSurfaceCover();
                tvPlayer.setVisibility(View.VISIBLE);
                rlPortraitTool.setVisibility(View.VISIBLE);
                rlTopPreview.setVisibility(View.GONE);
                rlNotConnected.setVisibility(View.GONE);
                rlConnected.setVisibility(View.VISIBLE);
                ibSetting.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the notification listener with the stored index. The play thread is then
        // quit and both references are cleared, so the next startPlay2 or stopPlay2 builds a new
        // thread whose start/stop flag begins false.
        DashcamApi.getInstance().removeNotificationListener(mNotificationIndex);
        if (null != mPlayThread) {
            mPlayThread.quit();
            mPlayHandler = null;
            mPlayThread = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After shutdown, onNPCData stops handing video chunks to the executor.
        mSingleThreadExecutor.shutdown();
    }

    /**
     * 进入定制界面
     */
    private void startCameraSetting() {
        if (!AEMainActivity.DEVICE_ACTIVATED) {

            // Without activation, the reason shown is the one ErrorInfo maps for code -28. With
            // activation, the connection test depends on the mode: DashcamApi in IS_BYD mode, the
            // Amba client otherwise.
            int code = mErrorInfo.getErrorPosition(-28);
            showToastFailure(getActivity(), mErrorInfo.getErrorReason(code));
        } else {
            if (Config.IS_BYD ? DashcamApi.getInstance().isConnected() : AmbaUtil.getInstance().isClientEnable()) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            } else {
                showToastWarning(getActivity(), getString(R.string.ae_camera_not_connected));
            }
        }
    }

    /**
     * 按钮样式不随存储状态变化，此处不做处理
     */
    private void changeButtonStatus(boolean isEnable) {
    }

    private void getLocation() {
        //不在预览页面获取经纬度
    }

    /**
     * 显示preview的surface盖住视频
     *
     */
    private void showSurfaceCover() {
        // Fades the cover in over 800 ms. It returns early when the cover is already visible, so
        // the fade does not replay, or when the fragment is not added, because the animation is
        // loaded through getActivity().
        if (ivSurfaceCover.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.fade_in);
        anim.setDuration(800);
        ivSurfaceCover.setAnimation(anim);
        ivSurfaceCover.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏preview的surface
     *
     */
    private void hideSurfaceCover() {
        // Mirror of showSurfaceCover: an 800 ms fade-out that is skipped when the cover is already
        // hidden or the fragment is not added.
        if (ivSurfaceCover.getVisibility() != View.VISIBLE) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.fade_out);
        anim.setDuration(800);
        ivSurfaceCover.setAnimation(anim);
        ivSurfaceCover.setVisibility(View.GONE);
    }

    /**
     * 横竖屏监听
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        HikLog.infoLog("test", "onConfigurationChanged " + mIsZooming);
        super.onConfigurationChanged(newConfig);
        int h;
        int w;
        // mIsZooming is set before the orientation request, so this callback knows which size
        // applies. Full screen uses the screen height. Portrait uses 16:9 of the width: a 720 px
        // width gives 405 px.
        if (mIsZooming) {
            h = ScreenUtil.getScreenHeight(getActivity());
            tvPlayer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            ivSurfaceCover.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        } else {
            w = ScreenUtil.getScreenWidth(getActivity());
            h = w * 9 / 16;
            tvPlayer.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
            ivSurfaceCover.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
        }
    }

    /**
     * 接收amba 返回的消息
     *
     * @param what 消息id
     * @param data 消息json
     */
    @Override
    public void receiverMessage(int what, String data) {
        // Wraps the message id and its JSON string in a Message, so all handling happens on
        // myHandler's looper in arrival order.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = data;
        myHandler.sendMessage(msg);
    }

    /**
     * 使用handle来处理消息
     */
    private static class MyHandler extends Handler {
        /**
         * A weak reference lets queued messages outlive the fragment without keeping it in memory.
         * Messages are dropped once the fragment is collected or has no activity.
         */
        private final WeakReference<Fragment> mfragment;

        MyHandler(Fragment fragment) {
            mfragment = new WeakReference<Fragment>(fragment);

        }


        @Override
        public void handleMessage(Message msg) {
            CameraFragment fragment = (CameraFragment) mfragment.get();
            int what = msg.what;
            String data = "";
            if (msg.obj != null)
                data = msg.obj.toString();
            if (fragment == null) {
                return;
            }
            AEMainActivity activity = (AEMainActivity) fragment.getActivity();
            if (activity == null) {
                return;
            }
            HikLog.infoLog(TAG, "mIsChangingVoice = "
                    + fragment.mIsChangingVoice);
            HikLog.infoLog(TAG, "getUserVisibleHint = "
                    + fragment.getUserVisibleHint());
            // Any arriving message closes the loading dialog, which covers the capture and
            // playback dialogs. This is skipped while a voice change is pending, so that dialog
            // waits for its own reply, and also skipped when the fragment is not the visible page.
            if (!fragment.mIsChangingVoice && fragment.getUserVisibleHint()) {
                activity.dismissCustomDialog();
            }

            // For a send failure, only id 769 shows a toast. Every other id shows nothing; id 2
            // also ends a pending voice change.
            if ("amba_send_failed".equalsIgnoreCase(data)) {
                if (what == 2) {
                    fragment.mIsChangingVoice = false;
                    activity.dismissCustomDialog();
                }
                if ((what == 769)
                        && !activity.isFinishing()) {
                    fragment.showToastFailure(activity, String.format(
                            fragment.getString(R.string.ae_take_photo_failed)));
                }
                return;
            }
            // A non-zero rval in a non-empty reply is a device error. The reason comes from
            // ErrorInfo, and for id 517 the countdown dialog is also closed. An empty reply skips
            // this check and reaches the switch.
            if (!StringUtil.isEmpty(data) && AnalysicResult.getRval(data) != 0) {

                if (what == 2) {
                    fragment.mIsChangingVoice = false;
                }
                activity.dismissCustomDialog();
                int code = fragment.mErrorInfo.getErrorPosition(AnalysicResult.getRval(data));
                HikLog.infoLog("test", "showToastFailure CameraFragment " + AnalysicResult.getRval(data));
                fragment.showToastFailure(activity, fragment.mErrorInfo.getErrorReason(code));
                if ((517 == what)
                        && fragment.eventDialog != null
                        && fragment.eventDialog.isAdded()) {
                    fragment.eventDialog.dismissAllowingStateLoss();
                }
                return;
            }
            switch (what) {
                case 4:
                    fragment.resetAlbum();
                    break;
                case 7:

                    // Notifications are ignored until the device is activated. Both photo_taken
                    // and file_new refresh the thumbnail from the same JSON.
                    if (!AEMainActivity.DEVICE_ACTIVATED)
                        return;
                    NotificationJson json = AmbaUtil.getNotificationJSON(data);
                    if (json.getType().equalsIgnoreCase("photo_taken") || json.getType().equalsIgnoreCase("file_new")) {
                        fragment.setLatestJson(data);
                    } else if ("sd_not_exist".equalsIgnoreCase(json.getType())) {
                        // 无卡
                        fragment.resetAlbum();
                        fragment.changeButtonStatus(false);
                        if (fragment.eventDialog != null
                                && fragment.eventDialog.isAdded()) {
                            fragment.eventDialog.dismissAllowingStateLoss();
                        }
                    } else if ("sd_abnormal".equalsIgnoreCase(json.getType())) {
                        fragment.resetAlbum();
                        fragment.changeButtonStatus(true);
                    } else if ("sd_normal".equalsIgnoreCase(json.getType())) {
                        fragment.changeButtonStatus(true);
                    } else if ("RES_CHG".equalsIgnoreCase(json.getType())) {
                        // The new resolution is stored globally, so setSurfaceInfo picks it up
                        // later. Here only the landscape info view is updated, with the same "@"
                        // trimming.
                        Constant.RESOLUTION = json.getParam();
                        String data_res = Constant.RESOLUTION;
                        if (data_res.contains("@") && data_res.length() > data_res.indexOf("@")) {
                            String newData = data_res
                                    .substring(0, data_res.indexOf("@"));
                            fragment.tvVideoInfo.setText(newData);
                            fragment.tvVideoInfo.setVisibility(View.VISIBLE);
                        } else {
                            fragment.tvVideoInfo.setText(data_res);
                            fragment.tvVideoInfo.setVisibility(View.VISIBLE);
                        }
                    } else if ("AUDIO_SWITCH".equalsIgnoreCase(json.getType())) {
                        // 声音设置通知
                        Constant.VOICE_STATUS = json.getParam();
                        if (Constant.VOICE_STATUS.equalsIgnoreCase("on")) {
                            fragment.mIsSilence = false;
                        } else {
                            fragment.mIsSilence = true;
                        }
                    } else if ("camera".equalsIgnoreCase(json.getType())) {
                        // 0-2: 摄像头接入，3-5: 摄像头拔出
                        int type = -1;
                        String param = json.getParam();
                        // The parameter is mapped to 0-2 for a camera plugged in and 3-5 for a
                        // camera removed. An unknown parameter leaves -1 and triggers no action.
                        switch (param) {
                            case "tvi_in":
                                type = 0;
                                break;
                            case "usb_in":
                                type = 1;
                                break;
                            case "ahd_in":
                                type = 2;
                                break;
                            case "tvi_out":
                                type = 3;
                                break;
                            case "ahd_out":
                                type = 5;
                                break;
                            case "usb_out":
                                type = 4;
                                break;
                        }
                        // Every change stops playback, because startPlay reads SEC_CAMERA_ALIVE
                        // when it decides whether to show the switch button. On removal, a preview
                        // on channel 2 falls back to channel 1.
                        switch (type) {
                            case 0:
                            case 1:
                            case 2:
                                Constant.SEC_CAMERA_ALIVE = "on";
                                fragment.stopPlay2();
                                break;
                            case 5:
                            case 3:
                            case 4:
                                Constant.SEC_CAMERA_ALIVE = "off";
                                fragment.stopPlay2();
                                if (RTSP_ADDR_CH_2.equalsIgnoreCase(fragment.mRtspAddr)) {
                                    fragment.mRtspAddr = RTSP_ADDR_CH_1;
                                    fragment.mChannel = 1;
                                }
                                break;
                        }
                    } else if ("move_file_status".equalsIgnoreCase(json.getType())) {
                        String param = json.getParam();
                        // The parameter is itself JSON. When its "file" entry equals the saved
                        // latest file name, ignoring case, that file has moved and the thumbnail
                        // is cleared.
                        JSONObject jsonFile = JSON.parseObject(param);
                        String file = jsonFile.getString("file");
                        if (Constant.LATEST_FILE_NAME
                                .equalsIgnoreCase(file)) {// 删除latest file
                            fragment.resetAlbum();
                        }
                    } else if ("rec_status".equalsIgnoreCase(json.getType())) {
                        // 录像
                        String jsonResult = json.getParam();
                        // Normal recording starts the blink and no recording stops it. Event
                        // recording leaves the current state as it is.
                        if ("nor_rec".equalsIgnoreCase(jsonResult)) {// 正常录像
                            fragment.isRecording = true;
                            fragment.startRecordAnimation();
                        } else if ("event_rec"
                                .equalsIgnoreCase(jsonResult)) {// 事件录像
                        } else if ("no_rec".equalsIgnoreCase(jsonResult)) {// 关闭录像
                            fragment.isRecording = false;
                            fragment.stopRecordAnimation();
                        }
                    }
                    break;
                case 2:
                    // 设置请求回调
                    if (fragment.isResumed) {// 预览页面
                        // Only a sound_switch reply received while resumed is applied. It commits
                        // mVoiceStatusToChange to Constant.VOICE_STATUS, mIsSilence and the icon.
                        // If neither "on" nor "off" was stored, only the dialog is closed.
                        if ("sound_switch".equalsIgnoreCase(AnalysicResult
                                .getType(data))) {
                            // 声音设置请求回掉
                            fragment.mIsChangingVoice = false;
                            activity.dismissCustomDialog();
                            if (fragment.mVoiceStatusToChange
                                    .equalsIgnoreCase("on")) {
                                Constant.VOICE_STATUS = "on";
                                fragment.mIsSilence = false;
                                fragment.ibPortraitVoice.setImageResource(
                                        R.drawable.ae_preview_btn_audio_p);
                            } else if (fragment.mVoiceStatusToChange
                                    .equalsIgnoreCase("off")) {
                                Constant.VOICE_STATUS = "off";
                                fragment.mIsSilence = true;
                                fragment.ibPortraitVoice.setImageResource(
                                        R.drawable.ae_preview_btn_audio_n);
                            }
                        }
                    }
                    break;
                case 769:
                    // 拍照
                    try {
                        // A reply that cannot be parsed is only logged, and the thumbnail is left
                        // unchanged.
                        if (AmbaUtil.getNotificationJSON(data).getType().equalsIgnoreCase("photo_taken")) {
                            fragment.setLatestJson(data);
                        }
                    } catch (Exception e) {
                        HikLog.errorLog("test", "769 " + e.getMessage());
                    }
                    break;
                case 517:
                    try {
                        NotificationJson json1 = AmbaUtil
                                .getNotificationJSON(data);
                        // 刷新最新图片
                        if (json1.getType().equalsIgnoreCase("file_new")) {
                            fragment.setLatestJson(data);
                        }
                        if (fragment.eventDialog != null
                                && fragment.eventDialog.isAdded()) {
                            fragment.eventDialog.dismiss();
                        }
                    } catch (Exception e) {
                        fragment.startEventRecordCountDown();
                    }

                    break;
                case 1281:
                    // Id 1281 clears the thumbnail only when the shared LATEST_FILE_NAME_TO_DELETE
                    // flag is set.
                    if (Constant.LATEST_FILE_NAME_TO_DELETE) {
                        fragment.resetAlbum();
                    }
                    break;
                case MSG_ON_EVENT_RECORD:
                    fragment.onEventRecord();
                    break;
                case MSG_STOP_EVENT_RECORD:
                    fragment.afterEventRecord();
                    // Removing the pending tick stops the one-second runnable, so no further
                    // update messages follow the stop.
                    fragment.handler.removeCallbacks(fragment.runnable);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置缩略图
     */
    private void setLatestJson(String data) {
        // Empty or null data shows the "no latest" text. This is the path resetAlbum takes.
        // Otherwise the JSON goes through getModel, and the file name is saved to
        // LATEST_FILE_NAME, which the move_file_status case compares against later.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).dismissCustomDialog();
        }
        if (StringUtil.isEmpty(data)) {
            tvNoLatest.setVisibility(View.VISIBLE);
            rlLatest.setVisibility(View.GONE);
        } else {

            tvNoLatest.setVisibility(View.GONE);
            rlLatest.setVisibility(View.VISIBLE);
            mLatestJson = getModel(data);
            tvLatestTime.setText(FileUtil.getFileDateTime(mLatestJson.getUrl()));
            Constant.LATEST_FILE_NAME = FileUtil
                    .getFileNameWithType(mLatestJson.getUrl());
            if (mLatestJson.getFileType() == 3) {
                // A video's label depends on whether its URL contains the event path or the normal
                // path. If it contains neither, the label keeps its previous text.
                if (mLatestJson.getUrl().contains(
                        AmbaUtil.getInstance().getEventPath())) {
                    tvLatestDate.setText(getString(R.string.ae_event_video_success));
                } else if (mLatestJson.getUrl().contains(
                        AmbaUtil.getInstance().getNormalPath())) {
                    tvLatestDate.setText(getString(R.string.ae_normal_video_success));
                }
                Glide.with(CameraFragment.this).load(mLatestJson.getThumbnailUrl())
                        .fallback(R.drawable.ae_preview_image_vcr).into(ivLatest);
                ivLatestPlay.setVisibility(View.VISIBLE);
            } else {
                tvLatestDate.setText(getString(R.string.ae_photo_success));
                Glide.with(CameraFragment.this).load(mLatestJson.getThumbnailUrl())
                        .fallback(R.drawable.ae_preview_image_vcr).into(ivLatest);
                ivLatestPlay.setVisibility(View.GONE);
                // The success toast fires for every image result, including one that arrives
                // through a file_new notification.
                showToastSuccess(getActivity(), getString(R.string.ae_take_photo_success));
            }
        }
    }

    private TakePhotoJson getModel(String data) {
        // The reply's param holds the device file path. An image path becomes type 2 and anything
        // else type 3, matching enterPlayActivity. The playback URL comes from
        // AmbaUtil.getHTTPUrl, and the thumbnail path is derived from that URL by
        // FileUtil.getThumbPath.
        TakePhotoJson takePhotoJson = JSON.parseObject(data, TakePhotoJson.class);
        if (AmbaUtil.isImageFile(takePhotoJson.getParam())) {
            takePhotoJson.setFileType(2);
        } else {
            takePhotoJson.setFileType(3);
        }
        takePhotoJson
                .setUrl(AmbaUtil.getHTTPUrl(takePhotoJson.getParam()));
        takePhotoJson
                .setThumbnailUrl(FileUtil
                        .getThumbPath(AmbaUtil
                                .getHTTPUrl(takePhotoJson.getParam())));
        return takePhotoJson;
    }

    /**
     * wifi连接回掉
     *
     */
    @Override
    public void onWifiConnected() {
        // The null checks cover a callback that arrives before findView has run. mIsWifiConnected
        // is set last, after the connected layout is shown.
        if (null != btnPlay) {
            btnPlay.setVisibility(View.VISIBLE);
        }
        if (llRedLine != null) {
            llRedLine.setVisibility(View.GONE);
        }
        showLayout(LAYOUT_CONNECTED);
        mIsWifiConnected = true;
    }

    /**
     * wifi 断开链接时回掉
     *
     */
    @Override
    public void onWifiDisconnected() {
        // Full screen is left first, so orientation and the tab layout are restored. Then playback
        // stops, the thumbnail is cleared and any countdown dialog is closed. mIsWifiConnected is
        // cleared so onResume and stopPlay stop showing the connected preview.
        if (mIsZooming) {
            previewZoomIn();
        }
        stopPlay2();
        if (null != btnPlay) {
            btnPlay.setVisibility(View.VISIBLE);
        }
        if (llRedLine != null) {
            llRedLine.setVisibility(View.GONE);
        }
        showLayout(LAYOUT_NOT_CONNECTED);
        resetAlbum();
        mIsWifiConnected = false;
        if (eventDialog != null && eventDialog.isAdded()) {
            eventDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * DeviceService摄像头断开链接时回调.
     */
    @Override
    public void onDeviceDisconnected() {
        // Same teardown as a Wi-Fi loss, except that mIsWifiConnected and the countdown dialog are
        // left as they are.
        if (mIsZooming) {
            previewZoomIn();
        }
        stopPlay2();
        if (null != btnPlay) {
            btnPlay.setVisibility(View.VISIBLE);
        }
        if (llRedLine != null) {
            llRedLine.setVisibility(View.GONE);
        }
        showLayout(LAYOUT_NOT_CONNECTED);
        resetAlbum();
    }

    /**
     * 断开链接时，清空相册样式
     */
    private void resetAlbum() {
        // Routes through setLatestJson(null), so the "no latest" text is shown and the thumbnail
        // row is hidden.
        mLatestJson = null;
        setLatestJson(null);
    }

    @Override
    public boolean onBackPressed() {

        // In full screen, back only returns to portrait and is consumed. Otherwise child fragments
        // get the chance to handle it through BackHandlerHelper.
        if (mIsZooming) {
            previewZoomIn();
            return true;
        }
        return BackHandlerHelper.handleBackPress(this);
    }

    /**
     * 点击事件监听
     *
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_confirm) {
            // The dialog confirm button starts playback before the dialog is dismissed.
            startPlay2();
            ((BaseActivity) getActivity()).dismissCustomDialog();
        } else if (id == R.id.dialog_cancel) {
            ((BaseActivity) getActivity()).dismissCustomDialog();
        } else if (id == R.id.rl_latest) {// 图片预览
            enterPlayActivity(mLatestJson);
        } else if (id == R.id.camera_play) {// 开始预览
            startPlay2();
        } else if (id == R.id.ib_landscape_back) {
            if (mIsZooming) {
                previewZoomIn();
            }
        } else if (id == R.id.btn_zoom_preview || id == R.id.ib_portrait_zoom) {
            if (!mIsZooming) {
                previewZoomOut();
            } else {
                previewZoomIn();
            }
        } else if (id == R.id.btn_voice_preview || id == R.id.ib_portrait_voice) {
            // The flag is set before the request is sent, so MyHandler keeps the progress dialog
            // open until the voice reply arrives. The requested state is the opposite of the
            // current one.
            mIsChangingVoice = true;
            ((AEMainActivity) getActivity())
                    .showCustomProgressDialog(getString(R.string.ae_set_param_loading));
            if (Config.IS_BYD) {
                setVoiceStatus();
            } else {
                if (mIsSilence) {// 打开声音
                    mVoiceStatusToChange = "on";
                    AmbaUtil.getInstance().sendRequest(
                            2, "on", "sound_switch");
                } else {// 关闭声音
                    mVoiceStatusToChange = "off";
                    AmbaUtil.getInstance().sendRequest(
                            2, "off", "sound_switch");
                }
            }
        } else if (id == R.id.btn_connect_wifi) {
            // When the phone is already on the device's Wi-Fi, a broadcast is sent instead of
            // opening the network list.
            if (NetworkUtil.isDeviceWifiConnected(getActivity())) {
                Intent wifiIntent = new Intent();
                wifiIntent.setAction("wifi_connect_success");
                getActivity().sendBroadcast(wifiIntent);
            } else {
                prepareWifiListActivity();
            }
        } else if (id == R.id.tv_introduction) {
            if (AutoMobileApplication.getFAQCallback() != null) {
                AutoMobileApplication.getFAQCallback().onFAQClicked(getActivity());
            }
        } else if (id == R.id.player_surface) {
            // In full screen a tap toggles the toolbars. In portrait a tap stops playback.
            if (mIsZooming) {// 全屏的情况下隐藏titleBar
                if (rlPortraitTool.getVisibility() == View.VISIBLE) {
                    rlTopPreview.setVisibility(View.GONE);
                    rlPortraitTool.setVisibility(View.INVISIBLE);
                } else {
                    rlTopPreview.setVisibility(View.VISIBLE);
                    rlPortraitTool.setVisibility(View.VISIBLE);
                }
            } else {
                stopPlay2();
            }
        } else if (id == R.id.btn_switch_channel) {
            // The button stays disabled for 4000 ms. stopPlay2 is called before the start message
            // is sent, so the stop is queued ahead of the start on the same looper and the old
            // stream closes before the new address is opened. stopPlay2 also guarantees that
            // mPlayHandler exists.
            ibSwitchChannel.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ibSwitchChannel.setEnabled(true);
                }
            }, 4000);
            if (mChannel == 1) {
                stopPlay2();
                mRtspAddr = RTSP_ADDR_CH_2;
                mChannel = 2;
                mPlayHandler.sendEmptyMessage(MSG_START_PLAY);
            } else if (mChannel == 2) {
                stopPlay2();
                mRtspAddr = RTSP_ADDR_CH_1;
                mChannel = 1;
                mPlayHandler.sendEmptyMessage(MSG_START_PLAY);
            }
        } else if (id == R.id.ib_setting) {// 定制界面
            startCameraSetting();
        } else if (id == R.id.ib_line) {// 拍照线调节
            mLineValue = PreferencesUtils.getInt(getActivity(),
                    "horizontal_line_ratio", 65);
            // The fragment is passed as the popup's click, checkbox and number-picker listener.
            // The popup's buttons therefore come back through this method, and picker moves go to
            // onValueChange.
            linePopup = new HorizontalLinePopupWindow(getActivity(),
                    this, this, this);
            linePopup.showAtLocation(rlMain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (id == R.id.btn_line_confirm) {
            // mLineValue starts at the saved ratio and is updated by onValueChange. Confirming
            // without moving the picker sends the saved value.
            String lineValue = String.valueOf(mLineValue);
            AmbaUtil.getInstance().sendRequest(2,
                    lineValue, "horizonline");
            PreferencesUtils.putInt(getActivity(),
                    "horizontal_line_ratio", mLineValue);
            linePopup.dismiss();
        } else if (id == R.id.btn_line_cancel) {
            // Re-reads the saved ratio, which puts back the line that onValueChange had been
            // moving.
            setHorizontalLine(); // 取消保存调整的线
            linePopup.dismiss();
        } else if (id == R.id.ib_landscape_camera || id == R.id.btn_capture) {// 拍照
            captureImage();
        } else if (id == R.id.ib_landscape_video || id == R.id.btn_record) {// 录像
            startEventRecord();
        }
    }

    private void setVoiceStatus() {
        // IS_BYD version of the voice toggle. It requests the opposite of the current state and
        // applies it only in the success callback. A failure leaves mIsSilence and the icon
        // unchanged and only closes the dialog.
        SetSettingDTO dto = new SetSettingDTO();
        // 声音设置
        if (mIsSilence) {
            mVoiceStatusToChange = "on";
            dto.setSoundSwitch(true);
        } else {
            mVoiceStatusToChange = "off";
            dto.setSoundSwitch(false);
        }
        SettingApi.setParam(dto, new DashcamResponseListener<BaseBO>() {
            @Override
            public void onDashcamResponseSuccess(BaseBO baseBO) {
                mIsChangingVoice = false;
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).dismissCustomDialog();
                }
                if (mVoiceStatusToChange.equalsIgnoreCase("on")) {
                    Constant.VOICE_STATUS = "on";
                    mIsSilence = false;
                    ibPortraitVoice.setImageResource(
                            R.drawable.ae_preview_btn_audio_p);
                } else if (mVoiceStatusToChange.equalsIgnoreCase("off")) {
                    Constant.VOICE_STATUS = "off";
                    mIsSilence = true;
                    ibPortraitVoice.setImageResource(
                            R.drawable.ae_preview_btn_audio_n);
                }
            }

            @Override
            public void onDashcamResponseFailure(BaseBO baseBO) {
                mIsChangingVoice = false;
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).dismissCustomDialog();
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saves the choice as "horizontal_line_shown". startPlay reads it, defaulting to true,
        // when it decides whether to show the line on a new stream.
        if (isChecked) {
            llRedLine.setVisibility(View.VISIBLE); // 显示
            PreferencesUtils.putBoolean(getActivity(),
                    "horizontal_line_shown", true);
        } else {
            llRedLine.setVisibility(View.GONE); // 隐藏
            PreferencesUtils.putBoolean(getActivity(),
                    "horizontal_line_shown", false);
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Moves the line live without saving. The value is saved only when the confirm button is
        // pressed.
        mLineValue = newVal;
        setHorizontalLine(newVal);
    }

    /**
     * 进入大屏预览界面
     */
    public void previewZoomOut() {
        // Sets mIsZooming before requesting landscape, so onConfigurationChanged sizes the player
        // to full screen. The toolbar is moved to overlay the bottom of the video frame with a
        // translucent background, and the line is placed again for the full screen height.
        mIsZooming = true;
        getActivity().getWindow().getDecorView().setFocusable(true);
        getActivity().getWindow().getDecorView().requestFocus();
        tvPlayer.setFocusable(true);
        tvPlayer.requestFocus();
        HikLog.infoLog("test", "previewZoomOut");
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rlCameraTitle.setVisibility(View.GONE);
        ((AEMainActivity) getActivity()).hideTabLayout();
        rlTopPreview.setVisibility(View.VISIBLE);
        llLandscapeButtons.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                TranslateUtil.dip2px(getActivity(), 44));
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.video_frame);
        rlPortraitTool.setLayoutParams(params);
        rlPortraitTool.setBackgroundColor(ContextCompat.getColor(
                getActivity(), R.color.ae_color_000000_60));
        ibPortraitZoom.setImageResource(R.drawable.ae_public_btn_fullscreen_2);
        // 线的处理
        setHorizontalLine();
    }

    /**
     * 进入缩小预览界面
     */
    public void previewZoomIn() {
        // Reverse of previewZoomOut: portrait, window flags cleared, title and tabs shown, and the
        // toolbar moved back below the video frame with its solid background.
        mIsZooming = false;
        getActivity().getWindow().getDecorView().setFocusable(true);
        getActivity().getWindow().getDecorView().requestFocus();
        tvPlayer.setFocusable(true);
        tvPlayer.requestFocus();
        HikLog.infoLog("test", "previewZoomIn");
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rlCameraTitle.setVisibility(View.VISIBLE);
        ((AEMainActivity) getActivity()).showTabLayout();
        rlTopPreview.setVisibility(View.GONE);
        llLandscapeButtons.setVisibility(View.GONE);
        rlPortraitTool.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                TranslateUtil.dip2px(getActivity(), 44));
        params.addRule(RelativeLayout.BELOW, R.id.video_frame);
        rlPortraitTool.setLayoutParams(params);
        rlPortraitTool.setBackgroundColor(ContextCompat.getColor(
                getActivity(), R.color.ae_color_1E222D));
        ibPortraitZoom.setImageResource(R.drawable.ae_public_btn_fullscreen_1);
        setHorizontalLine();
    }

    /**
     * 图片或视频预览
     *
     */
    private void enterPlayActivity(TakePhotoJson photoJson) {
        // Does nothing when there is no latest entry. Type 3 opens the video player and any other
        // type the image viewer. Both receive the single URL as "mediaPath" and as a one-item
        // "mediaPaths" list.
        if (photoJson != null) {
            Intent intent = null;
            if (photoJson.getFileType() == 3) {
                intent = new Intent(getActivity(),
                        HikPlayActivity.class);
                intent.putExtra("mediaPath", photoJson.getUrl());
                List<String> paths = new ArrayList<>();
                paths.add(photoJson.getUrl());
                intent.putStringArrayListExtra("mediaPaths",
                        (ArrayList<String>) paths);
            } else {
                intent = new Intent(getActivity(),
                        ImageViewActivity.class);
                intent.putExtra("mediaPath", photoJson.getUrl());
                List<String> paths = new ArrayList<>();
                paths.add(photoJson.getUrl());
                intent.putStringArrayListExtra("mediaPaths",
                        (ArrayList<String>) paths);
            }
            startActivity(intent);
        }
    }

    /**
     * 拍照
     */
    private void captureImage() {

        ((AEMainActivity) getActivity()).showCustomProgressDialog(getString(R.string.ae_take_photo_loading),
                5000, false,
                getString(R.string.ae_take_photo_failed));
        if (Config.IS_BYD) {
            takePhoto();
        } else {
            AmbaUtil.getInstance().sendRequest(769, null,
                    null);
        }
    }

    private void takePhoto() {
        //发送拍照指令
        TakePhotoDTO dto = new TakePhotoDTO();
        // Requests one photo from the front channel. Each callback checks isAdded first, because
        // the reply can come after the fragment has been removed.
        dto.setChannelType(ChannelType.FRONT);
        dto.setNumber(1);
        ControlApi.takePhoto(dto, new DashcamResponseListener<TakePhotoBO>() {

            @Override
            public void onDashcamResponseSuccess(TakePhotoBO takePhotoBO) {
                if (!isAdded()) {
                    return;
                }
                ((AEMainActivity) getActivity()).dismissCustomDialog();
                showToastSuccess(getActivity(), getString(R.string.ae_take_photo_success));
                String thmPath = takePhotoBO.getThmPath();
                String filePath = takePhotoBO.getFilePath();
                thmPath = Constant.FILE_DOWNLOAD_PATH + thmPath;
                filePath = Constant.FILE_DOWNLOAD_PATH + filePath;
                // The entry is built directly as type 2 from the returned paths, without going
                // through getModel. A broadcast then announces the new picture.
                mLatestJson = new TakePhotoJson();
                mLatestJson.setFileType(2);
                mLatestJson.setThumbnailUrl(thmPath);
                mLatestJson.setUrl(filePath);
                tvLatestTime.setText(FileUtil.getFileDateTime(filePath));
                tvNoLatest.setVisibility(View.GONE);
                rlLatest.setVisibility(View.VISIBLE);
                tvLatestDate.setText(getString(R.string.ae_photo_success));
                Glide.with(CameraFragment.this).load(thmPath)
                        .fallback(R.drawable.ae_preview_image_vcr).into(ivLatest);
                ivLatestPlay.setVisibility(View.GONE);
                Intent broadCast = new Intent();
                broadCast.setAction("broadcast_picture_captured");
                getActivity().sendBroadcast(broadCast);
            }

            @Override
            public void onDashcamResponseFailure(BaseBO baseBO) {
                if (!isAdded()) {
                    return;
                }
                ((AEMainActivity) getActivity()).dismissCustomDialog();
                showToastFailure(getActivity(), getString(R.string.ae_take_photo_failed));
            }
        });
    }

    /**
     * 事件录像
     */
    private void startEventRecord() {
        // In IS_BYD mode the countdown dialog opens immediately and both record callbacks close
        // it. In Amba mode id 517 is sent, and MyHandler closes the dialog or opens it depending
        // on the reply.
        if (Config.IS_BYD) {
            startEventRecordCountDown();
            startRecord();
        } else {
            AmbaUtil.getInstance().sendRequest(517,
                    null, null);
        }
    }

    private void startRecord() {
        // 发送事件录像指令
        StartRecordDTO dto = new StartRecordDTO();
        // Manual recording on channel 1. The result is stored as type 3 so that tapping the
        // thumbnail opens the video player.
        dto.setChanNo(1);
        dto.setRecordType(RecordType.MANUAL_RECORD);
        ControlApi.startRecord(dto, new DashcamResponseListener<StartRecordBO>() {

            @Override
            public void onDashcamResponseSuccess(StartRecordBO startRecordBO) {
                if (!isAdded()) {
                    return;
                }
                if (eventDialog != null && eventDialog.isAdded()) {
                    eventDialog.dismissAllowingStateLoss();
                }
                String thmPath = startRecordBO.getThmPath();
                String filePath = startRecordBO.getFilePath();
                thmPath = Constant.FILE_DOWNLOAD_PATH + thmPath;
                filePath = Constant.FILE_DOWNLOAD_PATH + filePath;
                mLatestJson = new TakePhotoJson();
                mLatestJson.setFileType(3);
                mLatestJson.setThumbnailUrl(thmPath);
                mLatestJson.setUrl(filePath);
                tvLatestTime.setText(FileUtil.getFileDateTime(filePath));
                tvNoLatest.setVisibility(View.GONE);
                rlLatest.setVisibility(View.VISIBLE);
                tvLatestDate.setText(getString(R.string.ae_event_video_success));
                Glide.with(CameraFragment.this).load(thmPath)
                        .fallback(R.drawable.ae_preview_image_vcr).into(ivLatest);
                ivLatestPlay.setVisibility(View.VISIBLE);
                Intent broadCast = new Intent();
                broadCast.setAction("broadcast_event_recorded");
                getActivity().sendBroadcast(broadCast);
            }

            @Override
            public void onDashcamResponseFailure(BaseBO baseBO) {
                if (!isAdded()) {
                    return;
                }
                if (eventDialog != null && eventDialog.isAdded()) {
                    eventDialog.dismissAllowingStateLoss();
                }
                // The failure text comes from the result code through ErrorCodesUtil.
                showToastFailure(getActivity(), ErrorCodesUtil.getPreProtocolErrorMsg(baseBO.getResult()));
            }
        });
    }

    /**
     * 回放
     */
    @SuppressWarnings("unused")
    private void startPlayBack() {
        ((AEMainActivity) getActivity()).showCustomProgressDialog(getString(R.string.ae_start_playback_loading),
                15000, false, getString(R.string.ae_play_back_failed));
        AmbaUtil.getInstance().sendRequest(1288, "0",
                null);
    }


    /**
     * 给开始播放发送消息
     */
    private void startPlay2() {

        if (mPlayThread == null) {
            initPlayThread();
        }
        // Pending start and stop messages are cleared first, so only the latest request stays
        // queued. A stop followed quickly by a start leaves just the start.
        mPlayHandler.removeMessages(MSG_START_PLAY);
        mPlayHandler.removeMessages(MSG_STOP_PLAY);
        mPlayHandler.sendEmptyMessage(MSG_START_PLAY);
    }

    /**
     * 给停止播放发送消息
     */
    public void stopPlay2() {

        if (mPlayThread == null) {
            initPlayThread();
        }
        // Public because the NPClient message callback and startPlay's own failure paths also use
        // it. When called from startPlay on the play thread, the stop message is handled right
        // after startPlay returns.
        mPlayHandler.removeMessages(MSG_START_PLAY);
        mPlayHandler.removeMessages(MSG_STOP_PLAY);
        mPlayHandler.sendEmptyMessage(MSG_STOP_PLAY);
    }


    /**
     * 开始播放
     */
    private void startPlay() {

        // Runs on the play thread, so every view change in this method is posted with
        // runOnUiThread.
        if (!TextUtils.isEmpty(Constant.RTSP_SERVER)) {
            mRtspAddr = Constant.RTSP_SERVER;
        }
        // The switch button appears only when the device reports more than one stream and the
        // second camera is alive.
        if (!StringUtil.isEmpty(Constant.STREAM_NUM)
                && Integer.parseInt(Constant.STREAM_NUM) > 1
                && Constant.SEC_CAMERA_ALIVE.equalsIgnoreCase("on")) {
            ibSwitchChannel.setVisibility(View.VISIBLE);
        } else {
            ibSwitchChannel.setVisibility(View.GONE);
        }
        if (player == null || npclient == null || NPCProtocol == null) {
            HikLog.errorLog(TAG,
                    "startPlay player == null  || npclient == null || NPCProtocol == null");
            stopPlay2();
            return;
        }
        portID = player.getPort();
        // A port outside 0..15 counts as a failure. Each early return calls stopPlay2, which
        // queues a stop that releases whatever this run has already acquired.
        if (portID < 0 || portID > 15) {
            HikLog.errorLog(TAG, "startPlay getPort fail portID=" + portID);
            stopPlay2();
            return;
        }

        clientID = npclient.npcCreate(mRtspAddr, 0);

        if (clientID < 0) {
            HikLog.errorLog(TAG, "startPlay npcCreate fail clientID=" + clientID);
            stopPlay2();
            return;
        }
        byte[] szUrl = null;
        if (null != mRtspAddr) {
            byte[] bytes = mRtspAddr.getBytes(Charset.forName("UTF-8"));
            try {
                // The native side receives the address as UTF-8 bytes with a trailing zero. A
                // 30-byte address becomes a 31-byte array whose last byte is 0.
                szUrl = new byte[bytes.length + 1];
                for (int i = 0; i < bytes.length; i++) {
                    szUrl[i] = bytes[i];
                    HikLog.infoLog(TAG, "NPCCreate szUrl[" + i + "]="
                            + szUrl[i]);
                }
                szUrl[szUrl.length - 1] = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int nRet = npclient.npcSetMsgCallBack(clientID, this, szUrl);
        if (nRet != 0) {
            HikLog.errorLog(TAG, "startPlay npcSetMsgCallBack fail nRet="
                    + nRet);
            stopPlay2();
            return;
        }

        int nopen = npclient.npcOpen(clientID, this, szUrl);

        // An open failure shows a toast. The stop is queued from the UI thread.
        if (nopen != 0) {

            HikLog.errorLog(TAG, "npcOpen fail nopen=" + nopen);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastFailure(getActivity(), getString(R.string.ae_preview_start_failed));
                        stopPlay2();
                    }
                });
            }

            return;
        }

        if (!StringUtil.isEmpty(Constant.STREAM_NUM)
                && Integer.parseInt(Constant.STREAM_NUM) > 1
                && Constant.SEC_CAMERA_ALIVE.equalsIgnoreCase("on")) {
            // 双路码流时延迟1秒再隐藏封面
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideSurfaceCover();
                                btnPlay.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }, 1000);
        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideSurfaceCover();
                        btnPlay.setVisibility(View.GONE);
                    }
                });
            }
        }

        // The guide line shows only when it has been marked shown (default true) and the device
        // supports it (default false).
        if (PreferencesUtils.getBoolean(getActivity(),
                "horizontal_line_shown", true)
                && PreferencesUtils.getBoolean(getActivity(),
                "horizontal_line_support", false)) {//如果有车线
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        llRedLine.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Keeps the screen on while streaming. stopPlay clears the flag.
                    getActivity().getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }


    public void stopPlay() {
        //做保护，fragment可能已经切走
        if (ibSwitchChannel != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hidden on every stop. startPlay decides again whether it is needed.
                    ibSwitchChannel.setVisibility(View.GONE); // 隐藏可以切换摄像头的按钮
                }
            });
        }
        if (player != null) {
            HikLog.infoLog(TAG, "stopPlay1");
            // The player port is reset, stopped, closed and freed, and only then is the NP client
            // closed and destroyed. Both ids then return to -1.
            player.resetBuffer(portID, 1);
            player.stop(portID);
            player.closeStream(portID);
            player.freePort(portID);
            portID = -1;
        }

        if (npclient != null) {
            HikLog.infoLog(TAG, "stopPlay2");
            npclient.npcClose(clientID);
            npclient.npcDestroy(clientID);
            clientID = -1;
        }
        mIsPlaying = false;
        // The cover and play button come back only when still connected to the device's Wi-Fi.
        // When disconnected, showLayout has already hidden them.
        if (NetworkUtil.isDeviceWifiAvailable(getActivity())
                && NetworkUtil.isDeviceWifiConnected(getActivity())
                && mIsWifiConnected) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSurfaceCover();
                        btnPlay.setVisibility(View.VISIBLE);
                        llRedLine.setVisibility(View.GONE);
                    }
                });
            }
        }

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getActivity().getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }

    private void pausePlay() {

        if (null != player) {
            if (mIsPlaying) {
                player.pause(portID, 1);
                mIsPlaying = false;
            } else {
                player.pause(portID, 0);
                mIsPlaying = true;
            }
        }
    }

    @Override
    public void onNPCData(int nClienthandle, int nDataType, byte[] data, int nDataLen, byte[] szUserVal) {
        switch (nDataType) {
            // The SDP packet sets up the decoder: stream mode 0, stream opened with the SDP bytes
            // as session info and a 2 MiB buffer, a display buffer of 15, then playback onto the
            // TextureView's current SurfaceTexture. Each failing step is logged and the next step
            // still runs.
            case NPC_DATA_SDP: {
                if (player == null) {
                    break;
                }
                HikLog.infoLog(TAG, "NPC_DATA_SDP inputData 1 nDataLen="
                        + nDataLen);


                if (!player.setStreamOpenMode(portID,
                        0)) {
                    HikLog.errorLog(TAG,
                            "onNPCData setStreamOpenMode fail");
                }
                Player.SESSION_INFO SessionInfo = new Player.SESSION_INFO();
                SessionInfo.nInfoLen = nDataLen;
                SessionInfo.nInfoType = 1;
                if (!player.openStreamAdvanced(portID,
                        1, SessionInfo, data,
                        BUFF_SIZE)) {
                    HikLog.errorLog(TAG,
                            "onNPCData openStreamAdvanced fail err="
                                    + player.getLastError(portID));
                }

                if (!player.setDisplayBuf(portID, 15)) {
                    HikLog.errorLog(TAG, "setDisplayBuf fail");
                }

                SurfaceTexture surfaceTexture = tvPlayer.getSurfaceTexture();


                if (!player.playEx(portID, surfaceTexture)) {
                    HikLog.errorLog(TAG, "onNPCData play fail");
                }
                mIsPlaying = true;
                break;
            }
            case NPC_DATA_VIDEO: {
                // Each video chunk becomes a task on the single-thread executor, so inputData runs
                // off the callback thread and in arrival order. Chunks are dropped once the
                // executor is shut down.
                Thread runnable = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (player != null) {
                            HikLog.infoLog(TAG,
                                    "NPC_DATA_VIDEO inputData 1 nDataLen="
                                            + nDataLen);
                            if (!player.inputData(portID, data, nDataLen)) {
                                HikLog.infoLog(TAG, "inputData fail nDataLen="
                                        + nDataLen);
                            }

                            HikLog.infoLog(TAG,
                                    "inputData 1 sourcebuf="
                                            + player.getSourceBufferRemain(portID));

                        }
                    }
                });
                if (!mSingleThreadExecutor.isShutdown()) {
                    mSingleThreadExecutor.execute(runnable);
                }
                break;
            }


            default:
                HikLog.errorLog(TAG, "onNPCData nDataType=" + nDataType);
                break;
        }

    }

    @Override
    public void onNPCMsg(int hClient, int nMsgType, byte[] data, int nDataLen, byte[] szUserVal) {
        // When the stream closes remotely, the usual stop path runs, so the player and client are
        // released and the cover returns.
        if (nMsgType == NPC_STREAM_CLOSE) {
            HikLog.infoLog(TAG, "NPC_STREAM_CLOSE");
            // delete play control information
            stopPlay2();
        }
    }

    /**************************************************
     * 获取WiFi列表的权限
     **************************************************/
    public void prepareWifiListActivity() {
        // 先检查是否已经获取位置权限，如果有直接打开WiFi列表界面，如果没有请求权限
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        // With both location permissions already granted the network list opens directly.
        // Otherwise the request's result comes back through onRequestPermissionsResult to the two
        // EasyPermissions callbacks.
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            gotoWifiListActivity();
        } else {
            EasyPermissions
                    .requestPermissions(this, getString(R.string.ae_permission_location_denied),
                            REQUEST_CODE_STORAGE_PERMISSION, perms);
        }
    }

    private void gotoWifiListActivity() {
        startActivity(new Intent(getActivity(), WifiListActivity.class));
    }

    /*
     * 不要忘记onRequestPermissionsResult
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // Forwarding the result lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
                grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_CODE_STORAGE_PERMISSION) {
            gotoWifiListActivity();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_CODE_STORAGE_PERMISSION) {
            List<String> permList = new ArrayList<>();
            permList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            // When the denial is permanent, EasyPermissions shows a dialog using the given message
            // and the sure and cancel labels.
            EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
                    getString(R.string.ae_permission_location_denied_forever),
                    R.string.ae_sure, R.string.ae_cancel, permList);
        }
    }

    /**
     * 事件录像开始，屏蔽拍照功能
     */
    private void beforeEventRecord() {
        btnCapture.setEnabled(false);
        btnCapture.setAlpha(0.5f);
        btnRecord.setEnabled(false);
        tvRecordTime.setVisibility(View.VISIBLE);
        tvRecordTime.setText(StringUtil.formatLongToTimeStr2(0L));
        ivRecordDot.setVisibility(View.VISIBLE);
    }

    /**
     * 事件录像中
     */
    private void onEventRecord() {
        // Shows the elapsed seconds and toggles the dot on every one-second tick, so the dot is
        // visible for one second out of every two.
        tvRecordTime.setText(StringUtil.formatLongToTimeStr2((long) mRecordProgress));
        if (ivRecordDot.getVisibility() == View.VISIBLE) {
            ivRecordDot.setVisibility(View.GONE);
        } else {
            ivRecordDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 事件录像结束，恢复拍照功能
     */
    private void afterEventRecord() {
        // Resetting mRecordProgress to 0 lets the next event recording count from zero and reach
        // the 10-tick stop again.
        btnCapture.setEnabled(true);
        btnCapture.setAlpha(1.0f);
        btnRecord.setEnabled(true);
        tvRecordTime.setVisibility(View.INVISIBLE);
        tvRecordTime.setText(getString(R.string.ae_zero_time_2));
        ivRecordDot.setVisibility(View.GONE);
        mRecordProgress = 0;
    }

    /**
     * 开启事件录像倒计时
     */
    private void startEventRecordCountDown() {
        // If a countdown dialog is already showing, the call returns, so repeated triggers do not
        // stack dialogs. State loss is allowed because callbacks can arrive after state is saved.
        if (eventDialog != null && eventDialog.isAdded()) {
            return;
        }
        eventDialog = new EventRecordDialogFragment();
        eventDialog.showAllowingStateLoss(getChildFragmentManager());
    }

    private void initPlayThread() {
        if (mPlayThread == null) {
            mPlayThread = new HandlerThread("play-thread");
            mPlayThread.start();
            mPlayHandler = new Handler(mPlayThread.getLooper()) {
                // The flag lives on the play thread and makes starts and stops pair up. Two starts
                // in a row call startPlay once, and a stop without a prior start does nothing.
                private boolean isPlayingThread = false;

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case CameraFragment.MSG_START_PLAY:
                            if (!isPlayingThread) {
                                isPlayingThread = true;
                                startPlay();
                            }
                            break;
                        case CameraFragment.MSG_STOP_PLAY:
                            if (isPlayingThread) {
                                isPlayingThread = false;
                                stopPlay();
                            }
                            break;
                    }
                }
            };
        }
    }

    private void startRecordAnimation() {
        if (ivPortraitRecord == null) {
            return;
        }
        if (!isRecording) {
            return;
        }
        HikLog.infoLog(TAG, "startRecordAnimation");
        // Fades the dot from opaque to transparent over 1000 ms and back, repeating forever, so
        // each full blink takes 2 s. Nothing happens unless isRecording is true.
        AlphaAnimation anim = new AlphaAnimation(1, 0);
        anim.setDuration(1000);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        ivPortraitRecord.startAnimation(anim);
    }

    private void startRecordAnimation2() {
        if (mRecordDotTimer != null) {
            mRecordDotTimer.cancel();
            mRecordDotTimer = null;
        }
        mRecordDotTimer = new Timer();
        mRecordDotTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ivPortraitRecord.getVisibility() == View.VISIBLE) {
                            ivPortraitRecord.setVisibility(View.INVISIBLE);
                        } else {
                            ivPortraitRecord.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void stopRecordAnimation() {
        if (ivPortraitRecord == null) {
            return;
        }
        HikLog.infoLog(TAG, "stopRecordAnimation");
        // Clearing the animation returns the dot to its normal opacity.
        ivPortraitRecord.clearAnimation();
    }

    private void stopRecordAnimation2() {
        if (ivPortraitRecord != null) {
            ivPortraitRecord.setVisibility(View.VISIBLE);
        }
        if (mRecordDotTimer != null) {
            mRecordDotTimer.cancel();
            mRecordDotTimer = null;
        }
    }

    @SuppressWarnings("unused")
    private class Adapter extends PagerAdapter {

        private final Help[] mHelpArray = Help.values();

        @Override
        public int getCount() {
            return mHelpArray.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(mHelpArray[position].getImage());
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setBackgroundColor(Color.TRANSPARENT);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

}
