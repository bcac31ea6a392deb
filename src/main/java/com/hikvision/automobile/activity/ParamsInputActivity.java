/*
 * Keeps the screen open until the device answers the save. onCreate subscribes to replies of type
 * 2 under TAG, and onDestroy removes that subscription by the same key. Save shows a progress
 * dialog and sends the trimmed text. receiverMessage wraps each reply in a Message for MyHandler,
 * which is bound to the main thread because it is created with the activity. MyHandler then closes
 * the dialog and either toasts the error or finishes with the result.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AnalysicResult;
import com.hikvision.automobile.utils.ErrorInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits one text setting (setting_param, e.g. car_plate_num or train_info) starting from its
 * current text (setting_summary). Save sends it as a type 2 request; the reply for the same type
 * hands the key and the new text back to the caller with RESULT_OK.
 */
public class ParamsInputActivity extends BaseActivity implements AmbaListener, View.OnClickListener {
    private final String TAG = ParamsInputActivity.class.getSimpleName();
    private EditText etParam;
    private String param;
    private ErrorInfo mErrorInfo;
    /**
     * Static handler holding the activity only weakly, so queued replies do not keep a destroyed
     * screen alive.
     */
    private final Handler myHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_params_input_ae);
        initTitleBar(getIntent().getStringExtra("setting_title"));
        param = getIntent().getStringExtra("setting_param");
        etParam = (EditText) findViewById(R.id.et_param);
        etParam.setText(getIntent().getStringExtra("setting_summary"));
        findViewById(R.id.btn_commit).setOnClickListener(this);
        mErrorInfo = new ErrorInfo(this);
        List<Integer> subscribeList = new ArrayList<>();
        subscribeList.add(2);
        // TAG is the subscription key, so it must match the one passed to removeAmbaListener in
        // onDestroy.
        AmbaUtil.getInstance().registerAmbaListener(TAG, subscribeList, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AmbaUtil.getInstance().removeAmbaListener(TAG);
    }

    @Override
    public void onClick(View v) {
        showCustomProgressDialog(getString(R.string.ae_set_param_loading));
        // The dialog stays until a reply arrives; the value is trimmed here and trimmed the same
        // way again when the result is built.
        AmbaUtil.getInstance().sendRequest(2, etParam.getText().toString().trim(), param);
    }

    @Override
    public void receiverMessage(int msgId, String msg) {
        // Hands the reply to the handler so that dialogs, toasts and finish run on the main
        // thread.
        Message message = Message.obtain();
        message.what = msgId;
        message.obj = msg;
        myHandler.sendMessage(message);
    }

    private static class MyHandler extends Handler {
        private final WeakReference<ParamsInputActivity> mActivity;

        MyHandler(ParamsInputActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity may already be collected; the reply is then dropped.
            ParamsInputActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            String json = msg.obj.toString();
            // The send-failure marker returns here before the dialog is closed.
            if ("amba_send_failed".equalsIgnoreCase(json)) {
                return;
            }
            activity.dismissCustomDialog();
            // A nonzero rval is mapped through ErrorInfo to a reason toast; the screen stays open
            // so the user can edit and save again.
            if (AnalysicResult.getRval(json) != 0) {
                int position = activity.mErrorInfo.getErrorPosition(AnalysicResult.getRval(json));
                activity.showToastFailure(activity, activity.mErrorInfo.getErrorReason(position));
                return;
            }
            // Only a type 2 reply whose type equals this key, compared ignoring case, ends the
            // screen; a success for another key just closes the dialog.
            if (msg.what == 2 && activity.param.equalsIgnoreCase(AnalysicResult.getType(json))) {
                activity.showToastSuccess(activity, activity.getString(R.string.ae_setting_success));
                Intent intent = new Intent();
                intent.putExtra("setting_param", activity.param);
                intent.putExtra("setting_summary", activity.etParam.getText().toString().trim());
                activity.setResult(RESULT_OK, intent);
                activity.finish();
            }
        }
    }
}
