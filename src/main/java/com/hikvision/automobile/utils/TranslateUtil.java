/*
 * Maps raw setting keys and values onto display text, converts between density-independent pixels
 * and pixels, and turns a decimal number string into a twelve-digit string. translateToCN looks
 * most keys up as string resources through the given Context, while a few video resolution strings
 * are rewritten to short fixed labels. psdEncrypt relies on appendZero to pad each of its four
 * byte groups to three decimal digits, and appendZeroToString is a separate padding helper. All
 * methods are static and keep no state.
 */
package com.hikvision.automobile.utils;

import android.content.Context;

import com.hikvision.automobile.R;

import java.math.BigInteger;
import java.util.Locale;

public class TranslateUtil {

    /**
     * Returns "" for null and returns any key not listed unchanged, so callers see the raw key at
     * worst. Matching is exact and case-sensitive because a String switch uses equals. Context
     * must be non-null whenever a resource-backed key matches.
     */
    public static String translateToCN(String text, Context context) {
        if (text == null) {
            return "";
        }
        switch (text) {
            // Each case reassigns text and breaks, so exactly one mapping applies and no case
            // falls through to the next.
            case "normal":/*normal模式*/
                text = context.getString(R.string.ae_video_quality_normal);
                break;
            case "fine":
                text = context.getString(R.string.ae_video_quality_fine);
                break;
            case "sfine":
                text = context.getString(R.string.ae_video_quality_sfine);
                break;
            case "off":
                text = context.getString(R.string.ae_off);
                break;
            case "on":
                text = context.getString(R.string.ae_on);
                break;
            case "1minute":
                text = context.getString(R.string.ae_time_1m);
                break;
            case "2minute":
                text = context.getString(R.string.ae_time_2m);
                break;
            case "3minute":
                text = context.getString(R.string.ae_time_3m);
                break;
            case "5minute":
                text = context.getString(R.string.ae_time_5m);
                break;
            case "10minute":
                text = context.getString(R.string.ae_time_10m);
                break;
            case "20minute":
                text = context.getString(R.string.ae_time_20m);
                break;
            case "30minute":
                text = context.getString(R.string.ae_time_30m);
                break;
            case "60minute":
                text = context.getString(R.string.ae_time_60m);
                break;
            case "10second":
                text = context.getString(R.string.ae_time_10s);
                break;
            case "30second":
                text = context.getString(R.string.ae_time_30s);
                break;
            case "60second":
                text = context.getString(R.string.ae_time_60s);
                break;
            case "chinese_simple":
                text = context.getString(R.string.ae_language_chinese);
                break;
            case "english":
                text = context.getString(R.string.ae_language_english);
                break;
            case "low":
                text = context.getString(R.string.ae_low);
                break;
            case "mid":
                text = context.getString(R.string.ae_middle);
                break;
            case "high":
                text = context.getString(R.string.ae_high);
                break;
            case "language":
                text = context.getString(R.string.ae_language);
                break;
            case "poweroff_delay":
                text = context.getString(R.string.ae_poweroff_delay);
                break;
            case "car_plate_num":
                text = context.getString(R.string.ae_car_plate_num);
                break;
            case "date_time":
                text = context.getString(R.string.ae_date_time);
                break;
            case "lcd_autopoweroff":
                text = context.getString(R.string.ae_lcd_autopoweroff);
                break;
            case "train_info":
                text = context.getString(R.string.ae_train_info);
                break;
            case "wifi_auto_shutdown":
                text = context.getString(R.string.ae_wifi_auto_shutdown);
                break;
            case "video_resolution":
                text = context.getString(R.string.ae_video_resolution);
                break;
            case "video_aspectratio":
                text = context.getString(R.string.ae_video_aspectratio);
                break;
            // "encode_mode" and "video_encodemode" resolve to the same resource, so either
            // spelling shows the same label.
            case "encode_mode":
                text = context.getString(R.string.ae_video_encodemode);
                break;
            case "video_encodemode":
                text = context.getString(R.string.ae_video_encodemode);
                break;
            case "video_quality":
                text = context.getString(R.string.ae_video_quality);
                break;
            case "video_standard":
                text = context.getString(R.string.ae_video_standard);
                break;
            case "video_log_duration":
                text = context.getString(R.string.ae_video_log_duration);
                break;

            case "g_sensor_sensitity":
                text = context.getString(R.string.ae_g_sensor_sensitity);
                break;

            case "intelligent_detec":
                text = context.getString(R.string.ae_intelligent_detec);
                break;
            case "speed_limit_sign":
                text = context.getString(R.string.ae_speed_limit_recognition);
                break;
            case "FCW&LDW":
                text = context.getString(R.string.ae_FCW_LDW);
                break;
            case "locked":
                text = context.getString(R.string.ae_sd_card_locked);
                break;
            case "unlocked":
                text = context.getString(R.string.ae_sd_card_unlocked);
                break;
            case "nonsupport":
                text = context.getString(R.string.ae_sd_card_nonsupport);
                break;
            case "play_buffer_0":
                text = context.getString(R.string.ae_play_buffer_0);
                break;
            case "play_buffer_5":
                text = context.getString(R.string.ae_play_buffer_5);
                break;
            case "play_buffer_10":
                text = context.getString(R.string.ae_play_buffer_10);
                break;
            case "adas_mode":
                text = context.getString(R.string.ae_adas_mode);
                break;
            case "alldaytime":
                text = context.getString(R.string.ae_all_day_mode);
                break;
            case "daytime":
                text = context.getString(R.string.ae_day_mode);
                break;
            case "nighttime":
                text = context.getString(R.string.ae_night_mode);
                break;
            // Resolution strings from here down are not looked up as resources but rewritten to
            // fixed labels, e.g. "1920x1080 30P 16:9" becomes "1080P@30fps".
            case "1280x720 25P 16:9":
                text = "720P@25fps";
                break;
            case "1280x720 50P 16:9":
                text = "720P@50fps";
                break;
            case "1280x720 30P 16:9":
                text = "720P@30fps";
                break;
            case "1280x720 60P 16:9":
                text = "720P@60fps";
                break;
            case "1920x1080 25P 16:9":
                text = "1080P@25fps";
                break;
            case "1920x1080 30P 16:9":
                text = "1080P@30fps";
                break;
            // Maps the value to itself, which gives the same result as an unlisted key.
            case "1296P@30fps":
                text = "1296P@30fps";
                break;
            case "2304x1296 25P 16:9":
                text = "1296P@25fps";
                break;
        }

        return text;
    }

