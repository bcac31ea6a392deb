/*
 * Maps picture-quality levels to codes and back: best at 0 ("sfine"), good at 1 ("fine") and
 * normal at 2 ("normal"). Code lookups read a SparseArray filled when the enum loads, and label
 * lookups loop over the constants.
 */
package com.hikvision.dashcamsdkpre.enums.ImageCapability;

import android.util.SparseArray;

/**
 * 图像质量
 */
public enum PicQualityType {
    /**
     * 最佳质量
     */
    PIC_QUALITY_BEST(0, "sfine"),
    /**
     * 良好质量
     */
    PIC_QUALITY_GOOD(1, "fine"),
    /**
     * 一般质量
     */
    PIC_QUALITY_NORMAL(2, "normal");

    private int mType;
    private String mDescription;

    /**
     * Holds one entry per code; the codes here are unique, so no constant is overwritten.
     */
    private static SparseArray<PicQualityType> types = new SparseArray<>();

    static {
        PicQualityType[] typeList = PicQualityType.values();
        for (PicQualityType type : typeList) {
            types.put(type.getType(), type);
        }
    }

    PicQualityType(int type, String desc) {
        this.mType = type;
        this.mDescription = desc;
    }

    /**
     * A code of 3 or higher, or any negative code, returns null.
     */
    public static String getDescriptionByType(int type) {
        if (types.get(type) == null) {
            return null;
        }

        return types.get(type).getDescription();
    }

    /**
     * "fine" returns 1 but "sfine" returns 0, because equals compares whole strings rather than
     * substrings.
     */
    public static int getTypeByDescription(String desc) {
        PicQualityType[] typeList = PicQualityType.values();
        for (PicQualityType type : typeList) {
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
    public static PicQualityType getValue(int type) {
        return types.get(type);
    }
}
