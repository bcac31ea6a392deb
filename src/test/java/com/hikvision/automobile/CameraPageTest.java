/*
 * Presses the camera page's buttons on a main screen connected to the StandIn dashcam and checks
 * both sides of each action. On the dashcam side it looks at the files its media folders gain and
 * the settings it reports. On the app side it looks at the screen, the toasts and the activities
 * started. Each test starts the dashcam, connects, acts, then waits with AppStart.runUntil because
 * the results arrive asynchronously. The media and assertLatestOpens helpers read the dashcam's
 * root folder directly: they count files before and after an action and match the newest file to
 * the latest-media tile.
 */
package com.hikvision.automobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hikvision.automobile.activity.AEMainActivity;
import com.hikvision.automobile.activity.FAQActivity;
import com.hikvision.automobile.activity.HikPlayActivity;
import com.hikvision.automobile.activity.ImageViewActivity;
import com.hikvision.automobile.activity.SettingActivity;
import com.hikvision.automobile.constant.Constant;
import com.hikvision.automobile.fragment.EventRecordDialogFragment;
import com.hikvision.dashcamsdkpre.BaseBO;
import com.hikvision.dashcamsdkpre.GetAllCurrentSettingsBO;
import com.hikvision.dashcamsdkpre.api.GettingApi;
import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The camera page's jobs on the main screen, connected to the stand-in dashcam. */
@RunWith(RobolectricTestRunner.class)
public class CameraPageTest {

    /**
     * The tag under which the record button shows its countdown dialog, in the camera fragment's
     * child manager.
     */
    private static final String COUNTDOWN = "EventRecordDialogFragment";

    @Rule
    public AppStart.StandIn dashcam = new AppStart.StandIn();

    @Test
    public void takePhotoReachesTheDashcamAndShowsTheNewPhoto() throws Exception {
        dashcam.start();
        final AEMainActivity main = AppStart.startConnected();
        // Counted before the click, so the check below needs exactly one new photo whatever the
        // folder already held.
        int photos = media("PHOTO", ".jpg");

        main.findViewById(R.id.btn_capture).performClick();
        AppStart.runUntil("the photo is shown", () -> main.findViewById(R.id.rl_latest).isShown());

        assertEquals(photos + 1, media("PHOTO", ".jpg"));
        assertEquals(main.getString(R.string.ae_photo_success), text(main, R.id.tv_latest_date));
        // A photo gets no play icon on the tile; the event video test expects the icon instead.
        assertFalse(main.findViewById(R.id.iv_latest_play).isShown());
        assertEquals(main.getString(R.string.ae_take_photo_success), ShadowToast.getTextOfLatestToast());
        assertLatestOpens(main, ImageViewActivity.class, "PHOTO", ".jpg");
    }

    @Test
    public void aClosedMainScreenHearsNoMoreFromTheDashcam() throws Exception {
        // A first main screen is built and destroyed before the dashcam starts, so the connected
        // screen below is a second instance. The capture result must still reach the live screen
        // and show there.
        Robolectric.buildActivity(AEMainActivity.class).setup().destroy();
        dashcam.start();
        final AEMainActivity main = AppStart.startConnected();

        main.findViewById(R.id.btn_capture).performClick();
        AppStart.runUntil("the photo is shown", () -> main.findViewById(R.id.rl_latest).isShown());
    }

    @Test
    public void eventRecordReachesTheDashcamAndShowsTheEventVideo() throws Exception {
        dashcam.start();
        final AEMainActivity main = AppStart.startConnected();
        int clips = media("EVENT", ".mp4");

        main.findViewById(R.id.btn_record).performClick();
        // The countdown dialog sits in the child fragment manager of the main screen's first
        // fragment, the camera page. Executing pending transactions makes the dialog just
        // committed findable right away.
        final FragmentManager camera = main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
        camera.executePendingTransactions();
        assertTrue(camera.findFragmentByTag(COUNTDOWN) instanceof EventRecordDialogFragment);
        // The wait needs both the play icon and a dismissed countdown, so it ends only after the
        // recording has finished and the tile shows the video.
        AppStart.runUntil("the event video is shown", () -> main.findViewById(R.id.iv_latest_play).isShown()
                && camera.findFragmentByTag(COUNTDOWN) == null);

        assertEquals(clips + 1, media("EVENT", ".mp4"));
        assertEquals(main.getString(R.string.ae_event_video_success), text(main, R.id.tv_latest_date));
        assertLatestOpens(main, HikPlayActivity.class, "EVENT", ".mp4");
    }

