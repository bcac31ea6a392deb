/*
 * String helpers for null-or-empty checks, lenient int parsing, mm:ss formatting of a second
 * count, upper-case hex encoding and a sign-and-digits pattern test.
 */
package com.hikvision.automobile.utils;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 *
 */
public class StringUtil {

    private static final String TAG = StringUtil.class.getSimpleName();

    public static boolean isEmpty(String str) {
        return (str == null || "".equals(str));
    }

    /**
     * Returns 0 for null, empty or unparsable text, so a result of 0 does not show whether parsing
     * failed.
     */
    public static int str2Int(String str) {
        int nInt = 0;
        if (isEmpty(str)) {
            return 0;
        }
        try {
            nInt = Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            HikLog.errorLog(TAG, "conver to int error: str is " + str);
        }
        return nInt;
    }

    /**
     * 将long 型数据 转为时间字符串，10:00 格式
     */
    public static String formatLongToTimeStr(Long l) {
        int hour = 0;
        int minute = 0;
        // The Long is taken as seconds and cut to int, and negatives become 0. Example: 125 gives
        // minute 2 and second 5, formatted as 02:05.
        int second = l.intValue();
        if (second < 0) {
            second = 0;
        }
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
         /*
         * DecimalFormat类，为了对数字进行格式化。
         * 当一个数字高位缺失时，自动补零。
         */
        DecimalFormat format = new DecimalFormat("00");
        return format.format(minute) + ":" + format.format(second);
    }

    public static String formatLongToTimeStr2(Long l) {
        int hour = 0;
        int minute = 0;
        // Same computation and output as formatLongToTimeStr.
        int second = l.intValue();
        if (second < 0) {
            second = 0;
        }
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        /*
         * DecimalFormat类，为了对数字进行格式化。
         * 当一个数字高位缺失时，自动补零。
         */
        DecimalFormat format = new DecimalFormat("00");
        return format.format(minute) + ":" + format.format(second);
    }

    public static String bytes2HexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF turns a negative byte into 0–255, so -1 becomes ff; each byte is
            // padded to two digits and upper-cased, and {10, -1} gives 0AFF.
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase(Locale.US);
        }
        return ret;
    }

    public static boolean isInteger(String str) {
        // The digit class uses *, so an empty string or a lone sign also matches; a null str
        // throws.
        String regex = "^[-\\+]?[\\d]*$";
        return Pattern.compile(regex).matcher(str).matches();
    }

}
