/*
 * Holds the device identity strings taken from a reply: model, firmware version and build date,
 * parameter version, serial numbers, verify code, date-time, MCU and hardware versions. resolve
 * maps one JSON key to each field. The Parcel methods write and read the ten strings in one fixed
 * sequence, which differs from the field declaration order and must stay identical in
 * writeToParcel, readFromParcel and the Parcel constructor. CREATOR rebuilds instances from a
 * Parcel.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 获取行车记录仪设备信息
 * 
 */
public class GetDeviceInfoBO extends BaseBO implements Parcelable
{
    /**
     * Fields are null until resolve or a Parcel read; after resolve none is null, because
     * optString yields an empty string for a missing key.
     */
    private String mDeviceType;
    private String mFirmVer;
    private String mFirmDate;
    private String mParamVersion;
    private String mSerialNum;
    private String mVerifyCode;
    private String mDateTime;
    private String mPreSerialNo;
    private String mMCUVer;
    private String mHardwareVer;

    public GetDeviceInfoBO()
    {
    }

    /**
     * @return 返回成员变量 mDeviceType
     */
    public String getDeviceType()
    {
        return mDeviceType;
    }

    /**
     * @return 返回成员变量 mFirmVer
     */
    public String getFirmVer()
    {
        return mFirmVer;
    }

    /**
     * @return 返回成员变量 mFirmDate
     */
    public String getFirmDate()
    {
        return mFirmDate;
    }

    /**
     * @return 返回成员变量 mParamVersion
     */
    public String getParamVersion()
    {
        return mParamVersion;
    }

    /**
     * @return 返回成员变量 mSerialNum
     */
    public String getSerialNum()
    {
        return mSerialNum;
    }

    /**
     * @return 返回成员变量 mVerifyCode
     */
    public String getVerifyCode()
    {
        return mVerifyCode;
    }

    /**
     * @return 返回成员变量 mDateTime
     */
    public String getDateTime()
    {
        return mDateTime;
    }

    /**
     * @return 返回成员变量 mPreSerialNo
     */
    public String getPreSerialNo()
    {
        return mPreSerialNo;
    }

    /**
     * @return 返回成员变量 mMCUVer
     */
    public String getMCUVer()
    {
        return mMCUVer;
    }

    /**
     * @return 返回成员变量 mHardwareVer
     */
    public String getHardwareVer()
    {
        return mHardwareVer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);
        // The hardware version is read seventh, before date-time, MCU version and pre-serial
        // number; this follows writeToParcel rather than declaration order, and changing one side
        // alone would shift every later string into the wrong field.
        this.mDeviceType = in.readString();
        this.mFirmVer = in.readString();
        this.mFirmDate = in.readString();
        this.mParamVersion = in.readString();
        this.mSerialNum = in.readString();
        this.mVerifyCode = in.readString();
        this.mHardwareVer = in.readString();
        this.mDateTime = in.readString();
        this.mMCUVer = in.readString();
        this.mPreSerialNo = in.readString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resolve(JSONObject jsonObject)
    {
        // Without a params object the method returns and all fields keep their previous values.
        JSONObject paramsObject = resolveParamObject(jsonObject);
        if (null == paramsObject)
        {
            return;
        }
        // optString without a fallback gives an empty string for a missing or null key, and
        // converts a non-string value such as a number to its text form.
        this.mDeviceType = paramsObject.optString("productModel");
        this.mFirmVer = paramsObject.optString("fwVersion");
        this.mFirmDate = paramsObject.optString("fwBuildDate");
        this.mParamVersion = paramsObject.optString("paramVersion");
        this.mSerialNum = paramsObject.optString("productSN");
        this.mVerifyCode = paramsObject.optString("verifyCode");
        this.mDateTime = paramsObject.optString("dateTime");
        this.mHardwareVer = paramsObject.optString("hwVersion");
        this.mMCUVer = paramsObject.optString("mcuFwVersion");
        // The semifinishProductSN key feeds mPreSerialNo; JSON key names and field names differ
        // throughout, so this mapping is the only link between them.
        this.mPreSerialNo = paramsObject.optString("semifinishProductSN");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // Strings are written in the sequence that readFromParcel and the Parcel constructor
        // expect; writeString also accepts null fields, so an unresolved object can still be
        // parceled.
        dest.writeString(this.mDeviceType);
        dest.writeString(this.mFirmVer);
        dest.writeString(this.mFirmDate);
        dest.writeString(this.mParamVersion);
        dest.writeString(this.mSerialNum);
        dest.writeString(this.mVerifyCode);
        dest.writeString(this.mHardwareVer);
        dest.writeString(this.mDateTime);
        dest.writeString(this.mMCUVer);
        dest.writeString(this.mPreSerialNo);
    }

    protected GetDeviceInfoBO(Parcel in)
    {
        super(in);
        // Same read sequence as readFromParcel, hardware version before date-time, so both paths
        // decode the bytes writeToParcel produced.
        this.mDeviceType = in.readString();
        this.mFirmVer = in.readString();
        this.mFirmDate = in.readString();
        this.mParamVersion = in.readString();
        this.mSerialNum = in.readString();
        this.mVerifyCode = in.readString();
        this.mHardwareVer = in.readString();
        this.mDateTime = in.readString();
        this.mMCUVer = in.readString();
        this.mPreSerialNo = in.readString();
    }

    public static final Parcelable.Creator<GetDeviceInfoBO> CREATOR = new GetDeviceInfoBOCreator();

}
