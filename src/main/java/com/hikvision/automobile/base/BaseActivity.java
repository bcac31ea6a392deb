package com.hikvision.automobile.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hikvision.automobile.R;
import com.hikvision.automobile.customview.CustomDialog;
import com.hikvision.automobile.receiver.NetworkConnectReceiver;
import com.hikvision.automobile.utils.ThreadExecutor;
import com.hikvision.automobile.utils.WifiManagerHelper;

import java.lang.ref.WeakReference;

/**
 * Base of the app's screens: the title bar, one custom or progress dialog at a time, toasts, and
 * the Wi-Fi and device-link events, handed to the hooks the screens override.
 * <p>
 * Events: registerWifiReceiver drives onWifiConnected / onWifiDisconnected / onAuthError. The
 * broadcast "disconnect_shutdown" (the device went away) calls disconnectShutdown, and
 * "broadcast_connect_error" (connecting failed) closes the dialog; both then show the disconnect
 * hint, whose "reconnect" calls reconnectDevice. onAppEnterBackground runs when a screen stops and
 * no other screen of the app started after it (Home, or another app in front).
 */
public class BaseActivity extends AppCompatActivity {
    public static final String ACTION_DISCONNECT_SHUTDOWN = "disconnect_shutdown";
    public static final String ACTION_CONNECT_ERROR = "broadcast_connect_error";

    /** The app's screen started last; when it stops, no other screen of the app is visible. */
    private static WeakReference<BaseActivity> sLastStarted = new WeakReference<>(null);

    /** Timeout of the progress dialog on show; null when none is pending. */
    protected CountDownTimer timer;
    protected WifiManager wifiManager;
    /** Time of the last accepted click and the shortest gap between two (ms), for debouncing. */
    protected long lastClickTime;
    protected long fastClickDiff = 500;
    /** "Dashcam disconnected" hint; shown on link loss or a failed connect. */
    protected DialogFragment mDisconnectHintDialogFragment;

