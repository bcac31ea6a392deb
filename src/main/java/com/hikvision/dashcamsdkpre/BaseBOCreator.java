/*
 * Parcelable factory for BaseBO: createFromParcel delegates to the Parcel constructor, and
 * newArray returns an array of nulls of length i.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class BaseBOCreator implements Parcelable.Creator<BaseBO> {
    BaseBOCreator() {
    }

    @Override
    public BaseBO createFromParcel(Parcel parcel) {
        return new BaseBO(parcel);
    }

    @Override
    public BaseBO[] newArray(int i) {
        return new BaseBO[i];
    }
}
