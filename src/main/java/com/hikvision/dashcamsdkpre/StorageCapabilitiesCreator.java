/*
 * Rebuilds GetStorageCapabilitiesBO instances from a Parcel through their Parcel constructor, and
 * allocates typed arrays when Android unparcels arrays of them.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * GetStorageCapabilitiesBO 的 Parcelable 创建器
 */
final class StorageCapabilitiesCreator implements Parcelable.Creator<GetStorageCapabilitiesBO> {

    @Override
    public GetStorageCapabilitiesBO createFromParcel(Parcel source) {
        return new GetStorageCapabilitiesBO(source);
    }

    @Override
    public GetStorageCapabilitiesBO[] newArray(int size) {
        return new GetStorageCapabilitiesBO[size];
    }
}
