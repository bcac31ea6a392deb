/*
 * Edits the recorder's daylight-saving settings: on or off, a start rule, an end rule and a bias
 * in minutes. On create it sends request 105 and registers for replies keyed 105 and 112;
 * receiverMessage forwards each reply through MyHandler, where a 105 reply fills the fields and
 * views via setSummerTimeParams and a 112 reply shows success and closes the page. Picker dialogs
 * change the start, end and bias locally, and the commit button sends them all in one
 * sendRequestForSummerTime call. Each rule is kept both as ints that seed the pickers and as
 * strings such as "m3.2.0" and "2:0" that are sent.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AnalysicResult;
import com.hikvision.automobile.utils.ErrorInfo;
import com.hikvision.automobile.utils.HikLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Describe：夏令时设置页
 **/
public class SummerTimeActivity extends BaseActivity implements AmbaListener {

    private static final String TAG = SummerTimeActivity.class.getSimpleName();

    /**
     * Created along with the activity, so its messages are handled on the looper of the thread
     * that built the activity.
     */
    private final Handler myHandler = new MyHandler(this);
    private ToggleButton tbSummerEnable;
    private TextView tvStartDate;
    private TextView tvEndDate;
    private TextView tvBias;
    /**
     * Turns nonzero reply codes into toast text; it is created at the end of onCreate.
     */
    private ErrorInfo mErrorInfo;

    /**
     * 1 when the toggle is on, 0 when off, sent as a string on commit.
     */
    private int enable;
    /**
     * Start rule: month 1 to 12, week of month 1 to 5, weekday 0 (Sun) to 6, hour 0 to 23, minute
     * 0 to 59, matching the picker ranges; they stay 0 until a 105 reply is parsed.
     */
    private int month1, week1, day1, hour1, minute1;
    /**
     * End rule with the same fields and ranges as the start rule, seeding the end picker.
     */
    private int month2, week2, day2, hour2, minute2;
    /**
     * Bias in minutes; the picker offers only multiples of 30 from 30 to 180.
     */
    private int bias;

