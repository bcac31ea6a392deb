/*
 * Lets Android rebuild BaseDTO objects from a Parcel by delegating to the Parcel constructor, and
 * allocate BaseDTO arrays.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class BaseDTOCreator implements Parcelable.Creator<BaseDTO> {
    BaseDTOCreator() {
    }

    @Override
    public BaseDTO createFromParcel(Parcel parcel) {
        return new BaseDTO(parcel);
    }

    @Override
    public BaseDTO[] newArray(int i) {
        return new BaseDTO[i];
    }
}
