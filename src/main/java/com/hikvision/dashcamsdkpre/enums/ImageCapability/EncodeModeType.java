/*
 * Converts the video codec choice between code 0 ("H264") and code 1 ("H265"). Forward lookups by
 * code use a SparseArray built in the static block, and reverse lookups compare the label against
 * each constant in declaration order.
 */
package com.hikvision.dashcamsdkpre.enums.ImageCapability;

import android.util.SparseArray;

/**
 * 视频编码格式
 */
public enum EncodeModeType {
    /**
     * H264
     */
    ENCODE_MODE_H264(0,"H264"),
    ENCODE_MODE_H265(1,"H265");


    private int mType;
    private String mDescription;

    private static SparseArray<EncodeModeType> types = new SparseArray<>();

    static {
        EncodeModeType[] typeList = EncodeModeType.values();
        for (EncodeModeType type : typeList) {
            types.put(type.getType(), type);
        }
    }

    EncodeModeType(int type, String desc) {
        this.mType = type;
        this.mDescription = desc;
    }

    /**
     * A code with no constant, such as 2, returns null instead of throwing.
     */
    public static String getDescriptionByType(int type) {
        if (types.get(type) == null) {
            return null;
        }

        return types.get(type).getDescription();
    }

    /**
     * Only an exact match counts, so "H.264" or "h264" returns -1.
     */
    public static int getTypeByDescription(String desc) {
        EncodeModeType[] typeList = EncodeModeType.values();
        for (EncodeModeType type : typeList) {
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
    public static EncodeModeType getValue(int type) {
        return types.get(type);
    }
}
