package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hikvision.automobile.R;

/**
 * 事件录像倒计时: shown by the camera page while the dashcam records an event clip. It counts the
 * seconds left down from 10 and closes itself at 0; the camera page closes it earlier when the
 * dashcam answers.
 */
public class EventRecordDialogFragment extends DialogFragment {

    private static final int RECORD_SECONDS = 10;
    private final Handler mHandler = new Handler();
    private TextView tvCountdown;
    private int mSecondsLeft = RECORD_SECONDS;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mSecondsLeft--;
            if (mSecondsLeft <= 0) {
                dismissAllowingStateLoss();
                return;
            }
            showSecondsLeft();
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AECustomDialog);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_event_record_ae, container, false);
        tvCountdown = (TextView) view.findViewById(R.id.tv_event_record_countdown);
        showSecondsLeft();
        mHandler.postDelayed(mTick, 1000);
        return view;
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacks(mTick);
        super.onDestroyView();
    }

    /**
     * Like show(), but commits even after the host saved its state (the dashcam's answer may come
     * while the screen is in the background).
     */
    public void showAllowingStateLoss(FragmentManager manager) {
        manager.beginTransaction().add(this, getClass().getSimpleName()).commitAllowingStateLoss();
    }

    private void showSecondsLeft() {
        tvCountdown.setText(getString(R.string.ae_event_recording, mSecondsLeft));
    }
}
