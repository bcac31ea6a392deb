/*
 * Used by Android when unparcelling: createFromParcel hands the parcel to GetStorageInfoBO's
 * parcel constructor, which does every read.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds a GetStorageInfoBO from a Parcel.
 */
final class GetStorageInfoBOCreator implements Parcelable.Creator<GetStorageInfoBO> {
    @Override
    public GetStorageInfoBO createFromParcel(Parcel source) {
        return new GetStorageInfoBO(source);
    }

    @Override
    public GetStorageInfoBO[] newArray(int size) {
        // Slots start out null; the caller fills them.
        return new GetStorageInfoBO[size];
    }
}
