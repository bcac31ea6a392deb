/*
 * Tests the Wi-Fi list and join screens against Robolectric's WifiManager and LocationManager
 * shadows. Scan results are set on the shadow before a screen opens or refreshes. The main looper
 * is idled so that posted work and layout run, and connection outcomes arrive as system broadcasts
 * the screens listen for. setUp clears the WifiManagerHelper singleton so it binds to this test's
 * application, and it turns GPS on, which the list needs before it scans. The join tests share
 * openJoinScreen, which reaches the join screen through the list as a user would.
 */
package com.hikvision.automobile.activity;

import static com.hikvision.automobile.activity.DashcamRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.WifiManagerHelper;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/** The Wi-Fi list and join screens on the phone's Wi-Fi (Robolectric's Wi-Fi shadows). */
@RunWith(RobolectricTestRunner.class)
public class WifiScreensTest {
    private Application app;
    private WifiManager manager;
    private ShadowWifiManager wifi;

    @Before
    public void setUp() throws Exception {
        // the process-wide helper would keep the Wi-Fi service of an earlier test's application
        Field helper = Class.forName(WifiManagerHelper.class.getName() + "$WifiConnectHelperHolder")
                .getDeclaredField("sWifiConnectHelper");
        // The holder field is private, so reflection opens it; setting it to null makes the next
        // use build a helper around the current application.
        helper.setAccessible(true);
        helper.set(null, null);
        app = RuntimeEnvironment.getApplication();
        manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi = shadowOf(manager);
        // With GPS off the list refuses to scan, as listRefusesToScanWithLocationOff shows, so
        // every other test starts with it on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Only SSID and capabilities are filled in. The capabilities string carries the security type,
     * for example [ESS] alone for an open network.
     */
    private static ScanResult network(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        return result;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // This counts attached row views, not adapter items, so it sees only rows that have been
        // laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_wifi_name)).getText().toString());
        }
        return names;
    }

