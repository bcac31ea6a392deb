package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * timeCap of the basic capabilities. Nothing in the tree reads a field of it, so none is kept.
 */
public class TimeCapabilitiesBO implements Parcelable, Serializable {
    public static final Parcelable.Creator<TimeCapabilitiesBO> CREATOR = new TimeCapabilitiesBOCreator();

    public TimeCapabilitiesBO() {
    }

    public void resolve(JSONObject json) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }

    protected TimeCapabilitiesBO(Parcel parcel) {
    }
}
