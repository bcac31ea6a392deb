/*
 * Parcelable creator that rebuilds a DeleteFileListDTO through its Parcel constructor and
 * allocates typed arrays of the requested size.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class DeleteFileListDTOCreator implements Parcelable.Creator<DeleteFileListDTO> {
    @Override
    public DeleteFileListDTO createFromParcel(Parcel in) {
        return new DeleteFileListDTO(in);
    }

    @Override
    public DeleteFileListDTO[] newArray(int size) {
        return new DeleteFileListDTO[size];
    }
}
