/*
 * Pairs video bit-rate choices with integer codes, from code 0 for "512Kbps" up to code 5 for
 * "12288Kbps". Lookups by code go through a SparseArray filled when the enum loads; lookup by
 * label scans the constants and falls back to -1.
 */
package com.hikvision.dashcamsdkpre.enums.ImageCapability;

import android.util.SparseArray;

/**
 * 视频码率
 */
public enum BitRateType {
    /**
     * 512Kbps
     */
    BIT_RATE_512(0,"512Kbps"),
    BIT_RATE_1024(1,"1024Kbps"),
    BIT_RATE_2048(2,"2048Kbps"),
    BIT_RATE_4096(3,"4096Kbps"),
    BIT_RATE_8192(4,"8192Kbps"),
    BIT_RATE_12288(5,"12288Kbps");


    private int mType;
    private String mDescription;

    private static SparseArray<BitRateType> types = new SparseArray<>();

    static {
        BitRateType[] typeList = BitRateType.values();
        for (BitRateType type : typeList) {
            types.put(type.getType(), type);
        }
    }

    BitRateType(int type, String desc) {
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
     * For example, "4096Kbps" matches the fourth constant and returns 3, while "4096" lacks the
     * unit and returns -1.
     */
    public static int getTypeByDescription(String desc) {
        BitRateType[] typeList = BitRateType.values();
        for (BitRateType type : typeList) {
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
     * Returns null for codes outside 0 to 5, so callers must check the result before dereferencing
     * it.
     */
    public static BitRateType getValue(int type) {
        return types.get(type);
    }
}
