/*
 * Converts the playback protocol choice between code 0 ("HTTP") and code 1 ("PRIVATE"). A
 * SparseArray keyed by code backs the code-based getters, and getTypeByDescription walks values(),
 * returning -1 if no label equals the argument.
 */
package com.hikvision.dashcamsdkpre.enums.ImageCapability;

import android.util.SparseArray;

/**
 * 回放协议
 */
public enum PlaybackProtocolType {
    /**
     * HTTP
     */
    PLAYBACK_PROTOCOL_HTTP(0, "HTTP"),
    /**
     * PRIVATE
     */
    PLAYBACK_PROTOCOL_PRIVATE(1, "PRIVATE");

    private int mType;
    private String mDescription;

    /**
     * Static and shared by every lookup, and filled only in the static block below.
     */
    private static SparseArray<PlaybackProtocolType> types = new SparseArray<>();

    static {
        PlaybackProtocolType[] typeList = PlaybackProtocolType.values();
        for (PlaybackProtocolType type : typeList) {
            types.put(type.getType(), type);
        }
    }

    PlaybackProtocolType(int type, String desc) {
        this.mType = type;
        this.mDescription = desc;
    }

    /**
     * A hit reads the map twice; code 1 returns "PRIVATE" and code 2 returns null.
     */
    public static String getDescriptionByType(int type) {
        if (types.get(type) == null) {
            return null;
        }

        return types.get(type).getDescription();
    }

    /**
     * Labels are upper case, so "http" returns -1 and "HTTP" returns 0.
     */
    public static int getTypeByDescription(String desc) {
        PlaybackProtocolType[] typeList = PlaybackProtocolType.values();
        for (PlaybackProtocolType type : typeList) {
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
    public static PlaybackProtocolType getValue(int type) {
        return types.get(type);
    }
}
