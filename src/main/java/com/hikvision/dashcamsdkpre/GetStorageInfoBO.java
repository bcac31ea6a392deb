/*
 * Holds one drive's storage report: partition number, total and free space as ints, and remaining
 * life and health status as strings. The report is parsed from a device reply and carried through
 * a Parcel in that same field order.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 
* 类名称：GetStorageInfoBO  
* 类描述：获取磁盘信息BO  
 */
public class GetStorageInfoBO extends BaseBO implements Parcelable{

	/**
	 * 磁盘分区号
	 */
	private int mDriver;
	/**
	 * 磁盘总大小
	 */
	private int mTotalSpace;
	/**
	 * 磁盘可用大小
	 */
	private int mFreeSpace;
	/**
	 * 剩余寿命
	 */
	private String mResidualLife;
	/**
	 * 磁盘健康状态
	 */
	private String mHealthStatus;
	
	public GetStorageInfoBO(){
		
	}

	public int getDriver() {
		return mDriver;
	}

	public int getTotalSpace() {
		return mTotalSpace;
	}
	
	public int getFreeSpace() {
		return mFreeSpace;
	}

	public String getResidualLife() {
		return mResidualLife;
	}

	public String getHealthStatus() {
		return mHealthStatus;
	}

	@Override
	public void resolve(JSONObject json) {
		JSONObject param = resolveParamObject(json);
		// A null params object returns before any field is touched, so earlier values or defaults
		// stay.
		if(param == null){
			return;
		}
		mDriver = param.optInt("driver");
		mTotalSpace = param.optInt("totalSpace");
		// Free space is read from the "available" key. Missing numeric keys read as 0 and missing
		// string keys as an empty string.
		mFreeSpace = param.optInt("available");
		mResidualLife = param.optString("residualLife");
		mHealthStatus = param.optString("healthStatus");
	}
	
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		mDriver = in.readInt();
		mTotalSpace = in.readInt();
		mFreeSpace = in.readInt();
		mResidualLife = in.readString();
		mHealthStatus = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(mDriver);
		dest.writeInt(mTotalSpace);
		dest.writeInt(mFreeSpace);
		dest.writeString(mResidualLife);
		dest.writeString(mHealthStatus);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Must read exactly what writeToParcel writes, after the base fields: three ints, then two
	 * strings.
	 */
	protected GetStorageInfoBO(Parcel in) {
		super(in);
		mDriver = in.readInt();
		mTotalSpace = in.readInt();
		mFreeSpace = in.readInt();
		mResidualLife = in.readString();
		mHealthStatus = in.readString();
	}

	public static final Parcelable.Creator<GetStorageInfoBO> CREATOR = new GetStorageInfoBOCreator();

}
