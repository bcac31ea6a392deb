package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * set access point parameters DTO; nothing in the SDK sends it yet
 */
public class SetAPParamDTO extends BaseDTO implements Parcelable {

    protected SetAPParamDTO(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SetAPParamDTO> CREATOR = new SetAPParamDTOCreator();
}