    /**
     * Scales by the display density and adds 0.5 before the int cast, which rounds to nearest for
     * positive results. For example, density 2.0 and 10.3 dip give 20.6 + 0.5 = 21.1, returned as
     * 21. For negative input the cast truncates toward zero, so -10 dip at 2.0 gives -19.5 and
     * returns -19.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same +0.5 rounding, e.g. 45 px at density 3.0 gives 15.0 + 0.5 =
     * 15.5, returned as 15.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * pwdStr must be a decimal integer, or the BigInteger constructor throws
     * NumberFormatException. The value is bit-inverted, XORed with the fixed hex key and reduced
     * to a long, and only the lowest 32 bits of that long reach the output.
     */
    public static String psdEncrypt(String pwdStr) {
        String keyToXOR = "EA280B59";
        BigInteger bigKey = new BigInteger(keyToXOR, 16);
        BigInteger tmp = new BigInteger(pwdStr);
        // For a non-negative input, not() yields -(x+1). The key has no sign bit, so the XOR stays
        // negative and Long.toHexString gives all 16 hex digits. That keeps the substrings below
        // in range, since a hex string shorter than 8 digits would make substring throw.
        tmp = tmp.not();
        String password = Long.toHexString(tmp.xor(bigKey).longValue());

        // a1 is the lowest byte (the last two hex digits) and a4 the fourth-lowest, so each parses
        // to 0..255.
        int a1 = Integer.parseInt(password.substring((password.length() - 2), password.length()), 16);
        int a2 = Integer.parseInt(password.substring((password.length() - 4), (password.length() - 2)), 16);
        int a3 = Integer.parseInt(password.substring((password.length() - 6), (password.length() - 4)), 16);
        int a4 = Integer.parseInt(password.substring((password.length() - 8), (password.length() - 6)), 16);

        // Bytes are emitted from high to low as three decimal digits each, giving 12 characters.
        // For example, low 32 bits 0x0A14FF01 give a4=10, a3=20, a2=255, a1=1 and "010020255001".
        password = appendZero(a4) + appendZero(a3) + appendZero(a2) + appendZero(a1);
        return password;
    }

    /**
     * Left-pads the decimal form with zeros to three characters, e.g. 7 becomes "007" and 42
     * becomes "042". A value that is already three or more characters long, such as 255 or 1000,
     * is returned as is.
     */
    public static String appendZero(int value) {
        String tmp = String.valueOf(value);
        switch (tmp.length()) {
            case 1:
                tmp = "00" + tmp;
                break;
            case 2:
                tmp = "0" + tmp;
                break;
        }
        return tmp;
    }

    /**
     * Left-pads with zeros up to length and upper-cases with Locale.US, so letters do not depend
     * on the device locale, e.g. ("a1", 4) gives "00A1". A value at or above length is not
     * truncated because the loop runs zero times. value must be non-null.
     */
    public static String appendZeroToString(String value, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length - value.length(); i++) {
            sb.append("0");
        }
        sb.append(value);
        return sb.toString().toUpperCase(Locale.US);
    }

}
