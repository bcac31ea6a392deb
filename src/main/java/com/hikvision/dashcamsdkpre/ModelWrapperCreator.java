package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds a ModelWrapper from a Parcel.
 */
final class ModelWrapperCreator implements Parcelable.Creator<ModelWrapper> {
    @Override
    public ModelWrapper createFromParcel(Parcel source) {
        return new ModelWrapper(source);
    }

    @Override
    public ModelWrapper[] newArray(int size) {
        return new ModelWrapper[size];
    }
}
