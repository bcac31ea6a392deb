/*
 * A request for the media storage paths of one driver. toJSONString wraps the driver number in a
 * params object under a fixed message id. Over a Parcel the driver travels as one int after the
 * base-class data.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.util.DashcamLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取媒体的存储地址
 * 
 */
public class GetMediaDirDTO extends BaseDTO implements Parcelable
{
    /**
     * Defaults to 0 when setDriver is never called.
     */
    private int mDriver;

    public GetMediaDirDTO()
    {
    }

    /**
     * @return 返回成员变量 mDriver
     */
    public int getDriver()
    {
        return mDriver;
    }

    /**
     * 设置 mDriver
     */
    public void setDriver(int driver)
    {
        this.mDriver = driver;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toJSONString()
    {
        JSONObject rootObject = new JSONObject();
        try
        {
            // The fixed message id 39321 goes at the root, with the driver under the params object
            // attached by addParamObject.
            rootObject.put("msgId", 39321);
            JSONObject paramObject = new JSONObject();
            paramObject.put("driver", this.mDriver);
            addParamObject(rootObject, paramObject);
            return rootObject.toString();
        }
        catch (JSONException e)
        {
            // On a JSONException the error is logged and an empty string is returned.
            DashcamLog.errorLog(DashcamApi.TAG, e.getMessage());
        }
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);
        // The single int follows the base fields, matching writeToParcel and the Parcel
        // constructor.
        this.mDriver = in.readInt();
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
        dest.writeInt(this.mDriver);
    }

    protected GetMediaDirDTO(Parcel in)
    {
        super(in);
        this.mDriver = in.readInt();
    }

    public static final Parcelable.Creator<GetMediaDirDTO> CREATOR = new GetMediaDirDTOCreator();

}
