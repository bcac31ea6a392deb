/*
 * Maps the language codes 0 (english) and 1 (chinese_simple) to their text names and back. A
 * SparseArray filled at class load serves the lookups by code, and the name lookup scans the
 * constants.
 */
package com.hikvision.dashcamsdkpre.enums.DeviceCapability;

import android.util.SparseArray;

/**
 * @description:语言
 */

public enum LanguageType {
    LANGUAGE_EN(0, "english"),
    LANGUAGE_CN(1, "chinese_simple");

    private int mType;
    private String mDescription;

    /**
     * Keyed by code; written only in the static block below.
     */
    private static SparseArray<LanguageType> types = new SparseArray<>();

    static {
        LanguageType[] values = values();
        for (LanguageType value : values) {
            types.put(value.getType(), value);
        }
    }

    LanguageType(int type, String description) {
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
     * Returns null when no language has the given code, for example 2.
     */
    public static String getDescriptionByType(int videoFormat) {
        if (types.get(videoFormat) == null) {
            return null;
        }
        return types.get(videoFormat).getDescription();
    }

    /**
     * Exact, case-sensitive match; "chinese" alone gives -1.
     */
    public static int getTypeByDescription(String description) {
        for (LanguageType type : values()) {
            if (type.getDescription().equals(description)) {
                return type.getType();
            }
        }
        return -1;
    }

    /**
     * Returns null for codes other than 0 and 1.
     */
    public static LanguageType getValue(int type) {
        return types.get(type);
    }
}
