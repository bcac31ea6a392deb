package com.hikvision.automobile.activity;

import static com.hikvision.automobile.activity.DashcamRig.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.utils.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The video player opened as the album opens it, on videos the test puts on the stand-in dashcam
 * (where the app looks for normal videos, under DCIM), played through the player stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class HikPlayActivityTest {
    @Rule
    public DashcamRig rig = new DashcamRig();

    private static final String FIRST = "DCIM/ch1_20240101_120000.mp4";
    private static final String SECOND = "DCIM/ch1_20240101_120100.mp4";

    /** A video of the given length at the player stand-in's rate, with its thumbnail and GPS file. */
    private byte[] putVideo(String name, int seconds) throws Exception {
        // The rate is 256 KiB per second of video, so 12 seconds is 3,145,728 bytes; seeding
        // Random with the length makes the content the same for each length.
        byte[] data = new byte[seconds * 256 * 1024];
        new Random(seconds).nextBytes(data);
        File video = rig.file(name);
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), data);
        // The thumbnail and GPS files sit beside the video under names FileUtil derives, and hold
        // a few fixed bytes.
        Files.write(rig.file(FileUtil.getThumbPath(name)).toPath(), new byte[]{1, 2, 3});
        Files.write(rig.file(FileUtil.getFileName(name) + ".gps").toPath(), new byte[]{4, 5});
        return data;
    }

    private ActivityController<HikPlayActivity> controller;

    @After
    public void close() {
        // The surface is destroyed before the lifecycle teardown, as a window would do it; every
        // test must call open, or controller is still null here.
        surface(controller.get(), false);
        controller.pause().stop().destroy();
    }

    private HikPlayActivity open() {
        ArrayList<String> urls = new ArrayList<>();
        // FIRST goes first, so it is strip position 0 and the video opened, and SECOND is position
        // 1.
        urls.add(rig.url(FIRST));
        urls.add(rig.url(SECOND));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HikPlayActivity.class);
        intent.putExtra("mediaPath", urls.get(0));
        intent.putStringArrayListExtra("mediaPaths", urls);
        controller = Robolectric.buildActivity(HikPlayActivity.class, intent).setup();
        return controller.get();
    }

    /** The window system creating (or destroying) the player's surface. */
    private static void surface(HikPlayActivity activity, boolean created) {
        SurfaceView view = (SurfaceView) activity.findViewById(R.id.sv_player);
        // Robolectric creates no real surface; the fake holder keeps the callbacks the player
        // registered, and calling them here plays the window's part.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                callback.surfaceCreated(view.getHolder());
            } else {
                callback.surfaceDestroyed(view.getHolder());
            }
        }
    }

    private static String text(HikPlayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same x, 50 ms apart and halfway down the view, so the SeekBar jumps
        // to that point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void playsPausesSeeksGoesFullScreenAndShowsItsStrip() throws Exception {
        putVideo(FIRST, 12);
        putVideo(SECOND, 2);
        HikPlayActivity activity = open();
        SeekBar bar = (SeekBar) activity.findViewById(R.id.progress_bar_landscape);
        surface(activity, true);
        // Progress of at least 1 shows the video is playing; the max of 12 matches its 12 seconds.
        waitFor(() -> bar.getProgress() >= 1, 5000);
        assertTrue(bar.isEnabled());
        assertEquals(12, bar.getMax());
        assertEquals("00:12", text(activity, R.id.tv_total_time_landscape));
        assertEquals(View.GONE, activity.findViewById(R.id.pb_buffering).getVisibility());

        activity.findViewById(R.id.ib_pause).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_center_play).getVisibility());
        int paused = bar.getProgress();
        // More than a second of real time passes, enough for a running clock to move the bar, so
        // unchanged progress shows the pause holds.
        Thread.sleep(1200);
        ShadowLooper.idleMainLooper();
        assertEquals(paused, bar.getProgress());

        // x is the left padding plus half the track width, which is the track's midpoint: half of
        // 12 s gives 6.
        tap(bar, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.5f);
        int target = bar.getProgress();
        assertEquals(6, target); // the middle of 12 s
        // The centre play sign is hidden again after the seek.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_center_play).getVisibility());
        waitFor(() -> text(activity, R.id.tv_current_time_landscape).equals(String.format("00:%02d", target)), 5000);

        activity.findViewById(R.id.ib_zoom).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bottom_options).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ib_play).getVisibility());
        activity.findViewById(R.id.ib_landscape_back).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bottom_options).getVisibility());

        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.rv_thumbs);
        assertEquals(2, strip.getAdapter().getItemCount());
        // Choosing position 1 loads SECOND: its date and time become the title, and its cover and
        // centre play button are shown.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(FileUtil.getFileDateTime(SECOND), text(activity, R.id.tv_title_bar));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_cover).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_center_play).getVisibility());
    }

    @Test
    public void anOnlineVideoPlaysToItsEndWhenItsSizeIsNotAWholeNumberOfSeconds() throws Exception {
        putVideo(FIRST, 4);
        putVideo(SECOND, 1);
        // 1,047,799 zero bytes replace the 4-second file, which is 777 bytes short of 4 × 262,144
        // = 1,048,576, or about 3.997 s; the player still shows this as 00:04.
        Files.write(rig.file(FIRST).toPath(), new byte[1047799]);
        HikPlayActivity activity = open();
        surface(activity, true);
        waitFor(() -> ((SeekBar) activity.findViewById(R.id.progress_bar_landscape)).getProgress() >= 1, 5000);
        assertEquals("00:04", text(activity, R.id.tv_total_time_landscape));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_center_play).getVisibility());
        // The centre play button coming back marks the end of playback; the 8 s wait leaves room
        // past the 4 s length.
        waitFor(() -> activity.findViewById(R.id.btn_center_play).getVisibility() == View.VISIBLE, 8000);
    }

    @Test
    public void deleteRemovesTheVideoOnTheDashcam() throws Exception {
        putVideo(FIRST, 1);
        putVideo(SECOND, 1);
        HikPlayActivity activity = open();
        activity.findViewById(R.id.ib_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> !rig.file(FIRST).exists(), 5000);
        waitFor(() -> FileUtil.getFileDateTime(SECOND).equals(text(activity, R.id.tv_title_bar)), 5000);

        assertEquals(activity.getString(R.string.ae_delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_thumbs)).getAdapter().getItemCount());
    }

    @Test
    public void downloadWritesTheVideoWithThumbnailAndGpsThenPlaysTheLocalCopy() throws Exception {
        byte[] video = putVideo(FIRST, 6);
        putVideo(SECOND, 1);
        HikPlayActivity activity = open();
        surface(activity, true);
        View download = activity.findViewById(R.id.ib_download);
        assertTrue(download.isEnabled());
        download.performClick();
        // Config.FILE_DOWNLOAD_PATH is the local download folder, unlike the device prefix
        // Constant.FILE_DOWNLOAD_PATH that rig.url uses.
        String local = Config.FILE_DOWNLOAD_PATH + FileUtil.getFileNameWithType(FIRST);
        waitFor(() -> activity.getString(R.string.ae_download_success).equals(ShadowToast.getTextOfLatestToast()), 5000);

        assertArrayEquals(video, Files.readAllBytes(new File(local).toPath()));
        assertFalse(new File(local + "tmp").exists());
        assertTrue(new File(FileUtil.getThumbPath(local)).isFile());
        // The GPS file is waited for, while the thumbnail is asserted at once after the success
        // toast.
        waitFor(() -> new File(FileUtil.getGPSPath(local)).isFile(), 5000);
        // get() throws if no "download_begin" broadcast was sent, which fails the test.
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "download_begin".equals(i.getAction())).findFirst().get();
        assertEquals(FileUtil.getFileNameWithType(FIRST), told.getStringExtra("fileName"));
        assertFalse(download.isEnabled());
        // The length stays the same and buffering clears, as playback goes on from the local copy.
        assertEquals("00:06", text(activity, R.id.tv_total_time_landscape));
        waitFor(() -> activity.findViewById(R.id.pb_buffering).getVisibility() == View.GONE, 5000);
    }
}
