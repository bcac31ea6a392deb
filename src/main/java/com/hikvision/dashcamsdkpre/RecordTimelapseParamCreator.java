/*
 * Rebuilds GetRecordTimelapseParamBO instances from a Parcel through their Parcel constructor, and
 * allocates typed arrays when Android unparcels arrays of them.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * GetRecordTimelapseParamBO 的 Parcelable 创建器
 */
final class RecordTimelapseParamCreator implements Parcelable.Creator<GetRecordTimelapseParamBO> {

    @Override
    public GetRecordTimelapseParamBO createFromParcel(Parcel source) {
        return new GetRecordTimelapseParamBO(source);
    }

    @Override
    public GetRecordTimelapseParamBO[] newArray(int size) {
        return new GetRecordTimelapseParamBO[size];
    }
}
