package com.hikvision.automobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.FeedbackActivity;
import com.hikvision.automobile.activity.GeneralActivity;
import com.hikvision.automobile.activity.VersionActivity;
import com.hikvision.automobile.base.BaseFragment;

/**
 * 我的: the third page of the main screen. It holds the red dot that marks newly downloaded media
 * (shown and hidden by AEMainActivity together with the one on the tab) and the rows that open
 * the general settings, feedback and version screens.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    private View ivRedDot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_me_ae);
    }

    @Override
    public void findView(View view) {
        ivRedDot = view.findViewById(R.id.iv_me_red_dot);
        view.findViewById(R.id.tv_me_general).setOnClickListener(this);
        view.findViewById(R.id.tv_me_feedback).setOnClickListener(this);
        view.findViewById(R.id.tv_me_version).setOnClickListener(this);
    }

    public void showRedDotOnMe() {
        if (ivRedDot != null) {
            ivRedDot.setVisibility(View.VISIBLE);
        }
    }

    public void hideRedDotOnMe() {
        if (ivRedDot != null) {
            ivRedDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_me_general) {
            startActivity(new Intent(getActivity(), GeneralActivity.class));
        } else if (id == R.id.tv_me_feedback) {
            startActivity(new Intent(getActivity(), FeedbackActivity.class));
        } else if (id == R.id.tv_me_version) {
            startActivity(new Intent(getActivity(), VersionActivity.class));
        }
    }
}
