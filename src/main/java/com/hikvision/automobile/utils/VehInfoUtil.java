/*
 * Reads fields from a fixed-layout byte record: a little-endian int at offset 212, and fixed-point
 * longitude and latitude at offsets 216 and 220, so data needs at least 224 bytes. Positions are
 * stored in hundredths of an arc-second and converted to decimal degrees.
 */
package com.hikvision.automobile.utils;

public class VehInfoUtil {
    public static final String TAG = "VehInfoUtil";


    public static int getIsValid(byte[] data) {
        return byte2int(new byte[]{data[212], data[213], data[214], data[215]});
    }

    /**
     * 经度
     */
    public static double getRealLongitude(byte[] data) {
        byte[] b = new byte[]{data[216], data[217], data[218], data[219]};
        HikLog.debugLog(TAG, byte2int(b) + "");
        HikLog.debugLog(TAG, getRealPosition(byte2int(b)) + "");
        return getRealPosition(byte2int(b));
    }

    /**
     * 纬度
     */
    public static double getRealLatitude(byte[] data) {
        byte[] b = new byte[]{data[220], data[221], data[222], data[223]};
        HikLog.debugLog(TAG, byte2int(b) + "");
        HikLog.debugLog(TAG, getRealPosition(byte2int(b)) + "");
        return getRealPosition(byte2int(b));
    }

    /**
     * Assembles a little-endian int in which data[0] is the lowest byte and data[3] supplies the
     * sign, e.g. {0x40, 0x42, 0x0F, 0x00} gives 0x000F4240 = 1000000.
     */
    public static int byte2int(byte[] data) {
        return (data[0] & 0xff) | (data[1] << 8 & 0xff00) | (data[2] << 24 >>> 8) | data[3] << 24;
    }

    /**
     * 将定点表示转换成数字
     *
     * @param distance 经度或者纬度，经过定点化后的
     */
    public static double getRealPosition(int distance) {
        // One degree is 60*60*100 = 360000 units, e.g. 43200000 gives 120.0.
        double temp = (double) distance / (60 * 60 * 100);
        return temp;
    }

    /**
     * 已弃用
     * 将定点表示转换成数字
     *
     * @param distance 经度或者纬度，经过定点化后的
     */
    public static double getRealPositionDeprecated(int distance) {
        int fraction = 1;
        if (distance < 0) {
            fraction = -1;
        }
        distance = Math.abs(distance);

        // For example, 43381500 gives degree 120, minute 30 and second 15.0, returned as 120.3015:
        // degrees with minutes and seconds packed after the point, not decimal degrees.
        int degree = distance / (60 * 60 * 100);
        int minute = (distance % (60 * 60 * 100)) / (60 * 100);
        float second = (distance % (60 * 100)) * 1f / 100;

        return (float) (fraction * (degree + minute / 100. + second / 10000.));
    }
}
