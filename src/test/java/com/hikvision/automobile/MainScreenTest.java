/*
 * Checks what the main screen does on its own: it switches pages by tab, reacts to a storage
 * notification from the dashcam, and exits on a second back press. The exit test swaps in ExitTrap
 * so that the app's process exit becomes a SecurityException the test can catch. The earlier
 * security manager is restored afterwards.
 */
package com.hikvision.automobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.hikvision.automobile.activity.AEMainActivity;
import com.hikvision.automobile.constant.Constant;
import com.hikvision.dashcamsdkpre.DashcamApi;
import com.hikvision.dashcamsdkpre.DeviceNotification;

import java.security.Permission;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main screen's own jobs: the tabs, the SD status notices, the exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public AppStart.StandIn dashcam = new AppStart.StandIn();

    @Test
    public void tabsSwitchThePages() {
        // Tab switching needs no dashcam, so the screen is launched without connecting.
        AEMainActivity main = AppStart.launch();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);

        ((View) tabs.getTabAt(1).getCustomView().getParent()).performClick();
        assertEquals(1, main.getCurrentItem());
        // The asterisk follows the selection, here from Camera to Album.
        assertEquals(Arrays.asList("Camera", "Album*", "Me"), AppStart.tabTitles(main));
        assertTrue(main.findViewById(R.id.tl_playback).isShown());

        ((View) tabs.getTabAt(2).getCustomView().getParent()).performClick();
        assertEquals(2, main.getCurrentItem());
        assertTrue(main.findViewById(R.id.tv_me_general).isShown());
    }

    @Test
    public void storageNotificationShowsItsNoticeAndStatus() throws Exception {
        dashcam.start();
        AEMainActivity main = AppStart.startConnected();

        // Delivers the message as if the dashcam had sent it; the test expects this payload to set
        // the SD status waited for below.
        DeviceNotification.arrive(16384, "{\"msgId\":16384,\"param\":{\"type\":7,\"status\":0}}");
        AppStart.runUntil("the notice", () -> "sd_not_exist".equals(Constant.SD_STATUS));

        assertEquals(main.getString(R.string.ae_sd_remove), ShadowToast.getTextOfLatestToast());
        TextView card = (TextView) main.findViewById(R.id.tv_portrait_card);
        assertTrue(card.isShown());
        assertEquals(main.getString(R.string.ae_no_card), card.getText().toString());
    }

    @Test
    public void secondBackWithinTwoSecondsExits() throws Exception {
        dashcam.start();
        AEMainActivity main = AppStart.startConnected();

        // The first back press only warns and leaves the activity open.
        main.onBackPressed();
        assertEquals(main.getString(R.string.ae_click_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new ExitTrap());
        try {
            // The second back press, right after the first, exits with status 0. ExitTrap turns
            // that exit into the exception caught below; without the trap the test JVM would end.
            main.onBackPressed();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored even on failure, since a trap left in place would turn any later exit into
            // an exception.
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
        // Exiting also closes the dashcam link, but not at once, hence the wait.
        AppStart.runUntil("the link is closed", () -> !DashcamApi.getInstance().isConnected());
    }

    /** Turns System.exit into an exception the test can see. */
    private static final class ExitTrap extends SecurityManager {
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            // The message carries the status so the test can assert that it was 0.
            throw new SecurityException("exit " + status);
        }
    }
}
