/*
 * Exercises the settings screen and the parameter screens it opens against the dashcam behind the
 * DashcamRig rule. Before each test the four capability replies are fetched through CapabilityApi
 * and written to preferences. Each test opens the screen with open, which waits for the settings
 * to arrive, and then acts on a row. Many tests then reopen a fresh screen, so the value shown is
 * read from the dashcam again rather than from the first screen's views. The tap helper and the
 * result hand-back stand in for activity starts that Robolectric only records.
 */
package com.hikvision.automobile.activity;

import static com.hikvision.automobile.activity.DashcamRig.await;
import static com.hikvision.automobile.activity.DashcamRig.keep;
import static com.hikvision.automobile.activity.DashcamRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hikvision.automobile.R;
import com.hikvision.automobile.utils.FirmWareUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.dashcamsdkpre.BaseBO;
import com.hikvision.dashcamsdkpre.SetSettingDTO;
import com.hikvision.dashcamsdkpre.api.CapabilityApi;
import com.hikvision.dashcamsdkpre.api.SettingApi;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The camera settings screen and its parameter screens on the stand-in dashcam. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * JUnit builds a new test instance, and so a new rig, for every test; names(folder) gives the
     * entries of a folder on its card.
     */
    @Rule
    public DashcamRig rig = new DashcamRig();

    private Application app;

    /** The capabilities as the app's start keeps them once linked (AEMainActivity.getBasicCapabilities on). */
    @Before
    public void keepCapabilities() {
        app = RuntimeEnvironment.getApplication();
        // The preferences file that the capabilities are written under is named from the firmware
        // info.
        String file = FirmWareUtil.getInstance(app).getFirmInfo();
        AtomicReference<BaseBO> basic = new AtomicReference<>();
        AtomicReference<BaseBO> image = new AtomicReference<>();
        AtomicReference<BaseBO> network = new AtomicReference<>();
        AtomicReference<BaseBO> storage = new AtomicReference<>();
        // All four requests go out before any await, and keep routes each reply into its own
        // AtomicReference.
        CapabilityApi.getBasicCapabilities(keep(basic));
        CapabilityApi.getImageCapabilities(keep(image));
        CapabilityApi.getNetworkCapabilities(keep(network));
        CapabilityApi.getStorageCapabilities(keep(storage));
        // Each reply is cast to Parcelable for storage, so a reply of another type would fail here
        // with a ClassCastException before the test body runs.
        PreferencesUtils.writeParcalableObj(app, (Parcelable) await(basic), file, "basic_capabilities");
        PreferencesUtils.writeParcalableObj(app, (Parcelable) await(image), file, "image_capabilities");
        PreferencesUtils.writeParcalableObj(app, (Parcelable) await(network), file, "network_capabilities");
        PreferencesUtils.writeParcalableObj(app, (Parcelable) await(storage), file, "storage_capabilities");
    }

    /** The settings screen once the dashcam's settings are in. */
    private static SettingActivity open() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The duration row being shown is taken as the sign that the dashcam's settings reached
        // the screen; every test reads values only after this.
        waitFor(() -> activity.findViewById(R.id.rl_video_duration).isShown(), 5000);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity activity, int id) {
        return ((ToggleButton) activity.findViewById(id)).isChecked();
    }

    /** Taps a row of the settings screen and creates the screen it starts from the intent it sends. */
    private static <T extends Activity> T tap(Activity from, int row, Class<T> type) {
        from.findViewById(row).performClick();
        // Robolectric records the start instead of running it; this takes the intent off the
        // queue, so each tap consumes exactly one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the sent intent gives the target the same extras the settings screen put
        // in.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
    }

    @Test
    public void showsTheDashcamsSettings() {
        SettingActivity activity = open();
        // These are the values the dashcam reports at first; factoryResetRestoresTheSettings
        // expects sound on and WDR off again after a reset.
        assertEquals("10s", text(activity, R.id.tv_power_off_delay));
        assertEquals("1080P", text(activity, R.id.tv_video_resolution));
        assertEquals("1min", text(activity, R.id.tv_video_duration));
        assertTrue(checked(activity, R.id.tb_record_switch));
        assertTrue(checked(activity, R.id.tb_sound));
        assertFalse(checked(activity, R.id.tb_wdr));
        // With these capabilities the format and Wi-Fi rows are visible and the reboot row is
        // hidden.
        assertTrue(activity.findViewById(R.id.rl_sd_format).isShown());
        assertTrue(activity.findViewById(R.id.rl_wifi_config).isShown());
        assertFalse(activity.findViewById(R.id.rl_reboot).isShown());
    }

    @Test
    public void dateAndTimeRowOpensItsPicker() {
        SettingActivity activity = open();
        activity.findViewById(R.id.rl_date_time).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.date).isShown());
    }

    @Test
    public void switchChangesTheDashcam() {
        SettingActivity activity = open();
        activity.findViewById(R.id.tb_sound).performClick();
        // The toggle sends the change, and the success toast marks the reply; only then is the
        // state checked.
        waitFor(() -> app.getString(R.string.ae_setting_success).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(checked(activity, R.id.tb_sound));
        // A second screen reads the settings anew, so this shows the dashcam kept the change.
        assertFalse(checked(open(), R.id.tb_sound));
    }

    @Test
    public void optionFromTheListChangesTheDashcam() {
        SettingActivity activity = open();
        ParamsListActivity list = tap(activity, R.id.rl_video_duration, ParamsListActivity.class);
        ListView options = (ListView) list.findViewById(R.id.param_list);
        // There are three duration choices; position 2 is the third, which the rows below show as
        // 5min.
        assertEquals(3, options.getCount());
        options.performItemClick(null, 2, 2);
        list.findViewById(R.id.btn_commit).performClick();
        waitFor(list::isFinishing, 5000);
        // Robolectric does not route the list's result back by itself. Its code and intent are
        // therefore handed to the settings screen under the request it started, and that updates
        // the row.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("5min", text(activity, R.id.tv_video_duration));
        // A fresh screen shows 5min too, so the choice reached the dashcam and was not only
        // displayed.
        assertEquals("5min", text(open(), R.id.tv_video_duration));
    }

    @Test
    public void wifiNameAndPasswordChangeTheDashcam() {
        SettingActivity activity = open();
        ParamsMultiInputActivity wifi = tap(activity, R.id.rl_wifi_config, ParamsMultiInputActivity.class);
        EditText ssid = (EditText) wifi.findViewById(R.id.et_wifi_ssid);
        // The name is typed only after the dashcam's current name has arrived, so a late reply
        // cannot overwrite the new one.
        waitFor(() -> "DASHCAM_STANDIN".equals(ssid.getText().toString()), 5000);
        ssid.setText("MY_CAR");
        ((EditText) wifi.findViewById(R.id.et_wifi_password)).setText("87654321");
        ((EditText) wifi.findViewById(R.id.et_wifi_password_second)).setText("87654321");
        wifi.findViewById(R.id.btn_commit).performClick();
        waitFor(wifi::isFinishing, 5000);

        // Both screens are reopened, so the name and password are read back from the dashcam.
        SettingActivity reloaded = open();
        ParamsMultiInputActivity again = tap(reloaded, R.id.rl_wifi_config, ParamsMultiInputActivity.class);
        waitFor(() -> "MY_CAR".equals(text(again, R.id.et_wifi_ssid)), 5000);
        assertEquals("87654321", text(again, R.id.et_wifi_password));
    }

    @Test
    public void refusedValuesAreNotSentAndSayWhy() {
        SettingActivity activity = open();
        ParamsMultiInputActivity wifi = tap(activity, R.id.rl_wifi_config, ParamsMultiInputActivity.class);
        waitFor(() -> text(wifi, R.id.et_wifi_ssid).length() > 0, 5000);
        ((EditText) wifi.findViewById(R.id.et_wifi_password)).setText("1234567");
        ((EditText) wifi.findViewById(R.id.et_wifi_password_second)).setText("1234567");
        // A seven-character password is refused: the toast gives the reason and the screen stays
        // open.
        wifi.findViewById(R.id.btn_commit).performClick();
        assertEquals(app.getString(R.string.ae_toast_password_less), ShadowToast.getTextOfLatestToast());
        assertFalse(wifi.isFinishing());

        // The settings screen is still usable, so the platform row is opened from it. An octet of
        // 300 is outside 0 to 255, which makes the address invalid.
        ParamsMultiInputActivity platform = tap(activity, R.id.rl_platform_config, ParamsMultiInputActivity.class);
        ((EditText) platform.findViewById(R.id.platform_ip)).setText("192.168.300.1");
        platform.findViewById(R.id.btn_commit).performClick();
        assertEquals(app.getString(R.string.ae_input_ip_address), ShadowToast.getTextOfLatestToast());
        assertFalse(platform.isFinishing());
    }

    @Test
    public void formatEmptiesTheCardAndTellsTheAlbum() {
        // The card starts with entries in DCIM, so an empty card afterwards shows the format took
        // effect.
        assertTrue(rig.names("DCIM").length > 0);
        SettingActivity activity = open();
        activity.findViewById(R.id.rl_sd_format).performClick();
        // The format runs only after the confirm button of its dialog is pressed.
        confirmDialog();
        waitFor(() -> app.getString(R.string.ae_sd_clean_success).equals(ShadowToast.getTextOfLatestToast()), 5000);
        // All three folders must be empty, not just the one checked before.
        assertEquals(0, rig.names("DCIM").length + rig.names("EVENT").length + rig.names("PHOTO").length);
        boolean told = false;
        // Any of the broadcasts the application recorded may carry the sd_format action; one is
        // enough.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            told |= "sd_format".equals(broadcast.getAction());
        }
        assertTrue(told);
    }

    @Test
    public void factoryResetRestoresTheSettings() {
        // Sound off and WDR on are set straight through SettingApi before the screen opens, so the
        // reset has values to undo.
        SetSettingDTO changed = new SetSettingDTO();
        changed.setSoundSwitch(false);
        changed.setWdrSwitch(true);
        AtomicReference<BaseBO> done = new AtomicReference<>();
        SettingApi.setParam(changed, keep(done));
        await(done);
        SettingActivity activity = open();
        assertFalse(checked(activity, R.id.tb_sound));

        activity.findViewById(R.id.rl_reset).performClick();
        confirmDialog();
        // After a confirmed reset the settings screen finishes itself, and the toast is read once
        // it has.
        waitFor(activity::isFinishing, 5000);
        assertEquals(app.getString(R.string.ae_reset_success), ShadowToast.getTextOfLatestToast());
        // The reloaded screen shows sound on and WDR off, the initial values checked in
        // showsTheDashcamsSettings.
        SettingActivity reloaded = open();
        assertTrue(checked(reloaded, R.id.tb_sound));
        assertFalse(checked(reloaded, R.id.tb_wdr));
    }
}
