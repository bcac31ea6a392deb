/*
 * Runs the firmware upgrade from the general screen against a local HTTPS PlatformServer and, in
 * the first test, a StandInDashcam. Before each test, a firmware file for model STANDIN-DC1,
 * language CN and version V1.0.1 is written under the server's root, the server starts, and its
 * client context becomes the default for HttpsURLConnection. After each test the server stops.
 * checkFor opens the general screen with a given model and version on a non-dashcam Wi-Fi and
 * starts the check, and awaitDialog waits for the dialog that check leads to. The tests cover the
 * full path, a failed MD5 check, numeric version ordering and two kinds of platform failure.
 */
package com.hikvision.automobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.hikvision.automobile.activity.AEMainActivity;
import com.hikvision.automobile.activity.DeviceInfoActivity;
import com.hikvision.automobile.activity.GeneralActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.Constant;
import com.hikvision.dashcamsdkpre.DashcamApi;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;

import dashcam.StandInDashcam;
import platform.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The dashcam upgrade of the general screen: the check on the upgrade platform stand-in, the
 * download with its MD5 check, and the upload to the stand-in dashcam on its Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private PlatformServer platform;
    /** The platform's newer image for the stand-in dashcam's model and language. */
    private File held;

    @Before
    public void startPlatform() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File root = tmp.newFolder("platform");
        // The image sits under model, language and version folders; other tests add a version
        // beside it or ask for a model that has no folder.
        held = new File(root, "STANDIN-DC1/CN/V1.0.1/digicap.dav");
        held.getParentFile().mkdirs();
        Files.write(held.toPath(), "V1.0.1\nstand-in firmware\n".getBytes(StandardCharsets.US_ASCII));
        platform = new PlatformServer(root, PlatformServer.PORT);
        platform.start();
        // Lets HttpsURLConnection clients in this process accept the server's certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(platform.clientContext().getSocketFactory());
        // as in a new process: no platform address until the splash reads it
        Constant.PLATFORM_SERVER_URL = "";
    }

    @After
    public void stopPlatform() {
        platform.stop();
    }

    private void onWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        // The shadowed WifiManager then reports a completed connection to this network name.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static File downloaded() {
        // Unlike the server's folders, the download path joins model and language with a hyphen.
        return new File(Config.FIRMWARE_PATH + "STANDIN-DC1-CN/V1.0.1/digicap.dav");
    }

    /** Waits for a shown dialog with that title or content and returns it. */
    private static Dialog awaitDialog(String text) {
        AtomicReference<Dialog> found = new AtomicReference<>();
        // Each pass checks only the latest dialog, matched by its title or by its content text.
        AppStart.runUntil("a dialog saying " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && (text.equals(text(d, R.id.confirm_title))
                    || text.equals(text(d, R.id.confirm_content)))) {
                found.set(d);
            }
            return found.get() != null;
        });
        return found.get();
    }

    private static String text(Dialog d, int id) {
        TextView view = (TextView) d.findViewById(id);
        // Null when the dialog has no such view, so the equals above gives false instead of
        // throwing.
        return view == null ? null : view.getText().toString();
    }

    /** The general screen with the dashcam known as the main screen keeps it, off its Wi-Fi, checking. */
    private GeneralActivity checkFor(String model) {
        return checkFor(model, "V1.0.0");
    }

    private GeneralActivity checkFor(String model, String version) {
        // Sets the platform address directly, skipping the splash that the first test lets read
        // it.
        Constant.PLATFORM_SERVER_URL = "https://127.0.0.1:8090/";
        AutoMobileApplication.setFirmInfo(model, version, "CN");
        onWifi("HomeNetwork");
        GeneralActivity general = Robolectric.buildActivity(GeneralActivity.class).setup().get();
        general.findViewById(R.id.rl_device_upgrade).performClick();
        return general;
    }

    @Test
    public void fromTheStartTheGeneralScreenFindsDownloadsAndUploadsTheNewerFirmware() throws Exception {
        // the platform's address, as the splash reads it
        File config = new File(Config.EXTERNAL_CONFIG_PATH);
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), "127.0.0.1\n".getBytes(StandardCharsets.US_ASCII));
        // the app's upload address names no port: the stand-in's HTTP service is on 80
        StandInDashcam dashcam = new StandInDashcam(tmp.newFolder("media"), AppStart.CONTROL_PORT, 80);
        dashcam.start();
        try {
            AEMainActivity main = AppStart.startConnected();
            // Waits for the connect chain to fetch the device info, so the later check compares
            // against V1.0.0.
            AppStart.runUntil("the device info is in", () -> "V1.0.0".equals(AutoMobileApplication.getmFirmVersion()));
            // Denied so that the download below has to ask for the storage permissions.
            shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Off the dashcam's Wi-Fi, the upgrade item checks the platform; later, on the
            // dashcam's Wi-Fi, it offers the local update instead.
            onWifi("HomeNetwork");
            main.findViewById(R.id.tv_me_general).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            GeneralActivity general = Robolectric.buildActivity(GeneralActivity.class, intent).setup().get();

            general.findViewById(R.id.rl_device_upgrade).performClick();
            Dialog offer = awaitDialog(app.getString(R.string.ae_dialog_title_alert));
            assertEquals(app.getString(R.string.ae_download_new_firm), text(offer, R.id.confirm_content));
            offer.findViewById(R.id.dialog_confirm).performClick();
            // the download waits for the storage permission
            ShadowActivity.PermissionsRequest request = shadowOf(general).getLastRequestedPermission();
            // The result goes back with the same request code the screen used. The grant is set on
            // the shadow first, so any later permission check agrees with it.
            assertEquals(2, request.requestCode);
            shadowOf(app).grantPermissions(request.requestedPermissions);
            general.onRequestPermissionsResult(2, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            Dialog done = awaitDialog(app.getString(R.string.ae_download_completed_to_upgrade));
            // The downloaded file must match the server's image byte for byte.
            assertArrayEquals(Files.readAllBytes(held.toPath()), Files.readAllBytes(downloaded().toPath()));
            // Cancel declines upgrading now; the upload is started again below, once the phone is
            // on the dashcam's Wi-Fi.
            done.findViewById(R.id.dialog_cancel).performClick();

            AppStart.joinDashcamWifi();
            general.findViewById(R.id.rl_device_upgrade).performClick();
            awaitDialog(app.getString(R.string.ae_local_update)).findViewById(R.id.dialog_confirm).performClick();
            // The latest dialog after confirming is taken as the upload progress, and its closing
            // marks the end.
            Dialog progress = ShadowDialog.getLatestDialog();
            AppStart.runUntil("the upload ends", () -> !progress.isShowing());
            // Only the absence of the failure toast shows success here; the version check below
            // confirms it.
            assertNotEquals(app.getString(R.string.ae_upgrade_fail), ShadowToast.getTextOfLatestToast());

            // the dashcam reports its new version
            DeviceInfoActivity deviceInfo = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
            TextView version = (TextView) deviceInfo.findViewById(R.id.tv_fimr_ver);
            AppStart.runUntil("the device info", () -> version.getText().length() > 0);
            assertEquals("V1.0.1", version.getText().toString());
        } finally {
            // Closes the app's link before stopping the dashcam, even when an assertion has
            // failed.
            DashcamApi.getInstance().disconnect(null);
            dashcam.stop();
        }
    }

    @Test
    public void aDownloadWhoseMd5DoesNotMatchIsRefusedAndRemoved() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        checkFor("STANDIN-DC1");
        Dialog offer = awaitDialog(app.getString(R.string.ae_dialog_title_alert));
        // the file changes after the platform gave its MD5
        Files.write(held.toPath(), "V1.0.1\naltered\n".getBytes(StandardCharsets.US_ASCII));
        // Confirming starts the download, whose bytes no longer match the MD5 that came with the
        // offer.
        offer.findViewById(R.id.dialog_confirm).performClick();

        String refused = app.getString(R.string.ae_firmware_md5_check_failure);
        AppStart.runUntil("the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // A refused download is deleted and not left at the download path.
        assertFalse(downloaded().exists());
    }

    @Test
    public void aVersionNewerByNumberThoughNotByTextIsOffered() throws Exception {
        // V1.0.10 is placed beside V1.0.1 under the same model and language.
        File newer = new File(held.getParentFile().getParentFile(), "V1.0.10/digicap.dav");
        newer.getParentFile().mkdirs();
        Files.write(newer.toPath(), "V1.0.10\nstand-in firmware\n".getBytes(StandardCharsets.US_ASCII));
        // Compared as text, V1.0.10 sorts before V1.0.9 because 1 comes before 9; compared by
        // number, 10 exceeds 9. The offer dialog appearing therefore shows the comparison is
        // numeric.
        checkFor("STANDIN-DC1", "V1.0.9");
        awaitDialog(app.getString(R.string.ae_dialog_title_alert));
    }

    @Test
    public void aPlatformErrorCodeOrAnUnreachablePlatformIsShown() {
        // No folder exists for this model, and the toast expected carries the code 404.
        checkFor("OTHER-MODEL");
        String error = app.getString(R.string.ae_base_platform_error, "404");
        AppStart.runUntil("the error", () -> error.equals(ShadowToast.getTextOfLatestToast()));

        // With the server down, the same check for a known model cannot connect at all.
        platform.stop();
        checkFor("STANDIN-DC1");
        String unreachable = app.getString(R.string.ae_base_platform_unreachable);
        AppStart.runUntil("the unreachable platform", () -> unreachable.equals(ShadowToast.getTextOfLatestToast()));
    }
}
