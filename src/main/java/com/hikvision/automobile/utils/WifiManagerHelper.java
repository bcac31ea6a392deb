/*
 * Wraps Android's WifiManager and ConnectivityManager in a single process-wide instance. The
 * instance builds network configurations, finds or removes saved networks, scans, holds Wi-Fi
 * locks and connects asynchronously. setup must run before getInstance, which otherwise throws,
 * and the application context is stored instead of the Context passed in. connect starts a
 * ConnectTread that turns Wi-Fi on if needed, replaces any saved entry for the SSID, and adds and
 * enables the configuration. Start and early-failure events are posted through WifiConnectHandler
 * to the thread that called connect, while connected, disconnected and auth events come through
 * NetworkConnectReceiver.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.hikvision.automobile.receiver.NetworkConnectReceiver;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * wifi连接帮助类
 */
public class WifiManagerHelper {

    protected final WifiManager mWifiManager;
    protected final ConnectivityManager mConnectivityManager;
    protected final Context mAppContext;
    protected final String tag = getClass().getSimpleName();

    private WifiManagerHelper(Context appContext) {
        this.mAppContext = appContext;
        mWifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Creates the instance only on the first call; later calls are ignored, even with a different
     * Context.
     */
    public static void setup(Context context) {
        if (null == WifiConnectHelperHolder.sWifiConnectHelper) {
            WifiConnectHelperHolder.sWifiConnectHelper = new WifiManagerHelper(context.getApplicationContext());
        }
    }

    public static WifiManagerHelper getInstance() {
        if (null == WifiConnectHelperHolder.sWifiConnectHelper) {
            throw new IllegalAccessError("You should call static method setup(Conttext context) at first");
        }
        return WifiConnectHelperHolder.sWifiConnectHelper;
    }

    /*
     * 获取一个指定的配置信息
     */
    public WifiConfiguration getConfiguration(String SSID) {
        // Returns the saved configuration whose SSID equals the quoted form of the argument. It
        // returns null when SSID is null, when no configured list is available, or when nothing
        // matches. An empty SSID makes completeSSID throw.
        if (null == SSID) {
            return null;
        }
        List<WifiConfiguration> configurationList = mWifiManager.getConfiguredNetworks();
        if (null == configurationList) {
            return null;
        }
        SSID = completeSSID(SSID);
        for (int i = 0, length = configurationList.size(); i < length; i++) {
            if (SSID.equals(configurationList.get(i).SSID)) {
                return configurationList.get(i);
            }
        }
        return null;
    }


    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS
    }

    /**
     * 创建一个wifi配置对象
     */
    public WifiConfiguration createConfiguration(String SSID, String Password, WifiCipherType Type) {
        // Returns null when SSID or Type is null. Otherwise it starts from a fresh configuration
        // with every algorithm, cipher, key-management and protocol set cleared, and fills only
        // what the chosen type needs.
        if (null == SSID || null == Type) {
            return null;
        }
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.allowedAuthAlgorithms.clear();
        configuration.allowedGroupCiphers.clear();
        configuration.allowedKeyManagement.clear();
        configuration.allowedPairwiseCiphers.clear();
        configuration.allowedProtocols.clear();
        configuration.SSID = completeSSID(SSID);
        switch (Type) {
            case WIFICIPHER_WEP:
                if (null != Password && Password.length() > 0) {
                    // A key of 10, 26 or 58 hex digits is stored raw; any other password is
                    // wrapped in quotes as an ASCII passphrase. A null or empty password leaves
                    // wepKeys untouched.
                    if (isHexWepKey(Password)) {
                        configuration.wepKeys[0] = Password;
                    } else {
                        configuration.wepKeys[0] = "\"" + Password + "\"";
                    }
                }
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                configuration.wepTxKeyIndex = 0;
                break;
            case WIFICIPHER_WPA:
                // The passphrase is always quoted, and both TKIP and CCMP are allowed for group
                // and pairwise ciphers.
                configuration.preSharedKey = "\"" + Password + "\"";
                configuration.hiddenSSID = true;
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                // ConnectTread.onWifiAuthError reports and unregisters only when status is
                // ENABLED, which this branch sets.
                configuration.status = WifiConfiguration.Status.ENABLED;
                break;
            case WIFICIPHER_NOPASS:
                configuration.wepKeys[0] = "";
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                configuration.wepTxKeyIndex = 0;
                break;
        }
        return configuration;
    }

