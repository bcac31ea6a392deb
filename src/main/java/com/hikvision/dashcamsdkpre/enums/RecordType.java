/*
 * Maps the recording mode codes 0, 1 and 2 to normal, manual and timelapse recording. A
 * SparseArray filled at class load turns a code back into its constant.
 */
package com.hikvision.dashcamsdkpre.enums;

import android.util.SparseArray;

import java.io.Serializable;

/**
 * @description:录像模式
 */

public enum RecordType implements Serializable {
    NORMAL_RECORD(0),
    MANUAL_RECORD(1),
    TIMELAPSE_RECORD(2);

    private int mType;

    /**
     * Keyed by code; written only in the static block below.
     */
    private static SparseArray<RecordType> types = new SparseArray<>();

    static {
        RecordType[] values = values();
        for (RecordType value : values) {
            types.put(value.getType(), value);
        }
    }

    RecordType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Returns null for any code other than 0, 1 or 2.
     */
    public static RecordType getValue(int type) {
        return types.get(type);
    }
}
