package com.hikvision.dashcamsdkpre.listener;

import com.hikvision.dashcamsdkpre.EventNotificationBO;
import com.hikvision.dashcamsdkpre.NormalNotificationBO;

/**
 * Messages the dash cam sends on its own: normal notifications (msgId 16384) and event
 * notifications (msgId 16385).
 */
public interface NotificationListener {
    void onNormalNotificationArrive(NormalNotificationBO normalNotificationBO);

    void onEventNotificationArrive(EventNotificationBO eventNotificationBO);
}
