/*
 * Unparcelling goes through createFromParcel, which leaves every read of the fields to
 * GetStorageInfoDTO's parcel constructor, so their order is set there.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds a GetStorageInfoDTO from a Parcel.
 */
final class GetStorageInfoDTOCreator implements Parcelable.Creator<GetStorageInfoDTO> {
    @Override
    public GetStorageInfoDTO createFromParcel(Parcel source) {
        return new GetStorageInfoDTO(source);
    }

    @Override
    public GetStorageInfoDTO[] newArray(int size) {
        // Every slot starts null.
        return new GetStorageInfoDTO[size];
    }
}
