/*
 * Unparcels StartRecordManualBO by handing the Parcel to the class's constructor, which has to
 * read fields in the order they were written; newArray allocates typed arrays.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class StartRecordManualBOCreator implements Parcelable.Creator<StartRecordManualBO> {
    StartRecordManualBOCreator() {
    }

    @Override
    public StartRecordManualBO createFromParcel(Parcel parcel) {
        return new StartRecordManualBO(parcel);
    }

    @Override
    public StartRecordManualBO[] newArray(int i) {
        return new StartRecordManualBO[i];
    }
}
