/*
 * Enumerates the SD card states the device can report, codes 0–7 from no card to unsupported
 * capacity, each with a Chinese label. A SparseArray indexed at class load turns a reported code
 * into its constant or label, and a label scan turns text back into a code.
 */
package com.hikvision.dashcamsdkpre.enums.StorageCapability;

import android.util.SparseArray;

public enum SDStatusType {
    // 无卡
    NO_CARD(0,"未检测到卡"),
    // 卡异常
    EXCEPTION(1,"卡异常"),
    // 卡正常
    NORMAL(2,"卡正常"),
    // 卡事件录像满
    EVENT_RECORD_FULL(3,"卡事件录像满"),
    // 卡剩余空间不足
    FREE_SPACE_NOT_ENOUGH(4,"卡剩余空间不足"),
    // 卡慢
    SLOW(5,"卡慢"),
    // 卡图片存储满
    IMAGE_FULL(6,"卡图片存储满"),
    // 卡容量不支持
    CAPACITY_NOT_SUPPORT(7,"卡容量不支持");

    /**
     * Holds all eight states keyed by code, so getValue can resolve a status in one SparseArray
     * lookup.
     */
    private static SparseArray<SDStatusType> types = new SparseArray<SDStatusType>();

    static {
        for (SDStatusType type : values()) {
            types.put(type.getType(), type);
        }
    }

    private String mDescription;

    private int mType;

    SDStatusType(int type, String description) {
        this.mType = type;
        this.mDescription = description;
    }

    /**
     * Returns null for codes outside 0–7, which distinguishes an unrecognised status from NO_CARD
     * at code 0.
     */
    public static String getDescriptionByType(int type) {
        if (types.get(type) == null) {
            return null;
        }
        return types.get(type).getDescription();
    }

    /**
     * Iterates in declaration order and returns the first exact label match; -1 means no state
     * carries that text.
     */
    public static int getTypeByDescription(String description) {
        for (SDStatusType type : SDStatusType.values()) {
            if (type.getDescription().equals(description)) {
                return type.getType();
            }
        }
        return -1;
    }

    /**
     * A caller receiving a code beyond 7 gets null here and must handle it before switching on the
     * result.
     */
    public static SDStatusType getValue(int type) {
        return types.get(type);
    }

    public String getDescription() {
        return this.mDescription;
    }

    public int getType() {
        return this.mType;
    }
}
