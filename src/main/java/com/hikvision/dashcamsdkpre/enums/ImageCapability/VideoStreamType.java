/*
 * Converts the device's stream codes, 1 for the main stream and 2 for the sub stream, to their
 * labels and back. It uses a SparseArray indexed by code, built when the enum loads.
 */
package com.hikvision.dashcamsdkpre.enums.ImageCapability;

import android.util.SparseArray;

/**
 * 视频码流类型
 */
public enum VideoStreamType {
    VIDEO_STREAM_SUB(2,"sub"),VIDEO_STREAM_MAIN(1,"main");
    private String mDescription;
    private int mType;
    private static SparseArray<VideoStreamType> types = new SparseArray<VideoStreamType>();
    static {
        // Fills the map after every constant exists, because enum constructors cannot read this
        // static field.
        for (VideoStreamType type : values()) {
            types.put(type.getType(), type);
        }
    }

    VideoStreamType(int type, String description) {
        this.mType = type;
        this.mDescription = description;
    }

    /**
     * No constant has code 0, so getDescriptionByType(0) returns null, and getValue(0) does too.
     */
    public static String getDescriptionByType(int type) {
        if (types.get(type) == null) {
            return null;
        }
        return types.get(type).getDescription();
    }

    /**
     * Compares the label exactly, so "main" returns 1 and any other text, null included, returns
     * -1.
     */
    public static int getTypeByDescription(String description) {
        for (VideoStreamType type : VideoStreamType.values()) {
            if (type.getDescription().equals(description)) {
                return type.getType();
            }
        }
        return -1;
    }

    public String getDescription() {
        return this.mDescription;
    }

    public static VideoStreamType getValue(int type) {
        return types.get(type);
    }

    public int getType() {
        return this.mType;
    }
}
