/*
 * Converts the smart encoding switch between code 0 ("off") and code 1 ("smart264"). A static
 * SparseArray keyed by code answers getValue and getDescriptionByType, and getTypeByDescription
 * scans the two constants for an equal label.
 */
package com.hikvision.dashcamsdkpre.enums.ImageCapability;

import android.util.SparseArray;

/**
 * 智能编码模式
 */
public enum StaticSmartEncodeModeType {
    /**
     * off
     */
    SMART_OFF(0,"off"),
    /**
     * smart264
     */
    SMART_264(1,"smart264");


    private int mType;
    private String mDescription;

    /**
     * Filled once in the static block; later lookups only read it.
     */
    private static SparseArray<StaticSmartEncodeModeType> types = new SparseArray<>();

    static {
        StaticSmartEncodeModeType[] typeList = StaticSmartEncodeModeType.values();
        for (StaticSmartEncodeModeType type : typeList) {
            types.put(type.getType(), type);
        }
    }

    StaticSmartEncodeModeType(int type, String desc) {
        this.mType = type;
        this.mDescription = desc;
    }

    /**
     * An unknown code, such as 2, returns null rather than a default.
     */
    public static String getDescriptionByType(int type) {
        if (types.get(type) == null) {
            return null;
        }

        return types.get(type).getDescription();
    }

    /**
     * Labels are lower case, so "smart264" gives 1, while "Smart264" or "OFF" gives -1.
     */
    public static int getTypeByDescription(String desc) {
        StaticSmartEncodeModeType[] typeList = StaticSmartEncodeModeType.values();
        for (StaticSmartEncodeModeType type : typeList) {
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
    public static StaticSmartEncodeModeType getValue(int type) {
        return types.get(type);
    }
}
