/*
 * Holds five yes/no capability flags parsed from a device reply and carries them across Android
 * Parcel boundaries. resolve takes the params object extracted by the BaseBO helper and sets each
 * flag from an integer key. writeToParcel, readFromParcel and the Parcel constructor move the
 * flags as one byte each, after the base-class fields, always in the same fixed order. CREATOR
 * rebuilds instances from a Parcel.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 获取行车记录仪功能
 * 
 */
public class GetCapabilitiesBO extends BaseBO implements Parcelable
{
    /**
     * Every flag stays false until resolve or a Parcel read sets it.
     */
    private boolean hasBasicCapability;
    private boolean hasImageCapability;
    private boolean hasNetworkCapability;
    private boolean hasStorageCapability;
    private boolean hasIntelliDriveCapability;
    
    public GetCapabilitiesBO()
    {
    }
    
    public boolean hasBasicCapability()
    {
        return this.hasBasicCapability;
    }
    
    public boolean hasImageCapability()
    {
        return this.hasImageCapability;
    }
    
    public boolean hasIntelliDriveCapability()
    {
        return this.hasIntelliDriveCapability;
    }
    
    public boolean hasNetworkCapability()
    {
        return this.hasNetworkCapability;
    }
    
    public boolean hasStorageCapability()
    {
        return this.hasStorageCapability;
    }
    
    @Override
    public void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);
        // Bytes are consumed in exactly the order writeToParcel wrote them, and any nonzero byte
        // becomes true; reordering either side would silently swap flags.
        this.hasBasicCapability = in.readByte() != 0;
        this.hasImageCapability = in.readByte() != 0;
        this.hasNetworkCapability = in.readByte() != 0;
        this.hasStorageCapability = in.readByte() != 0;
        this.hasIntelliDriveCapability = in.readByte() != 0;
    }

    @Override
    public void resolve(JSONObject jsonObject)
    {
        // When the reply has no params object, the method returns and every flag keeps its
        // previous value.
        JSONObject paramsObject = this.resolveParamObject(jsonObject);
        if (null == paramsObject)
        {
            return;
        }
        // optInt falls back to 0 for a missing or non-numeric key, so such a key means false; only
        // exactly 1 counts, so a value of 2 also gives false.
        this.hasBasicCapability = paramsObject.optInt("basic", 0) == 1;
        this.hasImageCapability = paramsObject.optInt("imageEncode", 0) == 1;
        this.hasNetworkCapability = paramsObject.optInt("network", 0) == 1;
        this.hasStorageCapability = paramsObject.optInt("storage", 0) == 1;
        this.hasIntelliDriveCapability = paramsObject.optInt("intelligence", 0) == 1;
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
        // Each boolean is packed as a single byte, 1 or 0, after the base-class data, so a reader
        // must consume the base fields first.
        dest.writeByte((byte) (hasBasicCapability ? 1 : 0));
        dest.writeByte((byte) (hasImageCapability ? 1 : 0));
        dest.writeByte((byte) (hasNetworkCapability ? 1 : 0));
        dest.writeByte((byte) (hasStorageCapability ? 1 : 0));
        dest.writeByte((byte) (hasIntelliDriveCapability ? 1 : 0));
    }
    
    protected GetCapabilitiesBO(Parcel in)
    {
        super(in);
        this.hasBasicCapability = in.readByte() != 0;
        this.hasImageCapability = in.readByte() != 0;
        this.hasNetworkCapability = in.readByte() != 0;
        this.hasStorageCapability = in.readByte() != 0;
        this.hasIntelliDriveCapability = in.readByte() != 0;
    }
    
    public static final Parcelable.Creator<GetCapabilitiesBO> CREATOR = new GetCapabilitiesBOCreator();
    
}
