/*
 * Parcelable factory for NotificationUpgradeInfo: createFromParcel hands the Parcel to the class's
 * constructor to read the fields back, and newArray allocates a null-filled array of length i.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class NotificationUpgradeInfoCreator implements Parcelable.Creator<NotificationUpgradeInfo> {
    NotificationUpgradeInfoCreator() {
    }

    @Override
    public NotificationUpgradeInfo createFromParcel(Parcel parcel) {
        return new NotificationUpgradeInfo(parcel);
    }

    @Override
    public NotificationUpgradeInfo[] newArray(int i) {
        return new NotificationUpgradeInfo[i];
    }
}
