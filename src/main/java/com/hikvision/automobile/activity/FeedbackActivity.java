/*
 * Collects a suggestion of up to 200 characters and a phone number, then checks them when the
 * submit button is pressed. A TextWatcherWithMaxLength caps the text, and its subclass here
 * updates a hint with the number of characters left. The checks run in order: the message must not
 * be empty, then the phone number must not be empty, then the number must match the mobile
 * pattern; only then is submitSuggest called.
 */
package com.hikvision.automobile.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.utils.StringUtil;
import com.hikvision.automobile.utils.TextWatcherWithMaxLength;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FeedbackActivity";
    private EditText suggest;
    private EditText phoneNum;
    private TextView suggestHint;
    private Context mContext = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_ae);
        initTitleBar(getResources().getString(R.string.ae_opinion_feedback));
        mContext = this;
        suggest = (EditText) findViewById(R.id.feedback_msg);
        suggestHint = (TextView) findViewById(R.id.tv_suggestion_hint_tag);
        phoneNum = (EditText) findViewById(R.id.feedback_phone);
        findViewById(R.id.feedback_submit).setOnClickListener(this);
        // The hint shows 200 minus the current length, so after 150 typed characters it reports
        // 50; the 200 here must match the limit passed to the watcher.
        suggest.addTextChangedListener(new TextWatcherWithMaxLength(suggest, 200) {

            @Override
            public void afterTextChanged(Editable s) {
                // The super call comes first so the length limit is applied before the remaining
                // count is computed.
                super.afterTextChanged(s);
                suggestHint.setText(getString(R.string.ae_suggestion_fragment_suggestion_hint_tag_2, 200 - s.length()));
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Each failed check shows its toast and returns, so the user sees one problem at a time.
        if (v.getId() == R.id.feedback_submit) {
            String feedback = suggest.getText().toString();
            if (StringUtil.isEmpty(feedback)) {
                showToastWarning(this, getString(R.string.ae_feedback_msg_not_null));
                return;
            }
            String phone = phoneNum.getText().toString();
            if (StringUtil.isEmpty(phone)) {
                showToastWarning(this, getString(R.string.ae_feedback_phone_null));
                return;
            }
            if (!isMobileNum(phone)) {
                showToastFailure(this, getString(R.string.ae_feedback_phone_not_correct));
                return;
            }
            submitSuggest(feedback, phone);
        }
    }

    /**
     * 校验手机号码
     *
     * @return 校验通过返回true，否则返回false
     */
    public boolean isMobileNum(String mobileNum) {
        // Accepts exactly 11 digits starting with 13, 17 or 18 followed by any digit, or 15
        // followed by any digit except 4; for example 13812345678 matches but 15412345678 and a
        // 10-digit number do not.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");

        Matcher m = p.matcher(mobileNum);
        return m.matches();
    }

    private void submitSuggest(String msg, String phone) {
    }

}
