/*
 * Translates audio bit-rate settings between integer codes 0 to 8 and labels such as "DEFAULT" or
 * "128Kbps". Codes index a SparseArray filled once when the enum loads, so getValue and
 * getDescriptionByType are keyed lookups that return null for unknown codes, while
 * getTypeByDescription walks the constants linearly.
 */
package com.hikvision.dashcamsdkpre.enums.ImageCapability;

import android.util.SparseArray;

/**
 * 音频码率
 */
public enum AudioBitRateType {
    /**
     * DEFAULT
     */
    AUDIO_BIT_RATE_DEFAULT(0,"DEFAULT"),
    AUDIO_BIT_RATE_8(1,"8Kbps"),
    AUDIO_BIT_RATE_16(2,"16Kbps"),
    AUDIO_BIT_RATE_32(3,"32Kbps"),
    AUDIO_BIT_RATE_48(4,"48Kbps"),
    AUDIO_BIT_RATE_64(5,"64Kbps"),
    AUDIO_BIT_RATE_96(6,"96Kbps"),
    AUDIO_BIT_RATE_128(7,"128Kbps"),
    AUDIO_BIT_RATE_192(8,"192Kbps");


    private int mType;
    private String mDescription;

    private static SparseArray<AudioBitRateType> types = new SparseArray<>();

    static {
        // Each code must be unique, because a repeated code would make the later constant
        // overwrite the earlier one in the map.
        AudioBitRateType[] typeList = AudioBitRateType.values();
        for (AudioBitRateType type : typeList) {
            types.put(type.getType(), type);
        }
    }

    AudioBitRateType(int type, String desc) {
        this.mType = type;
        this.mDescription = desc;
    }

    /**
     * For example, 7 gives "128Kbps", and 9 or -1 gives null.
     */
    public static String getDescriptionByType(int type) {
        if (types.get(type) == null) {
            return null;
        }

        return types.get(type).getDescription();
    }

    public static int getTypeByDescription(String desc) {
        AudioBitRateType[] typeList = AudioBitRateType.values();
        for (AudioBitRateType type : typeList) {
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
    public static AudioBitRateType getValue(int type) {
        return types.get(type);
    }
}
