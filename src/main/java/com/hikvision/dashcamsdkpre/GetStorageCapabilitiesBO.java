/*
 * Parses a device's storage capability reply: SD card states, per-drive capabilities, normal and
 * manual clip-duration choices, time-lapse ranges and two cycle-recording flags. resolve walks the
 * params object one section at a time. It hands each sdDriver entry to DriverCapabilityBO and each
 * time-lapse array to MaxAndMinBO. The Parcel layout is drivers, then the two flags, then three
 * enum lists, then three ranges. writeToParcel, readFromParcel and the Parcel constructor must all
 * keep that order.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.enums.StorageCapability.ClipDurationType;
import com.hikvision.dashcamsdkpre.enums.StorageCapability.ManualRecordDurationType;
import com.hikvision.dashcamsdkpre.enums.StorageCapability.SDStatusType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
* 类名称：GetStorageCapabilitiesBO  
* 类描述：获取存储能力response  
 */
public class GetStorageCapabilitiesBO extends BaseBO implements Serializable,Parcelable{

	/**
	 * 支持的SD卡状态列表
	 */
	private List<SDStatusType> mSDStatusList = new ArrayList<SDStatusType>();
	
	/**
	 * sdDriver
	 */
	private List<DriverCapabilityBO> mSdDriver = new ArrayList<DriverCapabilityBO>();
	
	/**
	 * 是否支持事件录像循环录像开关设置
	 */
	private boolean hasEventRecordCycle;
	/**
	 * 是否支持抓拍图片循环录像开关设置
	 */
	private boolean hasImageCycle;
	
	/**
	 * Clip-duration choices parsed from the reply's "normalVideoTime" array.
	 */
	private List<ClipDurationType> mClipDurationList = new ArrayList<ClipDurationType>();
	/**
	 * 支持手动视频分段时长的列标
	 */
	private List<ManualRecordDurationType> mManualRecordDurationList = new ArrayList<ManualRecordDurationType>();
	/**
	 * 采样间隔最大值，最小值
	 */
	private MaxAndMinBO mSampleInterval;
	/**
	 * 快动作帧率最大值和最小值
	 */
	private MaxAndMinBO mPlayFrameRate;
	/**
	 * 拍摄时长最大值和最小值
	 */
	private MaxAndMinBO mTotalRecordTime;
	
	public GetStorageCapabilitiesBO(){
	}

	public List<SDStatusType> getSDStatusList() {
		return mSDStatusList;
	}
	
	public List<DriverCapabilityBO> getSdDriver() {
		return mSdDriver;
	}
	
	

	public boolean hasEventRecordCycle() {
		return hasEventRecordCycle;
	}

	public boolean hasImageCycle() {
		return hasImageCycle;
	}

	public List<ClipDurationType> getClipDurationList() {
		return mClipDurationList;
	}

	public List<ManualRecordDurationType> getManualRecordDurationList() {
		return mManualRecordDurationList;
	}

