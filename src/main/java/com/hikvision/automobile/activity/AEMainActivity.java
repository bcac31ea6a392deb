/*
 * Runs the app's main screen: a three-page pager (camera, album, me) with a bottom tab bar, plus
 * the whole connection life cycle with a dashcam reached over Wi‑Fi. When onWifiConnected sees the
 * device's SSID it posts MSG_WIFI_CONNECTED to MyHandler two seconds later, and Config flags pick
 * one of three ways to connect: socket broadcast discovery, the DashcamApi SDK, or the AmbaUtil
 * client. AmbaUtil replies arrive through receiverMessage and are handled on the main thread.
 * There, each command's reply sends the next request, 257 → 11 → 1280 → 100 → 3. The DashcamApi
 * path instead runs a callback chain from corrTime to getStorageCapabilities. Results go into
 * static Constant fields, AmbaUtil, FirmWareUtil and preferences, and the fragments are refreshed
 * through the pager adapter; wifi loss, device shutdown, a double back press and onDestroy tear
 * the connection down.
 */
package com.hikvision.automobile.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.AutoMobileApplication;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.Constant;
import com.hikvision.automobile.customview.NoScrollViewPager;
import com.hikvision.automobile.fragment.AlbumFragment;
import com.hikvision.automobile.fragment.CameraFragment;
import com.hikvision.automobile.fragment.MeFragment;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.listener.BackHandlerHelper;
import com.hikvision.automobile.listener.NetStateMonitor;
import com.hikvision.automobile.model.GetAllParamsJson;
import com.hikvision.automobile.model.GetDeviceInfoJson;
import com.hikvision.automobile.model.GetSDInfoJson;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.model.ServerInfoJson;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AnalysicResult;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.ErrorInfo;
import com.hikvision.automobile.utils.FirmWareUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.SocketBroadcastCallback;
import com.hikvision.automobile.utils.SocketBroadcastThread;
import com.hikvision.automobile.utils.StringUtil;
import com.hikvision.automobile.utils.TranslateUtil;
import com.hikvision.automobile.utils.WifiManagerHelper;
import com.hikvision.dashcamsdkpre.AllParamWithChanBO;
import com.hikvision.dashcamsdkpre.BaseBO;
import com.hikvision.dashcamsdkpre.CorrTimeDTO;
import com.hikvision.dashcamsdkpre.DashcamApi;
import com.hikvision.dashcamsdkpre.EventNotificationBO;
import com.hikvision.dashcamsdkpre.GetAllCurrentSettingsBO;
import com.hikvision.dashcamsdkpre.GetBasicCapabilitiesBO;
import com.hikvision.dashcamsdkpre.GetCapabilitiesBO;
import com.hikvision.dashcamsdkpre.GetDeviceInfoBO;
import com.hikvision.dashcamsdkpre.GetImageCapabilitiesBO;
import com.hikvision.dashcamsdkpre.GetNetworkCapabilitiesBO;
import com.hikvision.dashcamsdkpre.GetStorageCapabilitiesBO;
import com.hikvision.dashcamsdkpre.GetStorageInfoBO;
import com.hikvision.dashcamsdkpre.GetStorageInfoDTO;
import com.hikvision.dashcamsdkpre.NormalNotificationBO;
import com.hikvision.dashcamsdkpre.StartSessionBO;
import com.hikvision.dashcamsdkpre.StartSessionDTO;
import com.hikvision.dashcamsdkpre.api.CapabilityApi;
import com.hikvision.dashcamsdkpre.api.ControlApi;
import com.hikvision.dashcamsdkpre.api.GettingApi;
import com.hikvision.dashcamsdkpre.api.SessionApi;
import com.hikvision.dashcamsdkpre.enums.ClientType;
import com.hikvision.dashcamsdkpre.enums.NormalNotificationType;
import com.hikvision.dashcamsdkpre.enums.StorageCapability.SDStatusType;
import com.hikvision.dashcamsdkpre.listener.ConnectListener;
import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;
import com.hikvision.dashcamsdkpre.listener.DisconnectListener;
import com.hikvision.dashcamsdkpre.listener.NotificationListener;

