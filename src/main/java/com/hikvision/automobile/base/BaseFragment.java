package com.hikvision.automobile.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.automobile.listener.FragmentListener;

/**
 * Base of the app's pages: builds the page from a layout (findView, then initView), receives the
 * Wi-Fi and device events the activity hands down, and shows the same toasts as BaseActivity.
 */
public class BaseFragment extends Fragment implements FragmentListener {

    /** Inflates layoutId into container (not attached), then calls findView and initView. */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, int layoutId) {
        View view = inflater.inflate(layoutId, container, false);
        findView(view);
        initView(view);
        return view;
    }

    /** Looks up the page's views. */
    public void findView(View view) {
    }

    /** Sets the page's views up once they are found. */
    public void initView(View view) {
    }

    @Override
    public void onWifiConnected() {
    }

    @Override
    public void onWifiDisconnected() {
    }

    @Override
    public void onWifiDisabled() {
    }

    @Override
    public void onDeviceDisconnected() {
    }

    public void showToastSuccess(Context context, String text) {
        BaseActivity.showToast(context, text);
    }

    public void showToastWarning(Context context, String text) {
        BaseActivity.showToast(context, text);
    }

    public void showToastFailure(Context context, String text) {
        BaseActivity.showToast(context, text);
    }
}
