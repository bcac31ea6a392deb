package com.hikvision.automobile.customview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.hikvision.automobile.R;

/**
 * The share sheet at the bottom of the player and photo viewer screens: a video share button
 * (btn_youku_share) or an image share button (btn_wechat_share), whose taps go to the listener the
 * screen hands in. A tap outside or Back closes it.
 */
public class SharePopupWindow extends PopupWindow {
    private final View btnVideoShare;
    private final View btnImageShare;

    public SharePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_share_ae, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        btnVideoShare = getContentView().findViewById(R.id.btn_youku_share);
        btnImageShare = getContentView().findViewById(R.id.btn_wechat_share);
        btnVideoShare.setOnClickListener(itemsOnClick);
        btnImageShare.setOnClickListener(itemsOnClick);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(
                ContextCompat.getColor(context, R.color.ae_widget_sheet_bg)));
    }

    /** Offers the video share. */
    public void setVideoShare() {
        btnVideoShare.setVisibility(View.VISIBLE);
        btnImageShare.setVisibility(View.GONE);
    }

    /** Offers the image share. */
    public void setImageShare() {
        btnVideoShare.setVisibility(View.GONE);
        btnImageShare.setVisibility(View.VISIBLE);
    }
}
