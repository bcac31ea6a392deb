/*
 * Shows the installed app's versionName, read from PackageManager for this package, under a title
 * bar.
 */
package com.hikvision.automobile.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;

public class VersionActivity extends BaseActivity {
    private TextView tvVersionDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_ae);
        initTitleBar(getResources().getString(R.string.ae_version_info));

        tvVersionDate = (TextView) findViewById(R.id.tv_version_date);

        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            // If the package lookup fails, the exception is only printed and the field keeps its
            // layout text.
            pi = pm.getPackageInfo(getPackageName(), 0);
            tvVersionDate.setText(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
