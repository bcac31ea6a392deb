package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds a MediaPathBO from a Parcel.
 */
final class MediaPathBOCreator implements Parcelable.Creator<MediaPathBO> {
    @Override
    public MediaPathBO createFromParcel(Parcel source) {
        return new MediaPathBO(source);
    }

    @Override
    public MediaPathBO[] newArray(int size) {
        return new MediaPathBO[size];
    }
}
