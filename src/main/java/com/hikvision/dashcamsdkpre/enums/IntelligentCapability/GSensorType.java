/*
 * Holds the four G-sensor sensitivity levels, with codes 0 (off) through 3 (high). It converts
 * between each code, its Chinese label and its constant through a SparseArray indexed at class
 * load.
 */
package com.hikvision.dashcamsdkpre.enums.IntelligentCapability;

import android.util.SparseArray;

import java.io.Serializable;

public enum GSensorType implements Serializable {
    SENSOR_TYPE_OFF(0, "关闭"),SENSOR_TYPE_LOW(1,"低")
    ,SENSOR_TYPE_MIDDLE(2,"中"),SENSOR_TYPE_HIGH(3,"高");
    /**
     * Only the static block below writes to this map; the code-based lookups only read it.
     */
    private static SparseArray<GSensorType> types = new SparseArray<GSensorType>();

    static {
        for (GSensorType type : values()) {
            types.put(type.getType(), type);
        }
    }

    private String mDescription;

    private int mType;

    GSensorType(int type, String description) {
        this.mType = type;
        this.mDescription = description;
    }

    /**
     * Checks for a missing code first, so an out-of-range value such as 4 yields null instead of
     * throwing a NullPointerException.
     */
    public static String getDescriptionByType(int type) {
        if (types.get(type) == null) {
            return null;
        }
        return types.get(type).getDescription();
    }

    public static int getTypeByDescription(String description) {
        for (GSensorType type : GSensorType.values()) {
            if (type.getDescription().equals(description)) {
                return type.getType();
            }
        }
        // -1 lies outside the 0–3 code range, which lets callers tell "no match" apart from a real
        // level.
        return -1;
    }

    public static GSensorType getValue(int type) {
        return types.get(type);
    }

    public String getDescription() {
        return this.mDescription;
    }

    public int getType() {
        return this.mType;
    }
}
