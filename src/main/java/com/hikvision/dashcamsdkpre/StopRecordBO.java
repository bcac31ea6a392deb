package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * stop record BO; the reply carries only the base fields
 */
public class StopRecordBO extends BaseBO implements Parcelable {

    public StopRecordBO() {
    }

    protected StopRecordBO(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<StopRecordBO> CREATOR = new StopRecordBOCreator();
}
