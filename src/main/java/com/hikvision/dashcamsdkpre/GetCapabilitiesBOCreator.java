/*
 * Rebuilds GetCapabilitiesBO objects from a Parcel through their Parcel constructor, and allocates
 * typed arrays of them, for Android unmarshalling.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class GetCapabilitiesBOCreator implements Parcelable.Creator<GetCapabilitiesBO> {

    @Override
    public GetCapabilitiesBO createFromParcel(Parcel in) {
        return new GetCapabilitiesBO(in);
    }

    @Override
    public GetCapabilitiesBO[] newArray(int size) {
        return new GetCapabilitiesBO[size];
    }
}
