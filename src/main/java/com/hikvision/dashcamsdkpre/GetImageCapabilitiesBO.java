/*
 * Collects one ImageCapabilitiesBO per object in the reply's param array and hands each object's
 * parsing to ImageCapabilitiesBO.resolve. The class is Serializable, and over a Parcel it sends
 * the list as a typed list after the base-class data.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取图像能力
 * 
 */
public class GetImageCapabilitiesBO extends BaseBO implements Serializable, Parcelable
{
    private List<ImageCapabilitiesBO> mImageCapabilitiesList = new ArrayList<ImageCapabilitiesBO>();
    
    public GetImageCapabilitiesBO()
    {
    }
    
    public List<ImageCapabilitiesBO> getImageCapabilitiesList()
    {
        return mImageCapabilitiesList;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);
        // createTypedArrayList replaces the current list with entries rebuilt through
        // ImageCapabilitiesBO.CREATOR.
        this.mImageCapabilitiesList = in.createTypedArrayList(ImageCapabilitiesBO.CREATOR);
    }

    @Override
    public void resolve(JSONObject jsonObject)
    {
        // Here param is an array, so it is read directly instead of through resolveParamObject; a
        // missing or non-array value returns null and the method stops.
        JSONArray paramsArray = jsonObject.optJSONArray("param");
        if (null == paramsArray)
        {
            return;
        }
        for (int i = 0; i < paramsArray.length(); i++)
        {
            JSONObject paramsObject = paramsArray.optJSONObject(i);
            // Non-object entries are skipped, and results are appended to the existing list, so a
            // second resolve call duplicates entries.
            if (null != paramsObject)
            {
                ImageCapabilitiesBO imageCapabilitiesBO = new ImageCapabilitiesBO();
                imageCapabilitiesBO.resolve(paramsObject);
                this.mImageCapabilitiesList.add(imageCapabilitiesBO);
            }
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
        // Each element is written in ImageCapabilitiesBO's own Parcel format.
        dest.writeTypedList(mImageCapabilitiesList);
    }
    
    protected GetImageCapabilitiesBO(Parcel in)
    {
        super(in);
        this.mImageCapabilitiesList = in.createTypedArrayList(ImageCapabilitiesBO.CREATOR);
    }
    
    public static final Parcelable.Creator<GetImageCapabilitiesBO> CREATOR = new GetImageCapabilitiesBOCreator();
    
}
