/*
 * Parcelable factory for SetSettingDTO that reads an instance back through its Parcel constructor
 * and allocates SetSettingDTO arrays of a given size.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class SetSettingDTOCreator implements Parcelable.Creator<SetSettingDTO> {
    SetSettingDTOCreator() {
    }

    @Override
    public SetSettingDTO createFromParcel(Parcel parcel) {
        return new SetSettingDTO(parcel);
    }

    @Override
    public SetSettingDTO[] newArray(int i) {
        return new SetSettingDTO[i];
    }
}
