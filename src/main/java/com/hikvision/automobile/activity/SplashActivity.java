/*
 * Shows a splash layout for 1.5 seconds, then opens AEMainActivity and finishes itself. Before
 * that it reads a platform IP from an external config file into Constant.PLATFORM_IP and derives
 * Constant.PLATFORM_SERVER_URL from it; if the file is missing or empty, it writes the current
 * PLATFORM_IP to config.txt under Config.EXTERNAL_PATH instead.
 */
package com.hikvision.automobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.hikvision.automobile.R;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.Constant;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.StringUtil;

public class SplashActivity extends Activity {

    /**
     * Delay in milliseconds before the main screen opens.
     */
    private static final int SPLASH_DISPLAY_LENGTH = 1500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ae);

        byte[] bytes = FileUtil.file2byte(Config.EXTERNAL_CONFIG_PATH);
        if (bytes != null && !StringUtil.isEmpty(new String(bytes))) {
            // Spaces, tabs and line breaks are all stripped so that a trailing newline in the
            // edited file does not end up inside the URL.
            Constant.PLATFORM_IP = new String(bytes).replace("\n", "").replace(" ", "")
                    .replace("\r", "").replace("\t", "");
            // One fixed address maps to a named host; any other IP is used directly as the host,
            // and both forms use HTTPS on port 8090.
            if ("203.0.113.10".equals(Constant.PLATFORM_IP))
                Constant.PLATFORM_SERVER_URL = "https://platform.example:8090/";
            else
                Constant.PLATFORM_SERVER_URL = "https://" + Constant.PLATFORM_IP + ":8090/";
            HikLog.debugLog("http", Constant.PLATFORM_IP + " " + Constant.PLATFORM_SERVER_URL);
        } else {
            FileUtil.byte2File(Constant.PLATFORM_IP.getBytes(),
                    Config.EXTERNAL_PATH, "config.txt");
        }

        // Calling finish() after starting the main screen keeps the splash off the back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(SplashActivity.this, AEMainActivity.class);
                SplashActivity.this.startActivity(mainIntent);
                SplashActivity.this.finish();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }
}
