/*
 * Broadcast receiver that turns wifi enable state, wifi network state, supplicant state and
 * general connectivity broadcasts into calls on up to four optional listeners. A caller passes a
 * Context to setup to register for those five actions, sets whichever listeners it needs, and
 * calls cleanup to unregister. onReceive compares the action with each known one and hands it to a
 * protected handler or, for connectivity, straight to the network listener by network type. Any
 * listener left null simply drops its events.
 */
package com.hikvision.automobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

public class NetworkConnectReceiver extends BroadcastReceiver {

    /**
     * Set by setup and used by cleanup; if setup never got a non-null context it stays null and
     * cleanup does nothing.
     */
    private Context mContext = null;

    private WifiChangedListener mWifiChangedListener = null;
    private WifiNetworkChangedListener mWifiNetworkChangedListener = null;
    /**
     * Because WifiAuthCallback extends WifiNetworkChangedListener, this one also receives connect
     * and disconnect events besides authentication errors.
     */
    private WifiAuthCallback mWifiAuthCallback = null;

    private NetworkConnectListener mNetworkConnectListener = null;

    public void setup(Context context) {
        // A null context skips registration and leaves mContext unchanged.
        if (context == null)return;
        mContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // mContext keeps only the latest context, so cleanup unregisters from that one only.
        context.registerReceiver(this, filter);
    }

    public void cleanup() {
        if (mContext != null) {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so a second cleanup without a new setup throws.
            mContext.unregisterReceiver(this);
        }
    }

    public void setNetworkConnectListener(NetworkConnectListener listener) {
        mNetworkConnectListener = listener;
    }

    public void setWifiChangedListener(WifiChangedListener listener) {
        mWifiChangedListener = listener;
    }

    /**
     * Registers the WifiAuthCallback, which gets both network connect and disconnect events and
     * supplicant authentication errors.
     */
    public void setWifiConnectListener(WifiAuthCallback listener) {
        mWifiAuthCallback = listener;
    }

    public void setWifiNetworkChangedListener(WifiNetworkChangedListener listener) {
        mWifiNetworkChangedListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The action checks below are separate ifs, but each broadcast carries a single action, so
        // at most one branch acts.
        String action = intent.getAction();

        /**
         * android.net.wifi.WIFI_STATE_CHANGED广播Action：
         *  在wifi状态发生改变(无论是否打开或关闭)时收到，
         *  通过intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1)取得改变后的wifi状态
         */
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // -1 matches none of the WIFI_STATE constants, so a missing extra falls to the default
            // branch and notifies nobody.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
            onWifiStateChangedAction(wifiState);
        }

