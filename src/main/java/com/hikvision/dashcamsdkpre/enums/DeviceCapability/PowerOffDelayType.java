/*
 * Maps the shutdown delay settings to text labels, with each code equal to the delay in seconds
 * and 0 meaning off. A SparseArray filled at class load gives the lookups by code, and the label
 * lookup scans the constants.
 */
package com.hikvision.dashcamsdkpre.enums.DeviceCapability;

import android.util.SparseArray;

import java.io.Serializable;

/**
 * @description:关机延时时间
 */

public enum PowerOffDelayType implements Serializable {
    SHUTDOWN_DELAY_OFF(0, "off"),
    /**
     * Only 0, 10, 30 and 60 seconds exist; any other count has no constant.
     */
    SHUTDOWN_DELAY_TEN_SECONDS(10, "10s"),

    SHUTDOWN_DELAY_THIRTY_SECONDS(30, "30s"),
    SHUTDOWN_DELAY_SIXTY_SECONDS(60, "60s");

    private int mType;
    private String mDescription;

    /**
     * Keyed by the second count; written only in the static block below.
     */
    private static SparseArray<PowerOffDelayType> types = new SparseArray<>();

    static {
        PowerOffDelayType[] values = values();
        for (PowerOffDelayType value : values) {
            types.put(value.getType(), value);
        }
    }

    PowerOffDelayType(int type, String description) {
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
     * Returns null for an unlisted delay, for example 20.
     */
    public static String getDescriptionByType(int videoFormat) {
        if (types.get(videoFormat) == null) {
            return null;
        }
        return types.get(videoFormat).getDescription();
    }

    /**
     * Matches the exact label, so "30s" gives 30 while "30 s" gives -1.
     */
    public static int getTypeByDescription(String description) {
        for (PowerOffDelayType type : values()) {
            if (type.getDescription().equals(description)) {
                return type.getType();
            }
        }
        return -1;
    }

    /**
     * Returns null for a second count that has no constant.
     */
    public static PowerOffDelayType getValue(int type) {
        return types.get(type);
    }
}
