/*
 * Photo request: the caller sets channel and count, toJSONString puts them as chanNo and number in
 * the param object under msgId 12292, and the Parcel methods carry both after the base fields.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.enums.ChannelType;
import com.hikvision.dashcamsdkpre.util.DashcamLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * take photo DTO
 */
public class TakePhotoDTO extends BaseDTO implements Parcelable {

    /**
     * Must be set before toJSONString; a null channel throws NullPointerException, which the
     * JSONException catch does not take.
     */
    private ChannelType mChannelType;
    /**
     * Stays 0 unless setNumber is called; sent with no range check.
     */
    private int mNumber;

    public void setChannelType(ChannelType channelType) {
        this.mChannelType = channelType;
    }

    public void setNumber(int number) {
        this.mNumber = number;
    }

    /**
     * Builds the message with msgId 12292, carrying the channel and the number of photos.
     */
    @Override
    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put(DashcamApi.PARAM_MSG_ID, 12292);
            JSONObject params = new JSONObject();
            // The enum's code goes out, e.g. FRONT becomes 1.
            params.put("chanNo", mChannelType.getType());
            params.put("number", mNumber);
            addParamObject(json, params);
        } catch (JSONException e) {
            DashcamLog.errorLog(DashcamApi.TAG, e.getMessage());
            return "";
        }
        return json.toString();
    }

    public TakePhotoDTO() {
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // The enum travels as a Serializable, so it comes back through readSerializable and a
        // cast, in writeToParcel's order.
        mChannelType = (ChannelType) in.readSerializable();
        mNumber = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(mChannelType);
        dest.writeInt(mNumber);
    }

    protected TakePhotoDTO(Parcel in) {
        super(in);
        // Same reads as readFromParcel; keep both matched with writeToParcel.
        this.mChannelType = (ChannelType) in.readSerializable();
        this.mNumber = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TakePhotoDTO> CREATOR = new TakePhotoDTOCreator();
}
