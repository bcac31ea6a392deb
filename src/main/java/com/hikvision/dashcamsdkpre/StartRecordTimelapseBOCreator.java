/*
 * Rebuilds StartRecordTimelapseBO instances from a Parcel by passing it to the class's Parcel
 * constructor, and supplies typed arrays of the requested length when several are unmarshalled.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class StartRecordTimelapseBOCreator implements Parcelable.Creator<StartRecordTimelapseBO> {
    StartRecordTimelapseBOCreator() {
    }

    @Override
    public StartRecordTimelapseBO createFromParcel(Parcel parcel) {
        return new StartRecordTimelapseBO(parcel);
    }

    @Override
    public StartRecordTimelapseBO[] newArray(int i) {
        return new StartRecordTimelapseBO[i];
    }
}
