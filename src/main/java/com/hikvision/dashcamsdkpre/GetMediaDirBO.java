/*
 * Gives the storage path for each media type on one driver. resolve reads the driver number, then
 * turns each object in the fileList array into a MediaPathBO holding a path and a MediaType. The
 * Parcel methods write the driver and then the typed path list, and read them back in the same
 * order.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.enums.MediaType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取媒体的地址返回业务对象
 * 
 */
public class GetMediaDirBO extends BaseBO implements Parcelable
{
    private int mDriver;
    private List<MediaPathBO> mMediaPaths = new ArrayList<MediaPathBO>();

    public GetMediaDirBO()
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
     * @return 返回成员变量 mMediaPaths
     */
    public List<MediaPathBO> getMediaPaths()
    {
        return mMediaPaths;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);
        this.mDriver = in.readInt();
        // createTypedArrayList replaces the list with entries rebuilt through MediaPathBO.CREATOR.
        this.mMediaPaths = in.createTypedArrayList(MediaPathBO.CREATOR);
    }

    @Override
    public void resolve(JSONObject jsonObject)
    {
        JSONObject fileListObject = null;
        JSONObject paramObject = this.resolveParamObject(jsonObject);
        if (null == paramObject)
        {
            return;
        }
        // The driver is set before list parsing, so it keeps its value even if parsing fails;
        // optInt gives 0 when the key is missing.
        this.mDriver = paramObject.optInt("driver");
        try
        {
            // getJSONArray throws a JSONException when fileList is missing or not an array, which
            // sends control to the catch block with the list unchanged.
            JSONArray fileListArray = paramObject.getJSONArray("fileList");

            if (null == fileListArray || fileListArray.length() <= 0)
            {
                return;
            }
            for (int i = 0; i < fileListArray.length(); i++)
            {
                // getJSONObject throws for a non-object entry, which stops the loop; entries
                // already added stay in the list.
                fileListObject = fileListArray.getJSONObject(i);
                MediaPathBO mediaPathBO = new MediaPathBO();
                mediaPathBO.setPath(fileListObject.optString("path"));
                // The type is read with optInt (0 when missing) and mapped by MediaType.getValue.
                mediaPathBO.setMediaType(MediaType.getValue(fileListObject.optInt("type")));
                // Paths are appended to the existing list, so a second resolve call adds to
                // earlier entries.
                this.mMediaPaths.add(mediaPathBO);
            }
        }
        catch (JSONException e)
        {
            // The exception is only printed; the object keeps whatever had been parsed.
            e.printStackTrace();
        }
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
        dest.writeTypedList(mMediaPaths);
    }

    protected GetMediaDirBO(Parcel in)
    {
        super(in);
        this.mDriver = in.readInt();
        this.mMediaPaths = in.createTypedArrayList(MediaPathBO.CREATOR);
    }

    public static final Parcelable.Creator<GetMediaDirBO> CREATOR = new GetMediaDirBOCreator();

}
