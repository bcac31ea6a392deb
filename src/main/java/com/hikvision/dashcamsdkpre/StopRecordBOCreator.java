/*
 * Parcelable creator that rebuilds a StopRecordBO through its Parcel constructor and allocates
 * typed arrays of the requested size.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class StopRecordBOCreator implements Parcelable.Creator<StopRecordBO> {
    @Override
    public StopRecordBO createFromParcel(Parcel in) {
        return new StopRecordBO(in);
    }

    @Override
    public StopRecordBO[] newArray(int size) {
        return new StopRecordBO[size];
    }
}
