package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * start time-lapse record BO; nothing in the SDK receives it yet
 */
public class StartRecordTimelapseBO extends BaseBO implements Parcelable {

    protected StartRecordTimelapseBO(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<StartRecordTimelapseBO> CREATOR = new StartRecordTimelapseBOCreator();
}
