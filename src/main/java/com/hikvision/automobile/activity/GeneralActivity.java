/*
 * Settings screen for firmware upgrade, automatic time sync, playback buffer and cache clearing.
 * While it is resumed, it is the check and download listener of the shared FirmWareUtil. An
 * upgrade click either checks for a local package when the phone is on the device's Wi-Fi, or goes
 * online to compare firmware using the name and version stored in AutoMobileApplication. After a
 * download finishes, the user is asked for location permission and then sent to WifiListActivity.
 * The cache size shown covers both Config.CACHE_PATH and Config.FIRMWARE_PATH, and clearing
 * deletes both on a worker thread.
 */
package com.hikvision.automobile.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hikvision.automobile.AutoMobileApplication;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AnalysicResult;
import com.hikvision.automobile.utils.ErrorInfo;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FirmWareUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.StringUtil;
import com.hikvision.automobile.utils.TranslateUtil;

import easypermissions.EasyPermissions;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class GeneralActivity extends BaseActivity implements AmbaListener, FirmWareUtil.CheckUpgradeListener,
        FirmWareUtil.DownloadListener, EasyPermissions.PermissionCallbacks {
    private final String TAG = GeneralActivity.class.getSimpleName();
    private RelativeLayout rlClearCache;
    private TextView tvCacheSize, tvPlayBuffer;
    private ErrorInfo mErrorInfo;
    /**
     * Links the play-buffer launch in findView with its handling in onActivityResult.
     */
    private final int REQUEST_CODE_SET_SINGLE_PARAM = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_ae);
        initTitleBar(getResources().getString(R.string.ae_general_setting));
        addSubscribeList();
        initVariable();
        findView();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared instance is cleared before this activity attaches itself as both listeners;
        // onPause sets both back to null, so upgrade callbacks reach this screen only while it is
        // in the foreground.
        FirmWareUtil.clearInstance();
        FirmWareUtil.getInstance(this).setCheckListener(this);
        FirmWareUtil.getInstance(this).setDownloadListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FirmWareUtil.getInstance(this).setCheckListener(null);
        FirmWareUtil.getInstance(this).setDownloadListener(null);
    }

    private void addSubscribeList() {
        ArrayList<Integer> mList = new ArrayList<>();
        // The listener is registered under TAG with an empty message-ID list; replies still arrive
        // through receiverMessage.
        AmbaUtil.getInstance().registerAmbaListener(TAG, mList, this);

    }

    private void initVariable() {

        mErrorInfo = new ErrorInfo(this);
    }

    private void findView() {

        rlClearCache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        tvCacheSize = (TextView) findViewById(R.id.tv_cache_size);
        findViewById(R.id.rl_device_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重置下载请求状态
                FirmWareUtil.getInstance(GeneralActivity.this).setRequested(false);
                if (NetworkUtil.isDeviceWifiConnected(GeneralActivity.this)) {//wifi连接设备
                    // On the device's Wi-Fi, passing true checks for a local package; a false
                    // result means none is present, so the user is warned.
                    if (!FirmWareUtil.getInstance(GeneralActivity.this).checkWareToUpdate(true)) {
                        showToastWarning(GeneralActivity.this, getString(R.string.ae_no_local_upgrade_package));
                    }
                } else {
                    //已下载新固件，进行固件比对
                    if (FirmWareUtil.getInstance(GeneralActivity.this).checkWareToUpdate(false)) {
                        FirmWareUtil.getInstance(GeneralActivity.this).checkNewFireWare();
                    } else if (!StringUtil.isEmpty(AutoMobileApplication.getmFirmName()) && !StringUtil.isEmpty(AutoMobileApplication.getmFirmVersion())) {//本地固件为空，联网更新
                        FirmWareUtil.getInstance(GeneralActivity.this).checkNewFireWare();
                    } else {
                        showToastWarning(GeneralActivity.this, getString(R.string.ae_no_connected_device_upgrade));
                    }
                }


            }
        });

        final ToggleButton tbAutoSyncTime = (ToggleButton) findViewById(R.id.tb_auto_sync_time);
        // Defaults to on when the key was never saved; the click handler saves the state the
        // button has after toggling.
        tbAutoSyncTime.setChecked(PreferencesUtils.getBoolean(this, "autoSyncTime", true));
        tbAutoSyncTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.putBoolean(GeneralActivity.this, "autoSyncTime", tbAutoSyncTime.isChecked());
            }
        });

        tvPlayBuffer = (TextView) findViewById(R.id.tv_play_buffer);
        // The stored value is a request key such as "play_buffer_0", not display text, so it is
        // translated before being shown.
        tvPlayBuffer.setText(TranslateUtil.translateToCN(PreferencesUtils.getString(this, "play_buffer", "play_buffer_0"), this));
        findViewById(R.id.rl_play_buffer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转子列表界面
                CharSequence[] setting_options = new CharSequence[]{GeneralActivity.this.getString(R.string.ae_play_buffer_0), GeneralActivity.this.getString(R.string.ae_play_buffer_5), GeneralActivity.this.getString(R.string.ae_play_buffer_10)};
                CharSequence[] setting_options_request = new CharSequence[]{"play_buffer_0", "play_buffer_5", "play_buffer_10"};
                Bundle bundle = new Bundle();
                bundle.putCharSequenceArray("setting_options", setting_options);
                bundle.putCharSequenceArray("setting_options_request", setting_options_request);
                bundle.putString("setting_title", GeneralActivity.this.getString(R.string.ae_play_buffer));
                // The current summary is passed along, presumably so the list screen can show the
                // current choice; the new summary comes back through onActivityResult.
                bundle.putString("setting_summary", tvPlayBuffer.getText().toString());
                bundle.putString("setting_param", "play_buffer");
                Intent intent = new Intent(GeneralActivity.this, ParamsListActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_SET_SINGLE_PARAM);
            }
        });
    }


    private void initView() {
        getCacheSize();

        rlClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View customDialog = LayoutInflater.from(GeneralActivity.this).inflate(R.layout.dialog_ok_cancel_with_title_ae, null);
                ((TextView) customDialog.findViewById(R.id.confirm_title)).setText(R.string.ae_dialog_title_alert);
                ((TextView) customDialog.findViewById(R.id.confirm_content)).setText(R.string.ae_clear_cache_title);
                //取消按钮
                customDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GeneralActivity.this.dismissCustomDialog();
                    }
                });
                //确定按钮
                customDialog.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress dialog gets a 60 * 1000 limit and a failure message, which
                        // covers the case where deletion never reports back.
                        showCustomProgressDialog(GeneralActivity.this.getString(R.string.ae_clear_cache_ing), 60 * 1000, false, GeneralActivity.this.getString(R.string.ae_clear_cache_failed));
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //清除缓存
                                FileUtil.deleteFolderFile(Config.CACHE_PATH);
                                FileUtil.deleteFolderFile(Config.FIRMWARE_PATH);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GeneralActivity.this.showToastSuccess(GeneralActivity.this, getString(R.string.ae_clear_cache_success));
                                        // Recomputing the size here refreshes the label, which
                                        // should now show the sum of whatever is left in both
                                        // folders.
                                        getCacheSize();
                                        dismissCustomDialog();

                                        //发送缓存已清除的广播
                                        Intent intent = new Intent();
                                        // The "delete_multi" broadcast is sent after deletion so
                                        // other screens holding cached files can react.
                                        intent.setAction("delete_multi");
                                        GeneralActivity.this.sendBroadcast(intent);
                                    }
                                });
                            }
                        }).start();

                    }
                });

                GeneralActivity.this.showCustomDialog(customDialog, R.style.AECustomDialog, null, null, null, true);

            }
        });
    }

    private void getCacheSize() {

        String path1 = Config.CACHE_PATH; // 下载的缓存文件路径
        File file = new File(path1);
        String path2 = Config.FIRMWARE_PATH;  //下载的固件路径
        File firmFile = new File(path2);
        // Both folders are summed and then divided by 1024 twice, so a total of 1572864 gives 1.5,
        // which is shown as 1.50.
        double sizeDouble = (FileUtil.getFolderSize(file) + FileUtil.getFolderSize(firmFile));
        sizeDouble = sizeDouble / 1024 / 1024;
        String sizeOfString = String.valueOf(sizeDouble);
        // Building the BigDecimal from the String form avoids binary rounding noise; mode 4 is
        // BigDecimal.ROUND_HALF_UP, so 0.125 becomes 0.13.
        BigDecimal bigDecimal = new BigDecimal(sizeOfString).setScale(2, 4);
        tvCacheSize.setText(getString(R.string.ae_cache_size, String.valueOf(bigDecimal)));
    }

    @Override
    public void receiverMessage(int msgID, final String msg) {
        // A connection failure is only logged; it is not shown to the user.
        if ("amba_connect_failed".equals(msg)) {
            HikLog.errorLog(TAG, "connect failed");
        } else {
            // An rval of 0 means success and only the message ID is logged; any other rval is
            // mapped through ErrorInfo to a reason shown as a toast.
            if (AnalysicResult.getRval(msg) == 0) {
                //成功
                int info = AnalysicResult.getMsgId(msg);
                HikLog.debugLog(TAG, String.valueOf(info));
            } else {
                //失败
                runOnUiThread(new Thread() {
                    @Override
                    public void run() {
                        int index = mErrorInfo.getErrorPosition(AnalysicResult.getRval(msg));
                        showToastFailure(GeneralActivity.this, mErrorInfo.getErrorReason(index));
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no Intent, such as the list screen being backed out of, leaves the label
        // unchanged even if the result code is OK.
        if (data == null) return;
        switch (requestCode) {
            case REQUEST_CODE_SET_SINGLE_PARAM://修改单个参数
                if (resultCode == Activity.RESULT_OK) {
                    tvPlayBuffer.setText(data.getStringExtra("setting_summary"));
                }
                break;
        }

    }

    @Override
    public void onSuccessException(String msg) {
        showToastWarning(this, msg);
    }

    @Override
    public void onFailure(String msg) {
        showToastFailure(this, msg);
    }

    @Override
    public void onDownloadSuccess() {

        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_ok_cancel_with_title_ae, null);
        ((TextView) dialogView.findViewById(R.id.confirm_title)).setText(R.string.ae_dialog_title_alert);
        ((TextView) dialogView.findViewById(R.id.confirm_content)).setText(R.string.ae_download_completed_to_upgrade);
        //取消按钮
        dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCustomDialog();
            }
        });
        //确定按钮
        dialogView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission check comes first; the dialog is dismissed whether the Wi-Fi list
                // opens now or only after the user grants permission.
                prepareWifiListActivity();
                dismissCustomDialog();
            }
        });

        showCustomDialog(dialogView, R.style.AECustomDialog, null, null, null, true);

    }

    @Override
    public void onDownloadFailure(String msg) {
        showToastFailure(this, msg);
    }

    public void prepareWifiListActivity() {
        //检测位置服务权限
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Both fine and coarse location must be granted; request code 1 ties this request to
        // onPermissionsGranted and onPermissionsDenied.
        if (EasyPermissions.hasPermissions(this, perms)) {
            gotoWifiListActivity();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.ae_permission_location_denied),
                    1, perms);
        }
    }

    private void gotoWifiListActivity() {
        startActivity(new Intent(this, WifiListActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // FirmWareUtil also gets every permission result so it can handle the requests it makes
        // itself.
        FirmWareUtil.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only request code 1 comes from prepareWifiListActivity; other codes are ignored here.
        if (requestCode == 1) {
            gotoWifiListActivity();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //没有授予权限
        if (requestCode == 1) {
            List<String> leftPerms = new ArrayList<>();
            leftPerms.add(Manifest.permission.ACCESS_FINE_LOCATION);
            leftPerms.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            // If either location permission was denied with "never ask again", this shows the
            // forever-denied message with sure and cancel buttons; otherwise nothing more happens.
            EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.ae_permission_location_denied_forever),
                    R.string.ae_sure, R.string.ae_cancel, leftPerms);
        }
    }


}
