/*
 * A request for one page of the file list, holding driver, media type, the last file name and a
 * page number set through setters. toJSONString builds a root object with a fixed message id and
 * attaches the parameters through addParamObject. The same four fields travel through Parcels
 * after the base-class data, in a fixed order.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.enums.MediaType;
import com.hikvision.dashcamsdkpre.util.DashcamLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取文件列表
 */
public class GetFileListDTO extends BaseDTO implements Parcelable
{
    /**
     * Each field defaults to 0 or null until its setter is called.
     */
    private int mDriver;
    private MediaType mMediaType;
    private String mLastFileName;
    private int mPageNumber;
    
    public GetFileListDTO()
    {
    }
    
    public void setDriver(int driver)
    {
        this.mDriver = driver;
    }
    
    public void setMediaType(MediaType mediaType)
    {
        this.mMediaType = mediaType;
    }
    
    public void setLastFileName(String lastFileName)
    {
        this.mLastFileName = lastFileName;
    }
    
    public void setPageNumber(int page)
    {
        this.mPageNumber = page;
    }
    
    @Override
    public String toJSONString()
    {
        JSONObject rootObject = new JSONObject();
        try
        {
            // The fixed message id 4100 goes at the root; all request values go into the params
            // object attached below.
            rootObject.put("msgId", 4100);
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("driver", this.mDriver);
            // The media type is sent as its numeric getType value, so setMediaType must be called
            // before toJSONString.
            paramsObject.put("type", this.mMediaType.getType());
            // JSONObject.put with a null value removes the key, so an unset last file name is left
            // out of the request.
            paramsObject.put("lastFileName", this.mLastFileName);
            paramsObject.put("pageNum", this.mPageNumber);
            addParamObject(rootObject, paramsObject);
            return rootObject.toString();
        }
        catch (JSONException e)
        {
            // On a JSONException the error is logged and an empty string is returned in place of
            // the request text.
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
        this.mDriver = in.readInt();
        // The media type travels as a Serializable, matching writeSerializable in writeToParcel;
        // read order is driver, type, last name, page.
        this.mMediaType = (MediaType) in.readSerializable();
        this.mLastFileName = in.readString();
        this.mPageNumber = in.readInt();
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
        dest.writeSerializable(this.mMediaType);
        dest.writeString(this.mLastFileName);
        dest.writeInt(this.mPageNumber);
    }
    
    protected GetFileListDTO(Parcel in)
    {
        super(in);
        this.mDriver = in.readInt();
        this.mMediaType = (MediaType) in.readSerializable();
        this.mLastFileName = in.readString();
        this.mPageNumber = in.readInt();
    }
    
    public static final Parcelable.Creator<GetFileListDTO> CREATOR = new GetFileListDTOCreator();
    
}
