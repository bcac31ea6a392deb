/*
 * Shows the connected device's firmware version, firmware date, parameter version and serial
 * number. When Config.IS_BYD is set, the values are fetched from the device with GettingApi.
 * Otherwise they come from Intent extras under the PARAM_ keys, which the launching code must fill
 * in. In both paths the serial-number row is hidden when the value is empty. The screen closes
 * itself when the base class reports a disconnect.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.dashcamsdkpre.BaseBO;
import com.hikvision.dashcamsdkpre.GetDeviceInfoBO;
import com.hikvision.dashcamsdkpre.api.GettingApi;
import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;

public class DeviceInfoActivity extends BaseActivity {

    /**
     * 固件版本
     */
    public static final String PARAM_FIRM_VER = "firm_ver";

    /**
     * 固件发布日期
     */
    public static final String PARAM_FIRM_DATE = "firm_date";

    /**
     * 硬件版本
     */
    public static final String PARAM_HARDWARE_VER = "hardware_ver";

    /**
     * 配置参数版本
     */
    public static final String PARAM_PARAM_VERSION = "param_version";

    /**
     * mcu 版本
     */
    public static final String PARAM_MCU_INFO = "mcu_info";

    /**
     * 设备类型
     */
    public static final String PARAM_CAMERA_TYPE = "camera_type";

    /**
     * 验证码
     */
    public static final String PARAM_VERIFY_CODE = "verify_code";

    /**
     * 设备序列号
     */
    public static final String PARAM_SERIAL_NUM = "serial_num";
    public static final String PARAM_PRE_SERIAL_NO = "pre_serial_no";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info_ae);
        initTitleBar(getString(R.string.ae_device_type));
        initView();
    }

    private void initView() {
        // Config.IS_BYD is set by AutoMobileApplication.init, so that call must happen before this
        // screen opens for the correct source to be used.
        if (Config.IS_BYD){
            getDeviceInfo();
        } else {
            TextView textView = (TextView) findViewById(R.id.tv_fimr_ver);
            String firmVer = getIntent().getStringExtra(PARAM_FIRM_VER);
            // A missing extra gives null, which is shown as an empty string so setText never
            // receives null.
            textView.setText(firmVer == null?"":firmVer);

            textView = (TextView) findViewById(R.id.tv_firm_date);
            String firmDate = getIntent().getStringExtra(PARAM_FIRM_DATE);
            textView.setText(firmDate == null?"":firmDate);

            textView = (TextView) findViewById(R.id.tv_param_version);
            String paramVer = getIntent().getStringExtra(PARAM_PARAM_VERSION);
            textView.setText(paramVer == null?"":paramVer);

            textView = (TextView) findViewById(R.id.tv_serial_num);
            String serialNum = getIntent().getStringExtra(PARAM_SERIAL_NUM);
            // Hiding the parent rather than the TextView removes the whole row, label included; a
            // missing or empty extra both count as empty.
            if (TextUtils.isEmpty(serialNum)){
                ((View)textView.getParent()).setVisibility(View.GONE);
            } else {
                ((View)textView.getParent()).setVisibility(View.VISIBLE);
                textView.setText(serialNum);
            }
        }

    }

    /**
     * 从设备获取设备信息并显示
     */
    private void getDeviceInfo() {
        // The request is asynchronous, so the fields keep their layout defaults until the success
        // callback fills them in.
        GettingApi.getDeviceInfo(new DashcamResponseListener<GetDeviceInfoBO>() {
            @Override
            public void onDashcamResponseSuccess(GetDeviceInfoBO response) {
                TextView textView = (TextView) findViewById(R.id.tv_fimr_ver);
                // Unlike the Intent branch, response values are passed straight to setText without
                // being replaced by an empty string.
                textView.setText(response.getFirmVer());

                textView = (TextView) findViewById(R.id.tv_firm_date);
                textView.setText(response.getFirmDate());

                textView = (TextView) findViewById(R.id.tv_param_version);
                textView.setText(response.getParamVersion());

                textView = (TextView) findViewById(R.id.tv_serial_num);
                String serialNum = response.getSerialNum();
                if (TextUtils.isEmpty(serialNum)){
                    ((View)textView.getParent()).setVisibility(View.GONE);
                } else {
                    ((View)textView.getParent()).setVisibility(View.VISIBLE);
                    textView.setText(serialNum);
                }
            }

            @Override
            public void onDashcamResponseFailure(BaseBO response) {
                // The failure result code is turned into a readable message by ErrorCodesUtil and
                // shown as a toast; the fields stay unchanged.
                showToastFailure(DeviceInfoActivity.this, ErrorCodesUtil.getPreProtocolErrorMsg(response.getResult()));
            }
        });
    }

    /**
     * Same hide-when-empty rule as the serial row, but the parent is cast to RelativeLayout, so
     * the TextView must sit directly inside one.
     */
    private void setTextSummary(TextView textView, String value) {
        if (TextUtils.isEmpty(value)) {
            ((RelativeLayout) textView.getParent()).setVisibility(View.GONE);
        } else {
            ((RelativeLayout) textView.getParent()).setVisibility(View.VISIBLE);
            textView.setText(value);
        }
    }

    /**
     * After the base class handles the disconnect, the screen finishes, because its values belong
     * to a device that is gone.
     */
    @Override
    public void disconnectShutdown() {
        super.disconnectShutdown();
        finish();
    }


}
