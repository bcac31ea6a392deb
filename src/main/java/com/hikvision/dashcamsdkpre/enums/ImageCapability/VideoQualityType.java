/*
 * Maps video-quality levels to their labels and back: best at code 0 ("sfine"), good at 1 ("fine")
 * and normal at 2 ("normal"). A SparseArray built at class load serves code lookups, and label
 * lookup scans the constants.
 */
package com.hikvision.dashcamsdkpre.enums.ImageCapability;

import android.util.SparseArray;

/**
 * 视频质量
 */
public enum VideoQualityType {
    /**
     * 最佳质量
     */
    VIDEO_QUALITY_BEST(0, "sfine"),
    /**
     * 良好质量
     */
    VIDEO_QUALITY_GOOD(1, "fine"),
    /**
     * 一般质量
     */
    VIDEO_QUALITY_NORMAL(2, "normal");

    private int mType;
    private String mDescription;

    /**
     * Each code appears once, so each constant keeps its own entry.
     */
    private static SparseArray<VideoQualityType> types = new SparseArray<>();

    static {
        VideoQualityType[] typeList = VideoQualityType.values();
        for (VideoQualityType type : typeList) {
            types.put(type.getType(), type);
        }
    }

    VideoQualityType(int type, String desc) {
        this.mType = type;
        this.mDescription = desc;
    }

    /**
     * Code 2 returns "normal", and code 3 returns null.
     */
    public static String getDescriptionByType(int type) {
        if (types.get(type) == null) {
            return null;
        }

        return types.get(type).getDescription();
    }

    /**
     * The comparison covers the whole string, so "normal" returns 2 and "Normal" returns -1.
     */
    public static int getTypeByDescription(String desc) {
        VideoQualityType[] typeList = VideoQualityType.values();
        for (VideoQualityType type : typeList) {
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

    public static VideoQualityType getValue(int type) {
        return types.get(type);
    }
}
