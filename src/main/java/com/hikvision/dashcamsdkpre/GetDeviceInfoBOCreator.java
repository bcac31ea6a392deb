/*
 * Lets Android's Parcel machinery rebuild GetDeviceInfoBO objects through their Parcel constructor
 * and allocate typed GetDeviceInfoBO arrays.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class GetDeviceInfoBOCreator implements Parcelable.Creator<GetDeviceInfoBO> {

    @Override
    public GetDeviceInfoBO createFromParcel(Parcel in) {
        return new GetDeviceInfoBO(in);
    }

    @Override
    public GetDeviceInfoBO[] newArray(int size) {
        return new GetDeviceInfoBO[size];
    }
}
