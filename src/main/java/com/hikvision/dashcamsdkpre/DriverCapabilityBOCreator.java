/*
 * Parcelable creator that rebuilds a DriverCapabilityBO from a Parcel through its constructor and
 * allocates typed arrays of any requested size.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class DriverCapabilityBOCreator implements Parcelable.Creator<DriverCapabilityBO> {
    @Override
    public DriverCapabilityBO createFromParcel(Parcel source) {
        return new DriverCapabilityBO(source);
    }

    @Override
    public DriverCapabilityBO[] newArray(int size) {
        return new DriverCapabilityBO[size];
    }
}