	@Override
	public void resolve(JSONObject json) {
		JSONObject param = resolveParamObject(json);
		if(param != null){
			JSONArray statusArr = param.optJSONArray("SDStatus");
			if(statusArr != null){
				// The SDStatus and normalVideoTime sections replace their lists with new ones. The
				// sdDriver and manualVideoTime sections append to the lists already held, so a
				// second resolve call repeats entries only in those two.
				mSDStatusList = new ArrayList<SDStatusType>();
				for(int i=0; i<statusArr.length(); i++){
					mSDStatusList.add(SDStatusType.getValue(statusArr.optInt(i)));
				}
			}
			JSONArray sdDriverArr = param.optJSONArray("sdDriver");
			if(sdDriverArr != null){
				for (int i = 0; i < sdDriverArr.length(); i++) {
					DriverCapabilityBO driverBo = new DriverCapabilityBO();
					// Each array element becomes one DriverCapabilityBO, which parses that
					// element's object itself.
					driverBo.resolve(sdDriverArr.optJSONObject(i));
					mSdDriver.add(driverBo);
				}
			}
			JSONArray videoArr = param.optJSONArray("normalVideoTime");
			if(videoArr != null){
				mClipDurationList = new ArrayList<ClipDurationType>();
				for(int i=0; i<videoArr.length(); i++){
					mClipDurationList.add(ClipDurationType.getValue(videoArr.optInt(i)));
				}
			}
			JSONArray videoManualArr = param.optJSONArray("manualVideoTime");
			if(videoManualArr != null){
				for(int j=0; j<videoManualArr.length(); j++){
					mManualRecordDurationList.add(ManualRecordDurationType.getValue(videoManualArr.optInt(j)));
				}
			}
			// 延时摄影
			JSONObject picJson = param.optJSONObject("timeLapseVideo");
			// Each range object is created only when its array is present. A reply without
			// timeLapseVideo, or one missing any of its three arrays, leaves that field null.
			if(picJson != null){
				JSONArray interval = picJson.optJSONArray("sampleInterval");
				if(interval != null){
					mSampleInterval = new MaxAndMinBO();
					mSampleInterval.resolve(interval);
				}
				JSONArray frameRate = picJson.optJSONArray("playFrameRate");
				if(frameRate != null){
					mPlayFrameRate = new MaxAndMinBO();
					mPlayFrameRate.resolve(frameRate);
				}
				JSONArray takeTime = picJson.optJSONArray("totalRecordTime");
				if(takeTime != null){
					mTotalRecordTime = new MaxAndMinBO();
					mTotalRecordTime.resolve(takeTime);
				}
				
			}
			// These flags test only that the key is present, not its value, so "eventRecCycle":0
			// still sets the flag to true.
			hasEventRecordCycle = param.has("eventRecCycle");
			hasImageCycle = param.has("picCycle");
			
		}
	}
	 

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		// createTypedArrayList builds a new list. The readList calls below add into the enum lists
		// already held.
		mSdDriver = in.createTypedArrayList(DriverCapabilityBO.CREATOR);
		hasEventRecordCycle = in.readByte() != 0;
		hasImageCycle = in.readByte() != 0;
		in.readList(mSDStatusList, SDStatusType.class.getClassLoader());
		in.readList(mClipDurationList, ClipDurationType.class.getClassLoader());
		in.readList(mManualRecordDurationList, ManualRecordDurationType.class.getClassLoader());
		// Each cast expects the MaxAndMinBO that writeToParcel wrote at this position. A range
		// that was null on writing reads back as null.
		mSampleInterval = (MaxAndMinBO) in.readSerializable();
		mPlayFrameRate = (MaxAndMinBO) in.readSerializable();
		mTotalRecordTime = (MaxAndMinBO) in.readSerializable();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// This order defines the Parcel layout. The three ranges go last through Java
		// serialization, which accepts a null range.
		dest.writeTypedList(mSdDriver);
		dest.writeByte((byte) (hasEventRecordCycle ? 1 : 0));
		dest.writeByte((byte) (hasImageCycle ? 1 : 0));
		dest.writeList(mSDStatusList);
		dest.writeList(mClipDurationList);
		dest.writeList(mManualRecordDurationList);
		dest.writeSerializable(mSampleInterval);
		dest.writeSerializable(mPlayFrameRate);
		dest.writeSerializable(mTotalRecordTime);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<GetStorageCapabilitiesBO> CREATOR = new StorageCapabilitiesCreator();

	/**
	 * super(in) runs first and the field initializers next, so the enum lists exist, empty, before
	 * readList appends into them.
	 */
	protected GetStorageCapabilitiesBO(Parcel in) {
		super(in);
		mSdDriver = in.createTypedArrayList(DriverCapabilityBO.CREATOR);
		hasEventRecordCycle = in.readByte() != 0;
		hasImageCycle = in.readByte() != 0;
		in.readList(mSDStatusList, SDStatusType.class.getClassLoader());
		in.readList(mClipDurationList, ClipDurationType.class.getClassLoader());
		in.readList(mManualRecordDurationList, ManualRecordDurationType.class.getClassLoader());
		mSampleInterval = (MaxAndMinBO) in.readSerializable();
		mPlayFrameRate = (MaxAndMinBO) in.readSerializable();
		mTotalRecordTime = (MaxAndMinBO) in.readSerializable();
	}

}
