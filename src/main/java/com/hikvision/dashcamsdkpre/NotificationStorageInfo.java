/*
 * Carries no data: writeToParcel writes nothing and the parcel constructor reads nothing, so they
 * match; a field added later must be written and read in the same order.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Storage-capacity notification payload; nothing in the SDK fills it yet.
 */
public class NotificationStorageInfo implements Parcelable {
    public static final Parcelable.Creator<NotificationStorageInfo> CREATOR = new NotificationStorageInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }

    protected NotificationStorageInfo(Parcel parcel) {
    }
}
