/*
 * Parcelable factory for StartRecordManualDTO: createFromParcel delegates field reading to the
 * Parcel constructor, and newArray returns an array of length i filled with nulls.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class StartRecordManualDTOCreator implements Parcelable.Creator<StartRecordManualDTO> {
    StartRecordManualDTOCreator() {
    }

    @Override
    public StartRecordManualDTO createFromParcel(Parcel parcel) {
        return new StartRecordManualDTO(parcel);
    }

    @Override
    public StartRecordManualDTO[] newArray(int i) {
        return new StartRecordManualDTO[i];
    }
}
