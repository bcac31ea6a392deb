/*
 * Builds a device time-setting request. setTime stores a string, and toJSONString sends it under
 * params as timeSetting with msgId 12295; the same string also travels through a Parcel after
 * BaseDTO's fields.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.util.DashcamLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校准设备时间 DTO
 */
public class CorrTimeDTO extends BaseDTO implements Parcelable {
    private String mTime;

    public void setTime(String time) {
        this.mTime = time;
    }

    @Override
    public String toJSONString() {
        JSONObject rootJson = new JSONObject();
        try {
            rootJson.put(DashcamApi.PARAM_MSG_ID, 12295);
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("timeSetting", mTime);
            addParamObject(rootJson, paramsJson);
            return rootJson.toString();
        } catch (JSONException e) {
            // A JSONException is logged and an empty string is returned instead of partial JSON.
            DashcamLog.errorLog(DashcamApi.TAG, e.getMessage());
        }
        return "";
    }


    public CorrTimeDTO() {
    }

    @Override
    public void readFromParcel(Parcel source) {
        // Must read in writeToParcel order: BaseDTO fields first, then mTime.
        super.readFromParcel(source);
        mTime = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mTime);
    }

    /**
     * Reads in the same order as writeToParcel, so a copy rebuilt from a Parcel matches the
     * original.
     */
    protected CorrTimeDTO(Parcel in) {
        super(in);
        this.mTime = in.readString();
    }

    public static final Parcelable.Creator<CorrTimeDTO> CREATOR = new CorrTimeDTOCreator();
}
