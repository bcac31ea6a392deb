/*
 * Parcelable creator that rebuilds an EventNotificationBO from a Parcel through its constructor
 * and allocates typed arrays of any requested size.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class EventNotificationBOCreator implements Parcelable.Creator<EventNotificationBO> {
    @Override
    public EventNotificationBO createFromParcel(Parcel source) {
        return new EventNotificationBO(source);
    }

    @Override
    public EventNotificationBO[] newArray(int size) {
        return new EventNotificationBO[size];
    }
}
