/*
 * Converts between hex text, byte arrays and four-byte big-endian integers; each method stands
 * alone and no state is shared.
 */
package com.hikvision.dashcamsdkpre.util;

public class ByteConverter {

    /**
     * Reads two hex digits per byte, so "0aff" gives 0x0A and 0xFF. An odd final character is
     * ignored, and empty input or any non-hex digit gives null. A null string throws
     * NullPointerException.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString.length() < 1) {
            return null;
        } else {
            byte[] result = new byte[hexString.length() / 2];

            for (int i = 0; i < hexString.length() / 2; ++i) {
                try {
                    int high = Integer.parseInt(hexString.substring(i * 2, i * 2 + 1), 16);
                    int low = Integer.parseInt(hexString.substring(i * 2 + 1, i * 2 + 2), 16);
                    result[i] = (byte) (high * 16 + low);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            return result;
        }
    }

    /**
     * Big-endian, most significant byte first: 1404 becomes 0x00, 0x00, 0x05, 0x7C.
     */
    public static byte[] intToByteArray(int i) {
        byte[] result = new byte[4];
        result[0] = (byte) ((i >> 24) & 0xFF);
        result[1] = (byte) ((i >> 16) & 0xFF);
        result[2] = (byte) ((i >> 8) & 0xFF);
        result[3] = (byte) (i & 0xFF);
        return result;
    }

    /**
     * byte[]转16进制字符串
     *
     * @param bytes 字节数组
     * @return 16进制字符串
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (null == bytes || bytes.length <= 0) {
            return null;
        }
        for (byte aByte : bytes) {
            int v = aByte & 0xFF;
            // Integer.toHexString drops the leading zero, so a single digit such as "a" is padded
            // to "0a". The output is lowercase.
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Reverses intToByteArray on the four bytes starting at index. Fewer than four bytes from
     * index onward throws ArrayIndexOutOfBoundsException.
     */
    public static int byteArrayToInt(byte[] res, int index) throws Exception {
        int targets = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            targets += (res[i + index] & 0x000000FF) << shift;
        }
        return targets;
    }
}
