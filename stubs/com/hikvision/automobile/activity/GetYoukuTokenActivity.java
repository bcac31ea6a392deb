/*
 * Stand-in for the sign-in to the video-sharing service that the clip screen uploads to (the
 * service's own sign-in page, which hands back an access token). The service is not rebuilt: this
 * plain activity signs in no one. It answers at once, the way HikPlayClipActivity.onActivityResult
 * reads it: RESULT_OK with a fresh token in the extra "access_token".
 */
package com.hikvision.automobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class GetYoukuTokenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("access_token", UUID.randomUUID().toString()));
        finish();
    }
}
