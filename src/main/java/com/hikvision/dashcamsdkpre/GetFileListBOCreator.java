/*
 * Rebuilds GetFileListBO objects from a Parcel through their Parcel constructor and allocates
 * typed arrays for Android's Parcelable machinery.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class GetFileListBOCreator implements Parcelable.Creator<GetFileListBO> {
    @Override
    public GetFileListBO createFromParcel(Parcel source) {
        return new GetFileListBO(source);
    }

    @Override
    public GetFileListBO[] newArray(int size) {
        return new GetFileListBO[size];
    }
}
