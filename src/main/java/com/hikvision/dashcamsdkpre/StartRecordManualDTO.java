/*
 * Builds the JSON request that starts a manual recording on one channel, and passes that channel
 * through a Parcel after the base-class state.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.util.DashcamLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * start manual record dto
 */

public class StartRecordManualDTO extends BaseDTO implements Parcelable {

    private int mChanNo;

    public int getChanNo() {
        return mChanNo;
    }

    public void setChanNo(int mChanNo) {
        this.mChanNo = mChanNo;
    }

    /**
     * The request has msgId 39318 and a params object holding only chanNo. Because the channel is
     * a primitive int it is always sent, as 0 if never set. On a JSONException the message is
     * logged and "" is returned.
     */
    @Override
    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put("msgId", 39318);
            JSONObject params = new JSONObject();
            params.put("chanNo", mChanNo);
            addParamObject(json, params);
        } catch (JSONException e) {
            DashcamLog.errorLog(DashcamApi.TAG, e.getMessage());
            return "";
        }
        return json.toString();
    }

    public StartRecordManualDTO() {
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        mChanNo = in.readInt();
    }

    /**
     * Writes one int after the base-class state; the Parcel constructor and readFromParcel read it
     * back from that position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mChanNo);
    }

    protected StartRecordManualDTO(Parcel in) {
        super(in);
        this.mChanNo = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StartRecordManualDTO> CREATOR = new StartRecordManualDTOCreator();
}
