/*
 * Describes capture capabilities: a list of stream types plus two feature flags, filled from the
 * params object of a device reply. A Parcel round trip writes the two flags as bytes and then the
 * list. The class is also Serializable, so the list and flags travel that way as well.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.enums.StreamType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取拍照能力
 */
public class GetCaptureCapabilitiesBO extends BaseBO implements Parcelable, Serializable
{
    private List<StreamType> mStreamList = new ArrayList<StreamType>();
    private boolean hasDistCorr;
    private boolean hasWDRSwitch;
    
    public GetCaptureCapabilitiesBO()
    {
    }
    
    public List<StreamType> getStreamList()
    {
        return mStreamList;
    }
    
    public boolean isHasDistCorr()
    {
        return hasDistCorr;
    }
    
    public boolean isHasWDRSwitch()
    {
        return hasWDRSwitch;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void readFromParcel(Parcel in)
    {
        // The order (base fields, two flag bytes, then the list) must mirror writeToParcel;
        // readList adds into the already-created list using StreamType's class loader.
        super.readFromParcel(in);
        this.hasDistCorr = in.readByte() != 0;
        this.hasWDRSwitch = in.readByte() != 0;
        in.readList(this.mStreamList, StreamType.class.getClassLoader());
    }

    @Override
    public void resolve(JSONObject jsonObject)
    {
        JSONObject paramsObject = this.resolveParamObject(jsonObject);
        if (null == paramsObject)
        {
            return;
        }
        // These flags test only whether the key is present, so a key present with a value of 0
        // still yields true.
        this.hasDistCorr = paramsObject.has("distCorr");
        this.hasWDRSwitch = paramsObject.has("wdrSwitch");
        // A missing or non-array streamType leaves the list untouched.
        JSONArray streamTypeArray = paramsObject.optJSONArray("streamType");
        if (null != streamTypeArray)
        {
            for (int i = 0; i < streamTypeArray.length(); i++)
            {
                // Each entry is read with optInt (0 for a non-numeric entry) and mapped through
                // StreamType.getValue; entries are appended to the existing list, so a second
                // resolve call adds to earlier entries.
                this.mStreamList.add(StreamType.getValue(streamTypeArray.optInt(i)));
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
        dest.writeByte((byte) (hasDistCorr ? 1 : 0));
        dest.writeByte((byte) (hasWDRSwitch ? 1 : 0));
        // writeList records each StreamType as a generic value, which readList decodes on the
        // other side.
        dest.writeList(this.mStreamList);
    }
    
    protected GetCaptureCapabilitiesBO(Parcel in)
    {
        super(in);
        this.hasDistCorr = in.readByte() != 0;
        this.hasWDRSwitch = in.readByte() != 0;
        in.readList(this.mStreamList, StreamType.class.getClassLoader());
    }
    
    public static final Parcelable.Creator<GetCaptureCapabilitiesBO> CREATOR = new GetCaptureCapabilitiesBOCreator();
    
}
