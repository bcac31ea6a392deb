package com.hikvision.automobile.utils;

import com.hikvision.dashcamsdkpre.util.ByteConverter;

/**
 * Byte and hex conversions of the Amba socket frames; the work is done by the SDK's ByteConverter
 * (big-endian ints) and StringUtil (two hex digits per byte).
 */
public class ParseUtil {

    public static byte[] intToByteArray(int value) {
        return ByteConverter.intToByteArray(value);
    }

    public static int byteArrayToInt(byte[] bytes, int offset) throws Exception {
        return ByteConverter.byteArrayToInt(bytes, offset);
    }

    public static String bytesToHexString(byte[] bytes) {
        return StringUtil.bytes2HexString(bytes);
    }

    /** Null for empty text or a non-hex digit. */
    public static byte[] hexStrToBytes(String hex) {
        return ByteConverter.hexStringToBytes(hex);
    }
}