    /*
     * 完成wifi SSID格式
     */
    private String completeSSID(String SSID) {
        // Adds surrounding double quotes unless the first and last characters are both quotes, so
        // MyAp becomes "MyAp" and "MyAp" is returned unchanged. The string must be non-empty
        // because charAt(0) is read first.
        return ('"' == SSID.charAt(0)) && ('"' == SSID.charAt(SSID.length() - 1)) ? SSID : "\"" + SSID + "\"";
    }

    /*
     * 打开wifi功能
     */
    public boolean openWifi() {
        return mWifiManager.setWifiEnabled(true);
    }

    /*
     * 关闭wifi功能
     */
    public boolean closeWifi() {
        return mWifiManager.setWifiEnabled(false);
    }

    // 检查当前WIFI状态
    public boolean isWifiOpened() {
        return mWifiManager.isWifiEnabled();
    }

    public WifiInfo getCurrentWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }

    /**
     * 移除当前连接的网络
     */
    public void disableCurrentNetwork() {
        // Acts only when the connected SSID, upper-cased and stripped of quotes, passes
        // NetworkUtil.isDeviceWifiSSID. It then removes, saves, disables and disconnects, and the
        // four results are only logged.
        WifiInfo currentWifiInfo = getCurrentWifiInfo();
        if (currentWifiInfo != null) {
            String SSID = currentWifiInfo.getSSID().toUpperCase(Locale.US);
            SSID = SSID.replace("\"", "");
            if (NetworkUtil.isDeviceWifiSSID(SSID)) {
                boolean removeRet = mWifiManager.removeNetwork(currentWifiInfo.getNetworkId());
                boolean saveRet = mWifiManager.saveConfiguration();
                boolean disableRet = mWifiManager.disableNetwork(currentWifiInfo.getNetworkId());
                boolean disconnectRet = mWifiManager.disconnect();
                HikLog.debugLog("WifiConnectActivity", SSID + "\nremove result is " + removeRet +
                        "\nsave result is " + saveRet + "\ndisable result is " + disableRet +
                        "\ndisconnect result is " + disconnectRet);
            }
        }
    }

    /**
     * 移除某个网络
     */
    public boolean disableCertainNetwork(String SSID) {
        // Returns true when no saved configuration matches, so having nothing to remove counts as
        // success. Otherwise it returns true only if remove, save and disable all succeed.
        WifiConfiguration tempConfig = isExist(SSID);
        if (tempConfig != null) {
            boolean removeRet = mWifiManager.removeNetwork(tempConfig.networkId);
            boolean saveRet = mWifiManager.saveConfiguration();
            boolean disableRet = mWifiManager.disableNetwork(tempConfig.networkId);
            HikLog.debugLog("WifiConnectActivity", SSID + " "+ tempConfig.networkId + "\nremove result is " + removeRet +
                    "\nsave result is " + saveRet + "\ndisable result is " + disableRet);
            return removeRet && saveRet && disableRet;
        } else {
            HikLog.debugLog("WifiConnectActivity", "tempConfig == null");
            return true;
        }
    }

    /**
     * 此访问配置是否存在
     */
    public WifiConfiguration isExist(String SSID) {
        // Unlike getConfiguration, this always wraps the argument in quotes, so pass the SSID
        // unquoted; an already-quoted argument cannot match.
        List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
        if (null == existingConfigs) {
            return null;
        }
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * 锁定WifiLock
     */
    public WifiManager.WifiLock lockWifi(String lockName) {
        // The returned lock is already held; the caller owns it and releases it through
        // unLockWifi.
        final WifiManager.WifiLock wifiLock = mWifiManager.createWifiLock(lockName);
        wifiLock.acquire();
        return wifiLock;
    }

    /**
     * 解锁
     */
    public void unLockWifi(WifiManager.WifiLock wifiLock) {
        // Checking isHeld first turns a repeated unLockWifi on the same lock into a no-op.
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * @return 扫描成功时返回已配置的网络列表，否则返回null
     */
    public List<WifiConfiguration> getWifiConfigList() {
        // Returns saved networks, not scan results; the scan only decides between the list and
        // null.
        return mWifiManager.startScan() ? mWifiManager.getConfiguredNetworks() : null;
    }

    /**
     * @return 扫描成功时返回扫描结果，否则返回null
     */
    public List<ScanResult> getWifiList() {
        // startScan only requests a scan, so getScanResults may hold results from an earlier scan.
        return mWifiManager.startScan() ? mWifiManager.getScanResults() : null;
    }

    /**
     * 判断WEP密码格式
     */
    public static boolean isHexWepKey(String wepKey) {
        final int len = wepKey.length();
        // WEP-40, WEP-104, and some vendors using 256-bit WEP (WEP-232?)
        if (len != 10 && len != 26 && len != 58) {
            return false;
        }

        // Any character outside 0-9, A-F or a-f rejects the key, e.g. "12345678G0" has a valid
        // length but fails here.
        for (int i = len - 1; i >= 0; --i) {
            final char c = wepKey.charAt(i);
            if (!((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f'))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 连接指定wifi， 并监听连接状态
     */
    public void connect(WifiConfiguration wifiConfiguration, WifiConnectCallback callback) {
        connect(wifiConfiguration, callback, 10000);
    }

    public void connect(WifiConfiguration wifiConfiguration, WifiConnectCallback callback, int timeout) {
        // Returns at once; the attempt runs on a new thread, and callback receives every result.
        new ConnectTread(wifiConfiguration, callback, timeout).start();
    }

    private static class WifiConnectHelperHolder {
        private static WifiManagerHelper sWifiConnectHelper;
    }

    // 监听连接回调
    public interface WifiConnectCallback extends NetworkConnectReceiver.WifiAuthCallback {
        /**
         * Error codes passed to onConnectFailure through the message's arg1.
         */
        int OPEN_WIFI_FAILURE = 1; //打开WiFi失败
        int ADD_NETWORK_FAILURE = 2; //添加配置失败
        int ENABLE_NETWORK_FAILURE = 3;  //启用配置失败
        int TIMEOUT = 4;

        void onConnectStart();

        void onConnectFailure(int errorCode); // see above

        void onWifiConnected(NetworkInfo networkInfo);

        void onWifiDisconnected(NetworkInfo networkInfo);
    }

    /**
     * Runs one connection attempt on its own thread. It also acts as the NetworkConnectReceiver
     * listener, forwarding only events for the configured SSID.
     */
    protected class ConnectTread extends Thread implements NetworkConnectReceiver.WifiAuthCallback {

        private final WifiConfiguration mWifiConfiguration;
        private final WifiConnectCallback mWifiConnectCallback;
        private final NetworkConnectReceiver mNetworkConnectReceiver;
        private final Handler mHandler;
        private final int mTimeout;
        private final TimerTask mTimerTask;
        private int netId;
        private boolean isTimeout;

        public ConnectTread(WifiConfiguration wifiConfiguration, WifiConnectCallback wifiConnectCallback, int timeout) {
            mTimeout = timeout;
            mWifiConfiguration = wifiConfiguration;
            // The Handler is created on the thread calling connect, so onConnectStart and
            // onConnectFailure run on that thread's Looper, which it must have.
            mHandler = new WifiConnectHandler(wifiConnectCallback);
            mNetworkConnectReceiver = new NetworkConnectReceiver();
            mNetworkConnectReceiver.setWifiConnectListener(this);
            mWifiConnectCallback = wifiConnectCallback;
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Fires once after mTimeout ms and skips the report if run has already
                    // finished. isTimeout also ends the wait loop in run.
                    if (!State.TERMINATED.equals(ConnectTread.this.getState())) {
                        isTimeout = true;
                        Message message = Message.obtain();
                        message.what = WifiConnectHandler.CONNECT_FAILURE;
                        message.arg1 = WifiConnectCallback.TIMEOUT;
                        mHandler.sendMessage(message);
                    }
                }
            };
        }

        @Override
        public void run() {
            mHandler.sendEmptyMessage(WifiConnectHandler.CONNECT_START);
            Timer timer = new Timer();
            // The timer is cancelled in finally, so the timeout only covers the time run is still
            // executing, mostly while it waits for Wi-Fi to turn on. Results after enableNetwork
            // arrive only through the receiver.
            timer.schedule(mTimerTask, mTimeout);
            try {
                String SSID = mWifiConfiguration.SSID;

                //自动连上Ap，拦截处理
                NetworkInfo mWifiNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                // If the active network already reports this SSID, compared against the stored
                // quoted SSID, success is reported from this thread and the receiver is never
                // registered.
                if (mWifiNetworkInfo != null && SSID.equals(mWifiNetworkInfo.getExtraInfo())) {
                    if (mWifiConnectCallback != null) {
                        mWifiConnectCallback.onWifiConnected(mWifiNetworkInfo);
                    }
                    return;
                }

                // Each failure path below calls cleanup to unregister the receiver. On success it
                // stays registered until onWifiConnected or onWifiAuthError.
                mNetworkConnectReceiver.setup(mAppContext);
                //判断当前的WiFi状态，为禁用状态时进行启用
                if (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED || openWifi()) {
                    // openWifi is tried only when the state is exactly DISABLED; other states,
                    // including enabling, go straight to this loop, which polls every 200 ms until
                    // Wi-Fi is enabled or the timer sets isTimeout.
                    while (!isTimeout && mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                        Thread.sleep(200);
                    }
                    if (isTimeout) {
                        mNetworkConnectReceiver.cleanup();
                        return;
                    }
                    // 若已配置网络，则删除
                    WifiConfiguration tempConfig = getConfiguration(SSID);
                    // Drops any saved entry for this SSID, so the configuration added next is the
                    // one that gets enabled.
                    if (tempConfig != null) {
                        mWifiManager.removeNetwork(tempConfig.networkId);
                    }
                    // addNetwork returns -1 on failure. netId is kept so onWifiAuthError can
                    // remove the network it added.
                    netId = mWifiManager.addNetwork(mWifiConfiguration);
                    if (netId != -1) {
                        // Passing true disables other networks, so the device tries only this one.
                        if (!mWifiManager.enableNetwork(netId, true)) {
                            Message message = Message.obtain();
                            message.what = WifiConnectHandler.CONNECT_FAILURE;
                            message.arg1 = WifiConnectCallback.ENABLE_NETWORK_FAILURE;
                            mHandler.sendMessage(message);
                            mNetworkConnectReceiver.cleanup();
                        }
                    } else {
                        Message message = Message.obtain();
                        message.what = WifiConnectHandler.CONNECT_FAILURE;
                        message.arg1 = WifiConnectCallback.ADD_NETWORK_FAILURE;
                        mHandler.sendMessage(message);
                        mNetworkConnectReceiver.cleanup();
                    }
                } else {
                    Message message = Message.obtain();
                    message.what = WifiConnectHandler.CONNECT_FAILURE;
                    message.arg1 = WifiConnectCallback.OPEN_WIFI_FAILURE;
                    mHandler.sendMessage(message);
                    mNetworkConnectReceiver.cleanup();
                }
            } catch (InterruptedException e) {
                // An interrupt during polling ends the attempt with no failure callback and only
                // unregisters the receiver.
                Log.d(tag, e.toString());
                mNetworkConnectReceiver.cleanup();
            } finally {
                mTimerTask.cancel();
                timer.cancel();
            }
        }

        @Override
        public void onWifiAuthError() {
            // Removes the added network on every auth error, but unregisters and reports only when
            // status is ENABLED, which createConfiguration sets for WPA.
            mWifiManager.removeNetwork(netId);
            if (WifiConfiguration.Status.ENABLED == mWifiConfiguration.status) {
                mNetworkConnectReceiver.cleanup();
                if (mWifiConnectCallback != null) {
                    mWifiConnectCallback.onWifiAuthError();
                }
            }
        }

        @Override
        public void onWifiConnected(NetworkInfo networkInfo) {
            // Only CONNECTED for this SSID unregisters the receiver and reports success; other
            // networks and intermediate states are ignored.
            if (mWifiConfiguration.SSID.equals(networkInfo.getExtraInfo()) &&
                    NetworkInfo.DetailedState.CONNECTED.equals(networkInfo.getDetailedState())) {
                mNetworkConnectReceiver.cleanup();
                if (mWifiConnectCallback != null) {
                    mWifiConnectCallback.onWifiConnected(networkInfo);
                }
            }
        }

        @Override
        public void onWifiDisconnected(NetworkInfo networkInfo) {
            // Forwards DISCONNECTED for this SSID and then calls disconnect. The receiver stays
            // registered, so later events for this attempt can still arrive.
            if (mWifiConfiguration.SSID.equals(networkInfo.getExtraInfo()) &&
                    NetworkInfo.DetailedState.DISCONNECTED.equals(networkInfo.getDetailedState())) {
                if (mWifiConnectCallback != null) {
                    mWifiConnectCallback.onWifiDisconnected(networkInfo);
                }
                mWifiManager.disconnect();
            }
        }
    }

    private static class WifiConnectHandler extends Handler {
        public static final int CONNECT_START = 0;
        public static final int CONNECT_FAILURE = 1;

        private final WifiConnectCallback mCallback;

        public WifiConnectHandler(WifiConnectCallback callback) {
            mCallback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null callback drops every message. For CONNECT_FAILURE, arg1 carries one of the
            // WifiConnectCallback error codes.
            if (mCallback != null) {
                switch (msg.what) {
                    case CONNECT_START:
                        mCallback.onConnectStart();
                        break;
                    case CONNECT_FAILURE:
                        mCallback.onConnectFailure(msg.arg1);
                        break;
                }
            }
        }
    }
}
