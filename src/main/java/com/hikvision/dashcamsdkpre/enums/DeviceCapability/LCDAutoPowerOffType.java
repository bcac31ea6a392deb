/*
 * Maps the screen auto-off settings to text labels, with each code equal to the number of minutes
 * and 0 meaning off. A SparseArray filled at class load gives the lookups by code, and the label
 * lookup scans the constants.
 */
package com.hikvision.dashcamsdkpre.enums.DeviceCapability;

import android.util.SparseArray;

/**
 * @description:屏幕自动熄灭时间
 */

public enum LCDAutoPowerOffType {
    SHUTDOWN_DELAY_OFF(0, "off"),
    /**
     * Codes jump from 1 to 3, 5 and 10, so values such as 2 or 4 have no constant.
     */
    SHUTDOWN_DELAY_ONE_MINUTE(1, "1minute"),

    SHUTDOWN_DELAY_THREE_MINUTES(3, "3minute"),
    SHUTDOWN_DELAY_FIVE_MINUTES(5, "5minute"),
    SHUTDOWN_DELAY_TEN_MINUTES(10, "10minute");

    private int mType;
    private String mDescription;

    /**
     * Keyed by the minute count; written only in the static block below.
     */
    private static SparseArray<LCDAutoPowerOffType> types = new SparseArray<>();

    static {
        LCDAutoPowerOffType[] values = values();
        for (LCDAutoPowerOffType value : values) {
            types.put(value.getType(), value);
        }
    }

    LCDAutoPowerOffType(int type, String description) {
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
     * Overload of the instance getter taking a code; returns null for an unlisted count, for
     * example 2.
     */
    public static String getDescription(int status) {
        if (types.get(status) == null) {
            return null;
        }
        return types.get(status).getDescription();
    }

    /**
     * Exact match on the label, so "1 minute" with a space gives -1 while "1minute" gives 1.
     */
    public static int getTypeByDescription(String description) {
        for (LCDAutoPowerOffType autoPowerOffType : values()) {
            if (autoPowerOffType.getDescription().equals(description)) {
                return autoPowerOffType.getType();
            }
        }
        return -1;
    }

    /**
     * Returns null for a minute count that has no constant.
     */
    public static LCDAutoPowerOffType getValue(int type) {
        return types.get(type);
    }
}
