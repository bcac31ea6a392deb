/*
 * Names the kinds of notice a device reports, as plain constants with no code or data, told apart
 * only by name and declaration order.
 */
package com.hikvision.dashcamsdkpre.enums;

import java.io.Serializable;

/**
 * @description:终端上报的信息类型
 */

public enum NormalNotificationType implements Serializable {
    DISCONNECT_SHUTDOWN,
    G_SENSOR,
    SENSOR,

    STORAGE_CAPACITY,
    DEVICE_NEW_FILE,
    DEVICE_DELETE_FILE,
    DEVICE_UPGRADING,
    STORAGE_STATUS,

    RECORD_STATUS
}
