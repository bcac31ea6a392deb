/*
 * Maps the file category codes 0, 1 and 2 to normal video, event video and user data. A
 * SparseArray filled at class load turns a code back into its constant.
 */
package com.hikvision.dashcamsdkpre.enums;

import android.util.SparseArray;

import java.io.Serializable;

/**
 * @description:文件类型
 */

public enum MediaType implements Serializable {
    NORMAL_VIDEO(0),
    EVENT_VIDEO(1),
    USER_DATA(2);

    private int mType;

    /**
     * Keyed by code; written only in the static block below.
     */
    private static SparseArray<MediaType> types = new SparseArray<>();

    static {
        MediaType[] values = values();
        for (MediaType value : values) {
            types.put(value.getType(), value);
        }
    }

    MediaType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Returns null for any code other than 0, 1 or 2.
     */
    public static MediaType getValue(int type) {
        return types.get(type);
    }
}
