/*
 * Parcelable creator that rebuilds a WebServerBO through its Parcel constructor and allocates
 * typed arrays of the requested size.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class WebServerBOCreator implements Parcelable.Creator<WebServerBO> {
    @Override
    public WebServerBO createFromParcel(Parcel source) {
        return new WebServerBO(source);
    }

    @Override
    public WebServerBO[] newArray(int size) {
        return new WebServerBO[size];
    }
}
