/*
 * Shows a title bar and a WebView that loads the bundled help.html page from the app assets.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;

public class FAQActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_ae);
        initTitleBar(getResources().getString(R.string.ae_faq));
        WebView mWebView = (WebView) findViewById(R.id.faq_web);
        mWebView.loadUrl("file:///android_asset/help.html");
    }
}
