/*
 * Maps the video aspect ratios 16:9 and 4:3 between an integer code and a display string. A static
 * SparseArray is built once when the class loads and serves the code-to-constant and
 * code-to-string lookups, while the string-to-code lookup scans values() instead.
 */
package com.hikvision.dashcamsdkpre.enums.ImageCapability;

import android.util.SparseArray;

/**
 * 视频比例
 */
public enum AspectRatioType {
    /**
     * 16:9
     */
    ASPECT_RATIO_16_9(0,"16:9"),
    /**
     * 4:3
     */
    ASPECT_RATIO_4_3(1,"4:3");


    private int mType;
    private String mDescription;

    /**
     * Filled by the static block below, and declared before it so that it is non-null when the
     * loop runs.
     */
    private static SparseArray<AspectRatioType> types = new SparseArray<>();

    static {
        AspectRatioType[] typeList = AspectRatioType.values();
        for (AspectRatioType type : typeList) {
            types.put(type.getType(), type);
        }
    }

    AspectRatioType(int type, String desc) {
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
     * Matching is exact and case-sensitive: "16:9" gives 0, while "16:10" or a null desc matches
     * nothing and gives -1.
     */
    public static int getTypeByDescription(String desc) {
        AspectRatioType[] typeList = AspectRatioType.values();
        for (AspectRatioType type : typeList) {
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
    public static AspectRatioType getValue(int type) {
        return types.get(type);
    }
}
