package com.hikvision.dashcamsdkpre;

/** Hands the SDK a notification as its link reader does with a frame from the device. */
public final class DeviceNotification {

    private DeviceNotification() {
    }

    public static void arrive(int msgId, String json) {
        DashcamApi.getInstance().postMessage(0, msgId, json);
    }
}
