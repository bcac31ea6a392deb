/*
 * Holds the start-session reply: resolve takes token, AESKey and version from the message's param
 * object, and the Parcel methods carry them after the base fields.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * start session BO: the session token, the AES key for every later message and the protocol
 * version
 */
public class StartSessionBO extends BaseBO implements Parcelable {

    private int mToken;
    private String mAESKey;
    private String mVersion;

    public int getToken() {
        return mToken;
    }

    public String getAESKey() {
        return mAESKey;
    }

    public String getVersion() {
        return mVersion;
    }

    @Override
    public void resolve(JSONObject json) {
        // With no param object the fields keep the values they had.
        json = resolveParamObject(json);
        if (json != null) {
            // optInt and optString give 0 and an empty string for a missing key instead of
            // throwing.
            this.mToken = json.optInt("token");
            this.mAESKey = json.optString("AESKey");
            this.mVersion = json.optString("version");
        }
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Same order as writeToParcel after the base fields; reading out of order would shift
        // every later value.
        mToken = in.readInt();
        mAESKey = in.readString();
        mVersion = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mToken);
        dest.writeString(mAESKey);
        dest.writeString(mVersion);
    }

    public StartSessionBO() {
    }

    protected StartSessionBO(Parcel in) {
        super(in);
        // Repeats readFromParcel's reads, so the three methods must change together.
        this.mToken = in.readInt();
        this.mAESKey = in.readString();
        this.mVersion = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StartSessionBO> CREATOR = new StartSessionBOCreator();
}
