/*
 * Exercises the clip screen on a local video only, with no dashcam rig. open writes a zero-filled
 * file into the local download folder, starts the screen with its path, fires surfaceCreated
 * through Robolectric's fake holder, and returns once the buffering indicator is gone. Tests then
 * click, drag the thumbnail strip with hand-built touch events, or fake Wi-Fi and mobile-data
 * state before opening the share pop-up. The fixed screen qualifier keeps the strip's pixel sizes,
 * and so the times a drag works out to, the same on every run.
 */
package com.hikvision.automobile.activity;

import static com.hikvision.automobile.activity.DashcamRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.constant.Config;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The clip screen opened as the player opens it after a download: on the local copy, a video file
 * the test makes in the download folder. On a 360dp-wide screen the strip's spacer is one
 * thumbnail wide, as the window's start time reckons it.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class HikPlayClipActivityTest {

    private ActivityController<HikPlayClipActivity> controller;

    @After
    public void close() {
        // Only open sets controller, so each test must call it.
        controller.pause().stop().destroy();
    }

    /** A local video lasting the given seconds at the player stand-in's rate. */
    private HikPlayClipActivity open(String name, int seconds) throws Exception {
        File video = new File(Config.FILE_DOWNLOAD_PATH + name);
        video.getParentFile().mkdirs();
        // The rate is 256 KiB per second, so 40 s is 10,485,760 bytes and 8 s is 2,097,152.
        Files.write(video.toPath(), new byte[seconds * 256 * 1024]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HikPlayClipActivity.class);
        intent.putExtra("mediaPath", video.getPath());
        controller = Robolectric.buildActivity(HikPlayClipActivity.class, intent).setup();
        HikPlayClipActivity activity = controller.get();
        SurfaceView view = (SurfaceView) activity.findViewById(R.id.sv_player);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        // Waiting here lets every test begin on a loaded video.
        waitFor(() -> activity.findViewById(R.id.pb_buffering).getVisibility() == View.GONE, 5000);
        return activity;
    }

    private static String text(HikPlayClipActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger drags the strip left by dx pixels and holds still; lift() ends it. */
    private static long drag(View view, int dx) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() - 10f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        // Ten moves of dx/10, 20 ms apart, carry the finger from 10 px inside the right edge to dx
        // further left.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - dx * i / 10f, 1, 0));
        }
        // A last move at the same spot 800 ms later keeps the finger still before the lift, which
        // comes 200 ms after that.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x - dx, 1, 0));
        return t;
    }

    private static void lift(View view, long t, int dx) {
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, view.getWidth() - 10f - dx, 1, 0));
    }

    @Test
    public void playsPausesAndMovesTheSixteenSecondWindowAlongTheStrip() throws Exception {
        HikPlayClipActivity activity = open("ch1_20240101_130000.mp4", 40);
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.rv_video_thumbs);
        // There are ten thumbnails for 40 s, one per 4 s, plus two more items such as the spacer.
        waitFor(() -> strip.getAdapter().getItemCount() == 10 + 2, 5000);
        View cursor = activity.findViewById(R.id.iv_thumb_cursor);
        // An animation on the cursor shows it has started moving along the window.
        waitFor(() -> cursor.getAnimation() != null, 5000);

        View surface = activity.findViewById(R.id.sv_player);
        // Two clicks on the surface bring up the centre play sign, and two more take it away
        // again.
        surface.performClick();
        surface.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_center_play).getVisibility());
        surface.performClick();
        surface.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_center_play).getVisibility());

        int item = activity.getResources().getDimensionPixelSize(R.dimen.ae_thumb_gallery_item_width);
        // The touch slop is added because RecyclerView holds back that many pixels before
        // scrolling begins, which leaves exactly two thumbnails, 8 s, of scroll.
        int dx = 2 * item + ViewConfiguration.get(activity).getScaledTouchSlop();
        long t = drag(strip, dx);
        // While the finger holds, playback stays paused.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_center_play).getVisibility());
        lift(strip, t, dx);
        // With 4 s items the window now starts at 00:08 and ends 16 s later, at 00:24.
        waitFor(() -> "00:08".equals(text(activity, R.id.tv_current_time)), 2000);
        assertEquals("00:24", text(activity, R.id.tv_total_time));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_center_play).getVisibility());
    }

    @Test
    public void clipOnAVideoOfSixteenSecondsOrLessOpensTheSharePopUp() throws Exception {
        // At 8 s the video fits inside the sixteen-second window, so the clip button goes straight
        // to sharing.
        HikPlayClipActivity activity = open("ch1_20240101_131000.mp4", 8);
        activity.findViewById(R.id.btn_share_clip).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.btn_youku_share).getVisibility());
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.btn_wechat_share).getVisibility());
        // Opening the pop-up also pauses playback.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_center_play).getVisibility());
    }

    /** On the dashcam's Wi-Fi with mobile data on: leave the Wi-Fi?, then upload over mobile data? */
    @Test
    public void videoServiceAsksToLeaveTheDashcamsWifiThenAboutMobileData() throws Exception {
        // A Wi-Fi connection and a connected mobile network are both faked before the screen
        // opens.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("DASHCAM_STANDIN");
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifi);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        HikPlayClipActivity activity = open("ch1_20240101_132000.mp4", 8);
        activity.findViewById(R.id.btn_share_clip).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_youku_share).performClick();
        Dialog leave = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.ae_share_to_disconnect_device),
                ((TextView) leave.findViewById(R.id.confirm_content)).getText().toString());

        // Confirming the first dialog leads to the mobile-data question.
        leave.findViewById(R.id.dialog_confirm).performClick();
        Dialog mobile = ShadowDialog.getLatestDialog();
        assertTrue(mobile.isShowing());
        assertEquals(activity.getString(R.string.ae_youku_upload_mobile),
                ((TextView) mobile.findViewById(R.id.confirm_content)).getText().toString());
    }
}
