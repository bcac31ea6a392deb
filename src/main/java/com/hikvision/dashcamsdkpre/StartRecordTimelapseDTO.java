package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * start time-lapse record DTO; nothing in the SDK sends it yet
 */
public class StartRecordTimelapseDTO extends BaseDTO implements Parcelable {

    protected StartRecordTimelapseDTO(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<StartRecordTimelapseDTO> CREATOR = new StartRecordTimelapseDTOCreator();
}
