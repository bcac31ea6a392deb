/*
 * createFromParcel passes the parcel straight to the ImageCapabilitiesBO constructor, which reads
 * the fields; newArray makes a typed array for Parcel's array reads.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds a ImageCapabilitiesBO from a Parcel.
 */
final class ImageCapabilitiesCreator implements Parcelable.Creator<ImageCapabilitiesBO> {
    @Override
    public ImageCapabilitiesBO createFromParcel(Parcel source) {
        return new ImageCapabilitiesBO(source);
    }

    @Override
    public ImageCapabilitiesBO[] newArray(int size) {
        // Its elements are all null until filled.
        return new ImageCapabilitiesBO[size];
    }
}
