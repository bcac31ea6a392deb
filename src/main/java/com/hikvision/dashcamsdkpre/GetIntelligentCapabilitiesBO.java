/*
 * Holds three intelligent-feature flags read from the params object of a device reply. resolve
 * sets each flag when its key is present. The Parcel methods move the flags as single bytes after
 * the base-class data, in one fixed order, and the class is also Serializable.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 获得智能能力
 * 
 */
public class GetIntelligentCapabilitiesBO extends BaseBO implements Serializable, Parcelable
{
    /**
     * All three flags stay false until resolve or a Parcel read sets them.
     */
    private boolean hasFactDetect;
    private boolean hasTrafficLightDetect;
    private boolean hasFrontCarReminding;
    
    public GetIntelligentCapabilitiesBO()
    {
    }
    
    public boolean hasFactDetect()
    {
        return hasFactDetect;
    }
    
    public boolean hasFrontCarReminding()
    {
        return hasFrontCarReminding;
    }
    
    public boolean hasTrafficLightDetect()
    {
        return hasTrafficLightDetect;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);
        // Order is fact detect, traffic light, front car, matching writeToParcel; a mismatch would
        // swap flags.
        this.hasFactDetect = in.readByte() != 0;
        this.hasTrafficLightDetect = in.readByte() != 0;
        this.hasFrontCarReminding = in.readByte() != 0;
    }

    @Override
    public void resolve(JSONObject jsonObject)
    {
        JSONObject paramsObject = this.resolveParamObject(jsonObject);
        if (null == paramsObject)
        {
            // Without a params object every flag keeps its previous value.
            return;
        }
        // Only presence counts: the faceDetect key feeds hasFactDetect, and a key whose value is
        // false or 0 still yields true.
        this.hasFactDetect = paramsObject.has("faceDetect");
        this.hasTrafficLightDetect = paramsObject.has("trafficLightDetect");
        this.hasFrontCarReminding = paramsObject.has("frontCarReminding");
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
        // Each flag is written as one byte, 1 or 0.
        dest.writeByte((byte) (hasFactDetect ? 1 : 0));
        dest.writeByte((byte) (hasTrafficLightDetect ? 1 : 0));
        dest.writeByte((byte) (hasFrontCarReminding ? 1 : 0));
    }
    
    protected GetIntelligentCapabilitiesBO(Parcel in)
    {
        super(in);
        this.hasFactDetect = in.readByte() != 0;
        this.hasTrafficLightDetect = in.readByte() != 0;
        this.hasFrontCarReminding = in.readByte() != 0;
    }
    
    public static final Parcelable.Creator<GetIntelligentCapabilitiesBO> CREATOR = new GetIntelligentCapabilitiesBOCreator();
    
}
