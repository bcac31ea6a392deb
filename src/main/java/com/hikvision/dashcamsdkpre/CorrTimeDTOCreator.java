/*
 * Parcelable factory for CorrTimeDTO; each object is read back by its own Parcel constructor, and
 * newArray only allocates storage.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class CorrTimeDTOCreator implements Parcelable.Creator<CorrTimeDTO> {
    CorrTimeDTOCreator() {
    }

    @Override
    public CorrTimeDTO createFromParcel(Parcel parcel) {
        return new CorrTimeDTO(parcel);
    }

    @Override
    public CorrTimeDTO[] newArray(int i) {
        return new CorrTimeDTO[i];
    }
}
