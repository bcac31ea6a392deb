package com.hikvision.automobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ToggleButton;

import com.hikvision.automobile.activity.AEMainActivity;
import com.hikvision.automobile.activity.FeedbackActivity;
import com.hikvision.automobile.activity.GeneralActivity;
import com.hikvision.automobile.activity.VersionActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Me page: its rows open their screens; a download shows its red dot and the tab's. */
@RunWith(RobolectricTestRunner.class)
public class MePageTest {

    @Rule
    public AppStart.StandIn dashcam = new AppStart.StandIn();

    @Test
    public void rowsOpenTheirScreens() {
        AEMainActivity main = AppStart.launch();
        // Each opened() call takes one intent off the recorded queue, so the three rows are
        // checked in turn and an earlier start is never read again.
        assertEquals(GeneralActivity.class.getName(), opened(main, R.id.tv_me_general));
        assertEquals(FeedbackActivity.class.getName(), opened(main, R.id.tv_me_feedback));
        assertEquals(VersionActivity.class.getName(), opened(main, R.id.tv_me_version));
    }

    @Test
    public void downloadShowsTheRedDots() {
        AEMainActivity main = AppStart.launch();
        View tabDot = ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).getCustomView()
                .findViewById(R.id.iv_red_dot);
        View pageDot = main.findViewById(R.id.iv_me_red_dot);
        // The tab dot starts hidden, so its later visibility comes from the broadcast.
        assertFalse(tabDot.getVisibility() == View.VISIBLE);

        // This is the same action and "fileName" extra that the photo viewer and the video player
        // broadcast when a download begins.
        main.sendBroadcast(new Intent("download_begin").putExtra("fileName", "ch1_20240101_120000.jpg"));
        AppStart.runUntil("the red dot", () -> tabDot.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, pageDot.getVisibility());
    }

    /** With the general screen's time sync off, the connect chain sends no clock (12295). */
    @Test
    public void timeSyncOffLeavesTheDashcamClock() throws Exception {
        GeneralActivity general = Robolectric.buildActivity(GeneralActivity.class).setup().get();
        ToggleButton sync = (ToggleButton) general.findViewById(R.id.tb_auto_sync_time);
        // Sync starts on, so the single click below turns it off.
        assertTrue(sync.isChecked());
        sync.performClick();
        general.finish();

        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush is on, so each println lands in the buffer at once; the finally block restores
        // the real stream even if starting fails.
        System.setOut(new PrintStream(log, true));
        try {
            dashcam.start();
            AppStart.startConnected();
        } finally {
            System.setOut(out);
        }
        // The 4098 message shows that the chain's messages reached the captured log, so the
        // missing 12295 is not just an empty log.
        assertTrue(log.toString().contains("\"msgId\":4098"));
        assertFalse(log.toString().contains("\"msgId\":12295"));
    }

    /**
     * Taps a row and returns the class that the resulting intent targets; if the tap started
     * nothing, Robolectric gives a null intent and the call throws.
     */
    private static String opened(AEMainActivity main, int row) {
        main.findViewById(row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }
}
