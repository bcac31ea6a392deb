/*
 * Holds three time-lapse integers read from a device reply's params object. They are copied
 * through a Parcel in the fixed order sampleFrame, videoFrame, playFrame.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 
* 类名称：GetRecordTimelapseParamBO  
* 类描述：延时摄影返回BO  
 */
public class GetRecordTimelapseParamBO extends BaseBO implements Parcelable{
	
	
	/**
	 * 采样间隔
	 */
	private int sampleFrame;
	/**
	 * 视频时长
	 */
	private int videoFrame;
	/**
	 * 快动作帧率
	 */
	private int playFrame;
	
	public GetRecordTimelapseParamBO(){
		
	}
	
	public int getPlayFrame() {
		return playFrame;
	}

	public int getSampleFrame() {
		return sampleFrame;
	}

	public int getVideoFrame() {
		return videoFrame;
	}

	@Override
	public void resolve(JSONObject json) {
		// A null params object leaves the fields unchanged. A missing key reads as 0 through
		// optInt, so {"sampleFrame":5} gives 5, 0, 0.
		JSONObject param = resolveParamObject(json);
		if(param == null){
			return;
		}
		sampleFrame = param.optInt("sampleFrame");
		videoFrame = param.optInt("videoFrame");
		playFrame = param.optInt("playFrame");
	}
	
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		sampleFrame = in.readInt();
		videoFrame = in.readInt();
		playFrame = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(sampleFrame);
		dest.writeInt(videoFrame);
		dest.writeInt(playFrame);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads in the order writeToParcel writes. Because all three values are ints, swapping two
	 * reads would exchange values without any error.
	 */
	protected GetRecordTimelapseParamBO(Parcel in) {
		super(in);
		sampleFrame = in.readInt();
		videoFrame = in.readInt();
		playFrame = in.readInt();
	}

	public static final Parcelable.Creator<GetRecordTimelapseParamBO> CREATOR = new RecordTimelapseParamCreator();
	
}
