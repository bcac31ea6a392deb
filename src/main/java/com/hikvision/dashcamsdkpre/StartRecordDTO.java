/*
 * Builds the JSON request that starts recording on one channel with a given record type. It
 * carries the same two values through a Parcel after the base-class state. The caller sets the
 * channel and type, then calls toJSONString.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.enums.RecordType;
import com.hikvision.dashcamsdkpre.util.DashcamLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * start record DTO
 */

public class StartRecordDTO extends BaseDTO implements Parcelable {

    private int mChanNo;
    private RecordType mRecordType;

    public int getChanNo() {
        return mChanNo;
    }

    public RecordType getRecordType() {
        return mRecordType;
    }

    public void setChanNo(int mChanNo) {
        this.mChanNo = mChanNo;
    }

    public void setRecordType(RecordType mRecordType) {
        this.mRecordType = mRecordType;
    }

    /**
     * Produces an outer object with msgId 12293 and a params object holding chanNo and the record
     * type's getType() value. For example, channel 1 gives "chanNo":1. mChanNo is 0 if never set.
     * A JSONException is logged and yields an empty string.
     */
    @Override
    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put("msgId", 12293);
            JSONObject params = new JSONObject();
            params.put("chanNo", mChanNo);
            params.put("recType", mRecordType.getType());
            addParamObject(json, params);
        } catch (JSONException e) {
            DashcamLog.errorLog(DashcamApi.TAG, e.getMessage());
            return "";
        }
        return json.toString();
    }

    public StartRecordDTO() {
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        mChanNo = in.readInt();
        mRecordType = (RecordType) in.readSerializable();
    }

    /**
     * Writes the channel int, then the record type as a Serializable with no presence byte. The
     * Parcel constructor and readFromParcel read them back in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mChanNo);
        dest.writeSerializable(mRecordType);
    }

    protected StartRecordDTO(Parcel in) {
        super(in);
        this.mChanNo = in.readInt();
        this.mRecordType = (RecordType) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StartRecordDTO> CREATOR = new StartRecordDTOCreator();
}
