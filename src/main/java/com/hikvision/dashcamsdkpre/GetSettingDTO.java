/*
 * Builds the setting query request. Callers set a channel number and a setting type, and
 * toJSONString turns them into message text. The same two fields travel through a Parcel in
 * channel-then-type order.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.util.DashcamLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetSettingDTO
 */
public class GetSettingDTO extends BaseDTO implements Parcelable {
	
	/**
	 * 通道号
	 */
	private int mChanNo;
	/**
	 * 键值
	 */
	private String mType;
	
	public GetSettingDTO() {
	}

	public int getChanNo() {
		return mChanNo;
	}

	public String getType() {
		return mType;
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		this.mChanNo = in.readInt();
		this.mType = in.readString();
	}

	public void setChanNo(int chanNo) {
		this.mChanNo = chanNo;
	}

	public void setType(String type) {
		this.mType = type;
	}

	@Override
	public String toJSONString() {
		JSONObject json = new JSONObject();
		try {
			json.put("msgId", 4096);
			JSONObject param = new JSONObject();
			param.put("chanNo", mChanNo);
			param.put("type", mType);
			addParamObject(json, param);
		} catch (JSONException e) {
			DashcamLog.errorLog(DashcamApi.TAG, e.getMessage());
			return "";
		}
		return json.toString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.mChanNo);
		dest.writeString(this.mType);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<GetSettingDTO> CREATOR = new SettingDtoCreator();

	protected GetSettingDTO(Parcel in) {
		super(in);
		this.mChanNo = in.readInt();
		this.mType = in.readString();
	}
}
