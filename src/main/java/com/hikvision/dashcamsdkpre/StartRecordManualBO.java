/*
 * Holds the channel number returned for a manual-record request and carries it through a Parcel
 * after the base-class state.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * start manual record BO
 */

public class StartRecordManualBO extends BaseBO implements Parcelable {

    private int mChanNo;

    public int getChanNo() {
        return mChanNo;
    }

    /**
     * Reads chanNo from whatever resolveParamObject returns. A missing key gives 0, and a null
     * result leaves the field unchanged.
     */
    @Override
    public void resolve(JSONObject json) {
        json = resolveParamObject(json);
        if (json != null) {
            this.mChanNo = json.optInt("chanNo");
        }
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        mChanNo = in.readInt();
    }

    /**
     * The single int follows the base-class data and is read back at that position by both
     * readers.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mChanNo);
    }

    public StartRecordManualBO() {
    }

    protected StartRecordManualBO(Parcel in) {
        super(in);
        this.mChanNo = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StartRecordManualBO> CREATOR = new StartRecordManualBOCreator();
}
