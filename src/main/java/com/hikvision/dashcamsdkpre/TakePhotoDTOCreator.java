/*
 * Parcelable creator that rebuilds a TakePhotoDTO through its Parcel constructor and allocates
 * typed arrays of the requested size.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class TakePhotoDTOCreator implements Parcelable.Creator<TakePhotoDTO> {
    @Override
    public TakePhotoDTO createFromParcel(Parcel source) {
        return new TakePhotoDTO(source);
    }

    @Override
    public TakePhotoDTO[] newArray(int size) {
        return new TakePhotoDTO[size];
    }
}
