/*
 * Parcelable creator that rebuilds a GetAPParamBO through its Parcel constructor and allocates
 * typed arrays of the requested size.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class GetAPParamBOCreator implements Parcelable.Creator<GetAPParamBO> {
    @Override
    public GetAPParamBO createFromParcel(Parcel source) {
        return new GetAPParamBO(source);
    }

    @Override
    public GetAPParamBO[] newArray(int size) {
        return new GetAPParamBO[size];
    }
}
