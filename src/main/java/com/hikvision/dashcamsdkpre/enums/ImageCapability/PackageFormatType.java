/*
 * Translates the container format between code 0 ("PS") and code 1 ("MP4"). A SparseArray keyed by
 * code, built once in the static block, serves getValue and getDescriptionByType, while
 * getTypeByDescription does a case-sensitive linear search that returns -1 when nothing matches.
 */
package com.hikvision.dashcamsdkpre.enums.ImageCapability;

import android.util.SparseArray;

/**
 * 封装格式
 */
public enum PackageFormatType {
    /**
     * PS封装
     */
    PACKAGE_FORMAT_PS(0, "PS"),
    /**
     * MP4封装
     */
    PACKAGE_FORMAT_MP4(1, "MP4");

    private int mType;
    private String mDescription;

    /**
     * Filled after the constants exist, since enum constants are initialized before the other
     * static members.
     */
    private static SparseArray<PackageFormatType> types = new SparseArray<>();

    static {
        PackageFormatType[] typeList = PackageFormatType.values();
        for (PackageFormatType type : typeList) {
            types.put(type.getType(), type);
        }
    }

    PackageFormatType(int type, String desc) {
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
     * "MP4" returns 1, but "mp4" returns -1.
     */
    public static int getTypeByDescription(String desc) {
        PackageFormatType[] typeList = PackageFormatType.values();
        for (PackageFormatType type : typeList) {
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
    /**
     * Any code other than 0 or 1 gives null.
     */
    public static PackageFormatType getValue(int type) {
        return types.get(type);
    }
}
