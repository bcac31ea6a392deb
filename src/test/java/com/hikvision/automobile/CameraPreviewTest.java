/*
 * Checks the camera page's live preview in three cases: PLAY starts it once connected, leaving the
 * tab or going full screen behaves as expected, and a play with the dashcam gone fails. Whether
 * the preview runs is read from two signs: the window's keep-screen-on flag and the frame counts
 * of the PlayM4 Player. startPreview hands tests a screen that is already playing.
 */
package com.hikvision.automobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.WindowManager;

import com.hikvision.automobile.activity.AEMainActivity;

import org.MediaPlayer.PlayM4.Player;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The camera page's live preview, once the app has connected to the stand-in dashcam. */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {

    @Rule
    public AppStart.StandIn dashcam = new AppStart.StandIn();

    @Test
    public void previewStartsAfterConnectAndStopsOnTheAlbumTab() throws Exception {
        dashcam.start();
        final AEMainActivity main = startPreview();
        // The cover over the video surface is hidden while the preview plays.
        assertFalse(main.findViewById(R.id.surface_cover).isShown());
        AppStart.runUntil("the dashcam's live picture reaches the player", () -> framesShown() > 0);

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        ((View) tabs.getTabAt(1).getCustomView().getParent()).performClick();
        AppStart.runUntil("the preview stops", () -> !keepsScreenOn(main));

        tabs.getTabAt(0).select();
        // Back on the camera tab the preview does not restart by itself: the play button and the
        // cover show again.
        assertTrue(main.findViewById(R.id.camera_play).isShown());
        assertTrue(main.findViewById(R.id.surface_cover).isShown());
    }

    @Test
    public void fullScreenTogglesAndBackLeavesIt() throws Exception {
        dashcam.start();
        AEMainActivity main = startPreview();

        main.findViewById(R.id.ib_portrait_zoom).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertTrue(flagged(main, WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertFalse(main.findViewById(R.id.tab_layout).isShown());
        assertTrue(main.findViewById(R.id.ib_landscape_back).isShown());

        main.findViewById(R.id.ib_landscape_back).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertFalse(flagged(main, WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertTrue(main.findViewById(R.id.tab_layout).isShown());

        // Full screen again, then system back, must only leave full screen: the orientation
        // returns to portrait and the activity keeps running.
        main.findViewById(R.id.ib_portrait_zoom).performClick();
        main.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertFalse(main.isFinishing());
    }

    @Test
    public void playWithTheDashcamSwitchedOffFails() throws Exception {
        dashcam.start();
        final AEMainActivity main = AppStart.startConnected();
        // Stopped after the connect, so the app still shows its connected page with PLAY.
        dashcam.stop();

        View play = main.findViewById(R.id.camera_play);
        assertTrue(play.isShown());
        play.performClick();
        AppStart.runUntil("the failure", () -> main.getString(R.string.ae_preview_start_failed)
                .equals(ShadowToast.getTextOfLatestToast()));
        // A failed start leaves the screen free to sleep and no frames played.
        assertFalse(keepsScreenOn(main));
        assertEquals(0, framesShown());
    }

    /** The start, then a tap on PLAY: the preview runs once the play button has gone. */
    private static AEMainActivity startPreview() {
        final AEMainActivity main = AppStart.startConnected();
        final View play = main.findViewById(R.id.camera_play);
        assertTrue(play.isShown());
        play.performClick();
        AppStart.runUntil("the preview plays", () -> !play.isShown() && keepsScreenOn(main));
        return main;
    }

    /** Frames the player has shown, on all its ports. */
    private static int framesShown() {
        int frames = 0;
        // Sums over ports 0 to 15, so frames count on whichever port the preview opened.
        for (int port = 0; port < 16; port++) {
            frames += Player.getInstance().getPlayedFrames(port);
        }
        return frames;
    }

    private static boolean keepsScreenOn(AEMainActivity main) {
        return flagged(main, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private static boolean flagged(AEMainActivity main, int flag) {
        // A flag counts as set when its bit is on in the window's flags.
        return (main.getWindow().getAttributes().flags & flag) != 0;
    }
}
