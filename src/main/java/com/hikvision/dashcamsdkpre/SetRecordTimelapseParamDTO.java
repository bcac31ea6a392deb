package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * set time-lapse parameters DTO; nothing in the SDK sends it yet
 */
public class SetRecordTimelapseParamDTO extends BaseDTO implements Parcelable {

    protected SetRecordTimelapseParamDTO(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SetRecordTimelapseParamDTO> CREATOR = new SetRecordTimelapseParamDTOCreator();
}