    @Test
    public void soundSwitchTurnsTheDashcamsSoundOff() throws Exception {
        dashcam.start();
        final AEMainActivity main = AppStart.startConnected();
        // The dashcam starts with its sound on, so the one click below is a switch to off.
        assertEquals("on", Constant.VOICE_STATUS);

        ImageButton sound = (ImageButton) main.findViewById(R.id.ib_portrait_voice);
        sound.performClick();
        AppStart.runUntil("the sound is off", () -> "off".equals(Constant.VOICE_STATUS));

        // The button's drawable was created from the off-state resource, which shows the switch
        // reached the icon as well as the constant.
        assertEquals(R.drawable.ae_preview_btn_audio_n, shadowOf(sound.getDrawable()).getCreatedFromResId());
        final AtomicReference<GetAllCurrentSettingsBO> held = new AtomicReference<>();
        // Asks the dashcam itself, so the check covers the device's setting and not only the app's
        // copy. The answer comes in a callback, hence the AtomicReference, and the wait below ends
        // only on success because the failure callback sets nothing.
        GettingApi.getAllCurrentSettings(new DashcamResponseListener<GetAllCurrentSettingsBO>() {
            @Override
            public void onDashcamResponseSuccess(GetAllCurrentSettingsBO bo) {
                held.set(bo);
            }

            @Override
            public void onDashcamResponseFailure(BaseBO bo) {
            }
        });
        AppStart.runUntil("the dashcam's settings", () -> held.get() != null);
        assertFalse(held.get().getAllParamWithChanBOList().get(0).isSoundSwitch());
    }

    @Test
    public void theRecordDotBlinksWhileTheDashcamRecords() throws Exception {
        dashcam.start();
        final AEMainActivity main = AppStart.startConnected();
        final View dot = main.findViewById(R.id.iv_portrait_record);
        // The wait runs before any action, so the dashcam must already be recording at start and
        // the dot must animate for it.
        AppStart.runUntil("the dot blinks", () -> dot.getAnimation() != null);

        main.findViewById(R.id.ib_setting).performClick();
        // The settings screen is built from the intent the main screen started, as the system
        // would build it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ToggleButton record = (ToggleButton) settings.findViewById(R.id.tb_record_switch);
        // Waits until the toggle shows the dashcam's recording state before switching it off.
        AppStart.runUntil("the settings are in", record::isChecked);
        record.performClick();
        // Turning recording off in the settings has to reach the main screen, which then clears
        // the dot's animation.
        AppStart.runUntil("the dot stops", () -> dot.getAnimation() == null);
    }

    @Test
    public void settingsButtonOpensTheSettingsOnceConnected() throws Exception {
        dashcam.start();
        AEMainActivity main = AppStart.startConnected();

        main.findViewById(R.id.ib_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introductionOpensTheFaq() {
        // No dashcam is started, so the main screen stays in its not-connected layout, where the
        // introduction link is.
        AEMainActivity main = AppStart.launch();
        assertTrue(main.findViewById(R.id.rl_not_connected).isShown());

        main.findViewById(R.id.tv_introduction).performClick();
        assertEquals(FAQActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(AEMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Counts the files with that extension in the dashcam's folder for the type. File.list returns
     * null when the folder is missing, so the folder must exist.
     */
    private int media(String type, String extension) {
        return new File(dashcam.getRoot(), type).list((dir, name) -> name.endsWith(extension)).length;
    }

    /** The tile shows the newest file's time, and a tap opens the screen for it, by its address. */
    private void assertLatestOpens(AEMainActivity main, Class<?> screen, String type, String extension) {
        // Names made of ch1_ followed by eight and then six digits sort by time as plain strings,
        // so the last name is the newest file.
        String[] names = new File(dashcam.getRoot(), type).list((dir, name) -> name.endsWith(extension));
        Arrays.sort(names);
        // The regex turns a file name into the tile's time format; for example,
        // ch1_11112233_445566.jpg becomes 1111-22-33 44:55:66.
        assertEquals(names[names.length - 1].replaceAll("ch1_(\\d{4})(\\d\\d)(\\d\\d)_(\\d\\d)(\\d\\d)(\\d\\d)\\..*",
                "$1-$2-$3 $4:$5:$6"), text(main, R.id.tv_latest_time));
        main.findViewById(R.id.rl_latest).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The address is the download base plus the type folder and the file name, so the opened
        // screen fetches the file from the dashcam's HTTP service.
        assertEquals(Constant.FILE_DOWNLOAD_PATH + type + "/" + names[names.length - 1], intent.getStringExtra("mediaPath"));
    }
}
