/*
 * Checks that device error codes map to messages in the JVM default locale. A code gives the same
 * text whether it is passed positive or negative, and an unmapped code such as 4096 falls back to
 * a generic message. ErrorInfo reaches the same table through getErrorPosition and then
 * getErrorReason.
 */
package com.hikvision.automobile.utils;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ErrorCodesUtilTest {
    /**
     * Captured when the test object is built, so the After hook can undo each test's
     * Locale.setDefault; otherwise the changed default would leak into later tests.
     */
    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void deviceCodesMapWithEitherSignAndUnknownFallsBack() {
        Locale.setDefault(Locale.US);
        assertEquals("Device is not activated.", ErrorCodesUtil.getPreProtocolErrorMsg(28));
        assertEquals("Device is not activated.", ErrorCodesUtil.getAmbaErrorMsg(-28, null));
        assertEquals("Unknown error.", ErrorCodesUtil.getPreProtocolErrorMsg(4096));
        ErrorInfo info = new ErrorInfo(null);
        assertEquals("Memory card does not exist.", info.getErrorReason(info.getErrorPosition(-102)));
    }

    @Test
    public void chinesePhonesGetChineseText() {
        Locale.setDefault(Locale.CHINA);
        assertEquals("设备未激活", ErrorCodesUtil.getPreProtocolErrorMsg(28));
    }
}
