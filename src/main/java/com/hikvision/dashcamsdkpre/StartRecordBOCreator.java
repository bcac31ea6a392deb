/*
 * Restores StartRecordBO objects from a Parcel by calling the Parcel constructor, and builds
 * arrays of the requested length for Android's bulk reads.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class StartRecordBOCreator implements Parcelable.Creator<StartRecordBO> {
    StartRecordBOCreator() {
    }

    @Override
    public StartRecordBO createFromParcel(Parcel parcel) {
        return new StartRecordBO(parcel);
    }

    @Override
    public StartRecordBO[] newArray(int i) {
        return new StartRecordBO[i];
    }
}
