package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * take photo BO; the reply has the shape of the start record reply (chanNo, filePath, thmPath,
 * the paths relative to the download path)
 */
public class TakePhotoBO extends StartRecordBO {

    public TakePhotoBO() {
    }

    protected TakePhotoBO(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TakePhotoBO> CREATOR = new TakePhotoBOCreator();
}
