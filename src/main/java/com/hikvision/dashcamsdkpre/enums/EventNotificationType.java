/*
 * Maps the type code of an event notification entry to its kind; a SparseArray filled from
 * values() when the class loads serves getValue.
 */
package com.hikvision.dashcamsdkpre.enums;

import android.util.SparseArray;

import java.io.Serializable;

/**
 * @description:事件录像的触发类型 (type of an entry in the 16385 event notification)
 */

public enum EventNotificationType implements Serializable {
    COLLISION(0),
    MANUAL(1),
    PARKING(2);

    private int mType;

    private static SparseArray<EventNotificationType> types = new SparseArray<>();

    static {
        EventNotificationType[] values = values();
        for (EventNotificationType value : values) {
            types.put(value.mType, value);
        }
    }

    EventNotificationType(int type) {
        mType = type;
    }

    /**
     * Example: 2 gives PARKING; 3 or -1 gives null, as no entry holds them.
     */
    public static EventNotificationType getValue(int type) {
        return types.get(type);
    }
}
