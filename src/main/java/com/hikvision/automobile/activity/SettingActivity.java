/*
 * Shows and edits a dash camera's settings screen over one of two transports chosen by
 * Config.IS_BYD. In that mode, capability objects cached in preferences decide which rows appear,
 * GettingApi fills them, and SettingApi or ControlApi apply changes through direct callbacks.
 * Otherwise every action is an AmbaUtil request tagged with a numeric type; replies come back
 * through receiverMessage into MyHandler, which dispatches on that same type to fill rows, open
 * detail screens or close the activity. Option lists, text entry and SD lock passwords are handled
 * by child activities whose results return through onActivityResult. A Timer and timeHandler keep
 * the date-time dialog and label ticking once per second, and release stops them and unregisters
 * the listener on every exit path.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.Constant;
import com.hikvision.automobile.customview.CustomDialog;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.model.GetAllParamsJson;
import com.hikvision.automobile.model.GetDeviceInfoJson;
import com.hikvision.automobile.model.GetOptionsJson;
import com.hikvision.automobile.model.GetSDInfoJson;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AnalysicResult;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.ErrorInfo;
import com.hikvision.automobile.utils.FirmWareUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.StringUtil;
import com.hikvision.automobile.utils.TranslateUtil;
import com.hikvision.dashcamsdkpre.AllParamWithChanBO;
import com.hikvision.dashcamsdkpre.AllParamWithoutChanBO;
import com.hikvision.dashcamsdkpre.BaseBO;
import com.hikvision.dashcamsdkpre.FormatStorageDeviceDTO;
import com.hikvision.dashcamsdkpre.GetAllCurrentSettingsBO;
import com.hikvision.dashcamsdkpre.GetBasicCapabilitiesBO;
import com.hikvision.dashcamsdkpre.GetImageCapabilitiesBO;
import com.hikvision.dashcamsdkpre.GetNetworkCapabilitiesBO;
import com.hikvision.dashcamsdkpre.GetStorageCapabilitiesBO;
import com.hikvision.dashcamsdkpre.ImageCapabilitiesBO;
import com.hikvision.dashcamsdkpre.SetSettingDTO;
import com.hikvision.dashcamsdkpre.api.ControlApi;
import com.hikvision.dashcamsdkpre.api.GettingApi;
import com.hikvision.dashcamsdkpre.api.SettingApi;
import com.hikvision.dashcamsdkpre.enums.DeviceCapability.PowerOffDelayType;
import com.hikvision.dashcamsdkpre.enums.ImageCapability.VideoResolutionType;
import com.hikvision.dashcamsdkpre.enums.IntelligentCapability.GSensorType;
import com.hikvision.dashcamsdkpre.enums.StorageCapability.ClipDurationType;
import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as an AmbaListener under TAG in addSubscribeList, and removeAmbaListener(TAG)
 * in release is the matching step that stops device replies from reaching this screen once it is
 * closing.
 */
public class SettingActivity extends BaseActivity implements AmbaListener {
    private final String TAG = SettingActivity.class.getSimpleName();
    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * activity; every device reply is parsed and applied to views on that looper instead of on
     * whatever thread called receiverMessage.
     */
    MyHandler myHandler = new MyHandler(this);
    /**
     * Request codes given to startActivityForResult so onActivityResult can tell a list choice, a
     * single text input and a multi-field input apart; the first two are handled the same way, by
     * writing the returned summary into the row.
     */
    private final int REQUEST_CODE_SET_SINGLE_PARAM = 100;
    private final int REQUEST_CODE_SET_INPUT_PARAM = 300;
    private final int REQUEST_CODE_SET_MULTI_INPUT_PARAM = 400;
    private RelativeLayout rlLanguage;//语言
    private TextView tvLanguage;//语言
    private ToggleButton tbAutoRotate;//自动翻转
    private RelativeLayout rlPowerOffDelay;//断电延时
    private TextView tvPowerOffDelay;//断电延时
    private RelativeLayout rlCarPlateNum;//车牌号
    private TextView tvCarPlateNum;//车牌号
    private RelativeLayout rlDateTime;//时间
    private TextView tvDateTime;//时间
    private RelativeLayout rlAutoPowerOff;//自动关机
    private TextView tvAutoPowerOff;//自动关机
    private ToggleButton tbPressVoice;//按键提示音
    private ToggleButton tbSpeakerVoice;//扬声器
    private RelativeLayout rlDeviceInfo;//设备信息
    private RelativeLayout rlTrainInfo;//车次信息
    private TextView tvTrainInfo;//车次信息
    private ToggleButton tbRecordSwitch;//录像开关
    private RelativeLayout rlWifiConfig;//wifi设置
    private RelativeLayout rlWifiStaConfig;//wifi设置
    private RelativeLayout rlWifiAutoShutdown;//wifi自动关闭
    private TextView tvWifiAutoShutdown;//wifi自动关闭
    private ToggleButton tbMobileData;//3g
    private ToggleButton tbGPS;//GPS
    private RelativeLayout rlPlatformConfig;//平台配置
    private RelativeLayout rlVideoResolution;//视频分辨率
    private TextView tvVideoResolution;//视频分辨率
    private RelativeLayout rlVideoRatio;//视频宽高比
    private TextView tvVideoRatio;//视频宽高比
    private RelativeLayout rlVideoEncodeMode;//视频编码方式
    private TextView tvVideoEncodeMode;//视频编码方式
    private RelativeLayout rlVideoEncodeMode2;//视频编码方式
    private TextView tvVideoEncodeMode2;//视频编码方式
    private RelativeLayout rlVideoQuality;//视频质量
    private TextView tvVideoQuality;//视频质量
    private ToggleButton tbDistCorr;//畸变
    private RelativeLayout rlVideoStandard;//视频制式
    private TextView tvVideoStandard;//视频制式
    private ToggleButton tbWdr;//宽动态
    private RelativeLayout rlVideoDuration;//录像时长
    private TextView tvVideoDuration;//录像时长
    private ToggleButton tbSound;//声音开关
    private ToggleButton tbCycleOver;//循环录像
    private ToggleButton tbEventCycleOver;//事件文件夹覆盖开关
    private ToggleButton tbPicCycleOver;//循环拍照
    private ToggleButton tbLinkCapture;//联动抓拍
    private ToggleButton tbSubRecord;//主副码流
    private RelativeLayout rlSDInfo;//sd信息
    private RelativeLayout rlSDLock;//SD锁定
    private TextView tvSDLock;//SD卡锁
    private RelativeLayout rlSDReset;//SD重置
    private ToggleButton tbAbnormalTip;//异常提示
    private RelativeLayout rlSDFormat;//sd格式化
    private ToggleButton tbFatigueDrivingTip;//疲劳驾驶提示
    private ToggleButton tbTurnOnLightTip;//未开启车灯提示
    private ToggleButton tbTrafficLightRemind;//红绿灯提示
    private ToggleButton tbFrontStartRemind;//前车启动提示
    private RelativeLayout rlSensor;//传感器
    private TextView tvSensor;//g-sensor灵敏度
    private ToggleButton tbParkMonitor;//停车监控
    private RelativeLayout rlParkMonitorThreshold;//停车监控阈值
    private TextView tvParkMonitorThreshold;//停车监控阈值
    private ToggleButton tbSpeedLimitRecognition;//限速识别
    private RelativeLayout rlIntelligentDriving;//智能驾驶
    private TextView tvIntelligentDriving;//智能驾驶
    private RelativeLayout rlOverspeedAlarm;//超速报警
    private TextView tvOverspeedAlarm;//超速报警
    private ToggleButton tbMotionDetect;//移动侦测
    private RelativeLayout rlAdasMode;//ADAS模式
    private TextView tvAdasMode;//ADAS模式
    private RelativeLayout rlHorizontalLine;//水平线
    private TextView tvHorizontalLine;//水平线
    private RelativeLayout rlReset;//重置
    private RelativeLayout rlReboot;//重启
    private RelativeLayout rlResv;//resv
    private RelativeLayout rlTimezone;//时区
    private TextView tvTimezone;//时区
    private RelativeLayout rlSummerTime;//夏令时间
    private TextView tvSummerTime;//夏令时间

    /**
     * Parallel lists filled by the same loops: index i of mOptionList is the raw value the device
     * expects and index i of mOptionListCN is its translated label. Both are shared by
     * getOptionsListener and setParams and must be cleared and appended together so the list
     * screen pairs each label with the right value.
     */
    private List<String> mOptionList = new ArrayList<>();
    private List<String> mOptionListCN = new ArrayList<>();

    /**
     * Starts true, so the first time the date-time dialog opens its pickers are disabled and
     * follow the phone clock; the checkbox listener in showTimeChangeDialog is what changes it,
     * and the OK handler reads it to decide where the date comes from.
     */
    private Boolean mSyncTime = true;//是否同步系统时间，true为开 false为关
    /**
     * Timer and task that advance mSecondNow once per second while the date-time dialog is open;
     * canerTimerTask cancels and nulls both, and it runs before a new pair is created, so at most
     * one pair exists at a time.
     */
    private Timer mTimer;
    private TimerTask mTask;

    private DatePicker datePicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private NumberPicker secondPicker;
    private CheckBox cbSyncSystemTime;
    /**
     * Clock state shown by the pickers: the timer task advances seconds on its own thread and
     * timeHandler carries the rollover into minutes, hours and the date on the main looper.
     */
    private int mHourNow, mMinuteNow, mSecondNow;

    /**
     * Filled by the 103 reply branch of MyHandler and handed to the unlock and format screens as
     * setting_summary; until that reply arrives it is an empty string.
     */
    private String mSDPassword = "";//SD解锁密码，获取后保存，用户解锁时使用
    /**
     * Set by the SD reset confirmation before its request goes out and read only in the 102 reply
     * branch, where a protocol newer than v1.0.0 together with this flag sends request 32.
     */
    private boolean mForceUnlock = false;//强制解锁后重启设备
    /**
     * Assigned only in getAllCurrentSettings, which runs only under Config.IS_BYD, so on the other
     * path all four stay null. Each null one makes setAllCurrentSettings and getOptionsListener
     * skip the rows and option lists that depend on it.
     */
    private GetBasicCapabilitiesBO mBasicCapabilities;//基本能力
    private GetImageCapabilitiesBO mImageCapabilities;//图像能力
    private GetNetworkCapabilitiesBO mNetworkCapabilities;//网络能力
    private GetStorageCapabilitiesBO mStorageCapabilities;//存储能力

    /**
     * Value last sent by the non-IS_BYD switch path; the 2 reply branch copies it into
     * Constant.VOICE_STATUS when the reply's type is sound_switch.
     */
    private String mLastSettingValue = "";
    /**
     * True only between the user confirming the date-time dialog and the matching type 2 date_time
     * reply, so the success toast for date_time is shown once per user action and then the flag is
     * cleared.
     */
    private boolean mIsSettingDateTime = false;
    /**
     * Set by the 112 and 114 branches before they ask for the device time; the 1 branch applies a
     * date_time reply only while it is true and clears it afterward, so unrelated type 1 replies
     * leave the label alone.
     */
    private boolean mTimeToUpdate = false;
    /**
     * Built in init and used by MyHandler to turn a non-zero rval into a position and then a
     * readable reason for the failure toast.
     */
    private ErrorInfo mErrorInfo;

    /**
     * Order matters: views are looked up before listeners attach to them, and the AmbaListener is
     * subscribed before getAllParams sends its first request, so the reply to that request has
     * both a registered receiver and existing rows to fill.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_ae);
        initTitleBar(getResources().getString(R.string.ae_camera_manager));
        init();
        setupView();
        setListener();
        this.registerWifiReceiver(null,null);
        addSubscribeList();
        getAllParams();
    }

    /**
     * Closes the screen when the phone loses the camera's network; release runs before finish so
     * the dialog timer, the clock runnable and the device listener are all stopped first.
     */
    @Override
    public void onWifiDisconnected() {
        super.onWifiDisconnected();
        showToastWarning(this, getString(R.string.ae_camera_not_connected));
        release();
        finish();
    }

    /**
     * Subscribes to fifteen message types, and each of them has a matching case in
     * MyHandler.handleMessage; a new reply type needs both an entry here and a case there. The
     * registration is keyed by TAG, which release uses to remove it.
     */
    private void addSubscribeList() {
        List<Integer> subscribeList = new ArrayList<Integer>();
        subscribeList.add(3);
        subscribeList.add(9);
        subscribeList.add(2);
        subscribeList.add(100);
        subscribeList.add(11);
        subscribeList.add(4);
        subscribeList.add(12);
        subscribeList.add(32);
        subscribeList.add(101);
        subscribeList.add(102);
        subscribeList.add(103);
        subscribeList.add(7);
        subscribeList.add(1);
        subscribeList.add(114);
        subscribeList.add(112);
        AmbaUtil.getInstance().registerAmbaListener(TAG, subscribeList, this);
    }

