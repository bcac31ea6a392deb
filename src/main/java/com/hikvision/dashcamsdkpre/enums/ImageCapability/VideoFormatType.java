/*
 * Maps the video standard between code 0 ("NTSC") and code 1 ("PAL"). Code lookups go through a
 * SparseArray populated at class load, and label lookups compare each constant's label in
 * declaration order, returning -1 when nothing matches.
 */
package com.hikvision.dashcamsdkpre.enums.ImageCapability;

import android.util.SparseArray;

/**
 * 视频制式
 */
public enum VideoFormatType {
    /**
     * NTSC
     */
    VIDEO_FORMAT_NTSC(0,"NTSC"),
    VIDEO_FORMAT_PAL(1,"PAL");

    private int mType;
    private String mDescription;

    private static SparseArray<VideoFormatType> types = new SparseArray<>();

    static {
        // Runs once when the enum loads, after both constants are built.
        VideoFormatType[] typeList = VideoFormatType.values();
        for (VideoFormatType type : typeList) {
            types.put(type.getType(), type);
        }
    }

    VideoFormatType(int type, String desc) {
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
     * "PAL" returns 1, while "pal" or null returns -1.
     */
    public static int getTypeByDescription(String desc) {
        VideoFormatType[] typeList = VideoFormatType.values();
        for (VideoFormatType type : typeList) {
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
     * Returns null for codes other than 0 and 1.
     */
    public static VideoFormatType getValue(int type) {
        return types.get(type);
    }
}
