/*
 * Maps the two overlay time layouts to codes 1 and 2 and back. Numbering here starts at 1, so code
 * 0 has no constant. Code lookups use a SparseArray filled at class load, and label lookups scan
 * the constants.
 */
package com.hikvision.dashcamsdkpre.enums.ImageCapability;

import android.util.SparseArray;

/**
 * OSD时间格式
 */
public enum OSDTimeFormatType {
    /**
     * YYYY-MM-DD hh-mm-ss
     */
    OSD_TIME_FORMAT_1(1,"YYYY-MM-DD hh-mm-ss"),
    OSD_TIME_FORMAT_2(2,"hh-mm-ss YYYY-MM-DD");

    private int mType;
    private String mDescription;

    private static SparseArray<OSDTimeFormatType> types = new SparseArray<>();

    static {
        OSDTimeFormatType[] typeList = OSDTimeFormatType.values();
        for (OSDTimeFormatType type : typeList) {
            types.put(type.getType(), type);
        }
    }

    OSDTimeFormatType(int type, String desc) {
        this.mType = type;
        this.mDescription = desc;
    }

    /**
     * Code 0 returns null here, and code 2 returns "hh-mm-ss YYYY-MM-DD".
     */
    public static String getDescriptionByType(int type) {
        if (types.get(type) == null) {
            return null;
        }

        return types.get(type).getDescription();
    }

    /**
     * The whole label must match character for character, including spaces and hyphens; otherwise
     * the result is -1.
     */
    public static int getTypeByDescription(String desc) {
        OSDTimeFormatType[] typeList = OSDTimeFormatType.values();
        for (OSDTimeFormatType type : typeList) {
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
    public static OSDTimeFormatType getValue(int type) {
        return types.get(type);
    }
}
