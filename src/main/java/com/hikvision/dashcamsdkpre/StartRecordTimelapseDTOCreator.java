/*
 * Recreates StartRecordTimelapseDTO objects from a Parcel, leaving all field decoding to the
 * class's Parcel constructor, and allocates StartRecordTimelapseDTO arrays for Android's array
 * reads.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class StartRecordTimelapseDTOCreator implements Parcelable.Creator<StartRecordTimelapseDTO> {
    StartRecordTimelapseDTOCreator() {
    }

    @Override
    public StartRecordTimelapseDTO createFromParcel(Parcel parcel) {
        return new StartRecordTimelapseDTO(parcel);
    }

    @Override
    public StartRecordTimelapseDTO[] newArray(int i) {
        return new StartRecordTimelapseDTO[i];
    }
}
