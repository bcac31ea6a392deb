/*
 * Lets Android rebuild StartRecordDTO objects from a Parcel via their Parcel constructor, and
 * allocate StartRecordDTO arrays whose elements start null.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class StartRecordDTOCreator implements Parcelable.Creator<StartRecordDTO> {
    StartRecordDTOCreator() {
    }

    @Override
    public StartRecordDTO createFromParcel(Parcel parcel) {
        return new StartRecordDTO(parcel);
    }

    @Override
    public StartRecordDTO[] newArray(int i) {
        return new StartRecordDTO[i];
    }
}
