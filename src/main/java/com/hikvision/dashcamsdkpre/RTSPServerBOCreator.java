/*
 * Rebuilds RTSPServerBO instances from a Parcel through the Parcel constructor, and allocates
 * typed arrays for bulk unmarshalling.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class RTSPServerBOCreator implements Parcelable.Creator<RTSPServerBO> {
    RTSPServerBOCreator() {
    }

    @Override
    public RTSPServerBO createFromParcel(Parcel parcel) {
        return new RTSPServerBO(parcel);
    }

    @Override
    public RTSPServerBO[] newArray(int i) {
        return new RTSPServerBO[i];
    }
}
