/*
 * Runs BaseActivity through a small subclass, Screen, whose overrides count how often each hook
 * fires. Where the base class has its own behaviour, the overrides still call it. Each test builds
 * the screen through Robolectric, then sends broadcasts or advances the main looper's clock.
 * Finally it reads the counters together with the base class's timer and disconnect-hint fields.
 */
package com.hikvision.automobile.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)

public class BaseActivityTest {

    /**
     * Screen is public and static so that Robolectric can create it as an activity.
     */
    public static class Screen extends BaseActivity {
        int wifiConnected;
        int shutdowns;
        int reconnects;
        int backgrounds;

        @Override
        public void onWifiConnected() {
            wifiConnected++;
        }

        @Override
        public void disconnectShutdown() {
            // Calling super keeps what the base class does on a shutdown, so the test sees both
            // that behaviour and the count.
            super.disconnectShutdown();
            shutdowns++;
        }

        @Override
        public void reconnectDevice() {
            super.reconnectDevice();
            reconnects++;
        }

        @Override
        protected void onAppEnterBackground() {
            backgrounds++;
        }
    }

    private Screen start() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        return controller.get();
    }

    @Test
    public void timedProgressClosesWithItsMessageUnlessRestarted() {
        Screen screen = start();
        // The timeout is 10000 ms with a failure message. After 8000 ms the timer is restarted and
        // 8000 more pass. That is 16000 ms in all but only 8000 since the restart, so the timer
        // still runs and nothing is shown.
        screen.showCustomProgressDialog("deleting", 10000, false, "delete failed");
        assertNotNull(screen.timer);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        screen.restartTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        assertNotNull("restart gives the whole timeout again", screen.timer);
        assertNull(ShadowToast.getTextOfLatestToast());

        // 3000 more make 11000 ms since the restart, which is past the timeout, so the timer is
        // cleared and its message shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(screen.timer);
        assertEquals("delete failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiStateBroadcastReachesTheHookOnce() {
        Screen screen = start();
        // The receiver is registered twice, yet one connected broadcast gives one call, so the
        // second registration must not add a second receiver.
        screen.registerWifiReceiver(null, null);
        screen.registerWifiReceiver(null, null);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                1, 0, true, NetworkInfo.State.CONNECTED);
        screen.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.wifiConnected);
    }

    @Test
    public void shutdownBroadcastShowsTheHintWhoseReconnectReconnects() {
        Screen screen = start();
        // This is the custom action the base class listens for.
        screen.sendBroadcast(new Intent("disconnect_shutdown"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.shutdowns);
        DialogFragment hint = screen.mDisconnectHintDialogFragment;
        assertTrue(hint.isAdded());

        ((AlertDialog) hint.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.reconnects);
        assertNotNull("reconnecting shows its progress", screen.timer);
    }

    @Test
    public void backgroundIsWhenNoOtherScreenOfTheAppIsInFront() {
        ActivityController<Screen> first = Robolectric.buildActivity(Screen.class).setup();
        ActivityController<Screen> second = Robolectric.buildActivity(Screen.class).setup();
        // Stopping the first screen while the second is still in front does not count as
        // background. Stopping the second, the last one visible, does.
        first.pause().stop();
        assertEquals(0, first.get().backgrounds);
        second.pause().stop();
        assertEquals(1, second.get().backgrounds);
    }
}
