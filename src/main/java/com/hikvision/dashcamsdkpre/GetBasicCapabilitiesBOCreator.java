/*
 * Parcelable creator that rebuilds a GetBasicCapabilitiesBO from a Parcel through its constructor
 * and allocates typed arrays of any requested size.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class GetBasicCapabilitiesBOCreator implements Parcelable.Creator<GetBasicCapabilitiesBO> {
    @Override
    public GetBasicCapabilitiesBO createFromParcel(Parcel source) {
        return new GetBasicCapabilitiesBO(source);
    }

    @Override
    public GetBasicCapabilitiesBO[] newArray(int size) {
        return new GetBasicCapabilitiesBO[size];
    }
}
