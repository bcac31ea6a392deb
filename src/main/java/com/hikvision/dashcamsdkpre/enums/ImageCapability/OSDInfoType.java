/*
 * Lists the overlay items, from "TIME" at code 0 to "LOGO" at code 7, together with their codes.
 * The codes are not in declaration order, because HIGH_BEAM with code 5 comes last. Lookup by code
 * goes through a SparseArray, so that order has no effect there, while getTypeByDescription scans
 * in declaration order.
 */
package com.hikvision.dashcamsdkpre.enums.ImageCapability;

import android.util.SparseArray;

import java.io.Serializable;

/**
 * OSD叠加信息
 */
public enum OSDInfoType implements Serializable {
    /**
     * TIME
     */
    OSD_INFO_0(0, "TIME"),
    OSD_INFO_1(1, "SPEED"),
    OSD_INFO_2(2, "LIGHT"),
    OSD_INFO_3(3, "BRAKE"),
    OSD_INFO_4(4, "ACCELERATOR"),
    OSD_INFO_6(6, "LOW_BEAM"),
    OSD_INFO_7(7, "LOGO"),
    OSD_INFO_5(5, "HIGH_BEAM");

    private int mType;
    private String mDescription;
    private static SparseArray<OSDInfoType> types = new SparseArray<>();

    static {
        // values() returns constants in declaration order, so code 5 is inserted last. The
        // SparseArray keeps its keys sorted, so lookups by code still resolve normally.
        OSDInfoType[] typeList = OSDInfoType.values();
        for (OSDInfoType type : typeList) {
            types.put(type.getType(), type);
        }
    }

    OSDInfoType(int type, String desc) {
        this.mType = type;
        this.mDescription = desc;
    }

    public static String getDescriptionByType(int type) {
        if (types.get(type) == null) {
            return null;
        }
        return types.get(type).getDescription();
    }

    public static int getTypeByDescription(String desc) {
        OSDInfoType[] typeList = OSDInfoType.values();
        for (OSDInfoType type : typeList) {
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

    public static OSDInfoType getValue(int type) {
        return types.get(type);
    }
}
