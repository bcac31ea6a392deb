/*
 * Parcelable creator that rebuilds a FileInfoBO through its Parcel constructor and allocates typed
 * arrays of the requested size.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class FileInfoBOCreator implements Parcelable.Creator<FileInfoBO> {
    @Override
    public FileInfoBO createFromParcel(Parcel source) {
        return new FileInfoBO(source);
    }

    @Override
    public FileInfoBO[] newArray(int size) {
        return new FileInfoBO[size];
    }
}
