/*
 * Application entry point. In onCreate, before any activity starts, it installs the crash handler,
 * initializes the automobile library according to the build flags, and registers the FAQ callback.
 */
package com.hikvision.geelymoduledemo;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.hikvision.automobile.AutoMobileApplication;
import com.hikvision.automobile.activity.FAQActivity;
import com.hikvision.automobile.listener.IFAQCallback;

public class DemoApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler.getInstance().init(getApplicationContext());
        // With the shown build flags BYD is true, so the three-argument init runs. The
        // fixed-string overload is used only when both flags are false.
        if (BuildConfig.BYD || BuildConfig.CUSTOM) {
            AutoMobileApplication.init(this, BuildConfig.CUSTOM, BuildConfig.BYD);
        } else {
            AutoMobileApplication.init(this, "com.sx11.customer");
        }
        AutoMobileApplication.initXUtils(this);
        // The camera page's introduction link opens the app's FAQ screen.
        AutoMobileApplication.setFAQCallback(new IFAQCallback() {
            @Override
            public void onFAQClicked(Context context) {
                context.startActivity(new Intent(context, FAQActivity.class));
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Multidex is installed right after the base context is attached, which happens before
        // onCreate.
        MultiDex.install(this);
    }
}