    /**
     * Strings passed to the commit call; they stay null until a 105 reply is parsed or a picker
     * dialog is confirmed.
     */
    private String mStartDate, mStartTime;
    private String mEndDate, mEndTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summer_time_ae);
        initTitleBar(getString(R.string.ae_dst));

        tbSummerEnable = (ToggleButton) findViewById(R.id.tb_summer_enable);
        tvStartDate = (TextView) findViewById(R.id.tv_start_date);
        tvEndDate = (TextView) findViewById(R.id.tv_end_date);
        tvBias = (TextView) findViewById(R.id.tv_bias);

        // 105：获取夏令时参数
        AmbaUtil.getInstance().sendRequest(105, null, null);

        findViewById(R.id.rl_start_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog view is inflated on each click, so the pickers never keep state
                // between openings.
                final View startDateView = LayoutInflater.from(SummerTimeActivity.this)
                        .inflate(R.layout.dialog_ok_cancel_with_number_picker_multi_ae, null);
                showCustomDialog(startDateView, R.style.AECustomDialog, null, null, null, true);
                final NumberPicker numberPicker1 = (NumberPicker) startDateView.findViewById(R.id.number_picker_1);
                final NumberPicker numberPicker2 = (NumberPicker) startDateView.findViewById(R.id.number_picker_2);
                final NumberPicker numberPicker3 = (NumberPicker) startDateView.findViewById(R.id.number_picker_3);
                final NumberPicker numberPicker4 = (NumberPicker) startDateView.findViewById(R.id.number_picker_4);
                final NumberPicker numberPicker5 = (NumberPicker) startDateView.findViewById(R.id.number_picker_5);
                String[] mMonth = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};
                numberPicker1.setDisplayedValues(mMonth);
                // The month picker runs from 1 to 12 with names as labels, so its value equals the
                // month number.
                numberPicker1.setMinValue(1);
                numberPicker1.setMaxValue(mMonth.length);
                String[] mWeek = new String[]{"First", "Second", "Third", "Fourth", "Fifth"};
                numberPicker2.setDisplayedValues(mWeek);
                numberPicker2.setMinValue(1);
                numberPicker2.setMaxValue(5);
                String[] mDay = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
                numberPicker3.setDisplayedValues(mDay);
                // Weekday values start at 0 for Sunday, unlike month and week, which start at 1.
                numberPicker3.setMinValue(0);
                numberPicker3.setMaxValue(6);
                // The hour and minute pickers get no minimum, so they keep NumberPicker's default
                // minimum of 0.
                numberPicker4.setMaxValue(23);
                numberPicker5.setMaxValue(59);

                // The pickers open at the values from the last parsed 105 reply.
                numberPicker1.setValue(month1);
                numberPicker2.setValue(week1);
                numberPicker3.setValue(day1);
                numberPicker4.setValue(hour1);
                numberPicker5.setValue(minute1);

                startDateView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissCustomDialog();
                    }
                });

                startDateView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For example March, Second, Sun, 2 and 0 give "m3.2.0" and "2:0"; minutes
                        // are not zero-padded.
                        mStartDate = "m" + numberPicker1.getValue() + "." + numberPicker2.getValue() + "." + numberPicker3.getValue();
                        mStartTime = numberPicker4.getValue() + ":" + numberPicker5.getValue();

                        tvStartDate.setText(mStartDate + " " + mStartTime);
                        dismissCustomDialog();
                    }
                });
            }
        });

        findViewById(R.id.rl_end_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View startDateView = LayoutInflater.from(SummerTimeActivity.this)
                        .inflate(R.layout.dialog_ok_cancel_with_number_picker_multi_ae, null);
                showCustomDialog(startDateView, R.style.AECustomDialog, null, null, null, true);
                final NumberPicker numberPicker1 = (NumberPicker) startDateView.findViewById(R.id.number_picker_1);
                final NumberPicker numberPicker2 = (NumberPicker) startDateView.findViewById(R.id.number_picker_2);
                final NumberPicker numberPicker3 = (NumberPicker) startDateView.findViewById(R.id.number_picker_3);
                final NumberPicker numberPicker4 = (NumberPicker) startDateView.findViewById(R.id.number_picker_4);
                final NumberPicker numberPicker5 = (NumberPicker) startDateView.findViewById(R.id.number_picker_5);
                String[] mMonth = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};
                numberPicker1.setDisplayedValues(mMonth);
                numberPicker1.setMinValue(1);
                numberPicker1.setMaxValue(mMonth.length);
                String[] mWeek = new String[]{"First", "Second", "Third", "Fourth", "Fifth"};
                numberPicker2.setDisplayedValues(mWeek);
                numberPicker2.setMinValue(1);
                numberPicker2.setMaxValue(5);
                String[] mDay = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
                numberPicker3.setDisplayedValues(mDay);
                numberPicker3.setMinValue(0);
                numberPicker3.setMaxValue(6);
                numberPicker4.setMaxValue(23);
                numberPicker5.setMaxValue(59);

                numberPicker1.setValue(month2);
                numberPicker2.setValue(week2);
                numberPicker3.setValue(day2);
                numberPicker4.setValue(hour2);
                numberPicker5.setValue(minute2);

                startDateView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissCustomDialog();
                    }
                });

                startDateView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Built in the same format as the start rule but stored in the end fields.
                        mEndDate = "m" + numberPicker1.getValue() + "." + numberPicker2.getValue() + "." + numberPicker3.getValue();
                        mEndTime = numberPicker4.getValue() + ":" + numberPicker5.getValue();

                        tvEndDate.setText(mEndDate + " " + mEndTime);
                        dismissCustomDialog();
                    }
                });
            }
        });

        findViewById(R.id.rl_bias).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View startDateView = LayoutInflater.from(SummerTimeActivity.this)
                        .inflate(R.layout.dialog_ok_cancel_with_number_picker_ae, null);
                showCustomDialog(startDateView, R.style.AECustomDialog, null, null, null, true);
                final NumberPicker numberPicker = (NumberPicker) startDateView.findViewById(R.id.number_picker);
                String[] mBias = new String[]{"30 minutes", "60 minutes", "90 minutes", "120 minutes", "150 minutes", "180 minutes"};
                numberPicker.setDisplayedValues(mBias);
                numberPicker.setMinValue(1);
                numberPicker.setMaxValue(mBias.length);
                // The picker index is bias / 30, e.g. 90 minutes gives 3, labelled "90 minutes".
                numberPicker.setValue(bias / 30);

                startDateView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissCustomDialog();
                    }
                });

                startDateView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming reverses the mapping, e.g. index 3 gives 90; the label shows
                        // the bare number of minutes.
                        bias = numberPicker.getValue() * 30;
                        tvBias.setText(String.valueOf(bias));
                        dismissCustomDialog();
                    }
                });
            }
        });

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commit sends whatever the fields hold at this moment; success is reported only
                // when the 112 reply comes back.
                enable = tbSummerEnable.isChecked() ? 1 : 0;
                AmbaUtil.getInstance().sendRequestForSummerTime(String.valueOf(enable),
                        mStartDate, mStartTime, mEndDate, mEndTime, String.valueOf(bias));
            }
        });
        addSubscribeList();
        mErrorInfo = new ErrorInfo(this);
    }

    /**
     * Registered under TAG so that replies keyed 105 and 112 reach receiverMessage.
     */
    private void addSubscribeList() {
        List<Integer> keyList = new ArrayList<>();
        keyList.add(105);
        keyList.add(112);
        AmbaUtil.getInstance().registerAmbaListener(TAG, keyList, this);
    }

    @Override
    public void receiverMessage(int key, String value) {
        // Each reply is handed to myHandler with its key as what and its text as obj.
        Message msg = Message.obtain();
        msg.what = key;
        msg.obj = value;
        myHandler.sendMessage(msg);
    }


    /**
     * Static and holding only a weak reference, so pending messages do not keep a closed activity
     * in memory.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SummerTimeActivity> mActivity;

        MyHandler(SummerTimeActivity act) {
            mActivity = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            SummerTimeActivity activity = mActivity.get();
            String result = msg.obj.toString();
            // Replies are dropped once the activity is gone, and the "amba_send_failed" marker is
            // dropped too.
            if (activity == null || "amba_send_failed".equalsIgnoreCase(result))
                return;
            // A nonzero rval for either key shows the mapped error reason and stops before the
            // switch.
            if (AnalysicResult.getRval(result) != 0) {
                int i = activity.mErrorInfo.getErrorPosition(AnalysicResult.getRval(result));
                activity.showToastFailure(activity, activity.mErrorInfo.getErrorReason(i));
                return;
            }
            switch (msg.what) {
                case 105:
                    // 初始化夏令时参数
                    activity.setSummerTimeParams(JSON.parseObject(result));
                    break;
                case 112:
                    activity.showToastSuccess(activity, activity.getString(R.string.ae_setting_success));
                    activity.finish();
                    break;
            }
        }
    }

    /**
     * Reads the daylight_saving, DST_Bias, start_date, start_time, end_date and end_time keys. All
     * steps share one try, so a parse error is logged and stops the rest, while the fields already
     * set stay as they are.
     */
    private void setSummerTimeParams(JSONObject jsonObject) {
        try {
            enable = Integer.parseInt(jsonObject.getString("daylight_saving"));
            tbSummerEnable.setChecked(enable == 1);
            tvBias.setText(jsonObject.getString("DST_Bias"));
            bias = Integer.parseInt(jsonObject.getString("DST_Bias"));

            // For example "m3.2.0" becomes "3.2.0", giving month 3, week 2 and weekday 0; the dot
            // is escaped because split takes a regex.
            String startDate = jsonObject.getString("start_date").replace("m", "");
            month1 = Integer.parseInt(startDate.split("\\.")[0]);
            week1 = Integer.parseInt(startDate.split("\\.")[1]);
            day1 = Integer.parseInt(startDate.split("\\.")[2]);

            // For example "02:00" gives hour 2 and minute 0.
            String startTime = jsonObject.getString("start_time").replace("m", "");
            hour1 = Integer.parseInt(startTime.split(":")[0]);
            minute1 = Integer.parseInt(startTime.split(":")[1]);

            // The strings are rebuilt from the ints so they match what the pickers produce, e.g. a
            // reply time of "02:00" becomes "2:0".
            mStartDate = "m" + month1 + "." + week1 + "." + day1;
            mStartTime = hour1 + ":" + minute1;
            tvStartDate.setText(mStartDate + " " + mStartTime);

            String endDate = jsonObject.getString("end_date").replace("m", "");
            month2 = Integer.parseInt(endDate.split("\\.")[0]);
            week2 = Integer.parseInt(endDate.split("\\.")[1]);
            day2 = Integer.parseInt(endDate.split("\\.")[2]);

            String endTime = jsonObject.getString("end_time").replace("m", "");
            hour2 = Integer.parseInt(endTime.split(":")[0]);
            minute2 = Integer.parseInt(endTime.split(":")[1]);

            mEndDate = "m" + month2 + "." + week2 + "." + day2;
            mEndTime = hour2 + ":" + minute2;
            tvEndDate.setText(mEndDate + " " + mEndTime);
        } catch (Exception e) {
            HikLog.debugLog(TAG, e.getMessage());
            e.printStackTrace();
        }
    }
}
