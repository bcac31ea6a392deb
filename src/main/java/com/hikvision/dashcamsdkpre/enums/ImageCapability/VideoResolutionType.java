/*
 * Maps the device's integer video resolution codes, 0 and 1, to their text labels and back. A
 * SparseArray filled once at class load serves every lookup by code, while lookup by label scans
 * values() in order.
 */
package com.hikvision.dashcamsdkpre.enums.ImageCapability;

import android.util.SparseArray;

import java.io.Serializable;

/**
 * 视频清晰度
 */
public enum VideoResolutionType implements Serializable {
    RESOLUTION_0(0, "1080P"),
    RESOLUTION_1(1, "720P");
    private static SparseArray<VideoResolutionType> types = new SparseArray<VideoResolutionType>();

    static {
        // Runs only after both constants are built, since enum constructors cannot use this static
        // map; each put replaces any earlier entry with the same code.
        for (VideoResolutionType type : values()) {
            types.put(type.getType(), type);
        }
    }

    private String mDescription;
    private int mType;

    VideoResolutionType(int type, String description) {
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
     * Matches the label exactly and case-sensitively, so "720P" gives 1, while "720p" or null
     * gives -1.
     */
    public static int getTypeByDescription(String description) {
        for (VideoResolutionType type : VideoResolutionType.values()) {
            if (type.getDescription().equals(description)) {
                return type.getType();
            }
        }
        return -1;
    }

    /**
     * Returns null for any code other than 0 or 1, so callers must check the result before using
     * it.
     */
    public static VideoResolutionType getValue(int type) {
        return types.get(type);
    }

    public String getDescription() {
        return this.mDescription;
    }

    public int getType() {
        return this.mType;
    }
}