    private static void pullDown(View view) {
        // One gesture: down at y 50, seven moves of 50 px each, 20 ms apart, to y 400, then up at
        // 200 ms. That makes a 350 px pull at a fixed x of 100.
        long t = SystemClock.uptimeMillis();
        float[] ys = {50, 100, 150, 200, 250, 300, 350, 400};
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0);
        view.dispatchTouchEvent(down);
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
    }

    /** The Wi-Fi list as the camera page opens it, then a tap on its only dashcam network. */
    private WifiConnectActivity openJoinScreen() {
        // There is a single secured dashcam network, so row 0 is the one tapped.
        wifi.setScanResults(Arrays.asList(network("DASHCAM_A1", "[WPA2-PSK-CCMP][ESS]")));
        WifiListActivity list = Robolectric.buildActivity(WifiListActivity.class).setup().get();
        // Work posted to the main looper, such as filling the list, runs only when the looper is
        // idled; until then the ListView can have no children.
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = (ListView) list.findViewById(R.id.lv_wifi);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // The tap records an intent instead of starting the screen, and the join screen is built
        // from it so the chosen network's extras arrive.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(WifiConnectActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(WifiConnectActivity.class, next).setup().get();
    }

    private static void login(WifiConnectActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.et_wifi_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    private WifiConfiguration awaitJoinAttempt() {
        // The join is complete once a configuration exists and some network has been enabled. The
        // first configured network is returned, which is the only one in these tests.
        waitFor(() -> !manager.getConfiguredNetworks().isEmpty() && wifi.getLastEnabledNetwork() != null, 5000);
        return manager.getConfiguredNetworks().get(0);
    }

    @Test
    public void listShowsDashcamNetworksAndAPullRescans() {
        wifi.setScanResults(Arrays.asList(network("DASHCAM_A1", "[WPA2-PSK-CCMP][ESS]"),
                network("HomeNetwork", "[WPA2-PSK-CCMP][ESS]"), network("dashcam_open", "[ESS]")));
        WifiListActivity activity = Robolectric.buildActivity(WifiListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.lv_wifi);
        // Of the three results only DASHCAM_A1 is listed; HomeNetwork and the open dashcam_open
        // are left out.
        assertEquals(Arrays.asList("DASHCAM_A1"), names(list));

        // The new scan is picked up only through the pull gesture on the refresh view.
        wifi.setScanResults(Arrays.asList(network("DASHCAM_A1", "[WPA2-PSK-CCMP][ESS]"),
                network("Dashcam_B2", "[WPA-PSK-TKIP][ESS]")));
        pullDown(activity.findViewById(R.id.refresh_view));
        shadowOf(Looper.getMainLooper()).idle();
        // After the refresh, Dashcam_B2, with mixed case and WPA, is listed beside DASHCAM_A1.
        assertEquals(Arrays.asList("DASHCAM_A1", "Dashcam_B2"), names(list));
    }

    @Test
    public void listRefusesToScanWithLocationOff() {
        // This overrides setUp, so GPS is off for this test only.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        WifiListActivity activity = Robolectric.buildActivity(WifiListActivity.class).setup().get();
        assertEquals(app.getString(R.string.ae_open_gps_first), ShadowToast.getTextOfLatestToast());
        // Instead of scanning, the screen sends the user to the location settings and finishes.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void joinRefusesAShortPasswordAndShowsOrHidesIt() {
        WifiConnectActivity activity = openJoinScreen();
        // Seven characters is one short of the eight that the next test accepts, and no network
        // gets configured.
        login(activity, "1234567");
        assertEquals(app.getString(R.string.ae_wifi_password_too_short), ShadowToast.getTextOfLatestToast());
        assertTrue(manager.getConfiguredNetworks().isEmpty());

        EditText password = (EditText) activity.findViewById(R.id.et_wifi_password);
        View eye = activity.findViewById(R.id.ib_password_eye);
        // The eye toggles the field between readable and masked; a second tap returns it to
        // masked.
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void joinAddsTheNetworkAndClosesOnceConnected() {
        WifiConnectActivity activity = openJoinScreen();
        login(activity, "12345678");
        WifiConfiguration joined = awaitJoinAttempt();
        // WifiConfiguration keeps a plain-text SSID and key wrapped in double quotes.
        assertEquals("\"DASHCAM_A1\"", joined.SSID);
        assertEquals("\"12345678\"", joined.preSharedKey);

        // A completed connection to DASHCAM_A1 is put in place and the connected state is
        // broadcast, as the system sends after a join.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("DASHCAM_A1");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        wifi.setConnectionInfo(info);
        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        connected.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(connected);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.ae_wifi_already_connected), ShadowToast.getTextOfLatestToast());
        // After connecting, the password is saved in preferences under the network's name.
        assertEquals("12345678", PreferencesUtils.getString(app, "DASHCAM_A1", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordDropsTheNetworkWithItsMessage() {
        WifiConnectActivity activity = openJoinScreen();
        login(activity, "wrong-password");
        // The connecting dialog appears at once, before the join has got anywhere.
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());
        awaitJoinAttempt();
        Intent authError = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        authError.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
        String failed = app.getString(R.string.ae_wifi_connect_failed);
        // the join thread marks the attempt right after enabling the network
        waitFor(() -> {
            // Each round re-sends the error and drains the looper, and the loop stops once the
            // failure toast appears.
            app.sendBroadcast(authError);
            shadowOf(Looper.getMainLooper()).idle();
            return failed.equals(ShadowToast.getTextOfLatestToast());
        }, 5000);
        // The failed network is removed from the configured list, the dialog is closed and the
        // screen stays open for another try.
        assertTrue(manager.getConfiguredNetworks().isEmpty());
        assertFalse(connecting.isShowing());
        assertFalse(activity.isFinishing());
    }
}
