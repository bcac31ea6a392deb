/*
 * Base for request messages: holds a message ID and a token number, and parcels them as two ints
 * in that order. Subclasses build JSON bodies and wrap their parameters through addParamObject.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDTO implements Parcelable {
    protected int msgID;
    protected int tokenNumber;

    public BaseDTO() {
    }

    public BaseDTO(int msgID) {
        this.msgID = msgID;
    }

    /**
     * The token put into the JSON comes from DashcamApi's shared instance at call time, not from
     * tokenNumber. put throws JSONException, which passes on to the caller.
     */
    protected void addParamObject(JSONObject rootObj, JSONObject paramObj) throws JSONException {
        rootObj.put("token", DashcamApi.getInstance().getToken());
        rootObj.put("param", paramObj);
    }

    public int getMsgID() {
        return this.msgID;
    }

    public int getTokenNumber() {
        return this.tokenNumber;
    }

    public void readFromParcel(Parcel in) {
        this.msgID = in.readInt();
        this.tokenNumber = in.readInt();
    }

    public void setMsgID(int msgID) {
        this.msgID = msgID;
    }

    public void setTokenNumber(int tokenNumber) {
        this.tokenNumber = tokenNumber;
    }

    public String toJSONString() {
        return "";
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.msgID);
        dest.writeInt(this.tokenNumber);
    }

    protected BaseDTO(Parcel in) {
        this.msgID = in.readInt();
        this.tokenNumber = in.readInt();
    }

    public static final Creator<BaseDTO> CREATOR = new BaseDTOCreator();
}
