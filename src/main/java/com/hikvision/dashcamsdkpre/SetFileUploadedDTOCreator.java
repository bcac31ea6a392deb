/*
 * Factory used when unparceling SetFileUploadedDTO: the Parcel is passed straight to the class's
 * constructor, and newArray returns a typed array whose slots start null.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class SetFileUploadedDTOCreator implements Parcelable.Creator<SetFileUploadedDTO> {
    SetFileUploadedDTOCreator() {
    }

    @Override
    public SetFileUploadedDTO createFromParcel(Parcel parcel) {
        return new SetFileUploadedDTO(parcel);
    }

    @Override
    public SetFileUploadedDTO[] newArray(int i) {
        return new SetFileUploadedDTO[i];
    }
}
