/*
 * Maps the character-set codes 0 and 1 to the names "GB2312" and "Unicode" in both directions. A
 * SparseArray filled at class load backs the lookups by code, and the name lookup scans the
 * constants.
 */
package com.hikvision.dashcamsdkpre.enums.DeviceCapability;

import android.util.SparseArray;

/**
 * @description:字符编码保存格式
 */

public enum CharacterSetType {
    CHARACTER_SET_GB2312(0, "GB2312"),
    CHARACTER_SET_UNICODE(1, "Unicode");

    private int mType;
    private String mDescription;

    /**
     * Keyed by code; filled once in the static block below and only read afterwards.
     */
    private static SparseArray<CharacterSetType> types = new SparseArray<>();

    static {
        CharacterSetType[] values = values();
        for (CharacterSetType value : values) {
            types.put(value.getType(), value);
        }
    }

    CharacterSetType(int type, String description) {
        mType = type;
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Returns null for a code with no constant, for example 2.
     */
    public static String getDescriptionByType(int videoFormat) {
        if (types.get(videoFormat) == null) {
            return null;
        }
        return types.get(videoFormat).getDescription();
    }

    /**
     * Exact, case-sensitive match, so "unicode" gives -1 rather than 1.
     */
    public static int getTypeByDescription(String description) {
        for (CharacterSetType type : values()) {
            if (type.getDescription().equals(description)) {
                return type.getType();
            }
        }
        return -1;
    }

    /**
     * Returns null for an unknown code.
     */
    public static CharacterSetType getValue(int type) {
        return types.get(type);
    }
}
