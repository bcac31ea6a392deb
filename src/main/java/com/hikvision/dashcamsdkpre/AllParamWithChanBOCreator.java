/*
 * Rebuilds AllParamWithChanBO objects from a Parcel by handing the parcel to their Parcel
 * constructor, and allocates typed arrays of the requested size for unmarshalling.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class AllParamWithChanBOCreator implements Parcelable.Creator<AllParamWithChanBO> {
    AllParamWithChanBOCreator() {
    }

    @Override
    public AllParamWithChanBO createFromParcel(Parcel parcel) {
        return new AllParamWithChanBO(parcel);
    }

    @Override
    public AllParamWithChanBO[] newArray(int i) {
        return new AllParamWithChanBO[i];
    }
}
