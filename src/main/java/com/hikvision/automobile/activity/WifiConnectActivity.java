/*
 * Joins a chosen Wi-Fi network in one of two ways: the device joins it, or the phone joins it. The
 * caller passes ssid, cipher and wifiMode as extras. With wifiMode 1, the SSID and password go to
 * the device through AmbaUtil and its replies drive the screen. Any other mode builds a network
 * configuration and enables it on the phone from a worker thread, then waits for the base class's
 * Wi-Fi hooks: onWifiConnected finishes on a match, and onAuthError reports a rejected password. A
 * password that connects is saved under the SSID and filled in next time.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.customview.ClearEditText;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AnalysicResult;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.WifiManagerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WifiConnectActivity extends BaseActivity implements View.OnClickListener, AmbaListener {

    public static final String TAG = WifiConnectActivity.class.getSimpleName();
    private ClearEditText etWifiPassword;
    private Button btnLogin;

    private String ssid;
    /**
     * Passed to the inherited createWifiInfo. When it is 3, passwords shorter than 8 characters
     * are also rejected before any attempt.
     */
    private int cipher;
    private boolean isEyeOpen = false;
    private ImageButton ibPasswordEye;
    /**
     * Stays -1 when the extra is absent, which selects the phone-side path.
     */
    private int wifiMode = -1;
    public static final String PARAM_SSID = "ssid";
    public static final String PARAM_CIPHER = "cipher";
    public static final String PARAM_WIFI_MODE = "wifiMode";
    /**
     * Set once the worker thread has tried to connect. onAuthError ignores auth errors unless it
     * is set, and clears it after handling one.
     */
    private boolean isConnecting = false;
    /**
     * Id of the network the phone was on before the attempt, re-enabled in onWifiConnected.
     * WifiInfo reports -1 when the phone was on no network.
     */
    private int currentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_connect_ae);
        ssid = getIntent().getStringExtra(PARAM_SSID);
        cipher = getIntent().getIntExtra(PARAM_CIPHER, 0);
        wifiMode = getIntent().getIntExtra(PARAM_WIFI_MODE, -1);
        initTitleBar(ssid);
        findView();
        registerWifiReceiver(null, null);
        // Only device mode listens for AmbaUtil replies. 1537 is subscribed, but it falls to the
        // default branch in receiverMessage.
        if (wifiMode == 1) {
            List<Integer> list = new ArrayList<>();
            list.add(2);
            list.add(1552);
            list.add(1537);
            AmbaUtil.getInstance().registerAmbaListener(TAG, list, this);
        }
    }

    private void findView() {
        etWifiPassword = (ClearEditText) findViewById(R.id.et_wifi_password);
        // Fills in the password last saved for this SSID, or leaves the field empty.
        etWifiPassword.setText(PreferencesUtils.getString(this, ssid, ""));
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        ibPasswordEye = (ImageButton) findViewById(R.id.ib_password_eye);
        ibPasswordEye.setOnClickListener(this);
        Locale locale = getResources().getConfiguration().locale;
        String country = locale.getCountry();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                if (wifiMode == 1) {
                    // Device mode has no length check and no progress dialog. The outcome arrives
                    // through receiverMessage.
                    setStaParam(ssid, etWifiPassword.getText().toString());
                } else {
                    if (cipher == 3 && etWifiPassword.getText().toString().length() < 8) {
                        showToastFailure(this, getString(R.string.ae_wifi_password_too_short));
                        return;
                    }
                    showCustomProgressDialog(getString(R.string.ae_connect_to_device), 30000);
                    // Runs off the main thread because it polls the Wi-Fi state with 100 ms
                    // sleeps. All UI work inside goes through runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (!wifiManager.isWifiEnabled()) {
                                wifiManager.setWifiEnabled(true);
                            }
                            //wifi is enabling
                            while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            currentId = wifiInfo.getNetworkId();
                            String currentWifiSSID = wifiInfo.getSSID();
                            HikLog.debugLog(TAG, currentWifiSSID + "=====" + ssid);
                            // getSSID returns the name wrapped in double quotes, hence the quoted
                            // comparison. A match whose handshake is already complete needs no new
                            // connection.
                            if (currentWifiSSID.equals("\"" + ssid + "\"")
                                    && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissCustomDialog();
                                        showToastSuccess(WifiConnectActivity.this, getString(R.string.ae_wifi_already_connected));
                                        finish();
                                    }
                                });
                                return;
                            } else {
                                String wifiPassword = etWifiPassword.getText().toString();
                                int netId = -1;
                                // enableNetwork with true disables every other configured network
                                // so the phone moves to this one. Its result is only logged;
                                // success or failure shows up later through the Wi-Fi hooks.
                                WifiConfiguration wifiConfiguration = createWifiInfo(ssid, wifiPassword, cipher);
                                if (wifiConfiguration != null) {
                                    netId = wifiManager.addNetwork(wifiConfiguration);
                                    boolean b = wifiManager.enableNetwork(netId, true);
                                    HikLog.debugLog(TAG, "enable " + netId + " result is " + b);
                                }
                            }
                            isConnecting = true;
                        }
                    }).start();
                }
                break;
            case R.id.ib_password_eye:
                if (isEyeOpen) {
                    etWifiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ibPasswordEye.setImageResource(R.drawable.ae_login_btn_see_n);
                    isEyeOpen = false;
                } else {
                    etWifiPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ibPasswordEye.setImageResource(R.drawable.ae_login_btn_see_p);
                    isEyeOpen = true;
                }
                break;
        }
    }

    @Override
    public void onAuthError() {
        super.onAuthError();
        HikLog.debugLog(TAG, "wifi auth error");
        // Skips auth errors that come while this screen has no connection attempt in progress.
        if (!isConnecting) {
            return;
        }
        // If the network cannot be disabled here, a dialog offers to open the system Wi-Fi
        // settings. Otherwise the progress dialog closes and a failure toast is shown.
        boolean forgetWifiResult = WifiManagerHelper.getInstance().disableCertainNetwork(ssid);
        if (!forgetWifiResult) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_ok_cancel_with_title_ae, null);
            TextView confirm_title = (TextView) view.findViewById(R.id.confirm_title);
            confirm_title.setText(R.string.ae_dialog_title_alert);
            TextView confirm_content = (TextView) view.findViewById(R.id.confirm_content);
            confirm_content.setText(getString(R.string.ae_dialog_content_connect_system_wifi));
            view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissCustomDialog();
                }
            });
            view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                    dismissCustomDialog();
                }
            });
            showCustomDialog(view, R.style.AECustomDialog, null, null, null, false);
        } else {
            dismissCustomDialog();
            showToastFailure(this, getString(R.string.ae_wifi_connect_failed));
        }
        isConnecting = false;
    }


    @Override
    public void onWifiDisconnected() {
        super.onWifiDisconnected();
        HikLog.debugLog(TAG, "wifi disconnected");
    }

    @Override
    public void onWifiConnected() {
        super.onWifiConnected();
        HikLog.debugLog(TAG, "wifi connected");
        WifiInfo info = wifiManager.getConnectionInfo();
        String currentWifiName = info.getSSID();
        HikLog.debugLog(TAG, currentWifiName + "=====" + ssid);
        // Acts only when the connected network is the requested one and its handshake is complete.
        // Other connections are ignored.
        if (currentWifiName.equals("\"" + ssid + "\"")
                && info.getSupplicantState() == SupplicantState.COMPLETED) {
            dismissCustomDialog();
            if (currentId != -1) {
                // Re-enables the previous network without disabling the others, since
                // enableNetwork(netId, true) had disabled it.
                boolean temp = wifiManager.enableNetwork(currentId, false);
                HikLog.debugLog(TAG, "onWifiConnected " + currentId + " " + temp);
            }
            showToastSuccess(this, getString(R.string.ae_wifi_already_connected));
            // Saved only after a confirmed connection, keyed by SSID, so findView can fill it in
            // next time.
            PreferencesUtils.putString(this, ssid, etWifiPassword.getText().toString());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AmbaUtil.getInstance().removeAmbaListener(TAG);
    }

    @Override
    public void receiverMessage(int type, String data) {
        if ("amba_send_failed".equalsIgnoreCase(data)) {
            return;
        }
        // Any reply with a nonzero rval dismisses the dialog and shows a generic failure. The UI
        // work is posted with runOnUiThread.
        if (AnalysicResult.getRval(data) != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissCustomDialog();
                    showToastFailure(WifiConnectActivity.this, getString(R.string.ae_setting_failure));
                }
            });
            return;
        }
        // The switch uses the id parsed from data, not the type argument. An id of 1552 opens the
        // mode-change prompt, and 2 closes the screen.
        int msgId = AnalysicResult.getMsgId(data);
        switch (msgId) {
            case 1552:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showChangeWifiDialog();
                    }
                });
                break;
            case 2:
                finish();
                break;
            default:
                break;
        }
    }

    private void setStaParam(String ssid, String password) {
        AmbaUtil.getInstance().sendRequestForSta(ssid, password);
    }

    private void setWifiMode() {
        AmbaUtil.getInstance().sendRequestForWifiMode("STA");
    }

    /**
     * Asks whether to switch the device to STA mode. Cancel closes the screen. Confirm sends the
     * mode request and leaves the screen open for later replies.
     */
    private void showChangeWifiDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ok_cancel_with_title_ae, null);
        TextView confirm_title = (TextView) view.findViewById(R.id.confirm_title);
        confirm_title.setText(R.string.ae_dialog_title_alert);
        TextView confirm_content = (TextView) view.findViewById(R.id.confirm_content);
        confirm_content.setText(R.string.ae_wifi_change_sta_hint);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCustomDialog();
                finish();
            }
        });
        view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCustomDialog();
                setWifiMode();
            }
        });
        showCustomDialog(view, R.style.AECustomDialog, null, null, null, true);
    }
}
