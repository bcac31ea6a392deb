/*
 * Holds the reply to a start-record request, made of a channel number and two paths read from the
 * params object. It carries them through a Parcel after the base-class state.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * start record BO
 */
public class StartRecordBO extends BaseBO implements Parcelable {

    private int mChanNo;
    private String mFilePath;
    private String mThmPath;

    public int getChanNo() {
        return mChanNo;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getThmPath() {
        return mThmPath;
    }

    /**
     * json is replaced by whatever the base-class resolveParamObject returns, and nothing is
     * assigned when that is null. Missing keys give 0 for chanNo and "" for both paths, because
     * optInt and optString default that way.
     */
    @Override
    public void resolve(JSONObject json) {
        json = resolveParamObject(json);
        if (json != null) {
            this.mChanNo = json.optInt("chanNo");
            this.mFilePath = json.optString("filePath");
            this.mThmPath = json.optString("thmPath");
        }
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        mChanNo = in.readInt();
        mFilePath = in.readString();
        mThmPath = in.readString();
    }

    /**
     * The Parcel layout is an int followed by two strings, read back in the same order by
     * readFromParcel and the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mChanNo);
        dest.writeString(mFilePath);
        dest.writeString(mThmPath);
    }

    public StartRecordBO() {
    }

    protected StartRecordBO(Parcel in) {
        super(in);
        this.mChanNo = in.readInt();
        this.mFilePath = in.readString();
        this.mThmPath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StartRecordBO> CREATOR = new StartRecordBOCreator();
}
