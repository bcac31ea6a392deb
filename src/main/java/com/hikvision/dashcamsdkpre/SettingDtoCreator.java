/*
 * Lets Android rebuild GetSettingDTO from a Parcel through its Parcel constructor and allocate
 * typed arrays of it.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class SettingDtoCreator implements Parcelable.Creator<GetSettingDTO> {

    @Override
    public GetSettingDTO createFromParcel(Parcel source) {
        return new GetSettingDTO(source);
    }

    @Override
    public GetSettingDTO[] newArray(int size) {
        return new GetSettingDTO[size];
    }
}