    private void init() {
        mErrorInfo = new ErrorInfo(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shared teardown for every exit path: stops the dialog timer, removes any queued clock
     * runnable and unregisters the device listener. It can run twice on one exit, for example from
     * onBackPressed and again from onDestroy; canerTimerTask checks for null and removeCallbacks
     * ignores a runnable that is not queued, so the first two steps tolerate the repeat.
     */
    private void release() {
        canerTimerTask();
        timeHandler.removeCallbacks(updateTime);
        AmbaUtil.getInstance().removeAmbaListener(TAG);
    }

    /**
     * Calls release after the base teardown so exits that never went through an explicit release,
     * such as the system destroying the activity, still stop the timer and the clock.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }


    /**
     * Binds every row and value view. Each value view sits directly inside a RelativeLayout row,
     * and setTextSummary, setSwitchChecked and setAllCurrentSettings rely on that when they cast
     * getParent() to RelativeLayout to show or hide the whole row.
     */
    public void setupView() {
        rlLanguage = (RelativeLayout) findViewById(R.id.rl_language);
        tvLanguage = (TextView) findViewById(R.id.tv_language);

        tbAutoRotate = (ToggleButton) findViewById(R.id.tb_auto_rotate);

        rlPowerOffDelay = (RelativeLayout) findViewById(R.id.rl_power_off_dalay);
        tvPowerOffDelay = (TextView) findViewById(R.id.tv_power_off_delay);

        rlCarPlateNum = (RelativeLayout) findViewById(R.id.rl_car_plate_num);
        tvCarPlateNum = (TextView) findViewById(R.id.tv_car_plate_num);

        rlDateTime = (RelativeLayout) findViewById(R.id.rl_date_time);
        tvDateTime = (TextView) findViewById(R.id.tv_date_time);

        rlAutoPowerOff = (RelativeLayout) findViewById(R.id.rl_auto_power_off);
        tvAutoPowerOff = (TextView) findViewById(R.id.tv_auto_power_off);

        tbPressVoice = (ToggleButton) findViewById(R.id.tb_press_voice);
        tbSpeakerVoice = (ToggleButton) findViewById(R.id.tb_speaker_voice);

        rlDeviceInfo = (RelativeLayout) findViewById(R.id.rl_device_info);

        rlTrainInfo = (RelativeLayout) findViewById(R.id.rl_train_info);
        tvTrainInfo = (TextView) findViewById(R.id.tv_train_info);

        tbRecordSwitch = (ToggleButton) findViewById(R.id.tb_record_switch);

        rlWifiConfig = (RelativeLayout) findViewById(R.id.rl_wifi_config);
        rlWifiStaConfig = (RelativeLayout) findViewById(R.id.rl_wifi_sta_config);
        rlWifiAutoShutdown = (RelativeLayout) findViewById(R.id.rl_wifi_auto_shutdown);
        tvWifiAutoShutdown = (TextView) findViewById(R.id.tv_wifi_auto_shutdown);

        tbMobileData = (ToggleButton) findViewById(R.id.tb_mobile_data);
        tbGPS = (ToggleButton) findViewById(R.id.tb_gps);

        rlPlatformConfig = (RelativeLayout) findViewById(R.id.rl_platform_config);

        rlVideoResolution = (RelativeLayout) findViewById(R.id.rl_video_resolution);
        tvVideoResolution = (TextView) findViewById(R.id.tv_video_resolution);

        rlVideoRatio = (RelativeLayout) findViewById(R.id.rl_video_ratio);
        tvVideoRatio = (TextView) findViewById(R.id.tv_video_ratio);

        rlVideoEncodeMode = (RelativeLayout) findViewById(R.id.rl_video_encode_mode);
        tvVideoEncodeMode = (TextView) findViewById(R.id.tv_video_encode_mode);

        rlVideoEncodeMode2 = (RelativeLayout) findViewById(R.id.rl_video_encode_mode_2);
        tvVideoEncodeMode2 = (TextView) findViewById(R.id.tv_video_encode_mode_2);

        rlVideoQuality = (RelativeLayout) findViewById(R.id.rl_video_quality);
        tvVideoQuality = (TextView) findViewById(R.id.tv_video_quality);

        tbDistCorr = (ToggleButton) findViewById(R.id.tb_dist_corr);

        rlVideoStandard = (RelativeLayout) findViewById(R.id.rl_video_standard);
        tvVideoStandard = (TextView) findViewById(R.id.tv_video_standard);

        tbWdr = (ToggleButton) findViewById(R.id.tb_wdr);

        rlVideoDuration = (RelativeLayout) findViewById(R.id.rl_video_duration);
        tvVideoDuration = (TextView) findViewById(R.id.tv_video_duration);

        tbSound = (ToggleButton) findViewById(R.id.tb_sound);

        tbCycleOver = (ToggleButton) findViewById(R.id.tb_cycle_over);
        tbEventCycleOver = (ToggleButton) findViewById(R.id.tb_event_cycle_over);
        tbPicCycleOver = (ToggleButton) findViewById(R.id.tb_pic_cycle_over);
        tbLinkCapture = (ToggleButton) findViewById(R.id.tb_link_capture);
        tbSubRecord = (ToggleButton) findViewById(R.id.tb_sub_record);

        rlSDInfo = (RelativeLayout) findViewById(R.id.rl_sd_info);

        rlSDLock = (RelativeLayout) findViewById(R.id.rl_sd_lock);
        tvSDLock = (TextView) findViewById(R.id.tv_sd_lock);

        rlSDReset = (RelativeLayout) findViewById(R.id.rl_sd_reset);

        tbAbnormalTip = (ToggleButton) findViewById(R.id.tb_abnormal_tip);

        rlSDFormat = (RelativeLayout) findViewById(R.id.rl_sd_format);

        tbFatigueDrivingTip = (ToggleButton) findViewById(R.id.tb_fatigue_driving_tip);
        tbTurnOnLightTip = (ToggleButton) findViewById(R.id.tb_turn_on_light_tip);
        tbTrafficLightRemind = (ToggleButton) findViewById(R.id.tb_traffic_light_remind);
        tbFrontStartRemind = (ToggleButton) findViewById(R.id.tb_front_start_remind);

        rlSensor = (RelativeLayout) findViewById(R.id.rl_sensor);
        tvSensor = (TextView) findViewById(R.id.tv_sensor);

        tbParkMonitor = (ToggleButton) findViewById(R.id.tb_park_monitor);
        rlParkMonitorThreshold = (RelativeLayout) findViewById(R.id.rl_park_monitor_threshold);
        tvParkMonitorThreshold = (TextView) findViewById(R.id.tv_park_monitor_threshold);
        tbSpeedLimitRecognition = (ToggleButton) findViewById(R.id.tb_speed_limit_recognition);

        rlIntelligentDriving = (RelativeLayout) findViewById(R.id.rl_intelligent_driving);
        tvIntelligentDriving = (TextView) findViewById(R.id.tv_intelligent_driving);

        rlOverspeedAlarm = (RelativeLayout) findViewById(R.id.rl_overspeed_alarm);
        tvOverspeedAlarm = (TextView) findViewById(R.id.tv_overspeed_alarm);

        tbMotionDetect = (ToggleButton) findViewById(R.id.tb_motion_detect);

        rlAdasMode = (RelativeLayout) findViewById(R.id.rl_adas_mode);
        tvAdasMode = (TextView) findViewById(R.id.tv_adas_mode);

        rlHorizontalLine = (RelativeLayout) findViewById(R.id.rl_horizontal_line);
        tvHorizontalLine = (TextView) findViewById(R.id.tv_horizontal_line);

        rlReset = (RelativeLayout) findViewById(R.id.rl_reset);
        rlReboot = (RelativeLayout) findViewById(R.id.rl_reboot);
        rlResv = (RelativeLayout) findViewById(R.id.rl_resv);

        rlTimezone = (RelativeLayout) findViewById(R.id.rl_timezone);
        tvTimezone = (TextView) findViewById(R.id.tv_timezone);
        // Timezone and summer-time rows open their own screens directly without asking for a
        // result, so nothing on this screen is refreshed when they return; their labels are
        // blanked in setAllParams.
        rlTimezone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, TimezoneActivity.class));
            }
        });

        rlSummerTime = (RelativeLayout) findViewById(R.id.rl_summer_time);
        tvSummerTime = (TextView) findViewById(R.id.tv_summer_time);
        rlSummerTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, SummerTimeActivity.class));
            }
        });
    }

    /**
     * Routes rows to four kinds of handling: getOptionsListener for pick-one lists,
     * changeSwitchClickListener for on/off toggles, showDetailListener for the device and SD info
     * screens, and inline listeners for text input, number pickers and confirmation dialogs.
     */
    public void setListener() {
        rlLanguage.setOnClickListener(getOptionsListener);

        tbAutoRotate.setOnClickListener(changeSwitchClickListener);

        rlPowerOffDelay.setOnClickListener(getOptionsListener);
        // Text settings open ParamsInputActivity with the key, a title and the current label; the
        // result comes back under REQUEST_CODE_SET_INPUT_PARAM and setReturnSettingSummary writes
        // the new text into the row named by setting_param.
        rlCarPlateNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, ParamsInputActivity.class);
                intent.putExtra("setting_param", "car_plate_num");
                intent.putExtra("setting_title", getString(R.string.ae_car_plate_num));
                intent.putExtra("setting_summary", tvCarPlateNum.getText().toString());
                startActivityForResult(intent, REQUEST_CODE_SET_INPUT_PARAM);
            }
        });
        rlAutoPowerOff.setOnClickListener(getOptionsListener);
        rlDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeChangeDialog();
            }
        });

        tbPressVoice.setOnClickListener(changeSwitchClickListener);
        tbSpeakerVoice.setOnClickListener(changeSwitchClickListener);
        rlDeviceInfo.setOnClickListener(showDetailListener);

        rlTrainInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, ParamsInputActivity.class);
                intent.putExtra("setting_param", "train_info");
                intent.putExtra("setting_title", getString(R.string.ae_train_info));
                intent.putExtra("setting_summary", tvTrainInfo.getText().toString());
                startActivityForResult(intent, REQUEST_CODE_SET_INPUT_PARAM);
            }
        });

        tbRecordSwitch.setOnClickListener(changeSwitchClickListener);

        // Wi-Fi access point settings use the multi-field input screen under the set_wifi_ap key;
        // onActivityResult takes no further action for that result.
        rlWifiConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, ParamsMultiInputActivity.class);
                intent.putExtra("setting_param", "set_wifi_ap");
                intent.putExtra("setting_title", getString(R.string.ae_change_wifi_mode));
                startActivityForResult(intent, REQUEST_CODE_SET_MULTI_INPUT_PARAM);
            }
        });

        // Opens the Wi-Fi list with wifiMode 1 and no result request, so nothing on this screen is
        // refreshed on return.
        rlWifiStaConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, WifiListActivity.class);
                intent.putExtra("wifiMode", 1);
                startActivity(intent);
            }
        });

        rlWifiAutoShutdown.setOnClickListener(getOptionsListener);

        tbMobileData.setOnClickListener(changeSwitchClickListener);

        tbGPS.setOnClickListener(changeSwitchClickListener);

        rlPlatformConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, ParamsMultiInputActivity.class);
                intent.putExtra("setting_param", "set_platform_info");
                intent.putExtra("setting_title", getString(R.string.ae_platform_info));
                startActivityForResult(intent, REQUEST_CODE_SET_MULTI_INPUT_PARAM);
            }
        });

        rlVideoResolution.setOnClickListener(getOptionsListener);
        rlVideoRatio.setOnClickListener(getOptionsListener);
        rlVideoEncodeMode.setOnClickListener(getOptionsListener);
        rlVideoEncodeMode2.setOnClickListener(getOptionsListener);
        rlVideoQuality.setOnClickListener(getOptionsListener);

        tbDistCorr.setOnClickListener(changeSwitchClickListener);

        rlVideoStandard.setOnClickListener(getOptionsListener);

        tbWdr.setOnClickListener(changeSwitchClickListener);
        rlVideoDuration.setOnClickListener(getOptionsListener);

        tbSound.setOnClickListener(changeSwitchClickListener);

        tbCycleOver.setOnClickListener(changeSwitchClickListener);
        tbEventCycleOver.setOnClickListener(changeSwitchClickListener);
        tbPicCycleOver.setOnClickListener(changeSwitchClickListener);
        tbLinkCapture.setOnClickListener(changeSwitchClickListener);
        tbSubRecord.setOnClickListener(changeSwitchClickListener);

        rlSDInfo.setOnClickListener(showDetailListener);

        // The current lock state is read back from the label: its text is compared with the
        // translated words for unlocked and locked. Unlocked opens the set-password screen, locked
        // opens the unlock screen with mSDPassword; any other label, such as the empty text set
        // when the card is missing or abnormal, makes the click do nothing.
        rlSDLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TranslateUtil.translateToCN("unlocked", SettingActivity.this).equals(tvSDLock.getText().toString())) {
                    Intent intent = new Intent(SettingActivity.this, ParamsMultiInputActivity.class);
                    intent.putExtra("setting_param", "set_sd_psd");
                    intent.putExtra("setting_title", getString(R.string.ae_sd_lock_title));
                    startActivityForResult(intent, REQUEST_CODE_SET_MULTI_INPUT_PARAM);
                } else if (TranslateUtil.translateToCN("locked", SettingActivity.this).equals(tvSDLock.getText().toString())) {
                    Intent intent = new Intent(SettingActivity.this, ParamsMultiInputActivity.class);
                    intent.putExtra("setting_param", "input_sd_psd");
                    intent.putExtra("setting_title", getString(R.string.ae_sd_unlock_title));
                    intent.putExtra("setting_summary", mSDPassword);
                    startActivityForResult(intent, REQUEST_CODE_SET_MULTI_INPUT_PARAM);
                }
            }
        });

        // Asks for confirmation before a forced SD reset; the isFinishing check keeps a dialog
        // from being shown on an activity that is already closing.
        rlSDReset.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                if (isFinishing()) {
                    return;
                }
                View mView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_ok_cancel_with_title_ae, null);
                ((TextView) mView.findViewById(R.id.confirm_title)).setText(R.string.ae_is_reset_sd);
                ((TextView) mView.findViewById(R.id.confirm_content)).setText(R.string.ae_is_reset_sd_tip);
                mView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissCustomDialog();
                    }
                });
                mView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mForceUnlock is set before the request goes out, so it is already true
                        // whenever MyHandler's 102 branch reads it; that branch then decides
                        // between sending request 32 and marking the card unlocked in place.
                        showCustomProgressDialog(getString(R.string.ae_sd_resetting), 15000, false, getString(R.string.ae_sd_reset_failed));
                        mForceUnlock = true;
                        AmbaUtil.getInstance().sendRequestForStatus("unlocked", "true");
                        dismissCustomDialog();
                    }
                });
                showCustomDialog(mView, R.style.AECustomDialog, null, null, null, true);
            }
        });

        tbAbnormalTip.setOnClickListener(changeSwitchClickListener);
        // Under Config.IS_BYD, or for a card whose label is not the translated locked word,
        // formatting goes straight to the confirmation dialog. A locked card first needs the
        // password screen, and its format_sd result then opens the same confirmation from
        // onActivityResult.
        rlSDFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Config.IS_BYD) {
                    showCleanSDAlertDialog();
                } else {
                    if (TranslateUtil.translateToCN("locked", SettingActivity.this).equals(tvSDLock.getText().toString())) {
                        Intent intent = new Intent(SettingActivity.this, ParamsMultiInputActivity.class);
                        intent.putExtra("setting_param", "format_sd");
                        intent.putExtra("setting_title", getString(R.string.ae_sd_unlock_title));
                        intent.putExtra("setting_summary", mSDPassword);
                        startActivityForResult(intent, REQUEST_CODE_SET_MULTI_INPUT_PARAM);
                    } else {
                        showCleanSDAlertDialog();
                    }
                }
            }
        });

        tbFatigueDrivingTip.setOnClickListener(changeSwitchClickListener);
        tbTurnOnLightTip.setOnClickListener(changeSwitchClickListener);
        tbTrafficLightRemind.setOnClickListener(changeSwitchClickListener);
        tbFrontStartRemind.setOnClickListener(changeSwitchClickListener);

        rlSensor.setOnClickListener(getOptionsListener);

        tbParkMonitor.setOnClickListener(changeSwitchClickListener);
        // Edits the parking threshold within 160 to 255. The current label is parsed to preset the
        // picker, and a label that is not a number, such as an empty one, starts it at 160.
        rlParkMonitorThreshold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View numberPickerView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_ok_cancel_with_number_picker_ae, null);
                showCustomDialog(numberPickerView, R.style.AECustomDialog, null, null, null, true);
                final NumberPicker numberPicker = (NumberPicker) numberPickerView.findViewById(R.id.number_picker);
                numberPicker.setMaxValue(255);
                numberPicker.setMinValue(160);
                try {
                    numberPicker.setValue(Integer.parseInt(tvParkMonitorThreshold.getText().toString()));
                } catch (Exception e) {
                    numberPicker.setValue(160);
                }
                numberPickerView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissCustomDialog();
                    }
                });
                numberPickerView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the picked value as a type 2 request under park_monitor_threshold
                        // and updates the label at once, without waiting for the device's reply.
                        String requestValue = String.valueOf(numberPicker.getValue());
                        AmbaUtil.getInstance().sendRequest(2, requestValue, "park_monitor_threshold");
                        tvParkMonitorThreshold.setText(requestValue);
                    }
                });
            }
        });

        tbSpeedLimitRecognition.setOnClickListener(changeSwitchClickListener);

        rlIntelligentDriving.setOnClickListener(getOptionsListener);

        // Overspeed alarm uses the same picker pattern with range 0 to 255 and a fallback of 0
        // when the current label does not parse as a number.
        rlOverspeedAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View numberPickerView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_ok_cancel_with_number_picker_ae, null);
                showCustomDialog(numberPickerView, R.style.AECustomDialog, null, null, null, true);
                final NumberPicker numberPicker = (NumberPicker) numberPickerView.findViewById(R.id.number_picker);
                numberPicker.setMaxValue(255);
                numberPicker.setMinValue(0);
                try {
                    numberPicker.setValue(Integer.parseInt(tvOverspeedAlarm.getText().toString()));
                } catch (Exception e) {
                    numberPicker.setValue(0);
                }
                numberPickerView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissCustomDialog();
                    }
                });
                numberPickerView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String requestValue = String.valueOf(numberPicker.getValue());
                        AmbaUtil.getInstance().sendRequest(2, requestValue, "overspeed_alarm");
                        tvOverspeedAlarm.setText(requestValue);
                    }
                });
            }
        });

        tbMotionDetect.setOnClickListener(changeSwitchClickListener);

        rlAdasMode.setOnClickListener(getOptionsListener);
        // Horizon line uses the same picker pattern with range 45 to 75 and a fallback of 65 when
        // the current label does not parse as a number.
        rlHorizontalLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View numberPickerView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_ok_cancel_with_number_picker_ae, null);
                showCustomDialog(numberPickerView, R.style.AECustomDialog, null, null, null, true);
                final NumberPicker numberPicker = (NumberPicker) numberPickerView.findViewById(R.id.number_picker);
                numberPicker.setMaxValue(75);
                numberPicker.setMinValue(45);
                try {
                    numberPicker.setValue(Integer.parseInt(tvHorizontalLine.getText().toString()));
                } catch (Exception e) {
                    numberPicker.setValue(65);
                }
                numberPickerView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissCustomDialog();
                    }
                });
                numberPickerView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The value goes to the camera under the horizonline key and is also kept
                        // in preferences as horizontal_line_ratio; the label changes before any
                        // reply arrives.
                        String requestValue = String.valueOf(numberPicker.getValue());
                        AmbaUtil.getInstance().sendRequest(2, requestValue, "horizonline");
                        tvHorizontalLine.setText(requestValue);
                        PreferencesUtils.putInt(SettingActivity.this, "horizontal_line_ratio", numberPicker.getValue());
                    }
                });
            }
        });
        rlReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResetAlertDialog();
            }
        });
        rlReboot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRebootDialog();
            }
        });
        // The resv row starts hidden and is revealed only when getParamValue finds a key
        // containing resv in the all-params reply.
        rlResv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, ResvActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 获取所有参数
     */
    public void getAllParams() {
        // The progress dialog opened here is dismissed by whichever path answers: the GettingApi
        // callbacks under Config.IS_BYD, or otherwise the 3 branch of MyHandler, or its rval error
        // branch if the device rejects the request.
        showCustomProgressDialog(getString(R.string.ae_get_param_loading));
        if (Config.IS_BYD) {
            getAllCurrentSettings();
        } else {
            AmbaUtil.getInstance().sendRequest(3, null, null);
        }
    }

    /**
     * Loads four capability objects cached in preferences under keys scoped by the firmware info
     * from FirmWareUtil, then fetches the current settings asynchronously. A missing cache entry
     * is only logged; setAllCurrentSettings then skips every row that depends on it. Both
     * callbacks dismiss the progress dialog shown by getAllParams, and a failure shows the message
     * that ErrorCodesUtil maps from the result code.
     */
    @SuppressWarnings("unchecked")
    private void getAllCurrentSettings() {
        mBasicCapabilities = (GetBasicCapabilitiesBO) PreferencesUtils.readParcalableObj(this, GetBasicCapabilitiesBO.class.getClassLoader(), FirmWareUtil.getInstance(this).getFirmInfo(), "basic_capabilities");
        if (mBasicCapabilities == null) {
            HikLog.infoLog(TAG, "mBasicCapabilities == null");
        }
        mImageCapabilities = (GetImageCapabilitiesBO) PreferencesUtils.readParcalableObj(this, GetImageCapabilitiesBO.class.getClassLoader(), FirmWareUtil.getInstance(this).getFirmInfo(), "image_capabilities");
        if (mImageCapabilities == null) {
            HikLog.infoLog(TAG, "mImageCapabilities == null");
        }
        mNetworkCapabilities = (GetNetworkCapabilitiesBO) PreferencesUtils.readParcalableObj(this, GetNetworkCapabilitiesBO.class.getClassLoader(), FirmWareUtil.getInstance(this).getFirmInfo(), "network_capabilities");
        if (mNetworkCapabilities == null) {
            HikLog.infoLog(TAG, "mNetworkCapabilities == null");
        }
        mStorageCapabilities = (GetStorageCapabilitiesBO) PreferencesUtils.readParcalableObj(this, GetStorageCapabilitiesBO.class.getClassLoader(), FirmWareUtil.getInstance(this).getFirmInfo(), "storage_capabilities");
        if (mStorageCapabilities == null) {
            HikLog.infoLog(TAG, "mStorageCapabilities == null");
        }
        GettingApi.getAllCurrentSettings(new DashcamResponseListener<GetAllCurrentSettingsBO>() {
            @Override
            public void onDashcamResponseSuccess(GetAllCurrentSettingsBO getAllCurrentSettingsBO) {
                dismissCustomDialog();
                setAllCurrentSettings(getAllCurrentSettingsBO);
            }

            @Override
            public void onDashcamResponseFailure(BaseBO baseBO) {
                dismissCustomDialog();
                showToastFailure(SettingActivity.this, ErrorCodesUtil.getPreProtocolErrorMsg(baseBO.getResult()));
            }
        });
    }

    /**
     * Shows a row only when its capability is advertised and the current value is present, and
     * leaves every other row with the visibility it already has. Per-channel values come from the
     * first channel entry only and image capabilities from the first image entry only; with no
     * channel list the image rows are left untouched. Enum values are displayed through their
     * translated description.
     */
    @SuppressWarnings("unchecked")
    private void setAllCurrentSettings(GetAllCurrentSettingsBO getAllCurrentSettingsBO) {
        AllParamWithoutChanBO allParamWithoutChanBO = getAllCurrentSettingsBO.getAllParamWithoutChanBO();
        AllParamWithChanBO allParamWithChanBO = null;
        if (getAllCurrentSettingsBO.getAllParamWithChanBOList() != null && getAllCurrentSettingsBO.getAllParamWithChanBOList().size() > 0) {
            allParamWithChanBO = (AllParamWithChanBO) getAllCurrentSettingsBO.getAllParamWithChanBOList().get(0);
        }
//        base
        if (mBasicCapabilities != null && allParamWithoutChanBO != null) {
            if (mBasicCapabilities.getPowerOffDelayList() != null && mBasicCapabilities.getPowerOffDelayList().size() > 0 && allParamWithoutChanBO.getPowerOffDelay() != null) {
                tvPowerOffDelay.setText(TranslateUtil.translateToCN(allParamWithoutChanBO.getPowerOffDelay().getDescription(), this));
                ((RelativeLayout) tvPowerOffDelay.getParent()).setVisibility(View.VISIBLE);
            }

            // Reset and device info need no capability flag; they become visible whenever basic
            // capabilities were cached and the reply carried the settings that are not tied to a
            // channel.
            rlReset.setVisibility(View.VISIBLE);

            rlDeviceInfo.setVisibility(View.VISIBLE);

            if (mBasicCapabilities.hasRecordSwitch()) {
                tbRecordSwitch.setChecked(allParamWithoutChanBO.isRecordSwitch());
                ((RelativeLayout) tbRecordSwitch.getParent()).setVisibility(View.VISIBLE);
            }

            if (mBasicCapabilities.getSensorList() != null && mBasicCapabilities.getSensorList().size() > 0 && allParamWithoutChanBO.getGSensorSensitivity() != null) {
                tvSensor.setText(TranslateUtil.translateToCN(allParamWithoutChanBO.getGSensorSensitivity().getDescription(), this));
                ((RelativeLayout) tvSensor.getParent()).setVisibility(View.VISIBLE);
            }

            if (mBasicCapabilities.hasParkMonitor()) {
                tbParkMonitor.setChecked(allParamWithoutChanBO.isParkMonitorSwith());
                ((RelativeLayout) tbParkMonitor.getParent()).setVisibility(View.VISIBLE);
            }
        }
//        image
        if (mImageCapabilities != null && mImageCapabilities.getImageCapabilitiesList() != null && mImageCapabilities.getImageCapabilitiesList().size() > 0) {
            ImageCapabilitiesBO imageCapabilitiesBO = (ImageCapabilitiesBO) mImageCapabilities.getImageCapabilitiesList().get(0);
            if (imageCapabilitiesBO != null && allParamWithChanBO != null) {
                if (imageCapabilitiesBO.getResolutionList() != null && imageCapabilitiesBO.getResolutionList().size() > 0 && allParamWithChanBO.getResolution() != null) {
                    tvVideoResolution.setText(TranslateUtil.translateToCN(allParamWithChanBO.getResolution().getDescription(), this));
                    ((RelativeLayout) tvVideoResolution.getParent()).setVisibility(View.VISIBLE);
                }

                if (imageCapabilitiesBO.hasWDRSwitch()) {
                    tbWdr.setChecked(allParamWithChanBO.isWDRSwitch());
                    ((RelativeLayout) tbWdr.getParent()).setVisibility(View.VISIBLE);
                }
                if (imageCapabilitiesBO.hasSoundSwitch()) {
                    tbSound.setChecked(allParamWithChanBO.isSoundSwitch());//声音开关
                    ((RelativeLayout) tbSound.getParent()).setVisibility(View.VISIBLE);
                }

            }
        }
//        network
        if (mNetworkCapabilities != null) {
            if (mNetworkCapabilities.hasModifyWifiSsid() || mNetworkCapabilities.hasModifyWifiPwd()) {
                rlWifiConfig.setVisibility(View.VISIBLE);
            }
        }
//        storage
        if (mStorageCapabilities != null && allParamWithoutChanBO != null) {
            // SD info and format rows become visible whenever storage capabilities were cached and
            // the reply carried the settings that are not tied to a channel; clip duration and
            // event-cycle rows additionally need their own capability.
            rlSDInfo.setVisibility(View.VISIBLE);
            rlSDFormat.setVisibility(View.VISIBLE);

            if (mStorageCapabilities.getClipDurationList() != null && mStorageCapabilities.getClipDurationList().size() > 0 && allParamWithoutChanBO.getClipDuration() != null) {
                tvVideoDuration.setText(TranslateUtil.translateToCN(allParamWithoutChanBO.getClipDuration().getDescription(), this));
                ((RelativeLayout) tvVideoDuration.getParent()).setVisibility(View.VISIBLE);
            }

            if (mStorageCapabilities.hasEventRecordCycle()) {
                tbEventCycleOver.setChecked(allParamWithoutChanBO.isEventRecordCycleSwitch());
                ((RelativeLayout) tbEventCycleOver.getParent()).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resolves the clicked row to a setting key, then either opens the list screen straight from
     * cached capabilities (Config.IS_BYD) or asks the camera for that key's options with a type 9
     * request and lets setParams open the screen when the reply arrives.
     */
    View.OnClickListener getOptionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //增加防快速点击
            long currentTime = System.currentTimeMillis();
            // Drops a click that comes less than fastClickDiff milliseconds after the last
            // accepted one, for example a second tap 300 ms later whenever fastClickDiff exceeds
            // 300; only accepted clicks move lastClickTime.
            if (currentTime - lastClickTime < fastClickDiff) {
                HikLog.infoLog(TAG, "fast click");
                return;
            }
            lastClickTime = currentTime;
            //增加防快速点击
            String param = null;
            int id = view.getId();
            if (id == R.id.rl_language) {
                param = "language";
            } else if (id == R.id.rl_auto_power_off) {
                param = "lcd_autopoweroff";
            } else if (id == R.id.rl_power_off_dalay) {
                // Under Config.IS_BYD the option lists are rebuilt from the capability enum: the
                // request value is the enum's getType() written as text and the label is its
                // translated description. Without a capability list both lists end up empty.
                if (Config.IS_BYD) {
                    mOptionList.clear();
                    mOptionListCN.clear();
                    if (mBasicCapabilities != null && mBasicCapabilities.getPowerOffDelayList() != null && mBasicCapabilities.getPowerOffDelayList().size() > 0) {
                        for (int i = 0; i < mBasicCapabilities.getPowerOffDelayList().size(); i++) {
                            mOptionList.add(String.valueOf(((PowerOffDelayType) mBasicCapabilities.getPowerOffDelayList().get(i)).getType()));
                            mOptionListCN.add(TranslateUtil.translateToCN(((PowerOffDelayType) mBasicCapabilities.getPowerOffDelayList().get(i)).getDescription(), SettingActivity.this));
                        }
                    }
                }
                param = "poweroff_delay";
            } else if (id == R.id.rl_wifi_auto_shutdown) {
                param = "wifi_auto_shutdown";
            } else if (id == R.id.rl_video_resolution) {
                if (Config.IS_BYD) {
                    if (mImageCapabilities != null && mImageCapabilities.getImageCapabilitiesList() != null && mImageCapabilities.getImageCapabilitiesList().size() > 0) {
                        ImageCapabilitiesBO imageCapabilitiesBO = (ImageCapabilitiesBO) mImageCapabilities.getImageCapabilitiesList().get(0);
                        mOptionList.clear();
                        mOptionListCN.clear();
                        for (int i = 0; i < imageCapabilitiesBO.getResolutionList().size(); i++) {
                            mOptionList.add(String.valueOf(((VideoResolutionType) imageCapabilitiesBO.getResolutionList().get(i)).getType()));
                            mOptionListCN.add(TranslateUtil.translateToCN(((VideoResolutionType) imageCapabilitiesBO.getResolutionList().get(i)).getDescription(), SettingActivity.this));
                        }
                    }
                }
                param = "video_resolution";
            } else if (id == R.id.rl_video_ratio) {
                param = "video_aspectratio";
            } else if (id == R.id.rl_video_encode_mode) {
                param = "video_encodemode";
            } else if (id == R.id.rl_video_encode_mode_2) {
                param = "encode_mode";
            } else if (id == R.id.rl_video_quality) {
                param = "video_quality";
            } else if (id == R.id.rl_video_standard) {
                param = "video_standard";
            } else if (id == R.id.rl_video_duration) {
                if (Config.IS_BYD) {
                    if (mStorageCapabilities != null && mStorageCapabilities.getClipDurationList() != null && mStorageCapabilities.getClipDurationList().size() > 0) {
                        mOptionList.clear();
                        mOptionListCN.clear();
                        for (int i = 0; i < mStorageCapabilities.getClipDurationList().size(); i++) {
                            mOptionList.add(String.valueOf(((ClipDurationType) mStorageCapabilities.getClipDurationList().get(i)).getType()));
                            mOptionListCN.add(TranslateUtil.translateToCN(((ClipDurationType) mStorageCapabilities.getClipDurationList().get(i)).getDescription(), SettingActivity.this));
                        }
                    }
                }
                param = "video_log_duration";
            } else if (id == R.id.rl_sensor) {
                if (Config.IS_BYD) {
                    mOptionList.clear();
                    mOptionListCN.clear();
                    if (mBasicCapabilities != null && mBasicCapabilities.getSensorList() != null && mBasicCapabilities.getSensorList().size() > 0) {
                        for (int i = 0; i < mBasicCapabilities.getSensorList().size(); i++) {
                            mOptionList.add(String.valueOf(((GSensorType) mBasicCapabilities.getSensorList().get(i)).getType()));
                            mOptionListCN.add(TranslateUtil.translateToCN(((GSensorType) mBasicCapabilities.getSensorList().get(i)).getDescription(), SettingActivity.this));
                        }
                    }
                }
                param = "g_sensor_sensitity";
            } else if (id == R.id.rl_intelligent_driving) {
                param = "intelligent_detec";
            } else if (id == R.id.rl_adas_mode) {
                param = "adas_mode";
            }
            // Labels go under setting_options and raw values under setting_options_request in
            // matching order, so the list screen can show one and return the other; setting_param
            // tells onActivityResult which row to update.
            if (Config.IS_BYD) {
                CharSequence[] entries = mOptionList.toArray(new CharSequence[mOptionList.size()]);
                CharSequence[] entryValues = mOptionListCN.toArray(new CharSequence[mOptionListCN.size()]);
                Bundle data = new Bundle();
                data.putCharSequenceArray("setting_options", entryValues);//展示
                data.putCharSequenceArray("setting_options_request", entries);//实际值
                data.putString("setting_title", TranslateUtil.translateToCN(param, SettingActivity.this));
                // getViewByParam returns null for an unknown key, in which case an empty summary
                // is sent instead of the current label.
                View _view = getViewByParam(param);
                if (_view != null && _view instanceof TextView) {
                    data.putString("setting_summary", ((TextView) _view).getText().toString());
                } else {
                    data.putString("setting_summary", "");
                }
                data.putString("setting_param", param);
                Intent intent = new Intent(SettingActivity.this, ParamsListActivity.class);
                intent.putExtras(data);
                startActivityForResult(intent, REQUEST_CODE_SET_SINGLE_PARAM);
            } else {
                // On the non-IS_BYD path the options arrive later as a type 9 reply handled by
                // setParams; param stays null when the clicked id is none of the rows above.
                AmbaUtil.getInstance().sendRequest(9, param, null);
            }
        }
    };

    /**
     * Runs after the ToggleButton has already flipped, so isChecked is the state the user now
     * wants. Each branch maps the button to a device key and an on/off string; under Config.IS_BYD
     * a SetSettingDTO carries the change instead, and only the record, WDR, sound, event-cycle and
     * park-monitor branches set a field on it. If the device rejects a non-IS_BYD request,
     * MyHandler flips the toggle back.
     */
    View.OnClickListener changeSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String param = null;
            String requestValue = null;
            SetSettingDTO setSettingDTO = new SetSettingDTO();
            int id = view.getId();
            if (id == R.id.tb_auto_rotate) {
                requestValue = tbAutoRotate.isChecked() ? "on" : "off";
                param = "lcd_auto_rotate";
            } else if (id == R.id.tb_press_voice) {
                requestValue = tbPressVoice.isChecked() ? "on" : "off";
                param = "btn_press_tip";
            } else if (id == R.id.tb_speaker_voice) {
                requestValue = tbSpeakerVoice.isChecked() ? "on" : "off";
                param = "speaker_switch";
            } else if (id == R.id.tb_record_switch) {
                requestValue = tbRecordSwitch.isChecked() ? "on" : "off";
                setSettingDTO.setRecordSwitch(tbRecordSwitch.isChecked());
                param = "record_switch";
            } else if (id == R.id.tb_mobile_data) {
                requestValue = tbMobileData.isChecked() ? "on" : "off";
                param = "mobile_data";
            } else if (id == R.id.tb_gps) {
                requestValue = tbGPS.isChecked() ? "on" : "off";
                param = "gps";
            } else if (id == R.id.tb_dist_corr) {
                requestValue = tbDistCorr.isChecked() ? "on" : "off";
                param = "dist_corr";
            } else if (id == R.id.tb_wdr) {
                requestValue = tbWdr.isChecked() ? "on" : "off";
                setSettingDTO.setWdrSwitch(tbWdr.isChecked());
                param = "wdr_switch";
            } else if (id == R.id.tb_sound) {
                requestValue = tbSound.isChecked() ? "on" : "off";
                if (Config.IS_BYD) {
                    // Under Config.IS_BYD the shared voice status is updated at click time,
                    // because that path has no type 2 reply from which to copy mLastSettingValue.
                    Constant.VOICE_STATUS = tbSound.isChecked() ? "on" : "off";
                }
                setSettingDTO.setSoundSwitch(tbSound.isChecked());
                param = "sound_switch";
            } else if (id == R.id.tb_cycle_over) {
                requestValue = tbCycleOver.isChecked() ? "on" : "off";
                param = "rec_cyclecover";
            } else if (id == R.id.tb_event_cycle_over) {
                requestValue = tbEventCycleOver.isChecked() ? "on" : "off";
                // Turning event folder overwrite on needs a confirmation first, so nothing is sent
                // here and showEventCycleOverAlert takes over; turning it off is sent straight
                // away like the other switches.
                if (tbEventCycleOver.isChecked()) {
                    showEventCycleOverAlert();
                    return;
                } else {
                    setSettingDTO.setEventRecordCycle(tbEventCycleOver.isChecked());
                    param = "event_rec_cycle";
                }
            } else if (id == R.id.tb_pic_cycle_over) {
                requestValue = tbPicCycleOver.isChecked() ? "on" : "off";
                param = "pic_cycle";
            } else if (id == R.id.tb_abnormal_tip) {
                requestValue = tbAbnormalTip.isChecked() ? "on" : "off";
                param = "sd_abnormal_tip";
            } else if (id == R.id.tb_link_capture) {
                requestValue = tbLinkCapture.isChecked() ? "on" : "off";
                param = "linkage_rec";
            } else if (id == R.id.tb_sub_record) {
                requestValue = tbSubRecord.isChecked() ? "on" : "off";
                param = "b_sub_rec";
            } else if (id == R.id.tb_fatigue_driving_tip) {
                requestValue = tbFatigueDrivingTip.isChecked() ? "on" : "off";
                param = "fatigue_driving_tip";
            } else if (id == R.id.tb_turn_on_light_tip) {
                requestValue = tbTurnOnLightTip.isChecked() ? "on" : "off";
                param = "turn_on_light_tip";
            } else if (id == R.id.tb_motion_detect) {
                requestValue = tbMotionDetect.isChecked() ? "on" : "off";
                param = "motion_detect";
            } else if (id == R.id.tb_traffic_light_remind) {
                requestValue = tbTrafficLightRemind.isChecked() ? "on" : "off";
                param = "traffic_light_remind";
            } else if (id == R.id.tb_front_start_remind) {
                requestValue = tbFrontStartRemind.isChecked() ? "on" : "off";
                param = "front_start_remind";
            } else if (id == R.id.tb_speed_limit_recognition) {
                requestValue = tbSpeedLimitRecognition.isChecked() ? "on" : "off";
                param = "speed_limit_recognition";
            } else if (id == R.id.tb_park_monitor) {
                requestValue = tbParkMonitor.isChecked() ? "on" : "off";
                setSettingDTO.setParkMonitorSwitch(tbParkMonitor.isChecked());
                param = "park_monitor";
            }
            // param stays null for an id that matches no branch, so nothing is sent and no
            // progress dialog appears. On the non-IS_BYD path mLastSettingValue records the value
            // just sent for the 2 reply branch.
            if (!TextUtils.isEmpty(param)) {
                showCustomProgressDialog(getString(R.string.ae_set_param_loading));
                if (Config.IS_BYD) {

                    setParam(setSettingDTO);
                } else {
                    AmbaUtil.getInstance().sendRequest(2, requestValue, param);
                    mLastSettingValue = requestValue;
                }
            }
        }
    };

    /**
     * Under Config.IS_BYD the detail screens are opened directly; otherwise a request is sent here
     * and MyHandler opens the screen from the reply. The GET_..._ON_START flags are cleared first
     * because the 100 and 11 reply branches open a screen only while their flag is false.
     */
    View.OnClickListener showDetailListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.rl_sd_info) {
                if (Config.IS_BYD) {
                    Intent intent = new Intent(SettingActivity.this, SDInfoActivity.class);
                    startActivity(intent);
                } else {
                    showCustomProgressDialog(getString(R.string.ae_sd_info_loading));
                    Constant.GET_SD_INFO_ON_START = false;
                    // The type 100 reply is parsed as GetSDInfoJson and its space, life and health
                    // fields become SDInfoActivity's extras.
                    AmbaUtil.getInstance().sendRequest(100, null, null);
                }
            } else if (id == R.id.rl_device_info) {
                if (Config.IS_BYD) {
                    Intent intent = new Intent(SettingActivity.this, DeviceInfoActivity.class);
                    startActivity(intent);
                } else {
                    Constant.GET_DEVICE_INFO_ON_START = false;
                    // Unlike the SD info request, no progress dialog is opened here; the 11 reply
                    // branch still dismisses one before opening DeviceInfoActivity with the parsed
                    // fields.
                    AmbaUtil.getInstance().sendRequest(11, null, null);
                }
            }
        }
    };


    /**
     * Applies one SetSettingDTO through SettingApi. Both callbacks dismiss the progress dialog the
     * caller opened; success shows the generic success toast and failure shows the message
     * ErrorCodesUtil maps from the result code.
     */
    private void setParam(SetSettingDTO setSettingDTO) {
        SettingApi.setParam(setSettingDTO, new DashcamResponseListener<BaseBO>() {
            @Override
            public void onDashcamResponseSuccess(BaseBO BaseBO) {
                dismissCustomDialog();
                showToastSuccess(SettingActivity.this, getString(R.string.ae_setting_success));
            }

            @Override
            public void onDashcamResponseFailure(BaseBO BaseBO) {
                dismissCustomDialog();
                showToastFailure(SettingActivity.this, ErrorCodesUtil.getPreProtocolErrorMsg(BaseBO.getResult()));
            }
        });
    }

    private void getSDStatus() {
    }

    /**
     * Asks for the SD password with type 103, whose reply branch stores it in mSDPassword. It is
     * called only from the 101 branch when the card reports locked.
     */
    private void getSDPassword() {
        AmbaUtil.getInstance().sendRequest(103, null, null);
    }

    /**
     * Confirmation before enabling event folder overwrite. Cancel unchecks the toggle, which the
     * click had already turned on, so the switch returns to the device's state without sending
     * anything. Confirm sends the enable request by the same transport choice as the switch
     * listener and opens a progress dialog for it.
     */
    private void showEventCycleOverAlert() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ok_cancel_with_title_ae, null);
        ((TextView) view.findViewById(R.id.confirm_title)).setText(R.string.ae_dialog_title_alert);
        ((TextView) view.findViewById(R.id.confirm_content)).setText(R.string.ae_dialog_event_cycle_over_alert);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCustomDialog();
                tbEventCycleOver.setChecked(false);
            }
        });
        view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCustomDialog();
                showCustomProgressDialog(getString(R.string.ae_set_param_loading));
                if (Config.IS_BYD) {
                    SetSettingDTO setSettingDTO = new SetSettingDTO();
                    setSettingDTO.setEventRecordCycle(true);
                    setParam(setSettingDTO);
                } else {
                    AmbaUtil.getInstance().sendRequest(2, "on", "event_rec_cycle");
                    mLastSettingValue = "off";
                }
            }
        });
        showCustomDialog(view, R.style.AECustomDialog, null, null, null, true);
    }

    /**
     * Called by AmbaUtil for each subscribed reply. It only copies the type into what and the raw
     * JSON text into obj and posts to MyHandler, so all parsing and view work happens on that
     * handler's looper.
     */
    @Override
    public void receiverMessage(int type, String msg) {
        Message message = Message.obtain();
        message.what = type;
        message.obj = msg;
        myHandler.sendMessage(message);
    }


    /**
     * Fills the non-IS_BYD rows from the type 3 reply, whose param array holds single-key objects
     * such as {"gps":"on"}. Each helper shows a row when its key is present and hides it
     * otherwise, so the reply decides which rows exist. A null array skips all of that but still
     * restarts the date-time label's tick.
     */
    private void setAllParams(GetAllParamsJson getAllParamsJSON) {
        JSONArray array = getAllParamsJSON.getParam();
        if (array == null) {
            // removeCallbacks before post keeps a single updateTime chain running; two chains
            // would each add a second, advancing the label two seconds per real second.
            timeHandler.removeCallbacks(updateTime);
            timeHandler.post(updateTime);
            return;
        }
        setTextSummary(tvDateTime, array, "date_time");
        setTextSummary(tvLanguage, array, "language");
        setTextSummary(tvPowerOffDelay, array, "poweroff_delay");
        setTextSummary(tvAutoPowerOff, array, "lcd_autopoweroff");
        setSwitchChecked(tbAutoRotate, array, "lcd_auto_rotate");
        setTextSummary(tvCarPlateNum, array, "car_plate_num");
        setTextSummary(tvTrainInfo, array, "train_info");
        setSwitchChecked(tbPressVoice, array, "btn_press_tip");
        setSwitchChecked(tbSpeakerVoice, array, "speaker_switch");
        setSwitchChecked(tbRecordSwitch, array, "record_switch");
        setTextSummary(tvWifiAutoShutdown, array, "wifi_auto_shutdown");
        setSwitchChecked(tbMobileData, array, "mobile_data");
        setSwitchChecked(tbGPS, array, "gps");
        setTextSummary(tvVideoResolution, array, "video_resolution");
        setTextSummary(tvVideoRatio, array, "video_aspectratio");
        setTextSummary(tvVideoEncodeMode, array, "video_encodemode");
        setTextSummary(tvVideoEncodeMode2, array, "encode_mode");
        setTextSummary(tvVideoQuality, array, "video_quality");
        setSwitchChecked(tbDistCorr, array, "dist_corr");
        setTextSummary(tvVideoStandard, array, "video_standard");
        setSwitchChecked(tbWdr, array, "wdr_switch");
        setTextSummary(tvVideoDuration, array, "video_log_duration");
        setSwitchChecked(tbSound, array, "sound_switch");
        setSwitchChecked(tbCycleOver, array, "rec_cyclecover");
        setSwitchChecked(tbPicCycleOver, array, "pic_cycle");
        setSwitchChecked(tbAbnormalTip, array, "sd_abnormal_tip");
        setSwitchChecked(tbLinkCapture, array, "linkage_rec");
        setSwitchChecked(tbSubRecord, array, "b_sub_rec");
        setSwitchChecked(tbFatigueDrivingTip, array, "fatigue_driving_tip");
        setSwitchChecked(tbTurnOnLightTip, array, "turn_on_light_tip");
        setTextSummary(tvIntelligentDriving, array, "intelligent_detec");
        setTextSummary(tvSensor, array, "g_sensor_sensitity");
        setSwitchChecked(tbMotionDetect, array, "motion_detect");
        setTextSummary(tvOverspeedAlarm, array, "overspeed_alarm");
        setSwitchChecked(tbTrafficLightRemind, array, "traffic_light_remind");
        setSwitchChecked(tbFrontStartRemind, array, "front_start_remind");
        setSwitchChecked(tbSpeedLimitRecognition, array, "speed_limit_recognition");
        setSwitchChecked(tbParkMonitor, array, "park_monitor");
        setTextSummary(tvParkMonitorThreshold, array, "park_monitor_threshold");
        setTextSummary(tvAdasMode, array, "adas_mode");
        setTextSummary(tvHorizontalLine, array, "horizonline");
        // Runs after setTextSummary has already set the horizonline row's visibility, so a missing
        // key records in preferences that the feature is unsupported; a present key writes nothing
        // here.
        if (rlHorizontalLine.getVisibility() != View.VISIBLE) {
            PreferencesUtils.putBoolean(this, "horizontal_line_support", false);
        }

        // For the timezone and summer-time rows only the visibility is taken from the reply; the
        // text is blanked right after.
        setTextSummary(tvTimezone, array, "time_zone");
        tvTimezone.setText("");

        setTextSummary(tvSummerTime, array, "daylight_DST");
        tvSummerTime.setText("");

        // Constant.SD_STATUS is read here but not written by this class. When it reports that the
        // card is missing, the format, lock and reset rows are disabled and drawn at half alpha.
        if ("sd_not_exist".equalsIgnoreCase(Constant.SD_STATUS)) {
            rlSDFormat.setEnabled(false);
            rlSDFormat.setAlpha(0.5f);
            rlSDLock.setEnabled(false);
            rlSDLock.setAlpha(0.5f);
            rlSDReset.setEnabled(false);
            rlSDReset.setAlpha(0.5f);
        }

        // The sixteen reserved values are copied into shared Constant fields with a shift of one:
        // the resv key goes to resv1, resv1 to resv2, and so on. Each missing key gives an empty
        // string, and finding any of them makes the resv row visible.
        Constant.resv1 = getParamValue(array, "resv");
        Constant.resv2 = getParamValue(array, "resv1");
        Constant.resv3 = getParamValue(array, "resv2");
        Constant.resv4 = getParamValue(array, "resv3");
        Constant.resv5 = getParamValue(array, "resv4");
        Constant.resv6 = getParamValue(array, "resv5");
        Constant.resv7 = getParamValue(array, "resv6");
        Constant.resv8 = getParamValue(array, "resv7");
        Constant.resv9 = getParamValue(array, "resv8");
        Constant.resv10 = getParamValue(array, "resv9");
        Constant.resv11 = getParamValue(array, "resv10");
        Constant.resv12 = getParamValue(array, "resv11");
        Constant.resv13 = getParamValue(array, "resv12");
        Constant.resv14 = getParamValue(array, "resv13");
        Constant.resv15 = getParamValue(array, "resv14");
        Constant.resv16 = getParamValue(array, "resv15");
        // cmd_capability is a JSON array whose i-th object holds its code under the key "cmd" + i;
        // for example [{"cmd0":4},{"cmd1":101}] shows the SD info row and then the SD lock and
        // reset rows. Codes not tested here are ignored, and an empty or missing value falls back
        // to showing a fixed set of five rows.
        String commands = getParamValue(array, "cmd_capability");
        if (!StringUtil.isEmpty(commands)) {
            JSONArray array1 = JSON.parseArray(commands);
            for (int i = 0; i < array1.size(); i++) {
                if (array1.getJSONObject(i).getInteger("cmd" + i) == 4) {
                    rlSDInfo.setVisibility(View.VISIBLE);
                } else if (array1.getJSONObject(i).getInteger("cmd" + i) == 100) {
                    rlSDFormat.setVisibility(View.VISIBLE);
                } else if (array1.getJSONObject(i).getInteger("cmd" + i) == 101) {
                    rlSDLock.setVisibility(View.VISIBLE);
                    rlSDReset.setVisibility(View.VISIBLE);
                    getSDStatus();
                } else if (array1.getJSONObject(i).getInteger("cmd" + i) == 1552) {
                    rlWifiStaConfig.setVisibility(View.VISIBLE);
                } else if (array1.getJSONObject(i).getInteger("cmd" + i) == 1554) {
                    rlWifiConfig.setVisibility(View.VISIBLE);
                } else if (array1.getJSONObject(i).getInteger("cmd" + i) == 12) {
                    rlReset.setVisibility(View.VISIBLE);
                } else if (array1.getJSONObject(i).getInteger("cmd" + i) == 32) {
                    // reboot capability: the entry is left as it is
                } else if (array1.getJSONObject(i).getInteger("cmd" + i) == 11) {
                    rlDeviceInfo.setVisibility(View.VISIBLE);
                } else if (array1.getJSONObject(i).getInteger("cmd" + i) == 2049) {
                    rlPlatformConfig.setVisibility(View.VISIBLE);
                }
            }
        } else {
            rlSDInfo.setVisibility(View.VISIBLE);
            rlSDFormat.setVisibility(View.VISIBLE);
            rlWifiConfig.setVisibility(View.VISIBLE);
            rlReset.setVisibility(View.VISIBLE);
            rlDeviceInfo.setVisibility(View.VISIBLE);
        }
        // Restarts the once-per-second label tick from the date_time text just filled in above.
        timeHandler.removeCallbacks(updateTime);
        timeHandler.post(updateTime);
    }

    /**
     * Uses the first object that holds the key: its string is translated for display and the
     * parent row is shown. With no match the row is hidden, so for rows filled this way the
     * visible set mirrors the keys in the reply.
     */
    private void setTextSummary(TextView textView, JSONArray array, String param) {
        for (int i = 0; i < array.size(); i++) {
            if (array.getJSONObject(i).containsKey(param)) {
                textView.setText(TranslateUtil.translateToCN(array.getJSONObject(i).getString(param), this));
                ((RelativeLayout) textView.getParent()).setVisibility(View.VISIBLE);
                return;
            }
        }
        ((RelativeLayout) textView.getParent()).setVisibility(View.GONE);
    }

    /**
     * Only the exact string off unchecks the toggle; any other value, whether on or an unexpected
     * word, checks it. With no matching key the row is hidden.
     */
    public void setSwitchChecked(ToggleButton toggleButton, JSONArray array, String param) {
        for (int i = 0; i < array.size(); i++) {
            if (array.getJSONObject(i).containsKey(param)) {
                if (array.getJSONObject(i).getString(param).equals("off")) {
                    toggleButton.setChecked(false);
                } else {
                    toggleButton.setChecked(true);
                }
                ((RelativeLayout) toggleButton.getParent()).setVisibility(View.VISIBLE);
                return;
            }
        }
        ((RelativeLayout) toggleButton.getParent()).setVisibility(View.GONE);
    }

    /**
     * Returns the first matching value, or an empty string when the key is absent. As a side
     * effect, a found key containing resv makes the resv row visible; lookups of other keys
     * through this helper leave that row alone.
     */
    private String getParamValue(JSONArray array, String param) {
        String val = "";
        for (int i = 0; i < array.size(); i++) {
            if (array.getJSONObject(i).containsKey(param)) {
                val = array.getJSONObject(i).getString(param);
                if (param.contains("resv"))
                    rlResv.setVisibility(View.VISIBLE);
                return val;
            }
        }
        return val;
    }


    /**
     * Handles the type 9 options reply. The key must map to a TextView and the options array must
     * be non-empty; otherwise a failure toast is shown and nothing opens. ToggleButton is itself a
     * TextView, so switch keys also pass the view check. Raw options become request values and
     * their translations become labels, in the same order.
     */
    public void setParams(GetOptionsJson getOptionsJSON) {
        View _view = getViewByParam(getOptionsJSON.getParam());
        String summary;
        if (_view != null && _view instanceof TextView) {
            summary = ((TextView) _view).getText().toString();
        } else {
            showToastFailure(this, getString(R.string.ae_get_data_failed));
            return;
        }
        mOptionList.clear();
        mOptionListCN.clear();
        if (getOptionsJSON.getOptions() == null || getOptionsJSON.getOptions().size() == 0) {
            showToastFailure(this, getString(R.string.ae_get_data_failed));
            return;
        }
        for (int i = 0; i < getOptionsJSON.getOptions().size(); i++) {
            mOptionList.add(getOptionsJSON.getOptions().getString(i));
            mOptionListCN.add(TranslateUtil.translateToCN(getOptionsJSON.getOptions().getString(i), this));
        }
        CharSequence[] entries = mOptionList.toArray(new CharSequence[mOptionList.size()]);
        CharSequence[] entryValues = mOptionListCN.toArray(new CharSequence[mOptionListCN.size()]);

        Bundle data = new Bundle();
        data.putCharSequenceArray("setting_options", entryValues);//展示
        data.putCharSequenceArray("setting_options_request", entries);//实际值
        data.putString("setting_title", TranslateUtil.translateToCN(getOptionsJSON.getParam(), this));
        data.putString("setting_summary", TranslateUtil.translateToCN(summary, this));
        data.putString("setting_param", getOptionsJSON.getParam());
        Intent intent = new Intent(SettingActivity.this, ParamsListActivity.class);
        intent.putExtras(data);
        startActivityForResult(intent, REQUEST_CODE_SET_SINGLE_PARAM);
    }


    /**
     * Last confirmation before formatting; it is reached from the format row and again from a
     * format_sd password result in onActivityResult. The isFinishing check keeps a dialog from
     * being shown on a closing activity.
     */
    private void showCleanSDAlertDialog() {
        if (isFinishing()) {
            return;
        }
        View mView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_ok_cancel_with_title_ae, null);
        ((TextView) mView.findViewById(R.id.confirm_title)).setText(R.string.ae_is_clean_sd);
        ((TextView) mView.findViewById(R.id.confirm_content)).setText(R.string.ae_is_clean_sd_tip);
        mView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCustomDialog();
            }
        });
        mView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanSD();
            }
        });
        showCustomDialog(mView, R.style.AECustomDialog, null, null, null, true);
    }

    /**
     * Formats by the transport in use. On the non-IS_BYD path the result arrives through
     * MyHandler's 4 branch, and format_success or format_error notifications arrive through its 7
     * branch; both dismiss the progress dialog shown here.
     */
    private void cleanSD() {
        showCustomProgressDialog(getString(R.string.ae_sd_formatting), 30000);
        if (Config.IS_BYD) {
            formatStorageDevice();
        } else {
            AmbaUtil.getInstance().sendRequest(4, "D:", null);
        }
    }

    /**
     * Formats storage driver 1 through ControlApi. On success it broadcasts sd_format, the same
     * action the 4 reply branch broadcasts, so receivers get one signal whichever path ran.
     */
    private void formatStorageDevice() {
        FormatStorageDeviceDTO formatStorageDeviceBO = new FormatStorageDeviceDTO();
        formatStorageDeviceBO.setDriver(1);
        ControlApi.formatStorageDevice(formatStorageDeviceBO, new DashcamResponseListener<BaseBO>() {
            @Override
            public void onDashcamResponseSuccess(BaseBO BaseBO) {
                dismissCustomDialog();
                showToastSuccess(SettingActivity.this, getString(R.string.ae_sd_clean_success));
                sendBroadcast(new Intent("sd_format"));
            }

            @Override
            public void onDashcamResponseFailure(BaseBO baseBO) {
                dismissCustomDialog();
                showToastFailure(SettingActivity.this, ErrorCodesUtil.getPreProtocolErrorMsg(baseBO.getResult()));
            }
        });
    }


    /**
     * Confirm calls reset before dismissing, so the request is already sent when the dialog
     * closes.
     */
    private void showResetAlertDialog() {
        if (isFinishing()) {
            return;
        }
        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_ok_cancel_with_title_ae, null);
        ((TextView) mView.findViewById(R.id.confirm_title)).setText(R.string.ae_dialog_title_alert);
        ((TextView) mView.findViewById(R.id.confirm_content)).setText(R.string.ae_reset_tip);
        mView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCustomDialog();
            }
        });
        mView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
                dismissCustomDialog();
            }
        });
        showCustomDialog(mView, R.style.AECustomDialog, null, null, null, true);
    }

    /**
     * Under Config.IS_BYD, factoryReset's callback closes the screen; otherwise the 12 reply
     * branch shows success and follows with request 32, whose reply closes the screen.
     */
    private void reset() {
        if (Config.IS_BYD) {
            factoryReset();
        } else {
            AmbaUtil.getInstance().sendRequest(12, null, null);
        }
    }

    /**
     * Success shows a toast, tears down and leaves the screen; failure keeps it open and shows the
     * message mapped from the result code.
     */
    private void factoryReset() {
        ControlApi.factoryReset(new DashcamResponseListener<BaseBO>() {
            @Override
            public void onDashcamResponseSuccess(BaseBO BaseBO) {
                showToastSuccess(SettingActivity.this, getString(R.string.ae_reset_success));
                release();
                finish();
            }

            @Override
            public void onDashcamResponseFailure(BaseBO baseBO) {
                showToastFailure(SettingActivity.this, ErrorCodesUtil.getPreProtocolErrorMsg(baseBO.getResult()));
            }
        });
    }

    /**
     * Confirm sends request 32; the screen closes only when the reply reaches the 32 branch of
     * MyHandler, which tears down and finishes.
     */
    private void showRebootDialog() {
        if (isFinishing()) {
            return;
        }
        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_ok_cancel_with_title_ae, null);
        ((TextView) mView.findViewById(R.id.confirm_title)).setText(R.string.ae_dialog_title_alert);
        ((TextView) mView.findViewById(R.id.confirm_content)).setText(R.string.ae_is_restart_now);
        mView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCustomDialog();
            }
        });
        mView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AmbaUtil.getInstance().sendRequest(32, null, null);
                dismissCustomDialog();
            }
        });
        showCustomDialog(mView, R.style.AECustomDialog, null, null, null, true);
    }

    // 设置systemtime
    private void showTimeChangeDialog() {
        if (isFinishing()) {
            return;
        }

        // Builds a date-time dialog whose pickers either follow the phone clock (sync checked) or
        // are edited by hand. While synced, mTimer advances mSecondNow each second and timeHandler
        // carries the rollover into minutes, hours and the date. OK sends the composed time to the
        // camera; OK and Cancel both stop the timer, and the dialog cannot be closed any other
        // way.
        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_date_time_picker_ae, null);
        this.datePicker = (DatePicker) mView.findViewById(R.id.date);
        Calendar cal = Calendar.getInstance();
        // Bounds the date picker between the two calendar values set on these lines; Calendar
        // months are zero-based, so each month argument is one less than the calendar month it
        // stands for.
        cal.set(2037, 11, 31);
        this.datePicker.setMaxDate(cal.getTimeInMillis());
        cal.set(2008, 0, 1);
        this.datePicker.setMinDate(cal.getTimeInMillis());
        this.hourPicker = (NumberPicker) mView.findViewById(R.id.hour);
        this.minutePicker = (NumberPicker) mView.findViewById(R.id.minute);
        this.secondPicker = (NumberPicker) mView.findViewById(R.id.second);
        // Pickers are editable only when sync is off; the checkbox listener keeps this in step
        // when the user toggles sync.
        this.hourPicker.setEnabled(!this.mSyncTime);
        this.minutePicker.setEnabled(!this.mSyncTime);
        this.secondPicker.setEnabled(!this.mSyncTime);
        this.datePicker.setEnabled(!this.mSyncTime);
        this.cbSyncSystemTime = (CheckBox) mView.findViewById(R.id.syn_system_time);
        this.cbSyncSystemTime.setChecked(this.mSyncTime);
        this.cbSyncSystemTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isCheckedStaus) {
                SettingActivity.this.hourPicker.setEnabled(!isCheckedStaus);
                SettingActivity.this.minutePicker.setEnabled(!isCheckedStaus);
                SettingActivity.this.secondPicker.setEnabled(!isCheckedStaus);
                SettingActivity.this.datePicker.setEnabled(!isCheckedStaus);
                SettingActivity.this.mSyncTime = isCheckedStaus;
                // Checking sync snaps the pickers and the date to the current phone time;
                // unchecking keeps whatever they show and only makes them editable.
                if (isCheckedStaus) {
                    Calendar tempcal = Calendar.getInstance();
                    SettingActivity.this.mHourNow = tempcal.get(Calendar.HOUR_OF_DAY);
                    SettingActivity.this.mMinuteNow = tempcal.get(Calendar.MINUTE);
                    SettingActivity.this.mSecondNow = tempcal.get(Calendar.SECOND);
                    SettingActivity.this.hourPicker.setValue(SettingActivity.this.mHourNow);
                    SettingActivity.this.minutePicker.setValue(SettingActivity.this.mMinuteNow);
                    SettingActivity.this.secondPicker.setValue(SettingActivity.this.mSecondNow);
                    SettingActivity.this.datePicker.init(tempcal.get(Calendar.YEAR), tempcal.get(Calendar.MONTH), tempcal.get(Calendar.DAY_OF_MONTH), null);
                }
            }
        });

        this.datePicker.setCalendarViewShown(false);
        // Only upper bounds are set; NumberPicker's minimum defaults to 0, giving ranges of 0 to
        // 23 and 0 to 59.
        this.hourPicker.setMaxValue(23);
        this.minutePicker.setMaxValue(59);
        this.secondPicker.setMaxValue(59);

        Calendar calendar = Calendar.getInstance();
        this.mHourNow = calendar.get(Calendar.HOUR_OF_DAY);
        this.mMinuteNow = calendar.get(Calendar.MINUTE);
        this.mSecondNow = calendar.get(Calendar.SECOND);
        this.hourPicker.setValue(this.mHourNow);
        this.minutePicker.setValue(this.mMinuteNow);
        this.secondPicker.setValue(this.mSecondNow);

        // Any earlier timer is cancelled first, so reopening the dialog never leaves two tasks
        // advancing mSecondNow at once.
        canerTimerTask();
        this.mTimer = new Timer();
        this.mTask = new TimerTask() {
            public void run() {
                // Runs on the Timer's thread. It advances seconds itself, wrapping 59 to 60 and
                // then to 0, and posts an empty message so timeHandler updates the pickers on the
                // main looper. Nothing ticks while sync is unchecked, so a hand-set time stays
                // where the user put it.
                if (SettingActivity.this.cbSyncSystemTime.isChecked()) {
                    Message msg = new Message();
                    SettingActivity.this.mSecondNow++;
                    if (SettingActivity.this.mSecondNow == 60) {
                        SettingActivity.this.mSecondNow = 0;
                    }
                    msg.arg1 = SettingActivity.this.mSecondNow;
                    SettingActivity.this.timeHandler.sendMessage(msg);
                }
            }
        };
        // The first run is immediate, then every 1000 ms until canerTimerTask cancels it.
        this.mTimer.schedule(this.mTask, 0L, 1000L);

        final CustomDialog datetimeDialog = new CustomDialog(this, R.style.AECustomDialog);

        mView.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The "00" pattern pads to two digits: month index 2 becomes 2 + 1 = 3 and is
                // written 03, and hour 7 is written 07.
                DecimalFormat decimalFormat = new DecimalFormat("00");
                String date;
                // With sync on, the date comes from the phone clock at the moment OK is pressed,
                // in a fixed yyyy-MM-dd pattern; the time part always comes from the pickers,
                // which the timer kept current.
                if (SettingActivity.this.mSyncTime) {
                    date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis()));
                    HikLog.debugLog(TAG,date);
                } else {
                    date = "" + datePicker.getYear() + "-" + decimalFormat.format((long) (datePicker.getMonth() + 1)) + "-" + decimalFormat.format((long) datePicker.getDayOfMonth());
                }
                // The composed string has the form date, space, HH:mm:ss; for example hour 9,
                // minute 5 and second 0 append 09:05:00.
                String time = date + " " + decimalFormat.format((long) hourPicker.getValue()) + ":" + decimalFormat.format((long) minutePicker.getValue()) + ":" + decimalFormat.format((long) secondPicker.getValue());
                HikLog.debugLog(TAG,"time:"+time+""+"month:"+datePicker.getMonth());
                AmbaUtil.getInstance().sendRequest(2, time, "date_time");
                // Marks this date_time request as user-initiated so the 2 reply branch shows its
                // success toast once and then clears the flag.
                mIsSettingDateTime = true;
                SettingActivity.this.canerTimerTask();
                // The label is set directly, and its once-per-second tick restarts after a
                // one-second delay from this value.
                tvDateTime.setText(time);
                timeHandler.removeCallbacks(updateTime);
                timeHandler.postDelayed(updateTime, 1000);
                datetimeDialog.dismiss();
            }
        });
        mView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SettingActivity.this.canerTimerTask();
                datetimeDialog.dismiss();
            }
        });
        // Not cancelable by back or an outside touch, so one of the two buttons must close it, and
        // both of them stop the timer.
        datetimeDialog.setCancelable(false);
        datetimeDialog.setCanceledOnTouchOutside(false);
        datetimeDialog.setContentView(mView);
        datetimeDialog.show();
    }


    /**
     * Cancels and forgets the task and the timer; purge drops cancelled tasks from the timer's
     * queue. It does nothing when neither exists, so callers need no check of their own.
     */
    private void canerTimerTask() {
        if (this.mTask != null) {
            this.mTask.cancel();
            this.mTask = null;
        }
        if (this.mTimer != null) {
            this.mTimer.cancel();
            this.mTimer.purge();
            this.mTimer = null;
        }
    }

    /**
     * Main-looper handler with two roles: handleMessage receives the timer's ticks and rolls the
     * clock fields over, and it also runs the posted updateTime runnable, which goes straight to
     * the runnable and not through handleMessage. The isFinishing check stops picker updates once
     * the activity is closing.
     */
    Handler timeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (SettingActivity.this.isFinishing()) {
                return;
            }
            SettingActivity.this.secondPicker.setValue(SettingActivity.this.mSecondNow);
            // A tick landing on second 0 carries over: minute 59 becomes 0 and the hour advances,
            // and hour 23 becomes 0 while the date picker is reset to the phone's current date.
            // For example 23:59:59 ticks to 00:00:00 and the date follows the phone.
            if (SettingActivity.this.mSecondNow == 0) {
                SettingActivity.this.mMinuteNow = SettingActivity.this.mMinuteNow + 1;
                if (SettingActivity.this.mMinuteNow == 60) {
                    SettingActivity.this.mMinuteNow = 0;
                    SettingActivity.this.mHourNow = SettingActivity.this.mHourNow + 1;
                    if (SettingActivity.this.mHourNow == 24) {
                        SettingActivity.this.mHourNow = 0;
                        Calendar tCal = Calendar.getInstance();
                        SettingActivity.this.datePicker.init(tCal.get(Calendar.YEAR), tCal.get(Calendar.MONTH), tCal.get(Calendar.DAY_OF_MONTH), null);
                    }
                    SettingActivity.this.hourPicker.setValue(SettingActivity.this.mHourNow);
                }
                SettingActivity.this.minutePicker.setValue(SettingActivity.this.mMinuteNow);
            }
        }
    };
    /**
     * Advances the date-time label by one second and reschedules itself every 1000 ms until
     * release or removeCallbacks stops it. It already runs on the main looper, so runOnUiThread
     * executes the update immediately.
     */
    Runnable updateTime = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvDateTime.setText(timeAddBeatTime(tvDateTime.getText().toString()));
                }
            });
            timeHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Parses the label with the ae_date_time_format pattern, adds one second through Calendar so
     * minute, hour and day carry over, and formats it back; a label ending 23:59:59 comes back
     * ending 00:00:00 on the next day. A label that does not parse yields the zero placeholder
     * string instead of throwing.
     */
    private String timeAddBeatTime(String time) {
        try {
            String tempFormat = getString(R.string.ae_date_time_format);
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(tempFormat, Locale.CHINA);
            Date beforeTime = simpleDateFormat.parse(time);
            Calendar theCa = Calendar.getInstance();
            theCa.setTime(beforeTime);
            theCa.add(Calendar.SECOND, 1);
            return simpleDateFormat.format(theCa.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "0000-00-00 00:00:00";
    }

    /**
     * Tears down before finishing; the base class's back handling is not called.
     */
    @Override
    public void onBackPressed() {
        release();
        finish();
    }

    /**
     * Every child screen returns setting_param and setting_summary. Two keys have side effects for
     * any result code: a video standard result reloads all parameters, and a video resolution
     * result is copied to Constant.RESOLUTION. Rows themselves are updated only for RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        String param = data.getStringExtra("setting_param");
        String summary = data.getStringExtra("setting_summary");
        switch (param) {
            case "video_standard":
                getAllParams();
                break;
            case "video_resolution":
                Constant.RESOLUTION = summary;
                break;
        }
        switch (requestCode) {
            case REQUEST_CODE_SET_SINGLE_PARAM:
                if (resultCode == RESULT_OK) {
                    setReturnSettingSummary(summary, param);
                }
                break;
            case REQUEST_CODE_SET_INPUT_PARAM:
                if (resultCode == RESULT_OK) {
                    setReturnSettingSummary(summary, param);
                }
                break;
            case REQUEST_CODE_SET_MULTI_INPUT_PARAM:
                if (resultCode == RESULT_OK) {
                    // Multi-field results change SD state on screen only: setting a password marks
                    // the card locked and enables reset, entering it marks the card unlocked and
                    // disables reset, and a format_sd result opens the format confirmation.
                    switch (param) {
                        case "set_wifi_ap":
                            break;
                        case "set_sd_psd":
                            tvSDLock.setText(TranslateUtil.translateToCN("locked", this));
                            rlSDReset.setEnabled(true);
                            rlSDReset.setAlpha(1.0f);
                            break;
                        case "input_sd_psd":
                            tvSDLock.setText(TranslateUtil.translateToCN("unlocked", this));
                            rlSDReset.setEnabled(false);
                            rlSDReset.setAlpha(0.5f);
                            break;
                        case "format_sd":
                            showCleanSDAlertDialog();
                            break;
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Writes the returned text into the row's view when the key maps to a TextView; since
     * ToggleButton extends TextView, for switch keys this sets the button's text.
     */
    private void setReturnSettingSummary(String summary, String param) {
        View _view = getViewByParam(param);
        if (_view != null && _view instanceof TextView) {
            ((TextView) _view).setText(summary);
            Map<String, String> values = new HashMap<String, String>();
            values.put(param, summary);
        }
    }

    /**
     * Maps a device setting key to the view that shows it, returning null for empty or unknown
     * keys. It returns both TextViews and ToggleButtons; callers testing for TextView accept both,
     * while MyHandler tests for ToggleButton so that only switches are reverted.
     */
    private View getViewByParam(String param) {
        if (StringUtil.isEmpty(param)) {
            return null;
        }
        switch (param) {
            case "record_switch":
                return tbRecordSwitch;
            case "language":
                return tvLanguage;
            case "lcd_autopoweroff":
                return tvAutoPowerOff;
            case "poweroff_delay":
                return tvPowerOffDelay;
            case "video_resolution":
                return tvVideoResolution;
            case "video_aspectratio":
                return tvVideoRatio;
            case "video_encodemode":
                return tvVideoEncodeMode;
            case "encode_mode":
                return tvVideoEncodeMode2;
            case "video_quality":
                return tvVideoQuality;
            case "video_standard":
                return tvVideoStandard;
            case "video_log_duration":
                return tvVideoDuration;
            case "g_sensor_sensitity":
                return tvSensor;
            case "park_monitor_threshold":
                return tvParkMonitorThreshold;
            case "overspeed_alarm":
                return tvOverspeedAlarm;
            case "intelligent_detec":
                return tvIntelligentDriving;
            case "adas_mode":
                return tvAdasMode;
            case "lcd_auto_rotate":
                return tbAutoRotate;
            case "car_plate_num":
                return tvCarPlateNum;
            case "train_info":
                return tvTrainInfo;
            case "btn_press_tip":
                return tbPressVoice;
            case "speaker_switch":
                return tbSpeakerVoice;
            case "wifi_auto_shutdown":
                return tvWifiAutoShutdown;
            case "mobile_data":
                return tbMobileData;
            case "gps":
                return tbGPS;
            case "dist_corr":
                return tbDistCorr;
            case "wdr_switch":
                return tbWdr;
            case "sound_switch":
                return tbSound;
            case "rec_cyclecover":
                return tbCycleOver;
            case "event_rec_cycle":
                return tbEventCycleOver;
            case "pic_cycle":
                return tbPicCycleOver;
            case "linkage_rec":
                return tbLinkCapture;
            case "b_sub_rec":
                return tbSubRecord;
            case "sd_abnormal_tip":
                return tbAbnormalTip;
            case "fatigue_driving_tip":
                return tbFatigueDrivingTip;
            case "turn_on_light_tip":
                return tbTurnOnLightTip;
            case "motion_detect":
                return tbMotionDetect;
            case "traffic_light_remind":
                return tbTrafficLightRemind;
            case "front_start_remind":
                return tbFrontStartRemind;
            case "speed_limit_recognition":
                return tbSpeedLimitRecognition;
            case "park_monitor":
                return tbParkMonitor;
            default:
                return null;
        }
    }

    /**
     * Maps a setting key to a fixed event id string, returning an empty string for empty or
     * unmapped keys; the two encode-mode keys share one id.
     */
    private String getUmengEventIdByParam(String param) {
        if (StringUtil.isEmpty(param)) {
            return "";
        }
        switch (param) {
            case "language":
                return "S_language";
            case "lcd_auto_rotate":
                return "S_auto_flip";
            case "poweroff_delay":
                return "S_power_delay";
            case "lcd_autopoweroff":
                return "S_LCD_shutdown";
            case "car_plate_num":
                return "S_plate_num";
            case "train_info":
                return "S_train";
            case "btn_press_tip":
                return "S_btn_tip";
            case "speaker_switch":
                return "S_speak";
            case "wifi_auto_shutdown":
                return "S_wifi_auto_shutdown";
            case "mobile_data":
                return "S_mobile_data";
            case "gps":
                return "S_GPS";
            case "video_resolution":
                return "S_resolution";
            case "video_aspectratio":
                return "S_aspect";
            case "video_encodemode":
            case "encode_mode":
                return "S_encode";
            case "video_quality":
                return "S_quality";
            case "dist_corr":
                return "S_correction";
            case "video_standard":
                return "S_standard";
            case "wdr_switch":
                return "S_WDR";
            case "video_log_duration":
                return "S_duration";
            case "sound_switch":
                return "D_voice";
            case "rec_cyclecover":
                return "S_override";
            case "linkage_rec":
                return "S_linkred";
            case "b_sub_rec":
                return "S_sub_record";
            case "sd_abnormal_tip":
                return "S_sd_exception_notify";
            case "fatigue_driving_tip":
                return "S_driver_fatigue";
            case "turn_on_light_tip":
                return "S_light";
            case "traffic_light_remind":
                return "S_red_light";
            case "front_start_remind":
                return "S_startup";
            case "g_sensor_sensitity":
                return "S_G_sensor";
            case "park_monitor":
                return "S_park_monitor";
            case "park_monitor_threshold":
                return "S_park_monitor_threshold";
            case "speed_limit_recognition":
                return "S_limit_sign";
            case "overspeed_alarm":
                return "S_overspeed";
            case "motion_detect":
                return "S_motion_detection";
            case "intelligent_detec":
                return "S_auxiliary_driving";
            default:
                return "";
        }
    }

    /**
     * Same exit as a Wi-Fi loss: the base handling runs first, then teardown and finish.
     */
    @Override
    public void disconnectShutdown() {
        super.disconnectShutdown();
        release();
        finish();
    }

    /**
     * Static with a weak reference, so queued replies do not keep a closed activity reachable; a
     * message that arrives after the activity has been collected is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SettingActivity> mActivity;

        MyHandler(SettingActivity activity) {
            mActivity = new WeakReference<SettingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingActivity activity = mActivity.get();
            String jsonString = msg.obj.toString();
            if (activity == null) {
                return;
            }
            // Two transport status strings are checked before any JSON parsing: a connect failure
            // closes the screen, and a send failure is ignored.
            if ("amba_connect_failed".equalsIgnoreCase(jsonString)) {
                activity.dismissCustomDialog();
                activity.showToastWarning(activity, activity.getString(R.string.ae_camera_not_connected));
                activity.release();
                activity.finish();
                return;
            }
            if ("amba_send_failed".equalsIgnoreCase(jsonString)) {
                return;
            }
            // A non-zero rval from any reply shows the mapped reason and, when the reply's type
            // names a switch, flips that ToggleButton back, undoing the flip the user's click
            // already made. Text rows keep whatever they currently show.
            if (AnalysicResult.getRval(jsonString) != 0) {
                activity.dismissCustomDialog();
                int rval = activity.mErrorInfo.getErrorPosition(AnalysicResult.getRval(jsonString));
                activity.showToastFailure(activity, activity.mErrorInfo.getErrorReason(rval));
                View _view = activity.getViewByParam(AnalysicResult.getType(jsonString));
                if (_view != null && _view instanceof ToggleButton) {
                    ((ToggleButton) _view).setChecked(!((ToggleButton) _view).isChecked());
                }
                return;
            }
            // Replies are dispatched by the type given to receiverMessage, and each case matches a
            // type subscribed in addSubscribeList.
            switch (msg.what) {
                case 3:
                    activity.dismissCustomDialog();
                    activity.setAllParams(JSON.parseObject(jsonString, GetAllParamsJson.class));
                    break;
                case 9:
                    activity.dismissCustomDialog();
                    activity.setParams(JSON.parseObject(jsonString, GetOptionsJson.class));
                    break;
                case 2:
                    activity.dismissCustomDialog();
                    String param = AnalysicResult.getType(jsonString);
                    // The sound switch reply copies the last value sent into
                    // Constant.VOICE_STATUS, so the shared status changes only after the device
                    // has accepted it.
                    if ("sound_switch".equalsIgnoreCase(param)) {
                        Constant.VOICE_STATUS = activity.mLastSettingValue;
                    }
                    if ("date_time".equalsIgnoreCase(param)) {
                        if (activity.mIsSettingDateTime) {
                            activity.showToastSuccess(activity, activity.getString(R.string.ae_setting_success));
                            activity.mIsSettingDateTime = false;
                        }
                    } else {
                        activity.showToastSuccess(activity, activity.getString(R.string.ae_setting_success));
                    }
                    break;
                // Format finished: shows success and broadcasts sd_format, matching the broadcast
                // of the IS_BYD path.
                case 4: {
                    activity.dismissCustomDialog();
                    activity.showToastSuccess(activity, activity.getString(R.string.ae_sd_clean_success));
                    Intent intent = new Intent();
                    intent.setAction("sd_format");
                    activity.sendBroadcast(intent);
                    break;
                }
                case 11:
                    activity.dismissCustomDialog();
                    // Opens device details only for a request made from this screen;
                    // showDetailListener clears the flag before asking, and a reply while the flag
                    // is true is ignored.
                    if (!Constant.GET_DEVICE_INFO_ON_START) {
                        Intent intent = new Intent(activity, DeviceInfoActivity.class);
                        GetDeviceInfoJson getDeviceInfoJSON = JSON.parseObject(jsonString, GetDeviceInfoJson.class);
                        intent.putExtra("camera_type", getDeviceInfoJSON.getCamera_type());
                        intent.putExtra("firm_ver", getDeviceInfoJSON.getFirm_ver());
                        intent.putExtra("firm_date", getDeviceInfoJSON.getFirm_date());
                        intent.putExtra("param_version", getDeviceInfoJSON.getParam_version());
                        intent.putExtra("serial_num", getDeviceInfoJSON.getSerial_num());
                        intent.putExtra("verify_code", getDeviceInfoJSON.getVerify_code());
                        intent.putExtra("hardware_ver", getDeviceInfoJSON.getHardware_ver());
                        intent.putExtra("mcu_info", getDeviceInfoJSON.getMcu_info());
                        intent.putExtra("pre_serial_no", getDeviceInfoJSON.getPre_serial_no());
                        activity.startActivity(intent);
                    }
                    break;
                case 100:
                    activity.dismissCustomDialog();
                    // Same rule as the device info branch: SD details open only while
                    // GET_SD_INFO_ON_START is false.
                    if (!Constant.GET_SD_INFO_ON_START) {
                        Intent intent1 = new Intent(activity, SDInfoActivity.class);
                        GetSDInfoJson getSDInfoJSON = JSON.parseObject(jsonString, GetSDInfoJson.class);
                        intent1.putExtra("total_space", getSDInfoJSON.getTotal_space());
                        intent1.putExtra("free_space", getSDInfoJSON.getFree_space());
                        intent1.putExtra("residual_life", getSDInfoJSON.getResidual_life());
                        intent1.putExtra("health_status", getSDInfoJSON.getHealth_status());
                        activity.startActivity(intent1);
                    }
                    break;
                case 1:
                    // Applies the device time only for the request sent by the 112/114 branch,
                    // recognised by mTimeToUpdate and the date_time type; the reply's param
                    // becomes the label, which updateTime then keeps ticking.
                    if (activity.mTimeToUpdate && "date_time".equalsIgnoreCase(AnalysicResult.getType(jsonString))) {
                        activity.dismissCustomDialog();
                        activity.mTimeToUpdate = false;
                        activity.tvDateTime.setText(AnalysicResult.getParam(jsonString));
                    }
                    break;
                case 7:
                    // Notifications: shutdown types close the screen, format results show a toast,
                    // and SD presence types enable or grey the SD rows. sd_normal re-enables
                    // format and lock but leaves reset as it was, and queries the lock state only
                    // if the lock row is visible.
                    NotificationJson notificationJSON = AmbaUtil.getNotificationJSON(jsonString);
                    if ("disconnect_shutdown".equalsIgnoreCase(notificationJSON.getType()) ||
                            "wifi_shutdown".equalsIgnoreCase(notificationJSON.getType())) {
                        activity.dismissCustomDialog();
                        activity.showToastWarning(activity, activity.getString(R.string.ae_camera_not_connected));
                        activity.release();
                        activity.finish();
                    } else if ("format_success".equalsIgnoreCase(notificationJSON.getType())) {
                        activity.dismissCustomDialog();
                        activity.showToastSuccess(activity, activity.getString(R.string.ae_sd_clean_success));
                    } else if ("format_error".equalsIgnoreCase(notificationJSON.getType())) {
                        activity.dismissCustomDialog();
                        activity.showToastFailure(activity, activity.getString(R.string.ae_sd_clean_error));
                    } else if ("sd_not_exist".equalsIgnoreCase(notificationJSON.getType())) {
                        activity.dismissCustomDialog();
                        activity.rlSDFormat.setEnabled(false);
                        activity.rlSDFormat.setAlpha(0.5f);
                        activity.rlSDLock.setEnabled(false);
                        activity.rlSDLock.setAlpha(0.5f);
                        activity.rlSDReset.setEnabled(false);
                        activity.rlSDReset.setAlpha(0.5f);
                        activity.tvSDLock.setText("");
                    } else if ("sd_normal".equalsIgnoreCase(notificationJSON.getType())) {
                        activity.dismissCustomDialog();
                        activity.rlSDFormat.setEnabled(true);
                        activity.rlSDFormat.setAlpha(1.0f);
                        activity.rlSDLock.setEnabled(true);
                        activity.rlSDLock.setAlpha(1.0f);
                        if (activity.rlSDLock.getVisibility() == View.VISIBLE) {
                            activity.getSDStatus();
                        }
                    } else if ("sd_abnormal".equalsIgnoreCase(notificationJSON.getType())) {
                        activity.dismissCustomDialog();
                        activity.rlSDFormat.setEnabled(true);
                        activity.rlSDFormat.setAlpha(1.0f);
                        activity.rlSDLock.setEnabled(false);
                        activity.rlSDLock.setAlpha(0.5f);
                        activity.rlSDReset.setEnabled(false);
                        activity.rlSDReset.setAlpha(0.5f);
                        activity.tvSDLock.setText("");
                    }
                    break;
                // SD lock status reply: the translated status becomes the lock label that the lock
                // row's click handler later compares against. A locked card also triggers the
                // password request so the stored password can be passed to the unlock and format
                // screens.
                case 101:
                    activity.dismissCustomDialog();
                    JSONObject result = JSON.parseObject(jsonString);
                    String sd_status = result.getString("sd_status");
                    activity.tvSDLock.setText(TranslateUtil.translateToCN(sd_status, activity));
                    if ("unlocked".equals(sd_status)) {
                        activity.rlSDLock.setEnabled(true);
                        activity.rlSDLock.setAlpha(1.0f);
                        activity.rlSDReset.setEnabled(false);
                        activity.rlSDReset.setAlpha(0.5f);

                    } else if ("locked".equals(sd_status)) {
                        activity.rlSDLock.setEnabled(true);
                        activity.rlSDLock.setAlpha(1.0f);
                        activity.rlSDReset.setEnabled(true);
                        activity.rlSDReset.setAlpha(1.0f);
                        activity.getSDPassword();
                    } else if ("nonsupport".equals(sd_status)) {
                        activity.rlSDLock.setEnabled(false);
                        activity.rlSDLock.setAlpha(0.5f);
                        activity.rlSDReset.setEnabled(false);
                        activity.rlSDReset.setAlpha(0.5f);
                    }
                    break;
                case 12:
                    activity.dismissCustomDialog();
                    activity.showToastSuccess(activity, activity.getString(R.string.ae_reset_success));
                    // A successful reset is followed by request 32 without asking the user; its
                    // reply closes the screen.
                    AmbaUtil.getInstance().sendRequest(32, null, null);
                    break;
                case 102:
                    activity.dismissCustomDialog();
                    // String comparison, not numeric: it compares character by character, so
                    // v1.0.1 and v1.1.0 both compare greater than v1.0.0. Newer protocols send
                    // request 32 after a forced reset; older ones mark the card unlocked on
                    // screen.
                    if (Constant.PROTOCOL_VERSION.compareTo("v1.0.0") > 0) {
                        if (activity.mForceUnlock) {
                            AmbaUtil.getInstance().sendRequest(32, null, null);
                            activity.dismissCustomDialog();
                        }
                    } else {
                        activity.showToastSuccess(activity, activity.getString(R.string.ae_sd_reset_success));
                        activity.tvSDLock.setText(TranslateUtil.translateToCN("unlocked", activity));
                        activity.rlSDReset.setEnabled(false);
                        activity.rlSDReset.setAlpha(0.5f);
                    }
                    break;
                case 103:
                    activity.dismissCustomDialog();
                    JSONObject result2 = JSON.parseObject(jsonString);
                    activity.mSDPassword = result2.getString("sd_passwd");
                    break;
                // Reply to request 32, which the reboot dialog, the reset reply and the forced SD
                // reset all send: tears down and leaves the screen.
                case 32:
                    activity.dismissCustomDialog();
                    activity.release();
                    activity.finish();
                    break;
                // These two types trigger a fresh read of the device time: the token-numbered type
                // 1 request is answered in the 1 branch, which applies it because mTimeToUpdate is
                // now set.
                case 112:
                case 114:
                    activity.dismissCustomDialog();
                    activity.mTimeToUpdate = true;
                    AmbaUtil.getInstance().sendRequest(AmbaUtil.getInstance().getTokenNumber(),
                            1, null, "date_time");
                    break;
            }
        }


    }
}
