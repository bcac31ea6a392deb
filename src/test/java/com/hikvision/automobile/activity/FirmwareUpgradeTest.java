package com.hikvision.automobile.activity;

import static com.hikvision.automobile.activity.DashcamRig.await;
import static com.hikvision.automobile.activity.DashcamRig.keep;
import static com.hikvision.automobile.activity.DashcamRig.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.hikvision.automobile.AutoMobileApplication;
import com.hikvision.automobile.R;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.Constant;
import com.hikvision.dashcamsdkpre.BaseBO;
import com.hikvision.dashcamsdkpre.GetDeviceInfoBO;
import com.hikvision.dashcamsdkpre.api.GettingApi;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;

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

import platform.PlatformServer;

/**
 * The general screen's dashcam upgrade: the check on the upgrade platform stand-in, the download
 * with its MD5 check, and the upload to the stand-in dashcam on its Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
    /** The app's upload address names no port: the stand-in's HTTP service is on 80. */
    @Rule
    public DashcamRig rig = new DashcamRig(80);
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private PlatformServer platform;
    private File held;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File root = tmp.newFolder("platform");
        held = new File(root, "STANDIN-DC1/CN/V1.0.1/digicap.dav");
        held.getParentFile().mkdirs();
        Files.write(held.toPath(), "V1.0.1\nstand-in firmware\n".getBytes(StandardCharsets.US_ASCII));
        platform = new PlatformServer(root, PlatformServer.PORT);
        platform.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(platform.clientContext().getSocketFactory());
        // as the splash builds it from a config file holding 127.0.0.1
        Constant.PLATFORM_SERVER_URL = "https://127.0.0.1:8090/";
        // as the main screen keeps them from the dashcam's device info
        AutoMobileApplication.setFirmInfo("STANDIN-DC1", "V1.0.0", "CN");
        onWifi("HomeNetwork");
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    private void onWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static File downloaded() {
        return new File(Config.FIRMWARE_PATH + "STANDIN-DC1-CN/V1.0.1/digicap.dav");
    }

    /** Waits for a shown dialog with that title or content and returns it. */
    private static Dialog awaitDialog(String text) {
        AtomicReference<Dialog> found = new AtomicReference<>();
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && (text.equals(text(d, R.id.confirm_title)) || text.equals(text(d, R.id.confirm_content)))) {
                found.set(d);
            }
            return found.get() != null;
        }, 10000);
        return found.get();
    }

    private static String text(Dialog d, int id) {
        TextView view = (TextView) d.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private GeneralActivity openAndCheck() {
        GeneralActivity general = Robolectric.buildActivity(GeneralActivity.class).setup().get();
        general.findViewById(R.id.rl_device_upgrade).performClick();
        return general;
    }

    @Test
    public void findsDownloadsAndUploadsTheNewerFirmware() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GeneralActivity general = openAndCheck();
        Dialog offer = awaitDialog(app.getString(R.string.ae_dialog_title_alert));
        assertEquals(app.getString(R.string.ae_download_new_firm), text(offer, R.id.confirm_content));
        offer.findViewById(R.id.dialog_confirm).performClick();

        // the download waits for the storage permission
        ShadowActivity.PermissionsRequest request = shadowOf(general).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        general.onRequestPermissionsResult(2, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Dialog done = awaitDialog(app.getString(R.string.ae_download_completed_to_upgrade));
        assertArrayEquals(Files.readAllBytes(held.toPath()), Files.readAllBytes(downloaded().toPath()));
        done.findViewById(R.id.dialog_cancel).performClick();

        onWifi("DASHCAM_STANDIN");
        general.findViewById(R.id.rl_device_upgrade).performClick();
        Dialog upgrade = awaitDialog(app.getString(R.string.ae_local_update));
        upgrade.findViewById(R.id.dialog_confirm).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing(), 10000);
        assertNotEquals(app.getString(R.string.ae_upgrade_fail), ShadowToast.getTextOfLatestToast());

        AtomicReference<BaseBO> info = new AtomicReference<>();
        GettingApi.getDeviceInfo(keep(info));
        assertEquals("V1.0.1", ((GetDeviceInfoBO) await(info)).getFirmVer());
    }

    @Test
    public void aDownloadWhoseMd5DoesNotMatchIsRefusedAndRemoved() throws Exception {
        openAndCheck();
        Dialog offer = awaitDialog(app.getString(R.string.ae_dialog_title_alert));
        // the file changes after the platform gave its MD5
        Files.write(held.toPath(), "V1.0.1\naltered\n".getBytes(StandardCharsets.US_ASCII));
        offer.findViewById(R.id.dialog_confirm).performClick();

        String refused = app.getString(R.string.ae_firmware_md5_check_failure);
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(downloaded().exists());
    }

    @Test
    public void aPlatformErrorCodeIsShown() {
        AutoMobileApplication.setFirmInfo("OTHER-MODEL", "V1.0.0", "CN");
        openAndCheck();
        String error = app.getString(R.string.ae_base_platform_error, "404");
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }
}
