/*
 * Shows one of several input forms for a dashcam setting, picked by the "setting_param" extra. It
 * checks what the user types, sends it to the device, then closes or hands a result back. onCreate
 * reads the extra, and setViewToShow inflates the matching ViewStub and, for the WiFi and platform
 * forms, asks the device for the current values. The commit button goes through onClick to a
 * handler for each form, which either calls the SDK APIs with callbacks or sends a request through
 * the AmbaUtil singleton. AmbaUtil replies come in through receiverMessage, are posted to
 * MyHandler and are handled by message type; the listener for them is registered only between
 * onResume and onPause.
 */
package com.hikvision.automobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.Constant;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.model.ChangeWIFIJson;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AnalysicResult;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.ErrorInfo;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.ProhibitForInput;
import com.hikvision.automobile.utils.StringUtil;
import com.hikvision.automobile.utils.TranslateUtil;
import com.hikvision.automobile.utils.WifiManagerHelper;
import com.hikvision.dashcamsdkpre.BaseBO;
import com.hikvision.dashcamsdkpre.GetAllCurrentSettingsBO;
import com.hikvision.dashcamsdkpre.SetSettingDTO;
import com.hikvision.dashcamsdkpre.WiFiParam;
import com.hikvision.dashcamsdkpre.api.GettingApi;
import com.hikvision.dashcamsdkpre.api.SettingApi;
import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ParamsMultiInputActivity extends BaseActivity implements AmbaListener, View.OnClickListener {
    /**
     * Besides logging, TAG is the key under which the AmbaUtil listener is registered in
     * addSubscribeList and removed in onPause, so both calls must use the same value.
     */
    private final String TAG = ParamsMultiInputActivity.class.getSimpleName();
    private Context mContext = null;
    /**
     * Request code for the ParamsListActivity opened from the platform-type row; onActivityResult
     * acts only on this code.
     */
    private final int REQUEST_CODE_SET_SINGLE_PARAM = 100;

    /**
     * Values of the "setting_param" extra. Both switches map them to indexes 0 to 4; any other
     * value leaves the index at -1, so no form is inflated and the commit button does nothing.
     */
    public static final String PARAM_SET_WIFI_AP = "set_wifi_ap";// 设置WIFI
    public static final String PARAM_SET_SD_PSD = "set_sd_psd";// 设置SD卡密码
    public static final String PARAM_INPUT_SD_PSD = "input_sd_psd";// 输入SD卡密码
    public static final String PARAM_FORMAT_SD = "format_sd";// 格式化SD卡
    public static final String PARAM_SET_PLATFORM_INFO = "set_platform_info";// 设置平台信息

    /**
     * Only the stub that matches param is inflated, once, in setViewToShow; inflating a ViewStub a
     * second time throws because it has already been removed from its parent.
     */
    private ViewStub vsSetWifiAp;
    private ViewStub vsSetSDPsd;
    private ViewStub vsInputSDPsd;
    private ViewStub vsSetPlatformInfo;

    /**
     * Root views of the inflated forms; the ones not chosen stay null. Each commit handler reads
     * its widgets from one of these, so it may only run for the matching param.
     */
    private View inputSDPsdView;
    private View setSDPsdView;
    private View setWifiApView;
    private View setPlatformInfoView;

    /**
     * The WiFi widgets are bound only in case 0 of setViewToShow; setWifiAp, setParam and the 1555
     * reply all use them.
     */
    private TextView tvWifiName;
    private EditText etWifiSSID;
    private EditText etWifiPsd;
    private EditText etWifiPsdSecond;
    private RadioGroup rgFrequency;
    private RadioButton rbFrequency0;
    private RadioButton rbFrequency1;

    /**
     * Assigned only when a 2050 reply arrives, so they stay null until then; setPlatformInfo
     * checks tvPlatformType for null for this reason.
     */
    private RelativeLayout rlPlatformType;
    private TextView tvPlatformType;

    /**
     * Read from the "setting_param" extra in onCreate, used by both switches, and put back into
     * result intents so the caller knows which setting was handled.
     */
    private String param;
    /**
     * Turns a nonzero rval from a device reply into the message text shown by MyHandler.
     */
    private ErrorInfo mErrorInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_params_multi_input_ae);

        findViewById(R.id.btn_commit).setOnClickListener(this);

        String title = getIntent().getStringExtra("setting_title");
        initTitleBar(title);

        mContext = this;
        param = getIntent().getStringExtra("setting_param");
        mErrorInfo = new ErrorInfo(this);

        // The stubs must be looked up before setViewToShow, which inflates one of them.
        vsSetWifiAp = findViewById(R.id.vs_set_wifi_ap);
        vsSetSDPsd = findViewById(R.id.vs_set_sd_psd);
        vsInputSDPsd = findViewById(R.id.vs_input_sd_psd);
        vsSetPlatformInfo = findViewById(R.id.vs_set_platform_info);

        setViewToShow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here is paired with the removal in onPause, so device replies reach this
        // activity only while it is in the foreground.
        addSubscribeList();
    }


    @Override
    protected void onPause() {
        super.onPause();
        AmbaUtil.getInstance().removeAmbaListener(TAG);
    }

    private void addSubscribeList() {
        // These types match the cases in MyHandler.handleMessage, except 1537, which has no case
        // and ends in default. A new case there needs its type added here as well.
        List<Integer> list = new ArrayList<Integer>();
        list.add(1555);
        list.add(1554);
        list.add(102);
        list.add(104);
        list.add(32);
        list.add(1537);
        list.add(2050);
        list.add(2049);
        AmbaUtil.getInstance().registerAmbaListener(TAG, list, this);
    }

    private void setViewToShow() {
        // The first switch maps the param string to an index and the second acts on it. For
        // example, "format_sd" gives 3, which inflates the same password-entry stub as index 2,
        // because formatting asks for the existing SD password.
        int resId = -1;
        switch (param) {
            case PARAM_SET_WIFI_AP:
                resId = 0;
                break;
            case PARAM_SET_SD_PSD:
                resId = 1;
                break;
            case PARAM_INPUT_SD_PSD:
                resId = 2;
                break;
            case PARAM_FORMAT_SD:
                resId = 3;
                break;
            case PARAM_SET_PLATFORM_INFO:
                resId = 4;
                break;
        }
        switch (resId) {
            case 0: {
                vsSetWifiAp.inflate();
                setWifiApView = findViewById(R.id.inflate_set_wifi_ap);
                tvWifiName = setWifiApView.findViewById(R.id.tv_wifi_name);
                etWifiSSID = setWifiApView.findViewById(R.id.et_wifi_ssid);
                etWifiPsd = setWifiApView.findViewById(R.id.et_wifi_password);
                etWifiPsdSecond = setWifiApView.findViewById(R.id.et_wifi_password_second);
                rgFrequency = setWifiApView.findViewById(R.id.rg_frequency);
                rbFrequency0 = setWifiApView.findViewById(R.id.rb_frequency_0);
                rbFrequency1 = setWifiApView.findViewById(R.id.rb_frequency_1);

                // Switches back to the 2.4 GHz button when 5 GHz is chosen but NetworkUtil reports
                // the phone can't use it. The listener also fires when the 1555 reply checks
                // rb_frequency_1 in code, so a device that reports frequency 1 on such a phone
                // shows the warning and reverts.
                rgFrequency.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.rb_frequency_1) {
                            if (!NetworkUtil.is5GSupported(ParamsMultiInputActivity.this)) {
                                showToastWarning(ParamsMultiInputActivity.this, getString(R.string.ae_no_support_5g));
                                rbFrequency0.setChecked(true);
                            }
                        }
                    }
                });

                // When the build flag in Config is set, the current values come from the SDK
                // settings call. Otherwise a 1555 request is sent, and its reply fills the SSID,
                // password and frequency.
                if (Config.IS_BYD) {
                    getWifiParam();
                } else {
                    AmbaUtil.getInstance().sendRequest(1555, null, null);
                }
                break;
            }
            case 1:
                vsSetSDPsd.inflate();
                setSDPsdView = findViewById(R.id.inflate_set_sd_psd);
                break;
            case 2:
                vsInputSDPsd.inflate();
                inputSDPsdView = findViewById(R.id.inflate_input_sd_psd);
                break;
            case 3:
                vsInputSDPsd.inflate();
                inputSDPsdView = findViewById(R.id.inflate_input_sd_psd);
                break;
            case 4:
                // The progress dialog, with its 15000 ms limit and failure text, is shown before
                // the request so it covers the wait; the 2050 reply dismisses it.
                showCustomProgressDialog(getString(R.string.ae_get_param_loading), 15000, false,
                        getString(R.string.ae_get_data_failed));
                vsSetPlatformInfo.inflate();
                setPlatformInfoView = findViewById(R.id.inflate_set_platform_info);
                AmbaUtil.getInstance().sendRequest(2050, null, null);
                break;
        }
    }

    /**
     * 获取车联网WIFI参数
     */
    private void getWifiParam() {
        GettingApi.getAllCurrentSettings(new DashcamResponseListener<GetAllCurrentSettingsBO>() {
            @Override
            public void onDashcamResponseSuccess(GetAllCurrentSettingsBO getAllCurrentSettingsBO) {
                // Only the SSID and password are filled here; the frequency buttons keep their
                // layout default. The password goes into both fields so that committing without
                // edits passes the match check in setWifiAp.
                WiFiParam wiFiParam = getAllCurrentSettingsBO.getAllParamWithoutChanBO().getWiFiParam();
                if (wiFiParam != null) {
                    etWifiSSID.setText(wiFiParam.getSsid());
                    etWifiPsd.setText(wiFiParam.getPasswd());
                    etWifiPsdSecond.setText(wiFiParam.getPasswd());
                }
            }

            @Override
            public void onDashcamResponseFailure(BaseBO baseBO) {
                // The failure text comes from the result code of the SDK reply.
                showToastFailure(ParamsMultiInputActivity.this, ErrorCodesUtil.getPreProtocolErrorMsg(baseBO.getResult()));
            }
        });
    }

    /**
     * Only the password fields are checked; the SSID is sent as typed, after trimming. The checks
     * run in order, and the first one that fails shows its message and stops the method.
     */
    private void setWifiAp() {
        String SSID = etWifiSSID.getText().toString().trim();
        String psd = etWifiPsd.getText().toString().trim();
        String psdSecond = etWifiPsdSecond.getText().toString().trim();

        if (StringUtil.isEmpty(psd)) {
            showToastWarning(this, getString(R.string.ae_toast_psd_empty));
            return;
        }
        // For example, "abcd1234" (8 characters after trimming) passes and "abc1234" (7) is
        // rejected.
        if (psd.length() < 8) {
            showToastWarning(this, getString(R.string.ae_toast_password_less));
            return;
        }
        if (StringUtil.isEmpty(psdSecond)) {
            showToastWarning(this, getString(R.string.ae_toast_psd_empty_2));
            return;
        }
        if (!psd.equals(psdSecond)) {
            showToastWarning(this, getString(R.string.ae_psd_different_hint));
            return;
        }

        // frequencyId is 0 only when the 2.4 GHz button is checked. Any other state, including
        // none checked (id -1), gives 1.
        int frequencyId = 0;
        if (rgFrequency.getCheckedRadioButtonId() != R.id.rb_frequency_0) {
            frequencyId = 1;
        }
        // Under the Config flag the SDK path in setParam is used; otherwise AmbaUtil sends SSID,
        // password and frequency, and the 1554 reply reports the outcome.
        if (Config.IS_BYD) {
            setParam();
        } else {
            AmbaUtil.getInstance().sendRequestForWifi(SSID, psd, frequencyId);
        }
    }

    /**
     * 设置车联网设备WiFi
     */
    private void setParam() {
        // Builds a setting that carries only a WiFiParam in AP mode. It uses the same rule as
        // setWifiAp: 2.4 GHz only when that button is checked, 5 GHz otherwise.
        SetSettingDTO setSettingDTO = new SetSettingDTO();
        WiFiParam wiFiParam = new WiFiParam();
        wiFiParam.setMode(WiFiParam.Mode.MODE_AP);
        if (rgFrequency.getCheckedRadioButtonId() == R.id.rb_frequency_0) {
            wiFiParam.setFrequency(WiFiParam.Frequency.FREQUENCY_2_4G);
        } else {
            wiFiParam.setFrequency(WiFiParam.Frequency.FREQUENCY_5G);
        }
        wiFiParam.setSsid(etWifiSSID.getText().toString().trim());
        wiFiParam.setPasswd(etWifiPsd.getText().toString().trim());
        setSettingDTO.setWiFiParam(wiFiParam);

        SettingApi.setParam(setSettingDTO, new DashcamResponseListener<BaseBO>() {
            @Override
            public void onDashcamResponseSuccess(BaseBO baseBO) {
                // On success it broadcasts the "disconnect_shutdown" action and closes the screen;
                // on failure the screen stays open with the error toast.
                dismissCustomDialog();
                showToastSuccess(ParamsMultiInputActivity.this, getString(R.string.ae_setting_success));
                Intent intent = new Intent();
                intent.setAction("disconnect_shutdown");
                sendBroadcast(intent);
                finish();
            }

            @Override
            public void onDashcamResponseFailure(BaseBO baseBO) {
                dismissCustomDialog();
                showToastFailure(ParamsMultiInputActivity.this, ErrorCodesUtil.getPreProtocolErrorMsg(baseBO.getResult()));
            }
        });

    }

    /**
     * Sets a new SD password. It allows at least 6 characters, does not trim, and needs both
     * entries to match. The password is encoded by TranslateUtil before it is sent, and the 102
     * handler's branch for params other than "input_sd_psd" shows the lock-success toast.
     */
    private void setSDPsd() {
        EditText etPsd = setSDPsdView.findViewById(R.id.et_psd);
        EditText etPsdSecond = setSDPsdView.findViewById(R.id.et_psd_2);
        String psd = etPsd.getText().toString();
        String psdSecond = etPsdSecond.getText().toString();

        if (StringUtil.isEmpty(psd)) {
            showToastWarning(this, getString(R.string.ae_toast_psd_empty));
            return;
        }
        if (psd.length() < 6) {
            showToastWarning(this, getString(R.string.ae_psd_enter_hint));
            return;
        }
        if (StringUtil.isEmpty(psdSecond)) {
            showToastWarning(this, getString(R.string.ae_toast_psd_empty_2));
            return;
        }
        if (!psd.equals(psdSecond)) {
            showToastWarning(this, getString(R.string.ae_psd_different_hint));
            return;
        }

        // The dialog gives up after 15000 ms with the lock-failure text unless a reply closes the
        // screen first.
        showCustomProgressDialog(getString(R.string.ae_sd_locking), 15000, false, getString(R.string.ae_sd_lock_failed));
        String encodePsd = TranslateUtil.psdEncrypt(psd);
        AmbaUtil.getInstance().sendRequestForPassword(encodePsd);
    }

    /**
     * Unlock encodes the typed password the same way and compares it with the "setting_summary"
     * extra, so the caller must pass the stored password in that encoded form. On a mismatch it
     * shows an error and sends nothing.
     */
    private void unlockSDCard() {
        EditText etPsd = inputSDPsdView.findViewById(R.id.et_psd);
        String psd = etPsd.getText().toString();
        if (StringUtil.isEmpty(psd)) {
            showToastWarning(this, getString(R.string.ae_toast_psd_empty));
            return;
        }
        if (psd.length() < 6) {
            showToastWarning(this, getString(R.string.ae_psd_enter_hint));
            return;
        }

        String encodePsd = TranslateUtil.psdEncrypt(psd);
        String originalPsd = getIntent().getStringExtra("setting_summary");
        if (!(encodePsd.equals(originalPsd))) {
            showToastFailure(ParamsMultiInputActivity.this, getString(R.string.ae_psd_error_hint));
            return;
        }
        showCustomProgressDialog(getString(R.string.ae_sd_unlocking), 15000, false, getString(R.string.ae_sd_unlock_failed));
        // Sends the unlock status request; the 102 handler's "input_sd_psd" branch then either
        // asks for a restart or reports success.
        AmbaUtil.getInstance().sendRequestForStatus("unlocked", "false");
    }

    /**
     * Checks the password in the same way as unlockSDCard but sends nothing to the device. It
     * returns RESULT_OK with param, and the activity that started this screen does the formatting.
     */
    private void formatSDCard() {
        EditText etPsd = inputSDPsdView.findViewById(R.id.et_psd);
        String psd = etPsd.getText().toString();
        if (StringUtil.isEmpty(psd)) {
            showToastWarning(this, getString(R.string.ae_toast_psd_empty));
            return;
        }
        if (psd.length() < 6) {
            showToastWarning(this, getString(R.string.ae_psd_enter_hint));
            return;
        }
        String encodePsd = TranslateUtil.psdEncrypt(psd);
        String originalPsd = getIntent().getStringExtra("setting_summary");
        if (!(encodePsd.equals(originalPsd))) {
            showToastFailure(ParamsMultiInputActivity.this, getString(R.string.ae_psd_error_hint_2));
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("setting_param", param);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The fields are checked in order: IP, port, then id. A bad IP shows a warning, but an empty
     * port or id returns with no message at all.
     */
    private void setPlatformInfo() {
        ToggleButton tbPlatformEnable = setPlatformInfoView.findViewById(R.id.platform_enable);
        String enable = tbPlatformEnable.isChecked() ? "on" : "off";
        EditText etPlatformIp = setPlatformInfoView.findViewById(R.id.platform_ip);
        String ip = etPlatformIp.getText().toString().trim();
        if (!ProhibitForInput.checkIpAddress(ip)) {
            showToastWarning(mContext, getString(R.string.ae_input_ip_address));
            return;
        }
        EditText etPlatformPort = setPlatformInfoView.findViewById(R.id.platform_port);
        String port = etPlatformPort.getText().toString().trim();
        if (StringUtil.isEmpty(port)) {
            return;
        }
        EditText etPlatformId = setPlatformInfoView.findViewById(R.id.platform_id);
        String id = etPlatformId.getText().toString().trim();
        if (StringUtil.isEmpty(id)) {
            return;
        }

        // The type comes from the label text: the ehome string gives 1, the telematics string
        // gives 2, and anything else gives -1. That includes the case where the row never became
        // visible and tvPlatformType is null. With -1 the request is sent without a type.
        int type = -1;
        if (tvPlatformType != null && getString(R.string.ae_platform_type_ehome).equalsIgnoreCase(tvPlatformType.getText().toString())) {
            type = 1;
        } else if (tvPlatformType != null && getString(R.string.ae_platform_type_telematics).equalsIgnoreCase(tvPlatformType.getText().toString())) {
            type = 2;
        }

        // A port that Integer.parseInt rejects, such as "80a" or a value beyond the int range, is
        // caught and only logged. Nothing is sent and no message is shown.
        try {
            if (type == -1) {
                AmbaUtil.getInstance().sendRequestForSetPlatform(enable, ip, Integer.parseInt(port), id);
            } else {
                AmbaUtil.getInstance().sendRequestForSetPlatformWithType(enable, ip, Integer.parseInt(port), id, type);
            }
        } catch (Exception e) {
            HikLog.debugLog(TAG, e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_commit) {
            // This mapping repeats the one in setViewToShow; the two must stay in step, or a
            // commit would call a handler whose form was never inflated.
            int resId = -1;
            switch (param) {
                case PARAM_SET_WIFI_AP:
                    resId = 0;
                    break;
                case PARAM_SET_SD_PSD:
                    resId = 1;
                    break;
                case PARAM_INPUT_SD_PSD:
                    resId = 2;
                    break;
                case PARAM_FORMAT_SD:
                    resId = 3;
                    break;
                case PARAM_SET_PLATFORM_INFO:
                    resId = 4;
                    break;
            }
            switch (resId) {
                case 0:
                    setWifiAp();
                    break;
                case 1:
                    setSDPsd();
                    break;
                case 2:
                    unlockSDCard();
                    break;
                case 3:
                    formatSDCard();
                    break;
                case 4:
                    setPlatformInfo();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the list screen is closed without a choice.
        if (data == null) {
            return;
        }
        // The summary is the display text of the chosen option. setPlatformInfo later maps it back
        // to type 1 or 2 by comparing strings.
        String summary = data.getStringExtra("setting_summary");
        switch (requestCode) {
            case REQUEST_CODE_SET_SINGLE_PARAM:
                if (resultCode == RESULT_OK) {
                    tvPlatformType.setText(summary);
                }
                break;
        }
    }

    @Override
    public void receiverMessage(int type, String text) {
        // Packs the reply type and text into a Message so that all handling happens in myHandler
        // rather than in the AmbaUtil callback.
        Message message = Message.obtain();
        message.what = type;
        message.obj = text;
        myHandler.sendMessage(message);
    }

    @Override
    public void disconnectShutdown() {
        // Closes this screen as well once the base class has handled the disconnect.
        super.disconnectShutdown();
        finish();
    }

    /**
     * Created when the activity is constructed, so it is bound to the looper of that thread.
     */
    MyHandler myHandler = new MyHandler(this);

    /**
     * The static class with a weak reference keeps queued messages from holding a finished
     * activity; if the activity has been collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ParamsMultiInputActivity> mActivity;

        MyHandler(ParamsMultiInputActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ParamsMultiInputActivity theActivity = mActivity.get();
            String text = msg.obj.toString();
            if (theActivity == null) {
                return;
            }
            // These plain-text markers are checked before any JSON parsing. A connection failure
            // closes the screen, and a send failure is ignored with no message.
            if ("amba_connect_failed".equalsIgnoreCase(text)) {
                theActivity.finish();
                return;
            }
            if ("amba_send_failed".equalsIgnoreCase(text)) {
                return;
            }
            // Every reply type shares this error path: an rval of 0 goes on to the switch below,
            // and any other value shows the reason from ErrorInfo and stops.
            if (AnalysicResult.getRval(text) != 0) {
                int errorIndex = theActivity.mErrorInfo.getErrorPosition(AnalysicResult.getRval(text));
                theActivity.showToastFailure(theActivity, theActivity.mErrorInfo.getErrorReason(errorIndex));
                return;
            }

            // One result intent is shared by the cases that hand param back to the caller.
            Intent intent = new Intent();
            switch (msg.what) {
                // Reports success and returns RESULT_OK with param.
                case 32:
                    theActivity.showToastSuccess(theActivity, theActivity.getString(R.string.ae_setting_success));
                    intent.putExtra("setting_param", theActivity.param);
                    theActivity.setResult(RESULT_OK, intent);
                    theActivity.finish();
                    break;
                case 1555: {
                    JSONObject jsonObject = JSONObject.parseObject(text);
                    theActivity.etWifiSSID.setText(jsonObject.getString("ssid"));
                    theActivity.etWifiPsd.setText(jsonObject.getString("passwd"));
                    theActivity.etWifiPsdSecond.setText(jsonObject.getString("passwd"));
                    // Frequency 0 checks the 2.4 GHz button and 1 checks the other button; any
                    // other value leaves both unchecked.
                    int frequencyType = jsonObject.getInteger("frequency");
                    if (frequencyType == 0) {
                        theActivity.rbFrequency0.setChecked(true);
                    } else if (frequencyType == 1) {
                        theActivity.rbFrequency1.setChecked(true);
                    } else {
                        theActivity.rbFrequency0.setChecked(false);
                        theActivity.rbFrequency1.setChecked(false);
                    }
                    break;
                }
                case 1554: {
                    // On success it clears Constant.hasConnectedOnce and stores the password in
                    // preferences under the SSID as its key. The screen closes at once; the
                    // delayed runnable holds only the ssid string and calls disableCertainNetwork
                    // with it 1000 ms later.
                    ChangeWIFIJson changeWIFIJson = JSON.parseObject(text, ChangeWIFIJson.class);
                    if (changeWIFIJson.getRval() == 0) {
                        theActivity.showToastSuccess(theActivity, theActivity.getString(R.string.ae_toast_wifi_success));
                        Constant.hasConnectedOnce = false;
                        final String ssid = theActivity.etWifiSSID.getText().toString().trim();
                        String psd = theActivity.etWifiPsd.getText().toString();
                        PreferencesUtils.putString(theActivity, ssid, psd);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WifiManagerHelper.getInstance().disableCertainNetwork(ssid);
                            }
                        }, 1000);
                        theActivity.finish();
                    } else {
                        theActivity.showToastFailure(theActivity, theActivity.getString(R.string.ae_toast_wifi_wrong));
                    }
                    break;
                }
                case 102: {
                    // For "input_sd_psd" (unlock) the outcome depends on the protocol version. Any
                    // other param reaching this case reports lock success.
                    if ("input_sd_psd".equalsIgnoreCase(theActivity.param)) {
                        // The version is compared as a string, character by character. For
                        // example, "v1.0.1" is greater than "v1.0.0" and opens the restart dialog,
                        // while "v1.0.0" gives 0 and takes the toast path.
                        if (Constant.PROTOCOL_VERSION.compareTo("v1.0.0") > 0) {
                            View view = LayoutInflater.from(theActivity).inflate(R.layout.dialog_ok_cancel_with_title_ae, null);
                            ((TextView) view.findViewById(R.id.confirm_title)).setText(R.string.ae_need_to_root);
                            ((TextView) view.findViewById(R.id.confirm_content)).setText(R.string.ae_is_restart_now);
                            // Cancel closes the screen without restarting. Confirm first sends a
                            // type 32 request and then closes.
                            view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    theActivity.dismissCustomDialog();
                                    theActivity.finish();
                                }
                            });
                            view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AmbaUtil.getInstance().sendRequest(32, null, null);
                                    theActivity.dismissCustomDialog();
                                    theActivity.finish();
                                }
                            });
                            // The dialog is passed false for its last flag, and the user leaves it
                            // through one of its two buttons.
                            theActivity.showCustomDialog(view, R.style.AECustomDialog, null, null, null, false);
                        } else {
                            theActivity.showToastSuccess(theActivity, theActivity.getString(R.string.ae_sd_unlock_success));
                            intent.putExtra("setting_param", theActivity.param);
                            theActivity.setResult(RESULT_OK, intent);
                            theActivity.finish();
                        }
                    } else {
                        theActivity.showToastSuccess(theActivity, theActivity.getString(R.string.ae_sd_lock_success));
                        intent.putExtra("setting_param", theActivity.param);
                        theActivity.setResult(RESULT_OK, intent);
                        theActivity.finish();
                    }
                    break;
                }
                case 104: {
                    // The same version rule as case 102 applies: newer protocols get the restart
                    // dialog. Older ones send a further status request instead and stay on the
                    // screen.
                    if (Constant.PROTOCOL_VERSION.compareTo("v1.0.0") > 0) {
                        View view = LayoutInflater.from(theActivity).inflate(R.layout.dialog_ok_cancel_with_title_ae, null);
                        ((TextView) view.findViewById(R.id.confirm_title)).setText(R.string.ae_need_to_root);
                        ((TextView) view.findViewById(R.id.confirm_content)).setText(R.string.ae_is_restart_now);
                        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                theActivity.dismissCustomDialog();
                                theActivity.finish();
                            }
                        });
                        view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AmbaUtil.getInstance().sendRequest(32, null, null);
                                theActivity.dismissCustomDialog();
                                theActivity.finish();
                            }
                        });
                        theActivity.showCustomDialog(view, R.style.AECustomDialog, null, null, null, false);
                    } else {
                        AmbaUtil.getInstance().sendRequestForStatus("locked", "false");
                    }
                    break;
                }
                case 2050: {
                    // Dismisses the progress dialog opened in setViewToShow, then fills the form.
                    // The toggle is on only when "enable" is "on" in any letter case; a missing or
                    // different value turns it off.
                    theActivity.dismissCustomDialog();
                    JSONObject jsonObject = JSON.parseObject(text);
                    ToggleButton toggleButton = theActivity.setPlatformInfoView.findViewById(R.id.platform_enable);
                    if (StringUtil.isEmpty(jsonObject.getString("enable")) ||
                            !jsonObject.getString("enable").equalsIgnoreCase("on")) {
                        toggleButton.setChecked(false);
                    } else {
                        toggleButton.setChecked(true);
                    }
                    EditText etPlatformIp = theActivity.setPlatformInfoView.findViewById(R.id.platform_ip);
                    etPlatformIp.setText(jsonObject.getString("ip"));
                    EditText etPlatformPort = theActivity.setPlatformInfoView.findViewById(R.id.platform_port);
                    // The port arrives as a number and is shown as its decimal text.
                    etPlatformPort.setText(String.valueOf(jsonObject.getInteger("port")));
                    EditText etPlatformId = theActivity.setPlatformInfoView.findViewById(R.id.platform_id);
                    etPlatformId.setText(jsonObject.getString("id"));

                    // The type row is shown only when the reply has a "type" key; only then does
                    // tvPlatformType hold a label that setPlatformInfo can match. A type other
                    // than 1 or 2 leaves the layout's default text.
                    theActivity.rlPlatformType = theActivity.setPlatformInfoView.findViewById(R.id.rl_platform_type);
                    theActivity.tvPlatformType = theActivity.setPlatformInfoView.findViewById(R.id.tv_platform_type);
                    if (jsonObject.containsKey("type")) {
                        theActivity.rlPlatformType.setVisibility(View.VISIBLE);
                        int type = jsonObject.getInteger("type");
                        switch (type) {
                            case 1:
                                theActivity.tvPlatformType.setText(theActivity.getString(R.string.ae_platform_type_ehome));
                                break;
                            case 2:
                                theActivity.tvPlatformType.setText(theActivity.getString(R.string.ae_platform_type_telematics));
                                break;
                        }
                        // Opens ParamsListActivity with the two labels, their request values "1"
                        // and "2", and the current label. The choice comes back through
                        // onActivityResult.
                        theActivity.rlPlatformType.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CharSequence[] setting_options_request = {"1", "2"};
                                CharSequence[] setting_options = {
                                        theActivity.getString(R.string.ae_platform_type_ehome),
                                        theActivity.getString(R.string.ae_platform_type_telematics)
                                };
                                Bundle bundle = new Bundle();
                                bundle.putCharSequenceArray("setting_options", setting_options);
                                bundle.putCharSequenceArray("setting_options_request", setting_options_request);
                                bundle.putString("setting_title", theActivity.getString(R.string.ae_platform_type));
                                bundle.putString("setting_summary", theActivity.tvPlatformType.getText().toString());
                                bundle.putString("setting_param", "platform_type");
                                Intent intent1 = new Intent(theActivity, ParamsListActivity.class);
                                intent1.putExtras(bundle);
                                theActivity.startActivityForResult(intent1, theActivity.REQUEST_CODE_SET_SINGLE_PARAM);
                            }
                        });
                    } else {
                        theActivity.rlPlatformType.setVisibility(View.GONE);
                    }
                    break;
                }
                case 2049:
                    // Reports success and closes without calling setResult, unlike cases 32 and
                    // 102.
                    theActivity.showToastSuccess(theActivity, theActivity.getString(R.string.ae_setting_success));
                    theActivity.finish();
                    break;
                default:
                    break;
            }
        }
    }
}
