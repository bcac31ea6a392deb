/*
 * Maps the device working-mode codes 0 (record) and 1 (playback) to their text names and back. A
 * SparseArray filled at class load serves the lookups by code, and the text lookup scans the
 * constants.
 */
package com.hikvision.dashcamsdkpre.enums.DeviceCapability;

import android.util.SparseArray;

/**
 * @description:设备工作模式
 */

public enum DeviceModeType {
    DEVICE_MODE_RECORD(0, "record"),
    DEVICE_MODE_PLAYBACK(1, "playback");

    private int mType;
    private String mDescription;

    /**
     * Keyed by code; written only in the static block below.
     */
    private static SparseArray<DeviceModeType> types = new SparseArray<>();

    static {
        DeviceModeType[] values = values();
        for (DeviceModeType value : values) {
            types.put(value.getType(), value);
        }
    }

    DeviceModeType(int type, String description) {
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
     * Returns null when no mode has the given code, for example 5.
     */
    public static String getDescriptionByType(int videoFormat) {
        if (types.get(videoFormat) == null) {
            return null;
        }
        return types.get(videoFormat).getDescription();
    }

    /**
     * Exact, case-sensitive match on the text; "Record" gives -1.
     */
    public static int getTypeByDescription(String description) {
        for (DeviceModeType type : values()) {
            if (type.getDescription().equals(description)) {
                return type.getType();
            }
        }
        return -1;
    }

    /**
     * Returns null for codes other than 0 and 1.
     */
    public static DeviceModeType getValue(int type) {
        return types.get(type);
    }
}
