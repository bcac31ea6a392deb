package com.hikvision.automobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.hikvision.automobile.activity.AEMainActivity;
import com.hikvision.automobile.activity.FAQActivity;
import com.hikvision.automobile.activity.HikPlayActivity;
import com.hikvision.automobile.activity.ImageViewActivity;
import com.hikvision.automobile.activity.SettingActivity;
import com.hikvision.automobile.constant.Constant;
import com.hikvision.automobile.fragment.EventRecordDialogFragment;

import java.io.File;

import dashcam.StandInDashcam;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The camera page's jobs on the main screen, connected to the stand-in dashcam. */
@RunWith(RobolectricTestRunner.class)
public class CameraPageTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String COUNTDOWN = "EventRecordDialogFragment";

    private StandInDashcam dashcam;

    @After
    public void stop() {
        AppStart.stop(dashcam);
    }

    @Test
    public void takePhotoReachesTheDashcamAndShowsTheNewPhoto() throws Exception {
        dashcam = AppStart.startDashcam(folder.getRoot());
        final AEMainActivity main = AppStart.startConnected();
        int photos = media("PHOTO", ".jpg");

        main.findViewById(R.id.btn_capture).performClick();
        AppStart.runUntil("the photo is shown", () -> main.findViewById(R.id.rl_latest).isShown());

        assertEquals(photos + 1, media("PHOTO", ".jpg"));
        assertEquals(main.getString(R.string.ae_photo_success), text(main, R.id.tv_latest_date));
        assertFalse(main.findViewById(R.id.iv_latest_play).isShown());
        assertEquals(main.getString(R.string.ae_take_photo_success), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.rl_latest).performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Constant.FILE_DOWNLOAD_PATH + "PHOTO/" + newest("PHOTO", ".jpg"), viewer.getStringExtra("mediaPath"));
    }

    @Test
    public void eventRecordReachesTheDashcamAndShowsTheEventVideo() throws Exception {
        dashcam = AppStart.startDashcam(folder.getRoot());
        final AEMainActivity main = AppStart.startConnected();
        int clips = media("EVENT", ".mp4");

        main.findViewById(R.id.btn_record).performClick();
        final FragmentManager camera = main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
        camera.executePendingTransactions();
        assertTrue(camera.findFragmentByTag(COUNTDOWN) instanceof EventRecordDialogFragment);
        AppStart.runUntil("the event video is shown", () -> main.findViewById(R.id.iv_latest_play).isShown()
                && camera.findFragmentByTag(COUNTDOWN) == null);

        assertEquals(clips + 1, media("EVENT", ".mp4"));
        assertEquals(main.getString(R.string.ae_event_video_success), text(main, R.id.tv_latest_date));
        main.findViewById(R.id.rl_latest).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(HikPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(Constant.FILE_DOWNLOAD_PATH + "EVENT/" + newest("EVENT", ".mp4"), player.getStringExtra("mediaPath"));
    }

    @Test
    public void settingsButtonOpensTheSettingsOnceConnected() throws Exception {
        dashcam = AppStart.startDashcam(folder.getRoot());
        AEMainActivity main = AppStart.startConnected();

        main.findViewById(R.id.ib_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introductionOpensTheFaq() {
        AEMainActivity main = AppStart.launch();
        assertTrue(main.findViewById(R.id.rl_not_connected).isShown());

        main.findViewById(R.id.tv_introduction).performClick();
        assertEquals(FAQActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(AEMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int media(String type, String extension) {
        return new File(folder.getRoot(), type).list((dir, name) -> name.endsWith(extension)).length;
    }

    private String newest(String type, String extension) {
        String[] names = new File(folder.getRoot(), type).list((dir, name) -> name.endsWith(extension));
        java.util.Arrays.sort(names);
        return names[names.length - 1];
    }
}
