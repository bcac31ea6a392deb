/*
 * Checks the byte helpers behind frame headers and hex text. Ints convert to and from four
 * big-endian bytes at a given offset, and hex text converts both ways with zero-padding, giving
 * null for bad digits.
 */
package com.hikvision.dashcamsdkpre.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ByteConverterTest {

    @Test
    public void frameLengthsRoundTripBigEndian() throws Exception {
        byte[] bytes = ByteConverter.intToByteArray(0x01020304);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, bytes);
        byte[] framed = {9, 0, 0, (byte) 0x81, 2};
        // Reading from offset 1 takes the bytes 0, 0, 0x81, 2 and gives 0x8102; the high bit of
        // 0x81 does not turn the result negative.
        assertEquals(0x8102, ByteConverter.byteArrayToInt(framed, 1));
    }

    @Test
    public void hexConversionPadsAndRejectsBadDigits() {
        assertEquals("0aff", ByteConverter.bytesToHexString(new byte[]{10, (byte) 0xff}));
        assertArrayEquals(new byte[]{10, (byte) 0xff}, ByteConverter.hexStringToBytes("0aff"));
        assertNull(ByteConverter.hexStringToBytes("zz"));
    }
}
