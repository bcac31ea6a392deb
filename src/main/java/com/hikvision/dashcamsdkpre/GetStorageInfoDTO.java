/*
 * Builds the storage-info request for one drive. Callers set the partition number and toJSONString
 * wraps it in the request message. Through a Parcel, only that number travels after the base
 * fields.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.util.DashcamLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
* 类名称：GetStorageInfoDTO  
* 类描述：获取磁盘信息DTO  
 */
public class GetStorageInfoDTO extends BaseDTO implements Parcelable {

	/**
	 * 磁盘分区号
	 */
	private int mDriver;
	
	
	public GetStorageInfoDTO(){
		
	}

	public int getDriver() {
		return mDriver;
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		mDriver = in.readInt();
	}

	public void setDriver(int driver) {
		this.mDriver = driver;
	}

	@Override
	public String toJSONString() {
		JSONObject json = new JSONObject();
		try {
			json.put("msgId", 4099);
			JSONObject param = new JSONObject();
			param.put("driver", mDriver);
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
		dest.writeInt(mDriver);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected GetStorageInfoDTO(Parcel in) {
		super(in);
		mDriver = in.readInt();
	}

	public static final Parcelable.Creator<GetStorageInfoDTO> CREATOR = new GetStorageInfoDTOCreator();
	
}
