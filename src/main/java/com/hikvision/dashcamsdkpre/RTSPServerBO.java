package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of rtspServer in the basic capabilities; like the web server it is known by its port.
 */
public class RTSPServerBO extends WebServerBO {
    public static final Parcelable.Creator<RTSPServerBO> CREATOR = new RTSPServerBOCreator();

    public RTSPServerBO() {
    }

    protected RTSPServerBO(Parcel parcel) {
        super(parcel);
    }
}
