/*
 * Holds the one audio encoding entry, code 0 with label "AAC", and converts between that code and
 * that label. The lookup map holds a single key, so every code other than 0 yields null from
 * getValue and getDescriptionByType.
 */
package com.hikvision.dashcamsdkpre.enums.ImageCapability;

import android.util.SparseArray;

/**
 * 音频编码格式
 */
public enum AudioEncodeModeType {
    /**
     * AAC
     */
    AUDIO_ENCODE_MODE_G722(0,"AAC");

    private int mType;
    private String mDescription;

    /**
     * Keyed by mType and populated in the static block after all constants exist.
     */
    private static SparseArray<AudioEncodeModeType> types = new SparseArray<>();

    static {
        AudioEncodeModeType[] typeList = AudioEncodeModeType.values();
        for (AudioEncodeModeType type : typeList) {
            types.put(type.getType(), type);
        }
    }

    AudioEncodeModeType(int type, String desc) {
        this.mType = type;
        this.mDescription = desc;
    }

    public static String getDescriptionByType(int type) {
        if (types.get(type) == null) {
            return null;
        }

        return types.get(type).getDescription();
    }

    /**
     * Labels are compared exactly, so "aac" or null returns -1 rather than 0.
     */
    public static int getTypeByDescription(String desc) {
        AudioEncodeModeType[] typeList = AudioEncodeModeType.values();
        for (AudioEncodeModeType type : typeList) {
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
    public static AudioEncodeModeType getValue(int type) {
        return types.get(type);
    }
}