        /**
         * android.net.wifi.STATE_CHANGE广播Action：
         * 在wifi连接状态发生改变(无论是否连接或断开)时收到，
         *      EXTRA_NETWORK_INFO: 网络信息
         */
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            Parcelable parcelable = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // The instanceof test also filters out a missing extra, since null is never an
            // instance.
            if (parcelable instanceof NetworkInfo) {
                NetworkInfo networkInfo = (NetworkInfo) parcelable;
                onWifiNetworkStateChangedAction(networkInfo);
            }
        }

        boolean connectChanged = WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(action);

        /**
         * android.net.wifi.supplicant.STATE_CHANGE广播Action:
         * 在密钥交换状态发生改变时收到，
         * 通过intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1)取得wifi错误信息
         */
        if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            Parcelable parcelable = intent.getParcelableExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED);
            if (parcelable instanceof SupplicantState) {
                SupplicantState supplicantState = (SupplicantState) parcelable;
            }
            // Runs for every supplicant state change, not only failures; an absent error extra
            // becomes -1, which the handler ignores.
            onWifiSupplicantError(intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1));
        }

        /**
         * android.net.conn.CONNECTIVITY_CHANGE广播Action：
         * 在网络连接状态发生改变(无论是否连接或断开)时收到，
         * 按连接的网络类型通知监听
         */
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            Parcelable parcelable = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // With no network listener set, connectivity broadcasts are ignored entirely.
            if (parcelable instanceof NetworkInfo && mNetworkConnectListener != null) {
                NetworkInfo networkInfo = (NetworkInfo) parcelable;
                // Only connections are reported; a NetworkInfo that is not connected produces no
                // callback here.
                if (networkInfo.isConnected()) {
                    // Network types other than mobile and wifi fall to the default branch and are
                    // dropped.
                    switch (networkInfo.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                            mNetworkConnectListener.onMobileConnected(networkInfo);
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            mNetworkConnectListener.onWifiConnected(networkInfo);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }

    protected void onWifiStateChangedAction(int wifiState) {
        // Only the final DISABLED and ENABLED states notify; transitional states and UNKNOWN are
        // ignored. For example, turning wifi on broadcasts ENABLING then ENABLED, which gives one
        // onWifiOpened call.
        if (mWifiChangedListener == null)return;
        switch (wifiState) {
            case WifiManager.WIFI_STATE_UNKNOWN:
            case WifiManager.WIFI_STATE_DISABLING:
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                mWifiChangedListener.onWifiClosed();
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                mWifiChangedListener.onWifiOpened();
                break;
            default:
                break;

        }
    }

    protected void onWifiNetworkStateChangedAction(NetworkInfo networkInfo) {
        if (networkInfo == null)return;
        NetworkInfo.State state = networkInfo.getState();
        switch (state) {
            case CONNECTING:
                break;
            // When both listeners are set, both get the same callback, the network listener first,
            // then the auth callback.
            case CONNECTED:
                if (mWifiNetworkChangedListener != null) {
                    mWifiNetworkChangedListener.onWifiConnected(networkInfo);
                }
                if (mWifiAuthCallback != null) {
                    mWifiAuthCallback.onWifiConnected(networkInfo);
                }
                break;
            case DISCONNECTING:
                break;
            case DISCONNECTED:
                if (mWifiNetworkChangedListener != null) {
                    mWifiNetworkChangedListener.onWifiDisconnected(networkInfo);
                }
                if (mWifiAuthCallback != null) {
                    mWifiAuthCallback.onWifiDisconnected(networkInfo);
                }
                break;
            case SUSPENDED:
                break;
            case UNKNOWN:
                break;
            default:
                break;
        }
        NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
        switch (detailedState) {
            case IDLE:
                break;
            case SCANNING:
                break;
            case CONNECTING:
                break;
            case AUTHENTICATING:
                break;
            case OBTAINING_IPADDR:
                break;
            case CONNECTED:
                break;
            case SUSPENDED:
                break;
            case DISCONNECTING:
                break;
            case DISCONNECTED:
                break;
            case FAILED:
                break;
            case BLOCKED:
                break;
            case VERIFYING_POOR_LINK:
                break;
            case CAPTIVE_PORTAL_CHECK:
                break;
            default:
                break;
        }
    }

    protected void onWifiSupplicantError(int supplicantError) {
        // Only ERROR_AUTHENTICATING leads to onWifiAuthError; the -1 default and every other error
        // code are ignored.
        if (mWifiAuthCallback == null)return;
        switch (supplicantError) {
            case WifiManager.ERROR_AUTHENTICATING:
                mWifiAuthCallback.onWifiAuthError();
                break;
            default:
                break;
        }
    }

    protected void onConnectivityAction() {

    }

    /**
     * Fed from the wifi NETWORK_STATE_CHANGED broadcast, not from the connectivity broadcast.
     */
    public interface WifiNetworkChangedListener {
        void onWifiConnected(NetworkInfo networkInfo);
        void onWifiDisconnected(NetworkInfo networkInfo);
    }

    /**
     * Inherits the two connect and disconnect methods, so an implementer must handle those as well
     * as auth errors.
     */
    public interface WifiAuthCallback extends WifiNetworkChangedListener{
        void onWifiAuthError();
    }


    public interface WifiChangedListener {
        void onWifiClosed();

        void onWifiOpened();

    }

    /**
     * Fed from the CONNECTIVITY_ACTION broadcast, and only for connected mobile or wifi networks.
     */
    public interface NetworkConnectListener {
        void onWifiConnected(NetworkInfo info);

        void onMobileConnected(NetworkInfo info);
    }
}
