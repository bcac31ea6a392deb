package com.hikvision.automobile.activity;

import static com.hikvision.automobile.activity.DashcamRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.hikvision.automobile.R;

import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SD-card and device-info screens, opened as the settings screen opens them, on the stand-in dashcam. */
@RunWith(RobolectricTestRunner.class)
public class DashcamInfoScreensTest {
    @Rule
    public DashcamRig rig = new DashcamRig();

    /** The settings screen, and the screen a tap on one of its rows opens. */
    private static <T extends Activity> T openFromSettings(int row, Class<T> type) {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(row).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // This is checked before the target is built, so a row that opens the wrong screen fails
        // here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sdInfoShowsTheCardsSpaceLifeAndHealth() throws Exception {
        // 5 GiB more on the 32 GiB card (a sparse file)
        try (RandomAccessFile big = new RandomAccessFile(rig.file("DCIM/big.bin"), "rw")) {
            // 5L << 30 is 5,368,709,120 bytes, so the free space expected below is 32.00 − 5.00 =
            // 27.00GB.
            big.setLength(5L << 30);
        }
        SDInfoActivity activity = openFromSettings(R.id.rl_sd_info, SDInfoActivity.class);
        // Only the total is waited on; the other fields are read at once, so they are expected to
        // be filled by the same reply.
        waitFor(() -> !text(activity, R.id.tv_total_space).isEmpty(), 5000);
        assertEquals("32.00GB", text(activity, R.id.tv_total_space));
        assertEquals("27.00GB", text(activity, R.id.tv_free_space));
        assertEquals("100%", text(activity, R.id.tv_residual_life));
        assertEquals(activity.getString(R.string.ae_good), text(activity, R.id.tv_health_status));
    }

    @Test
    public void deviceInfoShowsFirmwareProtocolAndSerial() {
        DeviceInfoActivity activity = openFromSettings(R.id.rl_device_info, DeviceInfoActivity.class);
        waitFor(() -> !text(activity, R.id.tv_fimr_ver).isEmpty(), 5000);
        assertEquals("V1.0.0", text(activity, R.id.tv_fimr_ver));
        assertEquals("2024-01-01", text(activity, R.id.tv_firm_date));
        assertEquals("1.0", text(activity, R.id.tv_param_version));
        assertEquals("STANDIN0001", text(activity, R.id.tv_serial_num));
        // Checks the row holding the serial, not just its text view, since the row itself must be
        // shown.
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.tv_serial_num).getParent()).getVisibility());
    }
}
