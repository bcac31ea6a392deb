/*
 * Converts audio sampling-rate options between integer codes 0 to 4 and labels from "DEFAULT" to
 * "48kHZ". A SparseArray built at class load maps each code to its constant for getValue and
 * getDescriptionByType, and getTypeByDescription loops over values() comparing labels.
 */
package com.hikvision.dashcamsdkpre.enums.ImageCapability;

import android.util.SparseArray;

/**
 * 音频采样率
 */
public enum AudiosamplingRateType {
    /**
     * DEFAULT
     */
    AUDIO_SAMPLING_RATE_DEFAULT(0,"DEFAULT"),
    AUDIO_SAMPLING_RATE_8(1,"8kHZ"),
    AUDIO_SAMPLING_RATE_16(2,"16kHZ"),
    AUDIO_SAMPLING_RATE_32(3,"32kHZ"),
    AUDIO_SAMPLING_RATE_48(4,"48kHZ");

    private int mType;
    private String mDescription;

    private static SparseArray<AudiosamplingRateType> types = new SparseArray<>();

    static {
        AudiosamplingRateType[] typeList = AudiosamplingRateType.values();
        for (AudiosamplingRateType type : typeList) {
            types.put(type.getType(), type);
        }
    }

    AudiosamplingRateType(int type, String desc) {
        this.mType = type;
        this.mDescription = desc;
    }

    /**
     * A hit reads the map twice; an unmapped code such as 5 returns null.
     */
    public static String getDescriptionByType(int type) {
        if (types.get(type) == null) {
            return null;
        }

        return types.get(type).getDescription();
    }

    /**
     * The labels use "kHZ" exactly as written, so "48kHz" does not match and returns -1, while
     * "48kHZ" returns 4.
     */
    public static int getTypeByDescription(String desc) {
        AudiosamplingRateType[] typeList = AudiosamplingRateType.values();
        for (AudiosamplingRateType type : typeList) {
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
    public static AudiosamplingRateType getValue(int type) {
        return types.get(type);
    }
}
