/*
 * Parcelable creator that rebuilds a TakePhotoBO through its Parcel constructor and allocates
 * typed arrays of the requested size.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class TakePhotoBOCreator implements Parcelable.Creator<TakePhotoBO> {
    @Override
    public TakePhotoBO createFromParcel(Parcel source) {
        return new TakePhotoBO(source);
    }

    @Override
    public TakePhotoBO[] newArray(int size) {
        return new TakePhotoBO[size];
    }
}
