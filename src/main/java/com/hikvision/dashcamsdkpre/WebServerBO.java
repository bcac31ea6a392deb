/*
 * Holds a web server port that can be filled from a JSON reply, or written to and read from a
 * Parcel as a single int.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class WebServerBO implements Parcelable {
    public static final Parcelable.Creator<WebServerBO> CREATOR = new WebServerBOCreator();
    private int port;

    @Override
    public int describeContents() {
        return 0;
    }

    public WebServerBO() {
    }

    public int getPort() {
        return this.port;
    }

    public void readFromParcel(Parcel parcel) {
        this.port = parcel.readInt();
    }

    /**
     * optInt yields 0 when "port" is missing or not numeric, and a null object leaves the current
     * port unchanged.
     */
    public void resolve(JSONObject json) {
        if (json != null) {
            this.port = json.optInt("port");
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.port);
    }

    protected WebServerBO(Parcel parcel) {
        this.port = parcel.readInt();
    }
}