import easypermissions.EasyPermissions;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AEMainActivity extends BaseActivity implements View.OnClickListener,
        AmbaListener, FirmWareUtil.DownloadListener, EasyPermissions.PermissionCallbacks, SocketBroadcastCallback {
    private static final String TAG = "AEMainActivity";

    /**
     * Public and static, so other classes read it directly; both connection paths set it back to
     * true each time a session starts successfully.
     */
    public  static boolean DEVICE_ACTIVATED = true;
    /**
     * Message code for the delayed post from onWifiConnected; 1000 is not among the command
     * numbers registered in addSubscribeList, so it cannot collide with a device reply in
     * MyHandler's switch.
     */
    private static final int MSG_WIFI_CONNECTED = 1000;
    /**
     * Request code passed to startActivityForResult when the wifi-password dialog opens
     * ParamsMultiInputActivity.
     */
    private final int REQUEST_CODE_SET_MULTI_INPUT_PARAM = 400;
    private TabLayout tlBottomBar;
    private NoScrollViewPager vpMain;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
     * the first press always show the hint.
     */
    private long mExitTime = 0;
    private ErrorInfo mErrorInfo;
    private MyMainReceiver mReceiverDownload;
    /**
     * Counts consecutive "amba_send_failed" results for the start-session command (257); reset to
     * 0 on a 257 reply, on the dialog's confirm button and in reconnectDevice.
     */
    private int mSendCount;
    /**
     * Set in onPause and cleared in onResume; MyHandler reads it so the record-off hint is not
     * shown while the activity is in the background.
     */
    private boolean isPaused;
    /**
     * Guards onWifiConnected and onWifiDisconnected so each one acts once per connection;
     * MyMainReceiver clears it to force a fresh connect attempt.
     */
    private boolean isConnected = false;
    /**
     * Created during construction on the main thread, so it handles messages on the main looper
     * even when receiverMessage is called from another thread.
     */
    private final Handler myHandler = new MyHandler(this);
    /**
     * Firmware name, version and language start empty, are loaded from the "deviceInfo"
     * preferences in onCreate, and are replaced by the device-info reply on either connection
     * path.
     */
    private String mFirmName = "";
    private String mFirmVersion = "";
    private String mFirmLanguage = "";
    /**
     * Kept so startSocketBroadcastThread can avoid starting a second discovery thread while one is
     * already running.
     */
    private SocketBroadcastThread socketThread;
    /**
     * Handle returned by DashcamApi.addNotificationListener; onDestroy passes it back to
     * removeNotificationListener.
     */
    private int mNotificationIndex; // 设备通知监听

    /**
     * Fixed-page adapter whose fragments are created once in onCreate and kept for the activity's
     * lifetime; the rest of the class reaches them by index through getItem (0 camera, 1 album, 2
     * me).
     */
    private static final class MainPagerAdapter extends FragmentPagerAdapter {

        /**
         * Page order is the order given to setFragments; stays null until that call, in which case
         * the adapter reports zero pages.
         */
        private BaseFragment[] frags;

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        void setFragments(BaseFragment... bfs) {
            this.frags = bfs;
        }

        /**
         * Leaves the body empty without calling super, so pages are never removed from the
         * FragmentManager and the instances in frags stay the live ones.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        /**
         * Returns null before setFragments is called; a position outside the array throws, so
         * callers only use 0 to 2.
         */
        @Override
        public BaseFragment getItem(int position) {
            if (frags == null)
                return null;
            return frags[position];
        }

        @Override
        public int getCount() {
            if (frags != null)
                return frags.length;
            return 0;
        }
    }

    /**
     * Sets up the pager and tabs first, then the device subscriptions and stored device info, then
     * the broadcast receiver, so listeners that touch vpMain or the fragments only run after the
     * views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HikLog.debugLog(TAG, "AEMainActivity onCreate");
        HikLog.infoLog(TAG, "isCustom = " + Config.IS_CUSTOM);
        super.onCreate(savedInstanceState);
        // Dropping the saved fragment state stops the FragmentManager from bringing back old
        // fragment instances, so the fresh ones given to the adapter below are the ones on screen.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        setContentView(R.layout.activity_main_ae);

        tlBottomBar = (TabLayout) findViewById(R.id.tab_layout);
        vpMain = (NoScrollViewPager) findViewById(R.id.viewPager);
        // Final because the page-change listener below reads its frags array directly.
        final MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(new CameraFragment(), new AlbumFragment(), new MeFragment());
        vpMain.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps every page created whichever one is selected, so
        // getItem callers always find a live fragment.
        vpMain.setOffscreenPageLimit(2);
        //为tabLayout绑定viewPager
        tlBottomBar.setTabMode(TabLayout.MODE_FIXED);
        // Builds one tab per adapter page, so tabs_number below equals the number of fragments,
        // three here.
        tlBottomBar.setupWithViewPager(vpMain);

        int tabs_number = tlBottomBar.getTabCount();
        // Indexed by tab position, so this array must have at least as many entries as the adapter
        // has pages or the loop below overflows it.
        int[] tabs_Layout_ids = {R.layout.tabbar_1_ae, R.layout.tabbar_2_ae, R.layout.tabbar_3_ae};
        /**
         * 加载tabLayout布局
         */
        for (int i = 0; i < tabs_number; i++) {
            TabLayout.Tab tab = tlBottomBar.getTabAt(i);
            if (tab != null)
                tab.setCustomView(tabs_Layout_ids[i]);
        }
        // Marks only the first tab's custom view as selected, matching the pager's starting page
        // 0.
        for (int i = 0; i < tabs_number; i++) {
            TabLayout.Tab tab = tlBottomBar.getTabAt(i);
            if (tab != null && tab.getCustomView() != null) {
                if (i == 0)
                    tab.getCustomView().setSelected(true);
                else
                    tab.getCustomView().setSelected(false);
            }
        }

        /** stop the camera preview when another page is selected */
        vpMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Leaving the camera page (index 0) for any other page stops its preview;
                // returning to page 0 does nothing here.
                if (position != 0) {
                    CameraFragment cameraFragment = (CameraFragment) pagerAdapter.frags[0];
                    cameraFragment.stopPlay2();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        /**  订阅amba协议的上报命令订阅*/
        addSubscribeList();
        // Loads the last known firmware info before any connection, so AutoMobileApplication has
        // values even while offline.
        getDeviceInfoFromSP();

        // BYD: add Dashcam notification listener
        if(Config.IS_BYD) {
            // Only on the DashcamApi path; the returned index is kept for removal in onDestroy.
            addNotificationListener();
        }

        // One receiver handles the system download-complete action and four app-defined actions;
        // MyMainReceiver only acts on the four app ones.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction("download_begin");
        intentFilter.addAction("video_captured");
        intentFilter.addAction("downloading_max");
        intentFilter.addAction("wifi_connect_success");
        // Created once; the same instance is unregistered in onDestroy, so the two calls must stay
        // paired.
        if (mReceiverDownload == null) {
            mReceiverDownload = new MyMainReceiver();
        }
        registerReceiver(mReceiverDownload, intentFilter);
        // Used by showAmbaErrorToast to turn a reply's rval into an error message.
        mErrorInfo = new ErrorInfo(this);

        // Runs last so the permission prompt appears over the finished layout.
        checkPermissionsForUmeng();
    }

    /**
     * BYD: add Dashcam notification listener
     */
    private void addNotificationListener() {
        // Maps DashcamApi notifications onto the same actions the AmbaUtil path takes for command
        // 7 in MyHandler, so the rest of the app sees identical broadcasts and SD_STATUS strings
        // on both paths.
        mNotificationIndex = DashcamApi.getInstance().addNotificationListener(new NotificationListener() {
            @Override
            public void onNormalNotificationArrive(final NormalNotificationBO normalNotificationBO) {

                NormalNotificationType notificationType = normalNotificationBO.getNormalNotificationType();
                HikLog.infoLog("test", "onNormalNotificationArrive " + notificationType);

                // A device shutdown only broadcasts "disconnect_shutdown"; the actual teardown is
                // left to whoever receives that broadcast.
                if (notificationType == NormalNotificationType.DISCONNECT_SHUTDOWN) {
                    sendDisconnectMsg();
                } else if (notificationType == NormalNotificationType.G_SENSOR) {
                    showToastWarning(AEMainActivity.this, getString(R.string.ae_gsensor_err));
                } else if (notificationType == NormalNotificationType.SENSOR) {
                    showToastWarning(AEMainActivity.this, getString(R.string.ae_sensor_err));
                } else if (notificationType == NormalNotificationType.STORAGE_STATUS) {
                    // The payload is cast to StorageStatus only for STORAGE_STATUS notifications;
                    // other types carry different payloads.
                    NormalNotificationBO.StorageStatus storageStatus
                            = (NormalNotificationBO.StorageStatus) normalNotificationBO.getNotification();
                    // A null payload leaves SD_STATUS unchanged and shows nothing.
                    if (storageStatus != null) {
                        // Each status writes the same SD_STATUS string that the AmbaUtil path uses
                        // for the matching notification type, then redraws the camera fragment;
                        // some statuses also show a toast.
                        if (SDStatusType.NO_CARD == storageStatus.getStatus()) {
                            Constant.SD_STATUS = "sd_not_exist";
                            showToastWarning(AEMainActivity.this, getString(R.string.ae_sd_remove));
                            updateCameraFragmentInfo();
                        } else if (SDStatusType.EXCEPTION == storageStatus.getStatus()) {
                            Constant.SD_STATUS = "sd_abnormal";
                            showToastWarning(AEMainActivity.this, getString(R.string.ae_sd_error));
                            updateCameraFragmentInfo();
                        } else if (SDStatusType.NORMAL == storageStatus.getStatus()) {
                            Constant.SD_STATUS = "sd_normal";
                            updateCameraFragmentInfo();
                        } else if (SDStatusType.EVENT_RECORD_FULL == storageStatus.getStatus()) {
                            // Besides updating the status, the event-full case sends
                            // "broadcast_event_full" so other components can react; no toast is
                            // shown for it here.
                            Constant.SD_STATUS = "sd_event_full";
                            updateCameraFragmentInfo();
                            Intent intent = new Intent();
                            intent.setAction("broadcast_event_full");
                            AEMainActivity.this.sendBroadcast(intent);
                        } else if (SDStatusType.FREE_SPACE_NOT_ENOUGH == storageStatus.getStatus()) {
                            Constant.SD_STATUS = "sd_low_space";
                            showToastWarning(AEMainActivity.this, getString(R.string.ae_sd_full));
                            updateCameraFragmentInfo();
                        } else if (SDStatusType.SLOW == storageStatus.getStatus()) {
                            Constant.SD_STATUS = "sd_low_speed";
                            updateCameraFragmentInfo();
                        } else if (SDStatusType.IMAGE_FULL == storageStatus.getStatus()) {
                            Constant.SD_STATUS = "sd_pic_full";
                            showToastWarning(AEMainActivity.this, getString(R.string.ae_sd_pic_full));
                            updateCameraFragmentInfo();
                        } else if (SDStatusType.CAPACITY_NOT_SUPPORT == storageStatus.getStatus()) {
                            Constant.SD_STATUS = "sd_cap_not_support";
                            showToastWarning(AEMainActivity.this, getString(R.string.ae_sd_abnormal));
                            updateCameraFragmentInfo();
                        }
                    }
                }
            }

            // Event notifications are only logged on this path.
            @Override
            public void onEventNotificationArrive(EventNotificationBO eventNotification) {
                HikLog.infoLog("test", "onEventNotificationArrive");
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Calling setIntent first makes getIntent return the new intent rather than the one that
        // started the activity.
        setIntent(intent);
        //获取从服务发过来的数据
        Intent intentO = getIntent();
        // A missing extra reads as 0, so only an explicit 1 switches to the album page (index 1).
        int index = intentO.getIntExtra("param_event_full", 0);
        HikLog.infoLog(TAG, "onNewIntent index = " + index);
        if (index == 1) {
            vpMain.setCurrentItem(1);
        }
    }

    /**
     * Request code 5 ties this request to the denial handling in onPermissionsDenied.
     */
    private void checkPermissionsForUmeng() {
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.ae_permission_read_phone_state_denied), 5, perms);
        }
    }

    /**
     * Tab 2 is the "me" page; the dot is shown on the tab's custom view and the same call is
     * forwarded to MeFragment so both stay in step.
     */
    public void showRedDotOnMe() {
        TabLayout.Tab tab = tlBottomBar.getTabAt(2);
        if (tab != null && tab.getCustomView() != null) {
            View redDot = tab.getCustomView().findViewById(R.id.iv_red_dot);
            redDot.setVisibility(View.VISIBLE);
        }

        MainPagerAdapter adapter = (MainPagerAdapter) vpMain.getAdapter();
        MeFragment meFragment = (MeFragment) adapter.getItem(2);
        if (meFragment != null)
            meFragment.showRedDotOnMe();
    }

    /**
     * Mirror of showRedDotOnMe, hiding the dot on both the tab and the fragment.
     */
    public void hideRedDotOnMe() {
        TabLayout.Tab tab = tlBottomBar.getTabAt(2);
        if (tab != null && tab.getCustomView() != null) {
            View redDot = tab.getCustomView().findViewById(R.id.iv_red_dot);
            redDot.setVisibility(View.GONE);
        }

        MainPagerAdapter adapter = (MainPagerAdapter) vpMain.getAdapter();
        MeFragment meFragment = (MeFragment) adapter.getItem(2);
        if (meFragment != null)
            meFragment.hideRedDotOnMe();
    }

    @Override
    protected void onStart() {
        HikLog.debugLog(TAG, "AEMainActivity onStart()");
        super.onStart();
    }

    /**
     * Marks the activity as paused for MyHandler and detaches from FirmWareUtil, so download
     * results are only delivered while the activity is in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        FirmWareUtil.getInstance(this).setDownloadListener(null);
    }

    @Override
    protected void onStop() {
        HikLog.debugLog(TAG, "AEMainActivity onStop()");
        super.onStop();
    }

    public void showTabLayout() {
        tlBottomBar.setVisibility(View.VISIBLE);
    }

    public void hideTabLayout() {
        tlBottomBar.setVisibility(View.GONE);
    }

    /**
     * MyHandler and getStorageInfo check this to send "connect_success" only when the album page
     * (index 1) is showing.
     */
    public int getCurrentItem() {
        return vpMain.getCurrentItem();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super is not called, so the activity does not save the fragments' state
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // super is not called, so the activity does not save the fragments' state
    }

    /**
     * Registers this activity, under its simple class name, for replies to the listed command
     * numbers; matching replies come back through receiverMessage. Numbers handled in MyHandler's
     * switch are annotated there, and the rest reach its default branch.
     */
    private void addSubscribeList() {
        List<Integer> needCommands = new ArrayList<>();
        needCommands.add(257);
        needCommands.add(11);
        needCommands.add(1);
        needCommands.add(-9);
        needCommands.add(1280);
        needCommands.add(7);
        needCommands.add(-10);
        needCommands.add(100);
        needCommands.add(3);
        needCommands.add(1556);
        needCommands.add(16385);
        AmbaUtil.getInstance().registerAmbaListener(AEMainActivity.class.getSimpleName(), needCommands, this);
    }

    /**
     * Undoes onPause: clears isPaused and re-attaches the download listener.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        registerWifiReceiver(null, null);
        FirmWareUtil.getInstance(this).setDownloadListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * BYD: disconnect
     */
    private void disconnectByBYD() {
        DashcamApi.getInstance().disconnect(new DisconnectListener() {
            @Override
            public void onConnectLost(Throwable e) {
            }

            @Override
            public void onDisconnectSuccess() {
            }

            @Override
            public void onDisconnectFailed(Throwable e) {
            }
        });
    }

    /**
     * Starts a connection only when not already connected, the supplicant has finished joining a
     * network, and the SSID belongs to the device.
     */
    @Override
    public void onWifiConnected() {
        HikLog.infoLog(TAG, "onWifiConnected " + isConnected);
        if (isConnected)
            return;
        // The application context is used to get the WifiManager rather than the activity's own
        // context.
        WifiManager wm = (WifiManager) getApplication().getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            // Android reports SSIDs wrapped in double quotes, so they are stripped before the name
            // check; for example "\"CAM_1\"" becomes "CAM_1".
            String ssid = wifiInfo.getSSID().replace("\"", "");
            HikLog.infoLog(TAG, "onWifiConnected " + ssid);
            if (NetworkUtil.isDeviceWifiSSID(ssid)) {
                // Set before the delayed message so a second connectivity callback during the
                // two-second wait does not schedule another connect.
                isConnected = true;
                // The SSID is saved under "last_wifi" for later use.
                PreferencesUtils.putString(this, "last_wifi", ssid);
                showCustomProgressDialog(getString(R.string.ae_connect_to_device), 30000);
                // The two-second delay lets the new network settle before MSG_WIFI_CONNECTED
                // chooses a connection path in MyHandler.
                myHandler.sendEmptyMessageDelayed(MSG_WIFI_CONNECTED, 2000);
            }
        }
    }

    /**
     * Acts once per connection: clears isConnected, closes the active client on whichever path is
     * in use, then tells each fragment that wifi dropped.
     */
    @Override
    public void onWifiDisconnected() {
        HikLog.infoLog(TAG, "onWifiDisconnected " + isConnected);
        if (!isConnected)
            return;
        isConnected = false;

        if (Config.IS_BYD) {
            // BYD: disconnect
            disconnectByBYD();
        } else {
            AmbaUtil.getInstance().stopClient();
        }

        // Loops over the adapter's page count and skips null items, which only occur before
        // setFragments has been called.
        int fragNum = vpMain.getAdapter().getCount();
        for (int i = 0;i < fragNum;i ++) {
            MainPagerAdapter mainPagerAdapter = (MainPagerAdapter) vpMain.getAdapter();
            BaseFragment item = mainPagerAdapter.getItem(i);

            if (item != null) {
                item.onWifiDisconnected();
            }
        }
    }

    /**
     * Same teardown as onWifiDisconnected, but it neither checks nor clears isConnected and calls
     * onDeviceDisconnected on each fragment.
     */
    @Override
    public void onDeviceDisconnected() {
        if (Config.IS_BYD) {
            // BYD: disconnect
            disconnectByBYD();
        } else {
            AmbaUtil.getInstance().stopClient();
        }

        int fragNum = vpMain.getAdapter().getCount();
        for (int i = 0;i < fragNum;i ++) {
            MainPagerAdapter mainPagerAdapter = (MainPagerAdapter) vpMain.getAdapter();
            BaseFragment item = mainPagerAdapter.getItem(i);

            if (item != null) {
                item.onDeviceDisconnected();
            }
        }
    }

    /**
     * Exits only on two back presses within 2000 ms that no fragment consumes; for example,
     * presses 1500 ms apart exit, while presses 2500 ms apart just show the hint again.
     */
    @Override
    public void onBackPressed() {
        // handleBackPress returns true when a fragment has consumed the press, in which case the
        // activity does nothing.
        if (!BackHandlerHelper.handleBackPress(this)) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                showToastWarning(AEMainActivity.this, getString(R.string.ae_click_exit_app));
                mExitTime = System.currentTimeMillis();
            } else {
                if (Config.IS_BYD) {
                    // BYD: disconnect
                    disconnectByBYD();
                } else {
                    AmbaUtil.getInstance().clearAll();
                }

                // Drops the device network before finish and System.exit end the process.
                WifiManagerHelper.getInstance().disableCurrentNetwork();// drop the device network
                finish();
                System.exit(0);
            }
        }
    }

    /**
     * Closes the device connection and removes the notification listener, unregisters monitors and
     * the receiver, then saves the firmware info before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        HikLog.debugLog(TAG, "AEMainActivity onDestroy()");
        if (Config.IS_BYD) {
            // BYD: disconnect
            disconnectByBYD();
            DashcamApi.getInstance().removeNotificationListener(mNotificationIndex);
        } else {
            AmbaUtil.getInstance().clearAll();
        }

        NetStateMonitor.getInstance().unregisterAll();
        unregisterReceiver(mReceiverDownload);
        saveDeviceInfoToSP();
        super.onDestroy();
    }

    /**
     * Handles the buttons of the connect-failure dialog that this activity is registered on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel gives up: the "disconnect_shutdown" broadcast lets other components react as
            // though the device shut down.
            case R.id.dialog_cancel:
                sendDisconnectMsg();
                dismissCustomDialog();
                break;
            case R.id.dialog_confirm:
                dismissCustomDialog();
                // Confirm retries: the failure counter is reset so the retry gets the full 3/6
                // budget in MyHandler, then the AmbaUtil init thread restarts.
                mSendCount = 0;
                AmbaUtil.getInstance().restartInitThread(AEMainActivity.this);
                showCustomProgressDialog(getString(R.string.ae_connect_to_device));
                break;
            default:
                break;
        }
    }

    /**
     * Static, holding the activity only through a WeakReference, so queued messages do not keep a
     * destroyed activity reachable; every branch reads the activity's fields through the
     * reference.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<AEMainActivity> mActivity;

        MyHandler(AEMainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AEMainActivity activity = mActivity.get();
            int msgType = msg.what;
            // Messages without a payload, such as MSG_WIFI_CONNECTED, get an empty string, so the
            // string checks below just fail to match.
            String receiverMsg = "";
            if (msg.obj != null)
                receiverMsg = msg.obj.toString();
            // Once the activity has been collected, every message is dropped.
            if (activity == null)
                return;
            // A connect failure dismisses the progress dialog only when the inherited timer is
            // set, then broadcasts "broadcast_connect_error".
            if ("amba_connect_failed".equals(receiverMsg)) {
                HikLog.errorLog(TAG, "connect failed");
                if (activity.timer != null)
                    activity.dismissCustomDialog();
                activity.showConnectFailedDialog();
                return;
            }
            // Send failures are retried only for start session (257); send failures of any other
            // command are dropped by the return below.
            if ("amba_send_failed".equalsIgnoreCase(receiverMsg)) {
                // 257: start session
                if (msgType == 257) {
                    if (activity.isFinishing())
                        return;
                    activity.mSendCount++;
                    HikLog.errorLog(TAG, "receiver send failed count is " + activity.mSendCount);
                    // Trace of mSendCount: failures 1 and 2 resend, failure 3 restarts the init
                    // thread, failures 4 and 5 resend, and failure 6 reports connect failure;
                    // counts above 6 keep reporting failure until the counter is reset.
                    if (activity.mSendCount == 3) {
                        AmbaUtil.getInstance().restartInitThread(activity);
                    } else if (activity.mSendCount > 5) {
                        HikLog.errorLog(TAG, "send failed time max than 5");
                        activity.showConnectFailedDialog();
                        if (activity.timer != null)
                            activity.dismissCustomDialog();
                    } else {
                        AmbaUtil.getInstance().sendRequestForStartSession("phone_app");
                    }
                }
                return;
            }

            // Parsed before the switch but only checked by the start-session case; a non-zero rval
            // means the device rejected the request.
            int rval = AnalysicResult.getRval(receiverMsg);
            switch (msgType) {
                // Config.IS_CUSTOM is checked first, so it wins if both flags are set; otherwise
                // the DashcamApi flag is checked, and the AmbaUtil client is the default.
                case MSG_WIFI_CONNECTED:
                    HikLog.debugLog(TAG, "wifi connected initClient");
                    if (Config.IS_CUSTOM) {
                        activity.startSocketBroadcastThread();
                    } else if (Config.IS_BYD) {
                        activity.startConnectBYD();
                    } else {
                        AmbaUtil.getInstance().initClient(activity);
                    }
                    break;
                // The start-session reply opens the AmbaUtil request chain, and any reply resets
                // the retry counter.
                case 257: // start session
                    activity.mSendCount = 0;
                    if (rval != 0) {
                        HikLog.errorLog(TAG, "start session error:" + rval);
                        activity.showConnectFailedDialog();
                        break;
                    }
                    // The fragments are told about the connection before the reply is parsed, so
                    // they are notified even if the fields below are missing.
                    activity.showConnectedFragments();

                    Constant.hasConnectedOnce = true;
                    JSONObject jsonObject = JSON.parseObject(receiverMsg);
                    // The session token from "param" is handed to AmbaUtil below so later requests
                    // carry it.
                    int token = jsonObject.getIntValue("param");
                    String version = jsonObject.getString("version");
                    jsonObject.getIntValue("dev_type");
                    JSONArray jsonArray = jsonObject.getJSONArray("rtspServer");
                    // Only the first RTSP server is kept, and an absent or empty array leaves
                    // RTSP_SERVER as it was.
                    if (jsonArray != null && jsonArray.size() > 0)
                        Constant.RTSP_SERVER = jsonObject.getJSONArray("rtspServer").getString(0);
                    Constant.HTTP_FILE_SERVER = jsonObject.getIntValue("httpFileServer");
                    // An empty version or the literal text "null" leaves PROTOCOL_VERSION
                    // unchanged.
                    if (!StringUtil.isEmpty(version) && !version.equalsIgnoreCase("null")) {
                        Constant.PROTOCOL_VERSION = version;
                    }
                    AmbaUtil.getInstance().setTokenNumber(token);
                    AmbaUtil.getInstance().clearBeatTime();
                    // The flag must be set before request 11 is sent, because the device-info case
                    // ignores replies while it is false.
                    Constant.GET_DEVICE_INFO_ON_START = true;
                    DEVICE_ACTIVATED = true;
                    AmbaUtil.getInstance().sendRequest(11, null, null);
                    // Heartbeats start only after the token is set and the beat time cleared.
                    AmbaUtil.getInstance().startHeartBeat();
                    break;
                case 16385: // notify event
                    // Notify-event messages are answered straight away, with no other processing.
                    AmbaUtil.getInstance().sendAnswerForNotifyEvent();
                    break;
                case 1: // heart beat
                    // Each heartbeat reply resets the beat timer and may resync the device clock
                    // through checkDeviceTime.
                    AmbaUtil.getInstance().clearBeatTime();
                    activity.checkDeviceTime(receiverMsg);
                    String type = AnalysicResult.getType(receiverMsg);
                    if ("app_status".equals(type)) {
                        String param = AnalysicResult.getParam(receiverMsg);
                        if (param.equals("record")) {

                        } else {

                        }
                    }
                    break;
                case 1280: // storage folders
                    // Sets the SD-info gate and requests 100 before the folder listing is parsed,
                    // so the next step is requested even while this reply is being handled.
                    Constant.GET_SD_INFO_ON_START = true;
                    AmbaUtil.getInstance().sendRequest(100, null, null);
                    JSONObject jsonObject3 = JSON.parseObject(receiverMsg);
                    JSONArray secondArray = jsonObject3.getJSONArray("listing");
                    // Listing entries are read by position: 0 holds normal recordings, 1 event
                    // recordings, 2 images; further entries are ignored and a shorter list leaves
                    // the missing ones unchanged.
                    for (int i = 0; i < secondArray.size(); i++) {
                        JSONObject object = secondArray.getJSONObject(i);
                        switch (i) {
                            case 0:
                                AmbaUtil.getInstance().setNormalPath(object.getString("path"));
                                AmbaUtil.getInstance().setNormalType(object.getString("type"));
                                break;
                            case 1:
                                AmbaUtil.getInstance().setEventPath(object.getString("path"));
                                AmbaUtil.getInstance().setEventType(object.getString("type"));
                                break;
                            case 2:
                                AmbaUtil.getInstance().setImgPath(object.getString("path"));
                                AmbaUtil.getInstance().setImgType(object.getString("type"));
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 100: // SD card info
                    // SD-info replies are ignored until the folder step has set this flag.
                    if (!Constant.GET_SD_INFO_ON_START)
                        return;
                    // Requests all parameters (3), the last step of the chain, before the SD
                    // result is examined.
                    AmbaUtil.getInstance().sendRequest(3, null, null);

                    // "connect_success" is broadcast only while the album page is showing.
                    if (activity.getCurrentItem() == 1) {
                        Intent intent = new Intent();
                        intent.setAction("connect_success");
                        activity.sendBroadcast(intent);
                    }
                    GetSDInfoJson sdInfoJson = JSON.parseObject(receiverMsg, GetSDInfoJson.class);
                    // Both fields equal to -1 means no card and both equal to -2 means the card is
                    // too small; mixed values, for example -1 and -2, show no dialog.
                    if (sdInfoJson.getFree_space() == -1 && sdInfoJson.getTotal_space() == -1) {
                        // no SD card
                        activity.showSDNotFoundDialog();
                    } else if (sdInfoJson.getFree_space() == -2 && sdInfoJson.getTotal_space() == -2) {
                        activity.showSDTooSmallDialog();
                    }
                    break;
                case 3: // all params
                    GetAllParamsJson paramsJson = JSON.parseObject(receiverMsg, GetAllParamsJson.class);
                    JSONArray params = paramsJson.getParam();
                    // These fields are cleared first, so a key missing from this reply does not
                    // leave a value from an earlier device behind.
                    Constant.RESOLUTION = "";
                    Constant.VOICE_STATUS = "";
                    Constant.STREAM_NUM = "";
                    Constant.SEC_CAMERA_ALIVE = "";
                    Constant.PACKAGE_FORMAT = "";
                    // Support is reset to false and only set back to true when a horizonline value
                    // parses below.
                    PreferencesUtils.putBoolean(activity, "horizontal_line_support", false);
                    for (int i = 0; i < params.size(); i++) {
                        // Each parameter object is matched on the first key found in this order,
                        // so an object holding two known keys updates only the first.
                        if (params.getJSONObject(i).containsKey("video_resolution")) {
                            String resolution = params.getJSONObject(i).getString("video_resolution");
                            Constant.RESOLUTION = TranslateUtil.translateToCN(resolution, activity);
                        } else if (params.getJSONObject(i).containsKey("sound_switch")) {
                            String voice = params.getJSONObject(i).getString("sound_switch");
                            Constant.VOICE_STATUS = voice;
                        } else if (params.getJSONObject(i).containsKey("stream_num")) {
                            Constant.STREAM_NUM = params.getJSONObject(i).getString("stream_num");
                        } else if (params.getJSONObject(i).containsKey("sec_camera_alive")) {
                            Constant.SEC_CAMERA_ALIVE = params.getJSONObject(i).getString("sec_camera_alive");
                        } else if (params.getJSONObject(i).containsKey("package_format")) {
                            Constant.PACKAGE_FORMAT = params.getJSONObject(i).getString("package_format");
                        } else if (params.getJSONObject(i).containsKey("horizonline")) {
                            try {
                                // A value such as "40" stores ratio 40 and then support true; a
                                // non-numeric value throws before either write, leaving support
                                // false.
                                PreferencesUtils.putInt(activity, "horizontal_line_ratio", Integer.parseInt(params.getJSONObject(i).getString("horizonline")));
                                PreferencesUtils.putBoolean(activity, "horizontal_line_support", true);
                            } catch (Exception e) {
                                HikLog.debugLog(TAG, e.getMessage());
                            }
                        } else if (params.getJSONObject(i).containsKey("record_switch")) {
                            // The hint appears only while the activity is in the foreground and
                            // record_switch is anything other than "on", compared
                            // case-insensitively.
                            if (!activity.isPaused) {
                                if (!params.getJSONObject(i).getString("record_switch").equalsIgnoreCase("on"))
                                    activity.showRecordOffHint();
                            }
                        }
                    }
                    CameraFragment cameraFragment = (CameraFragment) ((MainPagerAdapter) activity.vpMain.getAdapter()).getItem(0);
                    if (cameraFragment != null) {
                        cameraFragment.setSurfaceInfo();
                    }
                    // The progress dialog is dismissed here because this reply ends the AmbaUtil
                    // connection chain.
                    if (activity.timer != null)
                        activity.dismissCustomDialog();
                    break;
                case 11: // device info
                    // Device-info replies are handled only after a start session has set this
                    // gate; the next step (1280) is requested before parsing.
                    if (!Constant.GET_DEVICE_INFO_ON_START)
                        return;
                    AmbaUtil.getInstance().sendRequest(1280, null, null);
                    GetDeviceInfoJson infoJson1 = JSON.parseObject(receiverMsg, GetDeviceInfoJson.class);
                    activity.mFirmName = infoJson1.getCamera_type();
                    activity.mFirmVersion = infoJson1.getFirm_ver();
                    String serial_num = infoJson1.getSerial_num();
                    activity.mFirmLanguage = infoJson1.getLanguage();
                    // Language falls back to "CN" whenever either the serial number or the
                    // reported language is empty.
                    if (StringUtil.isEmpty(serial_num) || StringUtil.isEmpty(activity.mFirmLanguage)) {//为空默认中文
                        activity.mFirmLanguage = "CN";
                    }
                    try {
                        long serialNum = Long.parseLong(serial_num);
                        // Serial numbers from 641378304 through 641378473 override the language to
                        // "EN"; for example, "641378400" gives "EN", while a non-numeric serial
                        // throws, is logged, and keeps the earlier value.
                        if (serialNum >= 641378304L && serialNum <= 641378473L) {
                            //英文版固件序列号范围,是一个序列号范围
                            activity.mFirmLanguage = "EN";
                        }
                    } catch (Exception e) {
                        HikLog.debugLog(TAG, "serial num is not long");
                    }
                    // The resolved name, version and language go to the application, FirmWareUtil
                    // and the "deviceInfo" preferences, so all three hold the same values.
                    AutoMobileApplication.setFirmInfo(activity.mFirmName, activity.mFirmVersion, activity.mFirmLanguage);
                    FirmWareUtil.getInstance(activity).setFirmInfo(activity.mFirmName, activity.mFirmVersion, activity.mFirmLanguage);
                    activity.saveDeviceInfoToSP();
                    break;
                case 7: // device notification
                    NotificationJson notificationJSON;
                    String type2;
                    // Types are compared case-insensitively; both shutdown types lead to the same
                    // "disconnect_shutdown" broadcast.
                    notificationJSON = AmbaUtil.getNotificationJSON(receiverMsg);
                    type2 = notificationJSON.getType();
                    if ("disconnect_shutdown".equalsIgnoreCase(notificationJSON.getType())
                            || "wifi_shutdown".equalsIgnoreCase(notificationJSON.getType())) {
                        activity.sendDisconnectMsg();
                    } else if ("gsensor_err".equalsIgnoreCase(notificationJSON.getType())) {
                        activity.showToastWarning(activity, activity.getString(R.string.ae_gsensor_err));
                    } else if ("sensor_err".equalsIgnoreCase(notificationJSON.getType())) {
                        activity.showToastWarning(activity, activity.getString(R.string.ae_sensor_err));
                    } else if ("sd_not_exist".equalsIgnoreCase(notificationJSON.getType())) {
                        Constant.SD_STATUS = "sd_not_exist";
                        activity.showToastWarning(activity, activity.getString(R.string.ae_sd_remove));
                        activity.updateCameraFragmentInfo();
                    } else if ("sd_normal".equalsIgnoreCase(notificationJSON.getType())) {
                        Constant.SD_STATUS = "sd_normal";
                        activity.updateCameraFragmentInfo();
                    } else if ("sd_abnormal".equalsIgnoreCase(notificationJSON.getType())) {
                        Constant.SD_STATUS = "sd_abnormal";
                        activity.showToastWarning(activity, activity.getString(R.string.ae_sd_error));
                        activity.updateCameraFragmentInfo();
                    } else if ("sd_event_full".equalsIgnoreCase(notificationJSON.getType())) {
                        // Event-full also sends "broadcast_event_full", matching the DashcamApi
                        // handler.
                        Constant.SD_STATUS = "sd_event_full";
                        activity.updateCameraFragmentInfo();
                        Intent intent = new Intent();
                        intent.setAction("broadcast_event_full");
                        activity.sendBroadcast(intent);
                    } else if ("sd_pic_full".equalsIgnoreCase(notificationJSON.getType())) {
                        Constant.SD_STATUS = "sd_pic_full";
                        activity.showToastWarning(activity, activity.getString(R.string.ae_sd_pic_full));
                        activity.updateCameraFragmentInfo();
                    } else if ("sd_low_space".equalsIgnoreCase(notificationJSON.getType())) {
                        Constant.SD_STATUS = "sd_low_space";
                        activity.showToastWarning(activity, activity.getString(R.string.ae_sd_full));
                        activity.updateCameraFragmentInfo();
                    } else if ("sd_low_speed".equalsIgnoreCase(notificationJSON.getType())) {
                        Constant.SD_STATUS = "sd_low_speed";
                        activity.updateCameraFragmentInfo();
                    } else if ("sd_cap_not_support".equalsIgnoreCase(notificationJSON.getType())) {
                        //暂时sdcard 显示异常
                        Constant.SD_STATUS = "sd_cap_not_support";
                        activity.showToastWarning(activity, activity.getString(R.string.ae_sd_abnormal));
                        activity.updateCameraFragmentInfo();
                    } else if ("rec_status".equalsIgnoreCase(type2)) {
                        String param = notificationJSON.getParam();
                        if ("nor_rec".equalsIgnoreCase(param)) {
                        } else if ("event_rec".equalsIgnoreCase(param)) {
                        } else if ("no_rec".equalsIgnoreCase(param)) {
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Entry point for AmbaUtil replies; wrapping them in a Message moves all handling onto
     * MyHandler's main-thread queue, in arrival order.
     */
    @Override
    public void receiverMessage(int msgType, String msg) {
        Message message = Message.obtain();
        message.what = msgType;
        message.obj = msg;
        myHandler.sendMessage(message);
    }

    /**
     * Connect failures are broadcast as "broadcast_connect_error" rather than shown here, so
     * whichever component registers for that action presents them.
     */
    public void showConnectFailedDialog() {
        Intent intent = new Intent();
        intent.setAction("broadcast_connect_error");
        sendBroadcast(intent);
    }

    /**
     * Resets the send-failure counter, then reconnects on whichever path is active.
     */
    @Override
    public void reconnectDevice() {
        super.reconnectDevice();

        mSendCount = 0;
        if (Config.IS_BYD) {
            startConnectBYD();
        } else {
            AmbaUtil.getInstance().restartInitThread(AEMainActivity.this);
        }
    }

    /**
     * Shuts down the active client and tells each fragment wifi dropped, but leaves isConnected
     * unchanged.
     */
    @Override
    public void disconnectShutdown() {
        super.disconnectShutdown();

        if (Config.IS_BYD) {
            // BYD: disconnect
            disconnectByBYD();
        } else {
            AmbaUtil.getInstance().stopClient();
        }

        int fragNum = vpMain.getAdapter().getCount();
        for (int i = 0;i < fragNum;i ++) {
            MainPagerAdapter mainPagerAdapter = (MainPagerAdapter) vpMain.getAdapter();
            BaseFragment item = mainPagerAdapter.getItem(i);
            if (item != null) {
                item.onWifiDisconnected();
            }
        }
    }

    /**
     * Only sends the "disconnect_shutdown" broadcast; it does not close the connection itself.
     */
    private void sendDisconnectMsg() {
        Intent intent = new Intent();
        intent.setAction("disconnect_shutdown");
        sendBroadcast(intent);
    }

    /***
     * 校准设备时间
     */
    private void checkDeviceTime(String receiverMsg) {
        // Only heartbeats of type "date_time" are checked; the device time is parsed in the same
        // pattern and locale later used to format the phone's time.
        String type = AnalysicResult.getType(receiverMsg);
        if ("date_time".equalsIgnoreCase(type)) {
            String param = AnalysicResult.getParam(receiverMsg);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                Date d = simpleDateFormat.parse(param);
                long deviceTime = d.getTime();
                Date date = new Date();
                long systemTime = date.getTime();
                // A difference over 60000 ms in either direction triggers a resync; for example, a
                // device 90 seconds behind gives 90000 and sends the phone's time as command 2
                // with type "date_time".
                long absInterval = Math.abs(deviceTime - systemTime);
                if (absInterval > 60000) {
                    HikLog.debugLog(TAG, "auto sync time");
                    String time = simpleDateFormat.format(systemTime);
                    AmbaUtil.getInstance().sendRequest(2, time, "date_time");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        List<String> permission_phone = new ArrayList<>();
        permission_phone.add(Manifest.permission.READ_PHONE_STATE);

        // Code 5 is the phone-state request made in onCreate; the helper shows the settings prompt
        // only when the permission was denied with "don't ask again".
        if (requestCode == 5) {
            HikLog.debugLog(TAG, "PERMISSION_PHONE onPermissionsDenied");
            EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.ae_permission_read_phone_state_denied_forever), R.string.ae_sure, R.string.ae_cancel, permission_phone);
        }
    }

    /**
     * Asks whether to upgrade now; confirming makes the camera fragment prepare its wifi-list
     * screen, and either button closes the dialog.
     */
    @Override
    public void onDownloadSuccess() {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_ok_cancel_with_title_ae, null);
        TextView title = (TextView) layout.findViewById(R.id.confirm_title);
        title.setText(R.string.ae_dialog_title_alert);
        TextView content = (TextView) layout.findViewById(R.id.confirm_content);
        content.setText(R.string.ae_download_completed_to_upgrade);
        layout.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCustomDialog();
            }
        });
        layout.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraFragment item = (CameraFragment) ((MainPagerAdapter) vpMain.getAdapter()).getItem(0);
                if (item != null)
                    item.prepareWifiListActivity();
                dismissCustomDialog();
            }
        });
        showCustomDialog(layout, R.style.AECustomDialog, null, null, null, true);
    }

    @Override
    public void onDownloadFailure(String errorMsg) {
        showToastFailure(this, errorMsg);
    }

    /**
     * The checks are separate ifs rather than an else-if chain, but each intent carries a single
     * action, so at most one branch runs.
     */
    private class MyMainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("download_begin".equalsIgnoreCase(action)) {
                showRedDotOnMe();
            }

            if ("video_captured".equalsIgnoreCase(action)) {
                showRedDotOnMe();
            }

            if ("downloading_max".equalsIgnoreCase(action)) {
                showToastWarning(AEMainActivity.this, getString(R.string.ae_toast_download_at_most_5));
            }

            if ("wifi_connect_success".equalsIgnoreCase(action)) {
                HikLog.debugLog(TAG, "BROADCAST_WIFI_CONNECT_SUCCESS");

                // isConnected is cleared first so the guard in onWifiConnected lets this reconnect
                // go through.
                isConnected = false;
                onWifiConnected();
            }
        }
    }

    /**
     * Each stored value falls back to the field's current value, so a first run keeps the empty
     * defaults.
     */
    public void getDeviceInfoFromSP() {
        SharedPreferences preference = getSharedPreferences("deviceInfo",MODE_PRIVATE);
        mFirmName = preference.getString("firmName", mFirmName);
        mFirmVersion = preference.getString("firmVersion", mFirmVersion);
        mFirmLanguage = preference.getString("firmLanguage", mFirmLanguage);
        AutoMobileApplication.setFirmInfo(mFirmName, mFirmVersion, mFirmLanguage);
        HikLog.infoLog(TAG, "Get device info: " + mFirmName + " / " + mFirmVersion + " / " + mFirmLanguage);
    }

    public void saveDeviceInfoToSP() {
        SharedPreferences preference = getSharedPreferences("deviceInfo",MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("firmName", mFirmName);
        editor.putString("firmVersion", mFirmVersion);
        editor.putString("firmLanguage", mFirmLanguage);
        // apply writes asynchronously, so a read straight after in another process may still see
        // older values.
        editor.apply();
        HikLog.debugLog(TAG, "Save device info: " + mFirmName + " / " + mFirmVersion + " / " + mFirmLanguage);
    }

    /**
     * Asks FirmWareUtil to check for newer firmware.
     */
    private void updateDevice() {
        FirmWareUtil.getInstance(this).checkNewFireWare();
    }

    /**
     * Shows the status with 100 as the third argument, and deletes the downloaded firmware when
     * the status equals the upgrade-file-error string.
     */
    private void updateDeviceUpradeStatus(String downloadStatus) {
        FirmWareUtil.getInstance(this).updateDialogInfo(downloadStatus, getString(R.string.ae_install_firm), 100, true);
        if (downloadStatus.equals(getString(R.string.ae_upgrade_file_err))) {
            FirmWareUtil.getInstance(this).deleteFirmWare();
        }
    }

    /**
     * Single-button dialog telling the user no SD card was found; the button only dismisses it.
     */
    private void showSDNotFoundDialog() {
        View confirmLayout = LayoutInflater.from((this)).inflate(R.layout.dialog_ok_with_title_ae, null);
        TextView confirmTitle = (TextView) confirmLayout.findViewById(R.id.confirm_title);
        confirmTitle.setText(getString(R.string.ae_sd_not_found));
        TextView confirmContent = (TextView) confirmLayout.findViewById(R.id.confirm_content);
        confirmContent.setText(getString(R.string.ae_sd_not_found_content));
        confirmLayout.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismissCustomDialog();
            }
        });

        showCustomDialog(confirmLayout, R.style.AECustomDialog, null, null, null, true);
    }

    /**
     * Same layout as the no-card dialog, with the card-too-small texts.
     */
    private void showSDTooSmallDialog() {
        View confirmLayout = LayoutInflater.from((this)).inflate(R.layout.dialog_ok_with_title_ae, null);
        TextView confirmTitle = (TextView) confirmLayout.findViewById(R.id.confirm_title);
        confirmTitle.setText(getString(R.string.ae_sd_too_small));
        TextView confirmContent = (TextView) confirmLayout.findViewById(R.id.confirm_content);
        confirmContent.setText(getString(R.string.ae_sd_too_small_content));
        confirmLayout.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCustomDialog();
            }
        });

        showCustomDialog(confirmLayout, R.style.AECustomDialog, null, null, null, true);
    }

    /**
     * Cancel redraws the camera fragment; confirm opens ParamsMultiInputActivity on the
     * "set_wifi_ap" setting.
     */
    private void showModifyWifiPasswordDialog() {
        View confirmLayout = LayoutInflater.from((this)).inflate(R.layout.dialog_ok_cancel_with_title_ae, null);
        TextView confirmTitle = (TextView) confirmLayout.findViewById(R.id.confirm_title);
        confirmTitle.setText(R.string.ae_dialog_title_alert);
        TextView confirmContent = (TextView) confirmLayout.findViewById(R.id.confirm_content);
        confirmContent.setText(R.string.ae_modify_wifi_password);
        confirmLayout.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraFragment item = (CameraFragment) ((MainPagerAdapter) vpMain.getAdapter()).getItem(0);
                if (item != null)
                    item.setSurfaceInfo();
                dismissCustomDialog();
            }
        });
        confirmLayout.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AEMainActivity.this, ParamsMultiInputActivity.class);
                intent.putExtra("setting_param", "set_wifi_ap");
                intent.putExtra("setting_title", getString(R.string.ae_change_wifi_mode));
                startActivityForResult(intent, REQUEST_CODE_SET_MULTI_INPUT_PARAM);
                dismissCustomDialog();
            }
        });

        showCustomDialog(confirmLayout, R.style.AECustomDialog, null, null, null, false);
    }

    /**
     * Maps the reply's rval to a message through ErrorInfo's position lookup and shows it as a
     * failure toast.
     */
    private void showAmbaErrorToast(String receiverMsg) {
        int rval = AnalysicResult.getRval(receiverMsg);
        int errorPosition = mErrorInfo.getErrorPosition(rval);
        String errorReason = mErrorInfo.getErrorReason(errorPosition);
        showToastFailure(AEMainActivity.this, errorReason);
    }

    /**
     * Calls onWifiConnected on each fragment; both connection paths call this once a session has
     * started.
     */
    private void showConnectedFragments() {
        HikLog.infoLog(TAG, "showConnectedFragments");
        int fragNum = vpMain.getAdapter().getCount();
        for (int i = 0; i < fragNum; i++) {
            MainPagerAdapter mainPagerAdapter = (MainPagerAdapter) vpMain.getAdapter();
            BaseFragment item = mainPagerAdapter.getItem(i);
            if (item != null) {
                item.onWifiConnected();
            }
        }
    }

    /**
     * BYD: connect to device one time
     */
    private void startConnectBYD() {
        HikLog.infoLog(TAG, "startConnectBYD");

        DashcamApi.getInstance().setDeviceAddress(System.getProperty("dashcam.address", "192.168.42.1"));
        DashcamApi.getInstance().setPort(7878);

        DashcamApi.getInstance().connect(new ConnectListener() {
            @Override
            public void onConnectSuccess() {
                HikLog.infoLog(TAG, "startConnectBYD success");
                // start session to notify the device
                StartSessionDTO dto = new StartSessionDTO();
                dto.setClientType(ClientType.PHONE_APP);
                // A session is started right after the socket connects; a failed session shows the
                // SDK's error message but does not broadcast a connect failure.
                SessionApi.startSession(dto, new DashcamResponseListener<StartSessionBO>() {
                    @Override
                    public void onDashcamResponseSuccess(StartSessionBO bo) {
                        HikLog.infoLog(TAG, "startConnectBYD start session success");
                        // Dismisses the inherited disconnect hint if it is attached, since the
                        // device is reachable again.
                        if (mDisconnectHintDialogFragment != null
                                && mDisconnectHintDialogFragment.isAdded()) {
                            mDisconnectHintDialogFragment.dismiss();
                        }
                        showConnectedFragments();
                        Constant.hasConnectedOnce = true;
                        DEVICE_ACTIVATED = true;

                        String version = bo.getVersion();
                        // An empty version or the literal text "null" leaves PROTOCOL_VERSION
                        // unchanged, as on the AmbaUtil path.
                        if (!StringUtil.isEmpty(version)
                                && !version.equalsIgnoreCase("null")) {
                            Constant.PROTOCOL_VERSION = version;
                        }
                        Constant.GET_DEVICE_INFO_ON_START = true;
                        // Starts the chain corrTime -> device info -> storage info -> settings ->
                        // capabilities. Each step calls the next on success and on failure, so one
                        // failed request never stops the chain. With time sync off the clock is skipped.
                        if (PreferencesUtils.getBoolean(AEMainActivity.this, "autoSyncTime", true)) {
                            corrTime();
                        } else {
                            getDeviceInfo();
                        }
                    }

                    @Override
                    public void onDashcamResponseFailure(BaseBO bo) {
                        HikLog.infoLog(TAG, "startConnectBYD start session failed");
                        showToastFailure(AEMainActivity.this, ErrorCodesUtil.getPreProtocolErrorMsg(bo.getResult()));
                    }
                });
            }

            @Override
            public void onConnectFailed() {
                HikLog.infoLog(TAG, "startConnectBYD failed");
                // A socket-level failure is reported through the same broadcast as an AmbaUtil
                // connect failure.
                showConnectFailedDialog();
            }
        });
    }

    private void corrTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Sends the phone's current local time in the same pattern checkDeviceTime uses,
        // regardless of the device's clock.
        String time = simpleDateFormat.format(System.currentTimeMillis());

        CorrTimeDTO dto = new CorrTimeDTO();
        dto.setTime(time);
        // Both outcomes continue to getDeviceInfo, so a rejected time sync never stops the chain.
        ControlApi.corrTime(dto, new DashcamResponseListener<BaseBO>() {
            @Override
            public void onDashcamResponseSuccess(BaseBO baseBO) {
                getDeviceInfo();
            }

            @Override
            public void onDashcamResponseFailure(BaseBO error) {
                getDeviceInfo();
            }
        });
    }

    private void getDeviceInfo() {
        GettingApi.getDeviceInfo(new DashcamResponseListener<GetDeviceInfoBO>() {
            @Override
            public void onDashcamResponseSuccess(GetDeviceInfoBO bo) {
                mFirmName = bo.getDeviceType();
                mFirmVersion = bo.getFirmVer();
                bo.getSerialNum();
                // This path always sets the language to "CN"; it has no serial-range check like
                // the AmbaUtil path.
                mFirmLanguage = "CN";

                AutoMobileApplication.setFirmInfo(mFirmName, mFirmVersion, mFirmLanguage);
                FirmWareUtil.getInstance(AEMainActivity.this).setFirmInfo(mFirmName, mFirmVersion, mFirmLanguage);
                saveDeviceInfoToSP();

                getStorageInfo();
            }

            @Override
            public void onDashcamResponseFailure(BaseBO error) {
                getStorageInfo();
            }
        });
    }

    private void getStorageInfo() {
        GetStorageInfoDTO dto = new GetStorageInfoDTO();
        // Driver 1 selects the card, per the inline note.
        dto.setDriver(1);   //SD card
        GettingApi.getStorageInfo(dto, new DashcamResponseListener<GetStorageInfoBO>() {
            @Override
            public void onDashcamResponseSuccess(GetStorageInfoBO bo) {
                if (getCurrentItem() == 1) {
                    Intent intent = new Intent();
                    intent.setAction("connect_success");
                    sendBroadcast(intent);
                }

                // Both fields equal to -1 means no card and both equal to -2 means too small, the
                // same rule as the AmbaUtil SD-info case.
                if (bo.getFreeSpace() == -1 && bo.getTotalSpace() == -1) {
                    // no SD card
                    showSDNotFoundDialog();
                } else if (bo.getFreeSpace() == -2 && bo.getTotalSpace() == -2) {
                    showSDTooSmallDialog();
                }

                getAllCurrentSettings();
            }

            @Override
            public void onDashcamResponseFailure(BaseBO error) {
                getAllCurrentSettings();
            }
        });
    }

    private void getAllCurrentSettings() {
        GettingApi.getAllCurrentSettings(new DashcamResponseListener<GetAllCurrentSettingsBO>() {
            @Override
            public void onDashcamResponseSuccess(GetAllCurrentSettingsBO bo) {
                // Only the first channel's settings are read; if the list is missing, empty or
                // starts with null, the Constants keep their old values but the camera fragment is
                // still redrawn.
                if (bo != null && bo.getAllParamWithChanBOList() != null
                        && bo.getAllParamWithChanBOList().size() > 0
                        && bo.getAllParamWithChanBOList().get(0) != null) {
                    // The boolean sound switch becomes the "on"/"off" strings the AmbaUtil path
                    // stores in the same field.
                    Constant.VOICE_STATUS = ((AllParamWithChanBO) bo.getAllParamWithChanBOList().get(0)).isSoundSwitch() ? "on" : "off";
                    Constant.RESOLUTION = ((AllParamWithChanBO) bo.getAllParamWithChanBOList().get(0)).getResolution().getDescription();
                }
                updateCameraFragmentInfo();

                getAllCapabilities();
            }

            @Override
            public void onDashcamResponseFailure(BaseBO error) {
                getAllCapabilities();
            }
        });
    }

    private void getAllCapabilities() {
        // The general capability reply is not stored; both outcomes move on to the basic
        // capabilities.
        CapabilityApi.getCapabilities(new DashcamResponseListener<GetCapabilitiesBO>() {
            @Override
            public void onDashcamResponseSuccess(GetCapabilitiesBO bo) {
                //获取Basic capability
                getBasicCapabilities();
            }

            @Override
            public void onDashcamResponseFailure(BaseBO error) {
                getBasicCapabilities();
            }
        });
    }

    private void getBasicCapabilities() {
        CapabilityApi.getBasicCapabilities(new DashcamResponseListener<GetBasicCapabilitiesBO>() {
            @Override
            public void onDashcamResponseSuccess(GetBasicCapabilitiesBO bo) {
                // Each capability reply is stored in preferences under its own key together with
                // the current firmware info, which getDeviceInfo set earlier in the chain.
                PreferencesUtils.writeParcalableObj(AEMainActivity.this, bo,
                        FirmWareUtil.getInstance(AEMainActivity.this).getFirmInfo(), "basic_capabilities");

                // The download path from the basic capabilities replaces
                // Constant.FILE_DOWNLOAD_PATH.
                Constant.FILE_DOWNLOAD_PATH = bo.getDownloadPath();
                getImageCapabilities();
            }

            @Override
            public void onDashcamResponseFailure(BaseBO errorMessage) {
                getImageCapabilities();
            }
        });
    }

    private void getImageCapabilities() {
        // Stores the image capabilities on success; either outcome continues to the network
        // capabilities.
        CapabilityApi.getImageCapabilities(new DashcamResponseListener<GetImageCapabilitiesBO>() {
            @Override
            public void onDashcamResponseSuccess(GetImageCapabilitiesBO bo) {
                PreferencesUtils.writeParcalableObj(AEMainActivity.this, bo,
                        FirmWareUtil.getInstance(AEMainActivity.this).getFirmInfo(), "image_capabilities");

                getNetworkCapabilities();
            }

            @Override
            public void onDashcamResponseFailure(BaseBO errorMessage) {
                getNetworkCapabilities();
            }
        });
    }

    private void getNetworkCapabilities() {
        // Stores the network capabilities on success; either outcome continues to the storage
        // capabilities.
        CapabilityApi.getNetworkCapabilities(new DashcamResponseListener<GetNetworkCapabilitiesBO>() {
            @Override
            public void onDashcamResponseSuccess(GetNetworkCapabilitiesBO bo) {
                PreferencesUtils.writeParcalableObj(AEMainActivity.this, bo,
                        FirmWareUtil.getInstance(AEMainActivity.this).getFirmInfo(),
                        "network_capabilities");

                getStorageCapabilities();
            }

            @Override
            public void onDashcamResponseFailure(BaseBO errorMessage) {
                getStorageCapabilities();
            }
        });
    }

    /**
     * Last link of the DashcamApi chain; the progress dialog is dismissed on both outcomes, so it
     * closes even when this request fails.
     */
    private void getStorageCapabilities() {
        CapabilityApi.getStorageCapabilities(new DashcamResponseListener<GetStorageCapabilitiesBO>() {
            @Override
            public void onDashcamResponseSuccess(GetStorageCapabilitiesBO bo) {
                dismissCustomDialog();

                PreferencesUtils.writeParcalableObj(AEMainActivity.this, bo,
                        FirmWareUtil.getInstance(AEMainActivity.this).getFirmInfo(),
                        "storage_capabilities");
            }

            @Override
            public void onDashcamResponseFailure(BaseBO error) {
                dismissCustomDialog();
            }
        });
    }

    /**
     * Redraws the camera page (index 0) from the current Constant values; it does nothing while
     * the adapter has no fragments.
     */
    private void updateCameraFragmentInfo() {
        //update CameraFragment info
        CameraFragment cameraFragment = (CameraFragment) ((MainPagerAdapter) vpMain.getAdapter()).getItem(0);
        if (cameraFragment != null) {
            cameraFragment.setSurfaceInfo();
        }
    }

    /**
     * Confirm opens SettingActivity, cancel only closes; the dialog is shown with false as its
     * last argument, unlike the SD dialogs.
     */
    private void showRecordOffHint() {
        View confirmLayout = LayoutInflater.from((this)).inflate(R.layout.dialog_ok_cancel_with_title_ae, null);
        TextView confirmTitle = (TextView) confirmLayout.findViewById(R.id.confirm_title);
        confirmTitle.setText(R.string.ae_dialog_title_alert);
        TextView confirmContent = (TextView) confirmLayout.findViewById(R.id.confirm_content);
        confirmContent.setText(R.string.ae_dialog_record_off);
        confirmLayout.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AEMainActivity.this, SettingActivity.class);
                startActivity(intent);
                dismissCustomDialog();
            }
        });
        confirmLayout.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCustomDialog();
            }
        });

        showCustomDialog(confirmLayout, R.style.AECustomDialog, null, null, null, false);
    }

    /**
     * Socket broadcast
     */
    @Override
    public void getServerMessage(String msg) {
        // Called with the discovery reply; its ip and port become AmbaUtil's target before
        // initClient starts the client.
        ServerInfoJson serverInfoJSON = JSON.parseObject(msg, ServerInfoJson.class);
        AmbaUtil.getInstance().setServerAddress(serverInfoJSON.getIp());
        AmbaUtil.getInstance().setPort(serverInfoJSON.getPort());
        HikLog.infoLog(TAG, serverInfoJSON.getIp() + " " + serverInfoJSON.getPort());
        AmbaUtil.getInstance().initClient(this);
    }

    @Override
    public void getServerFailed(String msg) {
        // Discovery failure closes the progress dialog and shows a retry dialog on the UI thread.
        dismissCustomDialog();

        HikLog.errorLog(TAG, "get broadcast address failed");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSocketError(R.string.ae_get_broadcast_failed);
            }
        });
    }

    @Override
    public void getServerTimeout(String msg) {
        // Unlike the failure callback, a timeout leaves the progress dialog open and only shows
        // the retry dialog.
        HikLog.errorLog(TAG, "get broadcast address timeout");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSocketError(R.string.ae_get_broadcast_timeout);
            }
        });
    }

    /**
     * Cancel just closes the dialog; confirm shows a fresh progress dialog and starts discovery
     * again.
     */
    private void showSocketError(int resId) {
        View confirmLayout = LayoutInflater.from((this)).inflate(R.layout.dialog_ok_cancel_with_title_ae, null);
        TextView confirmTitle = (TextView) confirmLayout.findViewById(R.id.confirm_title);
        confirmTitle.setText(resId);
        confirmLayout.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCustomDialog();
            }
        });
        confirmLayout.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomProgressDialog(getString(R.string.ae_connect_to_device),60000);
                startSocketBroadcastThread();
            }
        });

        showCustomDialog(confirmLayout, R.style.AECustomDialog, null, null, null, true);
    }

    private void startSocketBroadcastThread() {
        // A new discovery thread is created only when none exists or the previous one has not
        // started, so repeated retries do not run two at once.
        if (socketThread == null || !socketThread.isStarted()) {
            HikLog.infoLog(TAG, "start broadcast receiver thread");
            // Discovery listens on the given fixed address and port 7879 and reports back through
            // getServerMessage, getServerFailed or getServerTimeout.
            socketThread = new SocketBroadcastThread(this, "224.0.0.64", 7879);
            socketThread.start();
        }
    }
}
