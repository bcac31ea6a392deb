/*
 * Holds one setting reply: a channel number, a setting type string and a value string. They are
 * parsed from the params object and passed through a Parcel in the order channel, type, value.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * GetSettingBO
 */
public class GetSettingBO extends BaseBO implements Parcelable {
	
	/**
	 *  通道号
	 */
	private int mChanNo;
	/**
	 *  类型
	 */
	private String mType;
	/**
	 *  值
	 */
	private String mValue;
	
	public GetSettingBO(){
		
	}

	public int getChanNo() {
		return mChanNo;
	}

	public String getType() {
		return mType;
	}

	public String getValue() {
		return mValue;
	}

	@Override
	public void resolve(JSONObject json) {
		JSONObject param = resolveParamObject(json);
		if (param != null) {
			mChanNo = param.optInt("chanNo");
			// optString returns an empty string for a missing key. So after resolve sees a params
			// object, getType and getValue are never null, even when the keys are absent.
			mType = param.optString("type");
			mValue = param.optString("value");
		}
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		this.mChanNo = in.readInt();
		this.mType = in.readString();
		this.mValue = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.mChanNo);
		dest.writeString(this.mType);
		dest.writeString(this.mValue);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<GetSettingBO> CREATOR = new SettingCreator();

	/**
	 * Mirrors the order in writeToParcel. Strings written as null come back as null.
	 */
	protected GetSettingBO(Parcel in) {
		super(in);
		this.mChanNo = in.readInt();
		this.mType = in.readString();
		this.mValue = in.readString();
	}

}
