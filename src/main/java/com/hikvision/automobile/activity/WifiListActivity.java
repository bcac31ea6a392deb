/*
 * Lists nearby Wi-Fi networks and helps the user connect to one. onCreate requires location to be
 * on, registers ScanReceiver and starts a scan through initData. Each scan-results broadcast
 * rebuilds the shared data list, filtered by wifiMode, and WifiAdapter renders it. A tap either
 * re-enables a network that is already saved, on Android M and later, or opens
 * WifiConnectActivity. Connection and supplicant events then come back through onWifiConnected and
 * onAuthError, which may close the screen or show a dialog.
 */
package com.hikvision.automobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.customview.PullableListView;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.WifiManagerHelper;
import com.tonicartos.widget.stickygridheaders.PullToRefreshLayout;
import com.tonicartos.widget.stickygridheaders.RefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WifiListActivity extends BaseActivity {
    public static final String TAG = WifiListActivity.class.getSimpleName();
    /**
     * Intent extra read in onCreate and passed on to WifiConnectActivity. A value of 1 shows every
     * network and keeps this screen open after connecting; any other value, including the -1
     * default, shows only filtered device networks.
     */
    public static final String PARAM_WIFI_MODE = "wifiMode";
    /**
     * Shared by three users: ScanReceiver clears and refills it, WifiAdapter renders it, and the
     * click handler indexes it by list position.
     */
    private List<ScanResult> data = new ArrayList<>();
    private WifiManager manager;
    /** 待连接的设备SSID */
    private String ssid;
    /** 当前连接的WiFi名称 */
    private String currentSsid = "";
    /** 待进入的WiFi模式 */
    private int wifiMode = -1;
    /** 自定义的PullToRefreshLayout */
    private PullToRefreshLayout refreshLayout;
    private PullableListView wifiListView;
    private WifiAdapter wifiAdapter;
    /**
     * Set while the auth-error dialog is up, so a scan result that arrives meanwhile does not
     * dismiss it; both dialog buttons clear it.
     */
    private boolean isAuthErrorDialogShowing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_list_ae);
        initTitleBar(getResources().getString(R.string.ae_wifi_list));
        wifiMode = getIntent().getIntExtra(PARAM_WIFI_MODE, -1);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Recent Android versions return no Wi-Fi scan results while location is off, so the user
        // is sent to location settings and this activity closes. The return happens before manager
        // and the views are set up, so nothing below runs in that case.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showToastWarning(this, getString(R.string.ae_open_gps_first));

            Intent enableGPS = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(enableGPS, 0);
            finish();

            return;
        }

        manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        findView();
        // Only these two actions are handed to the receiver. The progress dialog shown next stays
        // up until ScanReceiver handles a scan result.
        registerWifiReceiver(new String[]{WifiManager.SCAN_RESULTS_AVAILABLE_ACTION,
                WifiManager.SUPPLICANT_STATE_CHANGED_ACTION}, new ScanReceiver());
        showCustomProgressDialog(getString(R.string.ae_wifi_list_scanning), 30 * 1000, false,
                getString(R.string.ae_get_wifi_list_error));
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void findView() {
        wifiListView = (PullableListView) findViewById(R.id.lv_wifi);
        wifiAdapter = new WifiAdapter(this);
        wifiListView.setAdapter(wifiAdapter);
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // ssid is kept in a field because onAuthError later uses it to disable the network
                // that failed.
                ssid = data.get(position).SSID;

                WifiConfiguration wifiConfiguration = isExist(ssid);
                // On API 23 and later, a saved configuration is enabled directly instead of being
                // entered again. The outcome arrives later through the supplicant and connection
                // callbacks, not through res.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && wifiConfiguration != null) {
                    showCustomProgressDialog(getString(R.string.ae_connect_to_device), 30000);

                    boolean res = wifiManager.enableNetwork(wifiConfiguration.networkId, true);
                    HikLog.debugLog("WifiConnectActivity", "Android M enabled " + res);

                } else {
                    Intent intent = new Intent(WifiListActivity.this, WifiConnectActivity.class);
                    intent.putExtra("ssid", ssid);
                    // cipher is one of the SECURITY_ constants from getSecurity, for example 3 for
                    // a PSK network.
                    intent.putExtra("cipher", getSecurity(data.get(position)));
                    intent.putExtra(PARAM_WIFI_MODE, wifiMode);
                    startActivity(intent);
                }
            }

        });

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        // Only pull-down is allowed. It starts a new scan, and ScanReceiver ends the refresh
        // animation with refreshFinish when the results arrive.
        wifiListView.setCanPullUp(false);
        refreshLayout.setOnRefreshListener(new RefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                initData();
            }

        });
    }

    /**
     * Turns Wi-Fi on if needed, then polls the state every 100 ms until it leaves ENABLING,
     * blocking the calling thread for that time, because startScan only succeeds once Wi-Fi is
     * enabled. Results are not returned here; they arrive later as SCAN_RESULTS_AVAILABLE_ACTION
     * in ScanReceiver.
     */
    private void initData() {
        if (!manager.isWifiEnabled()) {
            manager.setWifiEnabled(true);
        }
        while (manager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        manager.startScan();
    }

    @Override
    public void onWifiConnected() {
        super.onWifiConnected();
        WifiInfo info = manager.getConnectionInfo();
        // currentSsid changes only once the supplicant reports COMPLETED, so an unfinished
        // association leaves the previous name in place.
        if (info.getSupplicantState() == SupplicantState.COMPLETED) {
            this.currentSsid = info.getSSID();
        }
        wifiAdapter.notifyDataSetChanged();

        // Outside mode 1, reaching a device network ends this screen; in mode 1 the list stays
        // open.
        if (NetworkUtil.isDeviceWifiConnected(this) && wifiMode != 1) {
            finish();
        }
    }

    @Override
    public void onWifiDisconnected() {
        super.onWifiDisconnected();
    }

    @Override
    public void onAuthError() {
        super.onAuthError();
        HikLog.debugLog("WifiConnectActivity", "wifi auth error");

        // The helper's result picks the path. False leads to a dialog that sends the user to
        // system Wi-Fi settings; true dismisses the progress dialog and shows a failure toast.
        boolean isRemoved = WifiManagerHelper.getInstance().disableCertainNetwork(ssid);
        if (!isRemoved) {
            isAuthErrorDialogShowing = true;
            // 提示用户通过前往系统设置连接设备
            View dialogView = LayoutInflater.from(WifiListActivity.this).inflate(R.layout
                    .dialog_ok_cancel_with_title_ae, null);
            TextView title = (TextView) dialogView.findViewById(R.id.confirm_title);
            title.setText(R.string.ae_dialog_title_alert);
            TextView content = (TextView) dialogView.findViewById(R.id.confirm_content);
            content.setText(getString(R.string.ae_dialog_content_connect_system_wifi));

            dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAuthErrorDialogShowing = false;
                    dismissCustomDialog();
                }
            });

            dialogView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAuthErrorDialogShowing = false;
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    dismissCustomDialog();
                }
            });
            showCustomDialog(dialogView, R.style.AECustomDialog, null, null, null, false);
        } else {
            dismissCustomDialog();
            showToastFailure(this, getString(R.string.ae_wifi_connect_failed));
        }
    }

    /**
     * Renders the SSID of each entry in data and recycles row views through ViewHolder. It holds
     * no list of its own, so notifyDataSetChanged after data changes is what refreshes it.
     */
    public class WifiAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        private WifiAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the ScanResult; the click handler reads data
            // directly instead of calling getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated and its TextView cached in the tag only when no recycled view is
            // offered; later calls reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_wifi_list_ae, null);
                holder.tvWifiName = (TextView) convertView.findViewById(R.id.tv_wifi_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ScanResult scanResult = data.get(position);
            holder.tvWifiName.setText(scanResult.SSID);
            return convertView;
        }

    }

    static class ViewHolder {
        TextView tvWifiName;
    }

    /**
     * Handles two broadcasts: the scan-result broadcast, which refills the list, and the
     * supplicant broadcast, which reports authentication failures.
     */
    private class ScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            HikLog.debugLog(TAG, action);
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                if (!isAuthErrorDialogShowing) {
                    // 显示wifi认证错误提示框时不取消
                    dismissCustomDialog();
                }

                refreshLayout.refreshFinish(0);
                // The whole list is replaced on every scan broadcast, so networks from earlier
                // scans that are no longer reported drop out.
                List<ScanResult> list = manager.getScanResults();
                data.clear();
                for (ScanResult scanResult : list) {
                    // Mode 1 keeps every result. Other modes keep only results that getSecurity
                    // classes as PSK and whose SSID, upper-cased with Locale.US so the check does
                    // not depend on device language, passes isDeviceWifiSSID. For example,
                    // "[WPA2-PSK-CCMP][ESS]" passes the security test but an open "[ESS]" network
                    // does not.
                    if (wifiMode == 1) {
                        /*
                        模式1：显示所有WiFi
                         */
                        data.add(scanResult);
                    } else {
                    /*
                    其他模式：只显示PSK加密的设备WiFi
                     */
                        if (getSecurity(scanResult) == SECURITY_PSK
                                && NetworkUtil.isDeviceWifiSSID(scanResult.SSID.toUpperCase(Locale.US))) {
                            data.add(scanResult);
                        }
                    }
                }

                wifiAdapter.notifyDataSetChanged();
            }
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    onWifiDisconnected();
                } else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    onWifiConnected();
                }
            }
            if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                // With the -1 default, a supplicant broadcast that carries no error extra never
                // reaches onAuthError; only ERROR_AUTHENTICATING does.
                int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                if (error == WifiManager.ERROR_AUTHENTICATING) {
                    onAuthError();
                }
            }
        }
    }

    ///////////////////////////////////局部函数/////////////////////////////////////////

    public static final int SECURITY_NONE = 1;
    public static final int SECURITY_WEP = 2;
    public static final int SECURITY_PSK = 3;

    /**
     * WEP is tested before PSK, so capabilities containing both give SECURITY_WEP. Strings with
     * neither, such as "[ESS]" or an EAP network, give SECURITY_NONE. Matching is a case-sensitive
     * substring search.
     */
    public static int getSecurity(ScanResult result) {
        if (result.capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (result.capabilities.contains("PSK")) {
            return SECURITY_PSK;
        }
        return SECURITY_NONE;
    }
}
