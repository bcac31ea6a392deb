/*
 * Recreates AllParamWithoutChanBO instances from a Parcel through the class's Parcel constructor,
 * and supplies typed arrays of the requested length when Android unmarshals several at once.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class AllParamWithoutChanBOCreator implements Parcelable.Creator<AllParamWithoutChanBO> {
    AllParamWithoutChanBOCreator() {
    }

    @Override
    public AllParamWithoutChanBO createFromParcel(Parcel parcel) {
        return new AllParamWithoutChanBO(parcel);
    }

    @Override
    public AllParamWithoutChanBO[] newArray(int i) {
        return new AllParamWithoutChanBO[i];
    }
}
