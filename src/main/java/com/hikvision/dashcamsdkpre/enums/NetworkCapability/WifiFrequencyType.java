/*
 * Translates the Wi-Fi band codes, 0 for 2.4G and 1 for 5G, to labels and constants and back. Code
 * lookups go through a SparseArray built when the class loads, and label lookups loop over
 * values().
 */
package com.hikvision.dashcamsdkpre.enums.NetworkCapability;

import android.util.SparseArray;

import java.io.Serializable;

/**
 * wifi工作频率
 */
public enum WifiFrequencyType implements Serializable {
    FREQUENCY_2_4G(0, "2.4G"), FREQUENCY_5G(1, "5G");
    private static SparseArray<WifiFrequencyType> types = new SparseArray<WifiFrequencyType>();

    static {
        // Each constant is keyed by its own code; since 0 and 1 are distinct, neither entry
        // overwrites the other.
        for (WifiFrequencyType type : values()) {
            types.put(type.getType(), type);
        }
    }

    private String mDescription;

    private int mType;

    WifiFrequencyType(int type, String description) {
        this.mType = type;
        this.mDescription = description;
    }

    /**
     * Calls types.get twice; an unknown code returns null at the first check.
     */
    public static String getDescriptionByType(int type) {
        if (types.get(type) == null) {
            return null;
        }
        return types.get(type).getDescription();
    }

    /**
     * getTypeByDescription("5G") returns 1, but "5g" returns -1 because the comparison is
     * case-sensitive.
     */
    public static int getTypeByDescription(String description) {
        for (WifiFrequencyType type : WifiFrequencyType.values()) {
            if (type.getDescription().equals(description)) {
                return type.getType();
            }
        }
        return -1;
    }

    public static WifiFrequencyType getValue(int type) {
        return types.get(type);
    }

    public String getDescription() {
        return this.mDescription;
    }

    public int getType() {
        return this.mType;
    }
}
