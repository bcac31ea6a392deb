/*
 * Lists the manual recording lengths, where the code is the number of seconds: 10, 20 or 30. A
 * SparseArray built at class load resolves codes, and a scan over values() resolves labels back to
 * codes.
 */
package com.hikvision.dashcamsdkpre.enums.StorageCapability;

import android.util.SparseArray;

import java.io.Serializable;

public enum ManualRecordDurationType implements Serializable {
    DURATION_10SECOND(10, "10s"), DURATION_20SECOND(20, "20s"), DURATION_30SECOND(30, "30s");
    private static SparseArray<ManualRecordDurationType> types = new SparseArray<ManualRecordDurationType>();

    static {
        // Registers each constant under its seconds value, so the valid keys are 10, 20 and 30.
        for (ManualRecordDurationType type : values()) {
            types.put(type.getType(), type);
        }
    }

    private String mDescription;

    private int mType;

    ManualRecordDurationType(int type, String description) {
        this.mType = type;
        this.mDescription = description;
    }

    /**
     * A value such as 15 lies between defined durations but matches none of them, so the result is
     * null.
     */
    public static String getDescriptionByType(int type) {
        if (types.get(type) == null) {
            return null;
        }
        return types.get(type).getDescription();
    }

    /**
     * "20s" returns 20; any label not spelled exactly like one of the three returns -1.
     */
    public static int getTypeByDescription(String description) {
        for (ManualRecordDurationType type : ManualRecordDurationType.values()) {
            if (type.getDescription().equals(description)) {
                return type.getType();
            }
        }
        return -1;
    }

    public static ManualRecordDurationType getValue(int type) {
        return types.get(type);
    }

    public String getDescription() {
        return this.mDescription;
    }

    public int getType() {
        return this.mType;
    }
}
