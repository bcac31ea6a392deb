/*
 * Holds the device's access point settings read from a response: SSID prefix and suffix, password
 * and Wi-Fi frequency type. resolve takes the parameter object out of the response through the
 * base class and reads four keys from it. writeToParcel and both parcel readers keep the same
 * order: base fields, three strings, then the serialized enum.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.enums.NetworkCapability.WifiFrequencyType;

import org.json.JSONObject;

public class GetAPParamBO extends BaseBO implements Parcelable {
  public static final Creator<GetAPParamBO> CREATOR = new GetAPParamBOCreator();

  private String mPrefixSsid;

  private String mSuffixSsid;

  private String mPassword;

  private WifiFrequencyType mWifiFrequencyType;

  public GetAPParamBO() {
  }

  @Override public int describeContents() {
    return 0;
  }

  public String getPassword() {
    return mPassword;
  }

  public String getPrefixSsid() {
    return mPrefixSsid;
  }

  public String getSuffixSsid() {
    return mSuffixSsid;
  }

  public WifiFrequencyType getWifiFrequencyType() {
    return mWifiFrequencyType;
  }

  @Override public void readFromParcel(Parcel in) {
    super.readFromParcel(in);
    this.mPrefixSsid = in.readString();
    this.mSuffixSsid = in.readString();
    this.mPassword = in.readString();
    // readFromParcel refills an existing instance in exactly the order the constructor uses, so
    // the two must change together.
    this.mWifiFrequencyType = (WifiFrequencyType) in.readSerializable();
  }

  @Override public void resolve(JSONObject jo) {
    JSONObject paramJo = resolveParamObject(jo);
    // With no parameter object the method returns at once, so every field keeps its earlier value,
    // which is null on a new instance.
    if (paramJo == null) {
      return;
    }
    mPrefixSsid = paramJo.optString("prefixSsid");
    mSuffixSsid = paramJo.optString("suffixSsid");
    mPassword = paramJo.optString("passwd");
    // The frequency integer goes through WifiFrequencyType.getValue; an absent key passes 0.
    mWifiFrequencyType = WifiFrequencyType.getValue(paramJo.optInt("frequency"));
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(this.mPrefixSsid);
    dest.writeString(this.mSuffixSsid);
    dest.writeString(this.mPassword);
    dest.writeSerializable(this.mWifiFrequencyType);
  }

  protected GetAPParamBO(Parcel in) {
    super(in);
    this.mPrefixSsid = in.readString();
    this.mSuffixSsid = in.readString();
    this.mPassword = in.readString();
    this.mWifiFrequencyType = (WifiFrequencyType) in.readSerializable();
  }
}
