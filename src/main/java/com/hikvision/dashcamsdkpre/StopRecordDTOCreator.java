/*
 * Parcelable creator that rebuilds a StopRecordDTO through its Parcel constructor and allocates
 * typed arrays of the requested size.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class StopRecordDTOCreator implements Parcelable.Creator<StopRecordDTO> {
    @Override
    public StopRecordDTO createFromParcel(Parcel in) {
        return new StopRecordDTO(in);
    }

    @Override
    public StopRecordDTO[] newArray(int size) {
        return new StopRecordDTO[size];
    }
}
