/*
 * Lets Android recreate SetAPParamDTO objects from a Parcel, leaving all field reads to the
 * class's Parcel constructor, and create arrays of them.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class SetAPParamDTOCreator implements Parcelable.Creator<SetAPParamDTO> {
    SetAPParamDTOCreator() {
    }

    @Override
    public SetAPParamDTO createFromParcel(Parcel parcel) {
        return new SetAPParamDTO(parcel);
    }

    @Override
    public SetAPParamDTO[] newArray(int i) {
        return new SetAPParamDTO[i];
    }
}
