/*
 * Maps the Wi-Fi working mode codes, 0 for AP and 1 for STATION, to their labels and constants. A
 * static SparseArray handles lookups by code, and a linear scan over values() handles lookups by
 * label.
 */
package com.hikvision.dashcamsdkpre.enums.NetworkCapability;

import android.util.SparseArray;

import java.io.Serializable;

/**
 * wifi工作模式
 */
public enum WifiModeType implements Serializable {
    WIFI_MODE_AP(0, "AP"), WIFI_MODE_STATION(1, "STATION");
    private static SparseArray<WifiModeType> types = new SparseArray<WifiModeType>();

    static {
        // Runs once at class load, after both constants exist, so the map already holds both of
        // them before any lookup runs.
        for (WifiModeType type : values()) {
            types.put(type.getType(), type);
        }
    }

    private String mDescription;

    private int mType;

    WifiModeType(int type, String description) {
        this.mType = type;
        this.mDescription = description;
    }

    public static String getDescriptionByType(int type) {
        if (types.get(type) == null) {
            return null;
        }
        return types.get(type).getDescription();
    }

    /**
     * "STATION" returns 1; "Station", a null label or any unknown text returns -1.
     */
    public static int getTypeByDescription(String description) {
        for (WifiModeType type : WifiModeType.values()) {
            if (type.getDescription().equals(description)) {
                return type.getType();
            }
        }
        return -1;
    }

    /**
     * Yields null for codes other than 0 and 1.
     */
    public static WifiModeType getValue(int type) {
        return types.get(type);
    }

    public String getDescription() {
        return this.mDescription;
    }

    public int getType() {
        return this.mType;
    }
}
