/*
 * Recreates SetRecordTimelapseParamDTO objects from a Parcel by delegating to their Parcel
 * constructor, so the read order is defined entirely in that class; newArray simply allocates
 * typed storage.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class SetRecordTimelapseParamDTOCreator implements Parcelable.Creator<SetRecordTimelapseParamDTO> {
    SetRecordTimelapseParamDTOCreator() {
    }

    @Override
    public SetRecordTimelapseParamDTO createFromParcel(Parcel parcel) {
        return new SetRecordTimelapseParamDTO(parcel);
    }

    @Override
    public SetRecordTimelapseParamDTO[] newArray(int i) {
        return new SetRecordTimelapseParamDTO[i];
    }
}
