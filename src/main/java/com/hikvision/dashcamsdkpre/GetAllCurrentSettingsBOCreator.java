/*
 * Parcelable creator that rebuilds a GetAllCurrentSettingsBO from a Parcel through its constructor
 * and allocates typed arrays of any requested size.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class GetAllCurrentSettingsBOCreator implements Parcelable.Creator<GetAllCurrentSettingsBO> {
    @Override
    public GetAllCurrentSettingsBO createFromParcel(Parcel source) {
        return new GetAllCurrentSettingsBO(source);
    }

    @Override
    public GetAllCurrentSettingsBO[] newArray(int size) {
        return new GetAllCurrentSettingsBO[size];
    }
}
