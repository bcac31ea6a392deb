/*
 * Parcelable creator that rebuilds a TimeCapabilitiesBO from a Parcel through its constructor and
 * allocates typed arrays of any requested size.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class TimeCapabilitiesBOCreator implements Parcelable.Creator<TimeCapabilitiesBO> {
    @Override
    public TimeCapabilitiesBO createFromParcel(Parcel source) {
        return new TimeCapabilitiesBO(source);
    }

    @Override
    public TimeCapabilitiesBO[] newArray(int size) {
        return new TimeCapabilitiesBO[size];
    }
}
