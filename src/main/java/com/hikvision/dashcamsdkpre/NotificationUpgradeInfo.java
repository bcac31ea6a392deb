/*
 * No fields, so the parcel is left untouched both ways; reading and writing stay matched only
 * while each new field is added to both in the same order.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Upgrade-progress notification payload; nothing in the SDK fills it yet.
 */
public class NotificationUpgradeInfo implements Parcelable {
    public static final Parcelable.Creator<NotificationUpgradeInfo> CREATOR = new NotificationUpgradeInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }

    protected NotificationUpgradeInfo(Parcel parcel) {
    }
}
