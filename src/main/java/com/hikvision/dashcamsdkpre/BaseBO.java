/*
 * Carries the header every device response shares (result code, error message, message number and
 * response ID) and defines the Parcel and JSON hooks that subclasses extend. Subclasses call super
 * first when writing or reading Parcels, so these four values always open the layout. They
 * override resolve to fill their own fields from the object that resolveParamObject extracts.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.enums.DashcamConstantsEnum;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseBO implements Parcelable, Serializable {
    private int result;
    private String errorMsg;
    private DashcamConstantsEnum responseID;
    private int mMsgNo;

    public BaseBO() {
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    public int getMsgNo() {
        return this.mMsgNo;
    }

    public DashcamConstantsEnum getResponseID() {
        return this.responseID;
    }

    public int getResult() {
        return this.result;
    }

    /**
     * Reads result, errorMsg, mMsgNo and responseID in that order. This differs from the field
     * declaration order and must match writeToParcel and the Parcel constructor.
     */
    public void readFromParcel(Parcel in) {
        this.result = in.readInt();
        this.errorMsg = in.readString();
        this.mMsgNo = in.readInt();
        this.responseID = (DashcamConstantsEnum) in.readSerializable();
    }

    /**
     * dataObj must not be null. The result is null when param is absent or not an object, and the
     * subclass resolve methods shown accept null.
     */
    public JSONObject resolveParamObject(JSONObject dataObj) {
        return dataObj.optJSONObject("param");
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setMsgNo(int mMsgNo) {
        this.mMsgNo = mMsgNo;
    }

    public void setResponseID(DashcamConstantsEnum responseID) {
        this.responseID = responseID;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        dest.writeString(this.errorMsg);
        dest.writeInt(this.mMsgNo);
        dest.writeSerializable(this.responseID);
    }

    protected BaseBO(Parcel in) {
        this.result = in.readInt();
        this.errorMsg = in.readString();
        this.mMsgNo = in.readInt();
        this.responseID = (DashcamConstantsEnum) in.readSerializable();
    }

    public static final Creator<BaseBO> CREATOR = new BaseBOCreator();

    public void resolve(JSONObject paramObj) {

    }
}
