/*
 * Pairs a media type with a path string and sends both through a Parcel, path first and type as a
 * serialized value. The writer and both readers share that order.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.enums.MediaType;

/**
 * 媒体路径类
 */
public class MediaPathBO implements Parcelable {

    /**
     * 媒体类型
     */
    private MediaType mMediaType;
    /**
     * 媒体路径
     */
    private String mPath;

    public MediaPathBO() {
        super();
    }

    public MediaType getMediaType() {
        return mMediaType;
    }

    public String getPath() {
        return mPath;
    }

    public void readFromParcel(Parcel in) {
        mPath = in.readString();
        // The enum travels by Java serialization, so readSerializable returns a plain object that
        // is cast back to MediaType.
        mMediaType = (MediaType) in.readSerializable();
    }

    public void setMediaType(MediaType mediaType) {
        mMediaType = mediaType;
    }

    public void setPath(String path) {
        mPath = path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        dest.writeSerializable(mMediaType);
    }

    /**
     * Android looks up this exact field name when rebuilding instances from a parcel.
     */
    public static final Parcelable.Creator<MediaPathBO> CREATOR = new MediaPathBOCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    protected MediaPathBO(Parcel in) {
        mPath = in.readString();
        mMediaType = (MediaType) in.readSerializable();
    }
}
