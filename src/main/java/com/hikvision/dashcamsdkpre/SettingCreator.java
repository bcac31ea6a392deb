/*
 * Lets Android rebuild GetSettingBO from a Parcel through its Parcel constructor and allocate
 * typed arrays of it.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class SettingCreator implements Parcelable.Creator<GetSettingBO> {

    @Override
    public GetSettingBO createFromParcel(Parcel source) {
        return new GetSettingBO(source);
    }

    @Override
    public GetSettingBO[] newArray(int size) {
        return new GetSettingBO[size];
    }
}
