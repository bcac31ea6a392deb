/*
 * Checks that a Parcelable written to preferences under one firmware name and key reads back with
 * the same fields. The same key under another firmware name finds nothing and gives null. The
 * stored value is a FileInfoBO filled from JSON through its resolve method.
 */
package com.hikvision.automobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.hikvision.dashcamsdkpre.FileInfoBO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesUtilsTest {

    @Test
    public void parcelablesAreKeptPerFirmware() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileInfoBO bo = new FileInfoBO();
        bo.resolve(new JSONObject("{\"fileName\":\"a.mp4\",\"fileThm\":\"a.thm\",\"fileUpLoadState\":1,"
                + "\"fileTime\":\"2019-04-03 12:56:04\"}"));
        PreferencesUtils.writeParcalableObj(context, bo, "CAM-X1_CN", "basic_capabilities");

        FileInfoBO read = (FileInfoBO) PreferencesUtils.readParcalableObj(context,
                FileInfoBO.class.getClassLoader(), "CAM-X1_CN", "basic_capabilities");
        // The JSON field fileThm is read back through getFileThumbnail.
        assertEquals("a.thm", read.getFileThumbnail());
        assertEquals("2019-04-03 12:56:04", read.getFileTime());
        assertNull(PreferencesUtils.readParcalableObj(context, FileInfoBO.class.getClassLoader(),
                "CAM-X2_CN", "basic_capabilities"));
    }
}
