/*
 * Rebuilds GetNetworkCapabilitiesBO instances from a Parcel through their Parcel constructor, and
 * allocates typed arrays when Android unparcels arrays of them.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * GetNetworkCapabilitiesBO 的 Parcelable 创建器
 */
final class NetworkCapabilitiesCreator implements Parcelable.Creator<GetNetworkCapabilitiesBO> {

    @Override
    public GetNetworkCapabilitiesBO createFromParcel(Parcel source) {
        return new GetNetworkCapabilitiesBO(source);
    }

    @Override
    public GetNetworkCapabilitiesBO[] newArray(int size) {
        return new GetNetworkCapabilitiesBO[size];
    }
}