    private Dialog mCustomDialog;
    private NetworkConnectReceiver mWifiReceiver;
    private BroadcastReceiver mExtraWifiReceiver;
    private final BroadcastReceiver mDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_DISCONNECT_SHUTDOWN.equals(intent.getAction())) {
                disconnectShutdown();
            } else {
                dismissCustomDialog();
            }
            showDisconnectHintLater();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WifiManagerHelper.setup(this);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter(ACTION_DISCONNECT_SHUTDOWN);
        filter.addAction(ACTION_CONNECT_ERROR);
        registerAppReceiver(mDeviceReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sLastStarted = new WeakReference<>(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sLastStarted.get() == this && !isChangingConfigurations()) {
            onAppEnterBackground();
        }
    }

    @Override
    protected void onDestroy() {
        dismissCustomDialog();
        unregisterReceiver(mDeviceReceiver);
        if (mWifiReceiver != null) {
            mWifiReceiver.cleanup();
            mWifiReceiver = null;
        }
        if (mExtraWifiReceiver != null) {
            unregisterReceiver(mExtraWifiReceiver);
            mExtraWifiReceiver = null;
        }
        super.onDestroy();
    }

    /** Shows the title in the title bar (layout_title_bar_ae) of the content view. */
    public void initTitleBar(String title) {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        View back = findViewById(R.id.ib_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Starts listening to Wi-Fi events until the screen is destroyed; calling it again changes
     * nothing. With a receiver, that receiver gets the given actions and the Wi-Fi network state
     * instead of the base's own and calls the hooks itself.
     */
    public void registerWifiReceiver(String[] actions, BroadcastReceiver receiver) {
        if (mWifiReceiver != null || mExtraWifiReceiver != null) {
            return;
        }
        if (receiver != null) {
            IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            if (actions != null) {
                for (String action : actions) {
                    filter.addAction(action);
                }
            }
            mExtraWifiReceiver = receiver;
            registerAppReceiver(receiver, filter);
            return;
        }
        mWifiReceiver = new NetworkConnectReceiver();
        mWifiReceiver.setWifiConnectListener(new NetworkConnectReceiver.WifiAuthCallback() {
            @Override
            public void onWifiAuthError() {
                onAuthError();
            }

            @Override
            public void onWifiConnected(NetworkInfo networkInfo) {
                BaseActivity.this.onWifiConnected();
            }

            @Override
            public void onWifiDisconnected(NetworkInfo networkInfo) {
                BaseActivity.this.onWifiDisconnected();
            }
        });
        mWifiReceiver.setup(this);
    }

    /** The phone joined a Wi-Fi network. */
    public void onWifiConnected() {
    }

    /** The phone left its Wi-Fi network. */
    public void onWifiDisconnected() {
    }

    /** Joining a Wi-Fi network failed on its password. */
    public void onAuthError() {
    }

    /** The link to the device was lost while Wi-Fi stayed up. */
    public void onDeviceDisconnected() {
    }

    /** The device shut down or dropped the session ("disconnect_shutdown"). */
    public void disconnectShutdown() {
    }

    /** "Reconnect" on the disconnect hint: shows the connecting progress. */
    public void reconnectDevice() {
        showCustomProgressDialog(getString(R.string.ae_base_reconnecting), 30000);
    }

    /** The app went out of sight: this screen stopped with none of the app's in front of it. */
    protected void onAppEnterBackground() {
    }

    /** Shows content in a dialog of the given theme, in place of the current dialog. */
    public void showCustomDialog(View content, int themeResId, DialogInterface.OnShowListener onShow,
                                 DialogInterface.OnCancelListener onCancel,
                                 DialogInterface.OnDismissListener onDismiss, boolean cancelable) {
        dismissCustomDialog();
        Dialog dialog = new CustomDialog(this, themeResId);
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setOnShowListener(onShow);
        dialog.setOnCancelListener(onCancel);
        dialog.setOnDismissListener(onDismiss);
        mCustomDialog = dialog;
        dialog.show();
    }

    /** A progress dialog that stays until dismissCustomDialog. */
    public void showCustomProgressDialog(String message) {
        showCustomProgressDialog(message, 0, false, null);
    }

    /** A progress dialog that closes itself after timeoutMs. */
    public void showCustomProgressDialog(String message, int timeoutMs) {
        showCustomProgressDialog(message, timeoutMs, false, null);
    }

    /**
     * A progress dialog that, if still shown after timeoutMs (0: never), closes and shows
     * timeoutMessage (if any) as a failure toast.
     */
    public void showCustomProgressDialog(String message, int timeoutMs, boolean cancelable,
                                         final String timeoutMessage) {
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_progress_ae, null);
        ((TextView) content.findViewById(R.id.tv_progress_message)).setText(message);
        showCustomDialog(content, R.style.AEProgressDialog, null, null, null, cancelable);
        if (timeoutMs > 0) {
            timer = new CountDownTimer(timeoutMs, timeoutMs) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    dismissCustomDialog();
                    if (timeoutMessage != null) {
                        showToastFailure(BaseActivity.this, timeoutMessage);
                    }
                }
            };
            timer.start();
        }
    }

    /** Gives the pending progress dialog its whole timeout again. */
    public void restartTimer() {
        if (timer != null) {
            timer.cancel();
            timer.start();
        }
    }

    /** Closes the current custom or progress dialog, if any; callable from any thread. */
    public void dismissCustomDialog() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mCustomDialog != null) {
            mCustomDialog.dismiss();
            mCustomDialog = null;
        }
    }

    public void showToastSuccess(Context context, String text) {
        showToast(context != null ? context : this, text);
    }

    public void showToastWarning(Context context, String text) {
        showToast(context != null ? context : this, text);
    }

    public void showToastFailure(Context context, String text) {
        showToast(context != null ? context : this, text);
    }

    /** The phone's saved configuration of the network, or null. */
    public WifiConfiguration isExist(String ssid) {
        return WifiManagerHelper.getInstance().isExist(ssid);
    }

    /** A configuration to join the network; cipher 1 open, 2 WEP, 3 WPA/WPA2 personal. */
    public WifiConfiguration createWifiInfo(String ssid, String password, int cipher) {
        WifiManagerHelper.WifiCipherType type = cipher == 2 ? WifiManagerHelper.WifiCipherType.WIFICIPHER_WEP
                : cipher == 3 ? WifiManagerHelper.WifiCipherType.WIFICIPHER_WPA
                : WifiManagerHelper.WifiCipherType.WIFICIPHER_NOPASS;
        return WifiManagerHelper.getInstance().createConfiguration(ssid, password, type);
    }

    /** Shows a short toast; callable from any thread. No context (a detached page): nothing. */
    static void showToast(final Context context, final String text) {
        if (context == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            ThreadExecutor.getIns().runOnUiThread(show);
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /** After the hooks: a screen that finishes on the event shows nothing. */
    private void showDisconnectHintLater() {
        ThreadExecutor.getIns().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()
                        || (mDisconnectHintDialogFragment != null && mDisconnectHintDialogFragment.isAdded())) {
                    return;
                }
                mDisconnectHintDialogFragment = new DisconnectHintDialogFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(mDisconnectHintDialogFragment, "disconnect_hint").commitNowAllowingStateLoss();
            }
        });
    }

    /** "Dashcam disconnected" with reconnect and close. */
    public static class DisconnectHintDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setTitle(R.string.ae_base_disconnect_title)
                    .setMessage(R.string.ae_base_disconnect_message)
                    .setPositiveButton(R.string.ae_base_reconnect, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (activity instanceof BaseActivity) {
                                ((BaseActivity) activity).reconnectDevice();
                            }
                        }
                    })
                    .setNegativeButton(R.string.ae_base_close, null)
                    .create();
        }
    }
}
