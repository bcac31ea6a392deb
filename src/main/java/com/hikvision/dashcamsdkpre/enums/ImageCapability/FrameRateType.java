/*
 * Maps frame-rate options, code 0 for "25fps" and code 1 for "30fps", to their labels and back. A
 * static SparseArray keyed by code backs getValue and getDescriptionByType, while
 * getTypeByDescription scans values().
 */
package com.hikvision.dashcamsdkpre.enums.ImageCapability;

import android.util.SparseArray;

import java.io.Serializable;

/**
 * 帧率
 */
public enum FrameRateType implements Serializable {
    /**
     * 25fps
     */
    FRAME_RATE_25FPS(0, "25fps"),
    FRAME_RATE_30FPS(1, "30fps");

    private int mType;
    private String mDescription;
    /**
     * Shared by all lookups and written only in the static block, so it is only read after class
     * load.
     */
    private static SparseArray<FrameRateType> types = new SparseArray<>();

    static {
        FrameRateType[] typeList = FrameRateType.values();
        for (FrameRateType type : typeList) {
            types.put(type.getType(), type);
        }
    }

    FrameRateType(int type, String desc) {
        this.mType = type;
        this.mDescription = desc;
    }

    public static String getDescriptionByType(int type) {
        if (types.get(type) == null) {
            return null;
        }
        return types.get(type).getDescription();
    }

    /**
     * "30fps" yields 1; any other string, including null, yields -1.
     */
    public static int getTypeByDescription(String desc) {
        FrameRateType[] typeList = FrameRateType.values();
        for (FrameRateType type : typeList) {
            if (type.getDescription().equals(desc)) {
                return type.getType();
            }
        }
        return -1;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getType() {
        return mType;
    }

    public static FrameRateType getValue(int type) {
        return types.get(type);
    }
}
