/*
 * Describes the length of each recorded clip, where the code is the number of minutes: 1, 3 or 5.
 * Codes map to constants and labels through a SparseArray filled at load time, and labels map back
 * by scanning values().
 */
package com.hikvision.dashcamsdkpre.enums.StorageCapability;

import android.util.SparseArray;

import java.io.Serializable;

/**
 * 单段时长
 */
public enum ClipDurationType implements Serializable {
    CLIP_DURATION_ONE_MINUTE(1, "1min"),
    CLIP_DURATION_THREE_MINUTES(3, "3min"),
    CLIP_DURATION_FIVE_MINUTES(5, "5min");
    private static SparseArray<ClipDurationType> types = new SparseArray<ClipDurationType>();

    static {
        // Keys are the minute counts themselves, so the map holds only keys 1, 3 and 5, not 0–2.
        for (ClipDurationType type : values()) {
            types.put(type.getType(), type);
        }
    }

    private String mDescription;

    private int mType;

    ClipDurationType(int type, String description) {
        this.mType = type;
        this.mDescription = description;
    }

    /**
     * Because codes are minutes, getDescriptionByType(3) gives "3min", while
     * getDescriptionByType(2) finds nothing and returns null.
     */
    public static String getDescriptionByType(int type) {
        if (types.get(type) == null) {
            return null;
        }
        return types.get(type).getDescription();
    }

    /**
     * "5min" returns 5, and "5 min" returns -1, since only an exact label match counts.
     */
    public static int getTypeByDescription(String description) {
        for (ClipDurationType type : ClipDurationType.values()) {
            if (type.getDescription().equals(description)) {
                return type.getType();
            }
        }
        return -1;
    }

    public static ClipDurationType getValue(int type) {
        return types.get(type);
    }

    public String getDescription() {
        return this.mDescription;
    }

    public int getType() {
        return this.mType;
    }
}
