/*
 * Lets Android's Parcel machinery rebuild GetCaptureCapabilitiesBO objects by calling their Parcel
 * constructor, and creates correctly typed arrays of them.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class GetCaptureCapabilitiesBOCreator implements Parcelable.Creator<GetCaptureCapabilitiesBO> {

    @Override
    public GetCaptureCapabilitiesBO createFromParcel(Parcel in) {
        return new GetCaptureCapabilitiesBO(in);
    }

    @Override
    public GetCaptureCapabilitiesBO[] newArray(int size) {
        return new GetCaptureCapabilitiesBO[size];
    }
}
