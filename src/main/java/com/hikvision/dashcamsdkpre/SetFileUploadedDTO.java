package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * mark files as uploaded DTO; nothing in the SDK sends it yet
 */
public class SetFileUploadedDTO extends BaseDTO implements Parcelable {

    protected SetFileUploadedDTO(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SetFileUploadedDTO> CREATOR = new SetFileUploadedDTOCreator();
}
