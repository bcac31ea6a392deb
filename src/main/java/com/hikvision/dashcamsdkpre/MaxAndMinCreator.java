package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds a MaxAndMinBO from a Parcel.
 */
final class MaxAndMinCreator implements Parcelable.Creator<MaxAndMinBO> {
    @Override
    public MaxAndMinBO createFromParcel(Parcel source) {
        return new MaxAndMinBO(source);
    }

    @Override
    public MaxAndMinBO[] newArray(int size) {
        return new MaxAndMinBO[size];
    }
}
