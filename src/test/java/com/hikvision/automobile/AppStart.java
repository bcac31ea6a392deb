package com.hikvision.automobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hikvision.automobile.activity.AEMainActivity;
import com.hikvision.dashcamsdkpre.DashcamApi;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dashcam.StandInDashcam;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's part of the app's start, as the phone does it: the launcher activity, the splash
 * forwarding to the main screen, the phone joining the dashcam's Wi-Fi network; then the app's
 * own connect chain runs against the stand-in dashcam. Used by the start (AppStartTest) and the
 * tests of the main screen's jobs.
 */
final class AppStart {
    /** The app reaches the dashcam's control link on this port. */
    static final int CONTROL_PORT = 7878;
    /** The stand-in's Wi-Fi network name (its settings' wifi.ssid). */
    static final String DASHCAM_SSID = "DASHCAM_STANDIN";
    private static final long TIMEOUT_MS = 20000;

    private AppStart() {
    }

    /**
     * The stand-in dashcam for one test, on this machine with its media in a temporary folder, the
     * app pointed at it: started by start(); after the test the app's link, the stand-in and the
     * folder go.
     */
    public static final class StandIn extends TemporaryFolder {
        private StandInDashcam dashcam;

        void start() throws IOException {
            System.setProperty("dashcam.address", "127.0.0.1");
            dashcam = new StandInDashcam(getRoot(), CONTROL_PORT, 0);
            dashcam.start();
        }

        int httpPort() {
            return dashcam.getHttpPort();
        }

        /** The dashcam switched off while the app runs. */
        void stop() {
            dashcam.stop();
            dashcam = null;
        }

        @Override
        protected void after() {
            DashcamApi.getInstance().disconnect(null);
            if (dashcam != null) {
                dashcam.stop();
            }
            super.after();
        }
    }

    /** Launches the launcher activity and lets the splash forward: the main screen. */
    static AEMainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue("the splash finishes", splash.isFinishing());
        assertEquals(AEMainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AEMainActivity.class, next).setup().get();
    }

    /**
     * The phone joins the dashcam's access point: Wi-Fi on, the connection info and active
     * network, and the network-state broadcast the phone sends.
     */
    static void joinDashcamWifi() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(DASHCAM_SSID);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setNetworkId(1);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
    }

    /** The whole start: the main screen once its connect chain has run. */
    static AEMainActivity startConnected() {
        AEMainActivity main = launch();
        joinDashcamWifi();
        shadowOf(Looper.getMainLooper()).idle();
        // The app waits 2 s for the new network before it connects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        final Dialog connecting = ShadowDialog.getLatestDialog();
        runUntil("the connect chain ends", () -> DashcamApi.getInstance().isConnected()
                && connecting != null && !connecting.isShowing());
        return main;
    }

    /** Runs the main looper (replies come through it) until done holds; fails after the timeout. */
    static void runUntil(String what, Condition done) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    interface Condition {
        boolean holds();
    }

    /** The tab titles, the selected one marked with "*". */
    static List<String> tabTitles(AEMainActivity main) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View custom = tabs.getTabAt(i).getCustomView();
            titles.add(texts(custom).get(0) + (custom.isSelected() ? "*" : ""));
        }
        return titles;
    }

    /** The texts of the views shown under root (visible and of some height), in layout order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || view.getHeight() == 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
