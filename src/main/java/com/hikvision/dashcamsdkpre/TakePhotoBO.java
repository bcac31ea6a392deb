package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * take photo BO: the photo and its thumbnail, relative to the download path
 */
public class TakePhotoBO extends BaseBO implements Parcelable {

    private String mFilePath;
    private String mThmPath;

    public String getFilePath() {
        return mFilePath;
    }

    public String getThmPath() {
        return mThmPath;
    }

    @Override
    public void resolve(JSONObject json) {
        json = resolveParamObject(json);
        if (json != null) {
            this.mFilePath = json.optString("filePath");
            this.mThmPath = json.optString("thmPath");
        }
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        mFilePath = in.readString();
        mThmPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mFilePath);
        dest.writeString(mThmPath);
    }

    public TakePhotoBO() {
    }

    protected TakePhotoBO(Parcel in) {
        super(in);
        this.mFilePath = in.readString();
        this.mThmPath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TakePhotoBO> CREATOR = new TakePhotoBOCreator();
}
