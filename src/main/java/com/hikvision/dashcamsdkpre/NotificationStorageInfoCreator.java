/*
 * Unmarshals NotificationStorageInfo from a Parcel by passing it to the class's constructor, which
 * reads the fields in its own order; newArray returns a typed array of size i with every slot
 * null.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class NotificationStorageInfoCreator implements Parcelable.Creator<NotificationStorageInfo> {
    NotificationStorageInfoCreator() {
    }

    @Override
    public NotificationStorageInfo createFromParcel(Parcel parcel) {
        return new NotificationStorageInfo(parcel);
    }

    @Override
    public NotificationStorageInfo[] newArray(int i) {
        return new NotificationStorageInfo[i];
    }
}
