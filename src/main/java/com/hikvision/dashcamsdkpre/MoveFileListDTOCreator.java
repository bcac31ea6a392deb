/*
 * Restores MoveFileListDTO objects from a Parcel via their Parcel constructor, and creates arrays
 * of the requested length whose elements are all initially null.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class MoveFileListDTOCreator implements Parcelable.Creator<MoveFileListDTO> {
    MoveFileListDTOCreator() {
    }

    @Override
    public MoveFileListDTO createFromParcel(Parcel parcel) {
        return new MoveFileListDTO(parcel);
    }

    @Override
    public MoveFileListDTO[] newArray(int i) {
        return new MoveFileListDTO[i];
    }
}
