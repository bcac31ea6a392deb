/*
 * Lets the user pick one value for a single dashcam setting from a list passed in the launching
 * intent, then applies it and hands the chosen label and setting key back to the caller. Display
 * labels and request values are parallel arrays indexed by the same chosenPosition. Two keys are
 * settled locally; the rest go either through SettingApi when Config.IS_BYD is set or as a type-2
 * request through AmbaUtil. AmbaUtil replies arrive in receiverMessage and are passed to
 * MyHandler. Either success path sets RESULT_OK and finishes.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.adapter.ParamListAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.model.OptionsModel;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AnalysicResult;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.ErrorInfo;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.StringUtil;
import com.hikvision.dashcamsdkpre.BaseBO;
import com.hikvision.dashcamsdkpre.SetSettingDTO;
import com.hikvision.dashcamsdkpre.api.SettingApi;
import com.hikvision.dashcamsdkpre.enums.DeviceCapability.PowerOffDelayType;
import com.hikvision.dashcamsdkpre.enums.ImageCapability.VideoResolutionType;
import com.hikvision.dashcamsdkpre.enums.IntelligentCapability.GSensorType;
import com.hikvision.dashcamsdkpre.enums.StorageCapability.ClipDurationType;
import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ParamsListActivity extends BaseActivity implements AmbaListener, View.OnClickListener {
    private final String TAG = ParamsListActivity.class.getSimpleName();

    /**
     * Labels shown in the list; optionsToRequest[i] is the value sent for optionsToShow[i], so
     * both arrays must line up index by index.
     */
    private CharSequence[] optionsToShow;
    private CharSequence[] optionsToRequest;
    private List<OptionsModel> optionList = new ArrayList<>();
    private String param;
    /**
     * Stays 0 when the incoming summary matches no label, so committing without a tap submits the
     * first option even though none is shown as checked.
     */
    private int chosenPosition;
    private ErrorInfo mErrorInfo;

    private final Handler myHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_params_list_ae);
        final ListView paramList = (ListView) findViewById(R.id.param_list);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        optionsToShow = bundle.getCharSequenceArray("setting_options");
        optionsToRequest = bundle.getCharSequenceArray("setting_options_request");
        String summary = bundle.getString("setting_summary");
        param = bundle.getString("setting_param");
        initTitleBar(bundle.getString("setting_title"));
        findViewById(R.id.btn_commit).setOnClickListener(this);
        // With no options the screen returns before the listener is registered and before
        // mErrorInfo is created, so no device replies reach it.
        if (optionsToShow == null) {
            return;
        }
        for (CharSequence anOptionsToShow : optionsToShow) {
            optionList.add(new OptionsModel(anOptionsToShow));
        }
        // Exact, case-sensitive match where the first hit wins; for labels ["Low","Mid","High"]
        // and summary "Mid", chosenPosition becomes 1 and that row starts checked.
        for (int i = 0; i < optionList.size(); i++) {
            if (optionList.get(i).getOptionName().equals(summary)) {
                chosenPosition = i;
                optionList.get(i).setStatus(true);
                break;
            }
        }
        final ParamListAdapter mAdapter = new ParamListAdapter(this, optionList);
        paramList.setAdapter(mAdapter);
        paramList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the old row before setting the new one keeps exactly one row checked;
                // tapping the already checked row clears it and sets it again, leaving it checked.
                optionList.get(chosenPosition).setStatus(false);
                optionList.get(position).setStatus(true);
                mAdapter.notifyDataSetChanged();
                chosenPosition = position;
            }
        });

        addSubscribeList();
        mErrorInfo = new ErrorInfo(this);
    }

    /**
     * Registers under TAG for message ids 9, 2 and 7; MyHandler gives ids 2 and 7 their own
     * handling and only dismisses the dialog for the rest.
     */
    private void addSubscribeList() {
        List<Integer> subscribeList = new ArrayList<>();
        subscribeList.add(9);
        subscribeList.add(2);
        subscribeList.add(7);
        AmbaUtil.getInstance().registerAmbaListener(TAG, subscribeList, this);
    }

    private void setSingleParamRequest() {
        // The progress dialog is closed either by the SettingApi callback or by MyHandler when any
        // subscribed message arrives.
        showCustomProgressDialog(getString(R.string.ae_set_param_loading));
        if (Config.IS_BYD) {
            setParam();
        } else {
            // Sends the request value with param as its type; MyHandler accepts only a type-2
            // reply whose type matches param.
            AmbaUtil.getInstance().sendRequest(2, optionsToRequest[chosenPosition].toString(), param);
        }
    }

    private void setParam() {
        // On success this builds the same result intent as the AmbaUtil path, so the caller sees
        // identical extras on both paths.
        SettingApi.setParam(getSettingDTOByType(param), new DashcamResponseListener<BaseBO>() {
            @Override
            public void onDashcamResponseSuccess(BaseBO obj) {
                dismissCustomDialog();
                showToastSuccess(ParamsListActivity.this, getString(R.string.ae_setting_success));
                Intent intent = new Intent();
                intent.putExtra("setting_summary", optionsToShow[chosenPosition]);
                intent.putExtra("setting_param", param);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onDashcamResponseFailure(BaseBO err) {
                dismissCustomDialog();
                // On failure the screen stays open with the current selection, so the user can
                // commit again.
                showToastFailure(ParamsListActivity.this, ErrorCodesUtil.getPreProtocolErrorMsg(err.getResult()));
            }
        });
    }

    private SetSettingDTO getSettingDTOByType(String param) {
        SetSettingDTO setSettingDTO = new SetSettingDTO();
        // The request value is parsed to an int and mapped through the matching enum's getValue;
        // an unlisted param returns a DTO with no setting filled in.
        int intParam = StringUtil.str2Int(optionsToRequest[chosenPosition].toString());
        switch (param) {
            case "poweroff_delay":
                setSettingDTO.setPowerOffDelay(PowerOffDelayType.getValue(intParam));
                break;
            case "video_resolution":
                setSettingDTO.setVideoResolution(VideoResolutionType.getValue(intParam));
                break;
            case "video_log_duration":
                setSettingDTO.setClipDuration(ClipDurationType.getValue(intParam));
                break;
            case "g_sensor_sensitity":
                setSettingDTO.setGSensor(GSensorType.getValue(intParam));
                break;
            default:
        }
        return setSettingDTO;
    }

    /**
     * Holds the activity weakly so messages still queued after the screen closes don't keep it in
     * memory; such messages are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ParamsListActivity> mActivity;

        MyHandler(ParamsListActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ParamsListActivity mListActivity = mActivity.get();
            // msg.obj is read before the activity check, so every message must carry a non-null
            // object.
            String jsonStr = msg.obj.toString();
            if (mListActivity == null) {
                return;
            }
            mListActivity.dismissCustomDialog();
            // A connection failure closes the screen instead of leaving the user waiting.
            if ("amba_connect_failed".equalsIgnoreCase(jsonStr)) {
                mListActivity.finish();
                return;
            }
            if ("amba_send_failed".equalsIgnoreCase(jsonStr)) {
                return;
            }
            // A reply with a non-zero rval is ignored after the dialog is dismissed, which leaves
            // the list open for another try.
            if (AnalysicResult.getRval(jsonStr) != 0) {
                return;
            }
            switch (msg.what) {
                case 2:
                    // Replies for other setting types are skipped, so only the reply for this
                    // screen's param closes it.
                    if (mListActivity.param.equalsIgnoreCase(AnalysicResult.getType(jsonStr))) {
                        Intent intent = new Intent();
                        intent.putExtra("setting_summary", mListActivity.optionsToShow[mListActivity.chosenPosition]);
                        intent.putExtra("setting_param", mListActivity.param);
                        mListActivity.setResult(RESULT_OK, intent);
                        mListActivity.finish();
                    }
                    break;
                case 7:
                    NotificationJson json = AmbaUtil.getNotificationJSON(jsonStr);
                    // Both shutdown notification types close the screen, because no further
                    // requests can be answered.
                    if ("disconnect_shutdown".equalsIgnoreCase(json.getType())
                            || "wifi_shutdown".equalsIgnoreCase(json.getType())) {
                        mListActivity.finish();
                    }
                    break;
                default:
            }
        }
    }

    @Override
    public void receiverMessage(int msgID, String msgStr) {
        // Replies are wrapped in a pooled Message so the handler can act on them; msgID becomes
        // what and the raw reply string becomes obj.
        Message myMessage = Message.obtain();
        myMessage.what = msgID;
        myMessage.obj = msgStr;
        myHandler.sendMessage(myMessage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // The play buffer is saved only in local preferences under the same key and is
                // never sent to the device.
                if (param.equalsIgnoreCase("play_buffer")) {
                    PreferencesUtils.putString(ParamsListActivity.this, "play_buffer",
                            optionsToRequest[chosenPosition].toString());
                    Intent intent = new Intent();
                    intent.putExtra("setting_summary", optionsToShow[chosenPosition]);
                    intent.putExtra("setting_param", param);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (param.equalsIgnoreCase("platform_type")) {
                    Intent intent = new Intent();
                    intent.putExtra("setting_summary", optionsToShow[chosenPosition]);
                    intent.putExtra("setting_param", param);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    setSingleParamRequest();
                }
                break;
            default:
        }
    }


    @Override
    public void disconnectShutdown() {
        // The base handling runs first, then this screen closes so it doesn't outlive the dropped
        // connection.
        super.disconnectShutdown();
        finish();
    }
}
