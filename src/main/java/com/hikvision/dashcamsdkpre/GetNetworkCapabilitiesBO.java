/*
 * Parses a device's Wi-Fi capability reply into a list of supported modes, a list of frequency
 * bands, two yes/no setting flags and a device type, and carries them between Android components
 * as a Parcelable. resolve fills the fields from the params object. writeToParcel, readFromParcel
 * and the Parcel constructor must keep one field order: mode list, frequency list, password flag,
 * SSID flag, type.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.enums.NetworkCapability.WifiFrequencyType;
import com.hikvision.dashcamsdkpre.enums.NetworkCapability.WifiModeType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
* 类名称：GetNetworkCapabilitiesBO  
* 类描述：获取热点能力response  
 */
public class GetNetworkCapabilitiesBO extends BaseBO implements Serializable,Parcelable{

	/**
	 * 支持的wifi工作模式列表
	 */
	private List<WifiModeType> mWifiModeList = new ArrayList<WifiModeType>();
	/**
	 * 支持的Wi-Fi频段列表
	 */
	private List<WifiFrequencyType> mWifiFrequencyList = new ArrayList<WifiFrequencyType>();
	
	/**
	 * 是否支持修改wifi密码;false:不支持，true:支持
	 */
	private boolean hasModifyWifiPwd;
	/**
	 * 是否支持修改wifi名称;false:不支持，true:支持
	 */
	private boolean hasModifyWifiSsid;
	/**
	 * 设备类型
	 */
	private int mType;
	
	public GetNetworkCapabilitiesBO(){
	}

	public List<WifiModeType> getWifiModeList() {
		return mWifiModeList;
	}

	public List<WifiFrequencyType> getWifiFrequencyList() {
		return mWifiFrequencyList;
	}

	public boolean hasModifyWifiPwd() {
		return hasModifyWifiPwd;
	}

	public boolean hasModifyWifiSsid() {
		return hasModifyWifiSsid;
	}

	public int getType() {
		return mType;
	}
	
	@Override
	public void resolve(JSONObject json){
		JSONObject param = resolveParamObject(json);
		if(param != null){
			mType = param.optInt("type");
			JSONObject wifi = param.optJSONObject("wifi");
			if(wifi != null){
				// Each call appends to the lists already held rather than replacing them, so
				// resolving two replies into one object keeps entries from both.
				JSONArray modeArr = wifi.optJSONArray("mode");
				if(modeArr != null){
					for(int j=0; j<modeArr.length(); j++){
						mWifiModeList.add(WifiModeType.getValue(modeArr.optInt(j)));
					}
				}
				JSONArray freqArr = wifi.optJSONArray("wifiFrequency");
				if(freqArr != null){
					for(int k=0; k<freqArr.length(); k++){
						mWifiFrequencyList.add(WifiFrequencyType.getValue(freqArr.optInt(k)));
					}
				}
				// Only the value 1 sets a flag. A value of 0 or 2, or an absent key, all give
				// false.
				hasModifyWifiPwd = wifi.optInt("wifiPwdSetting") == 1 ? true : false;
				hasModifyWifiSsid = wifi.optInt("wifiSsidSetting") == 1 ? true : false;
			}
		}
	}
	 

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		in.readList(mWifiModeList, WifiModeType.class.getClassLoader());
		in.readList(mWifiFrequencyList, WifiFrequencyType.class.getClassLoader());
		hasModifyWifiPwd = in.readByte() != 0;
		hasModifyWifiSsid = in.readByte() != 0;
		mType = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeList(mWifiModeList);
		dest.writeList(mWifiFrequencyList);
		// Each boolean travels as one byte, 1 or 0. The readers turn any non-zero byte back into
		// true.
		dest.writeByte((byte) (hasModifyWifiPwd ? 1 : 0));
		dest.writeByte((byte) (hasModifyWifiSsid ? 1 : 0));
		dest.writeInt(mType);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<GetNetworkCapabilitiesBO> CREATOR = new NetworkCapabilitiesCreator();
	 

	/**
	 * Field initializers run after super(in) returns, so both lists already exist when readList
	 * fills them.
	 */
	protected GetNetworkCapabilitiesBO(Parcel in) {
		super(in);
		in.readList(mWifiModeList, WifiModeType.class.getClassLoader());
		in.readList(mWifiFrequencyList, WifiFrequencyType.class.getClassLoader());
		hasModifyWifiPwd = in.readByte() != 0;
		hasModifyWifiSsid = in.readByte() != 0;
		mType = in.readInt();
	}
}
