/*
 * Maps the screen-saver time settings to text labels, with each code equal to the number of
 * minutes and 0 meaning off. A SparseArray filled at class load gives the lookups by code, and the
 * label lookup scans the constants.
 */
package com.hikvision.dashcamsdkpre.enums.DeviceCapability;

import android.util.SparseArray;

/**
 * @description:屏保时间
 */

public enum ScreenSaverTimeType {
    SHUTDOWN_DELAY_OFF(0, "off"),
    SHUTDOWN_DELAY_ONE_MINUTE(1, "1minute"),

    /**
     * Codes jump from 1 to 3, 5 and 10, so values such as 2 have no constant.
     */
    SHUTDOWN_DELAY_THREE_MINUTES(3, "3minute"),
    SHUTDOWN_DELAY_FIVE_MINUTES(5, "5minute"),
    SHUTDOWN_DELAY_TEN_MINUTES(10, "10minute");

    private int mType;
    private String mDescription;

    /**
     * Keyed by the minute count; written only in the static block below.
     */
    private static SparseArray<ScreenSaverTimeType> types = new SparseArray<>();

    static {
        ScreenSaverTimeType[] values = values();
        for (ScreenSaverTimeType value : values) {
            types.put(value.getType(), value);
        }
    }

    ScreenSaverTimeType(int type, String description) {
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Returns null for an unlisted minute count, for example 4.
     */
    public static String getDescriptionByType(int videoFormat) {
        if (types.get(videoFormat) == null) {
            return null;
        }
        return types.get(videoFormat).getDescription();
    }

    /**
     * Exact match on the label; "5minute" gives 5, "5 minutes" gives -1.
     */
    public static int getTypeByDescription(String description) {
        for (ScreenSaverTimeType type : values()) {
            if (type.getDescription().equals(description)) {
                return type.getType();
            }
        }
        return -1;
    }

    /**
     * Returns null for a minute count that has no constant.
     */
    public static ScreenSaverTimeType getValue(int type) {
        return types.get(type);
    }
}
