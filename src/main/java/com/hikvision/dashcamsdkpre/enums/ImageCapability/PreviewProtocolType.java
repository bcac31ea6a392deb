/*
 * Converts the live-preview protocol choice between code 0 ("RTSP") and code 1 ("PRIVATE"). Both
 * code-based getters read a SparseArray filled from values() at class load, while label-to-code
 * lookup is a linear, case-sensitive scan.
 */
package com.hikvision.dashcamsdkpre.enums.ImageCapability;

import android.util.SparseArray;

/**
 * 预览协议
 */
public enum PreviewProtocolType {
    /**
     * RTSP
     */
    PREVIEW_PROTOCOL_RTSP(0, "RTSP"),
    /**
     * PRIVATE
     */
    PREVIEW_PROTOCOL_PRIVATE(1, "PRIVATE");

    private int mType;
    private String mDescription;

    private static SparseArray<PreviewProtocolType> types = new SparseArray<>();

    static {
        // Puts each constant under its own code; codes 0 and 1 are distinct, so no entry is
        // replaced.
        PreviewProtocolType[] typeList = PreviewProtocolType.values();
        for (PreviewProtocolType type : typeList) {
            types.put(type.getType(), type);
        }
    }

    PreviewProtocolType(int type, String desc) {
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
     * "RTSP" gives 0 and "PRIVATE" gives 1, while "rtsp", an empty string or null gives -1.
     */
    public static int getTypeByDescription(String desc) {
        PreviewProtocolType[] typeList = PreviewProtocolType.values();
        for (PreviewProtocolType type : typeList) {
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
     * Returns null for any code without a constant, such as 2.
     */
    public static PreviewProtocolType getValue(int type) {
        return types.get(type);
    }
}
