/*
 * Parcelable creator that rebuilds an EventInfoBO through its Parcel constructor and allocates
 * typed arrays of the requested size.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class EventInfoBOCreator implements Parcelable.Creator<EventInfoBO> {
    @Override
    public EventInfoBO createFromParcel(Parcel source) {
        return new EventInfoBO(source);
    }

    @Override
    public EventInfoBO[] newArray(int size) {
        return new EventInfoBO[size];
    }
}
