/*
 * Lists the parking-monitor sensitivity settings, off through high, as codes 0–3 with Chinese
 * labels. It resolves a code to its constant or label through a static SparseArray and a label to
 * its code by a linear scan.
 */
package com.hikvision.dashcamsdkpre.enums.IntelligentCapability;

import android.util.SparseArray;

import java.io.Serializable;

public enum  ParkMonitorType implements Serializable {
    PARK_MONITOR_OFF(0, "关闭"),PARK_MONITOR_LOW(1, "低"),PARK_MONITOR_MIDDLE(2,"中"),PARK_MONITOR_HIGH(3,"高");
    /**
     * Keyed by code; it is populated in the static block once all four constants have been
     * constructed.
     */
    private static SparseArray<ParkMonitorType> types = new SparseArray<>();

    static {
        for (ParkMonitorType type : values()) {
            types.put(type.getType(), type);
        }
    }

    private String mDescription;

    private int mType;

    ParkMonitorType(int type, String description) {
        this.mType = type;
        this.mDescription = description;
    }

    public static String getDescriptionByType(int type) {
        if (types.get(type) == null) {
            return null;
        }
        return types.get(type).getDescription();
    }

    /**
     * Only an exact match counts, so the label for off gives 0, while unmatched or null input
     * gives -1.
     */
    public static int getTypeByDescription(String description) {
        for (ParkMonitorType type : ParkMonitorType.values()) {
            if (type.getDescription().equals(description)) {
                return type.getType();
            }
        }
        return -1;
    }

    /**
     * SparseArray.get returns null when the key is absent, so any code outside 0–3 comes back as
     * null.
     */
    public static ParkMonitorType getValue(int type) {
        return types.get(type);
    }

    public String getDescription() {
        return this.mDescription;
    }

    public int getType() {
        return this.mType;
    }
}
