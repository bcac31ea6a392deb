/*
 * Describes one event reported by the device: its notification type, file path, time and
 * thumbnail. resolve fills it from a JSON object, and the same state can move between processes
 * through Parcel or through Java serialization. Both parcel readers take the three strings first
 * and the type last, matching writeToParcel; changing the order in one place breaks the others.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.enums.EventNotificationType;

import java.io.Serializable;

import org.json.JSONObject;

public class EventInfoBO implements Parcelable, Serializable {
  private static final long serialVersionUID = 2345678945L;

  public static final Creator<EventInfoBO> CREATOR = new EventInfoBOCreator();

  private EventNotificationType mEventNotificationType;

  private String mFilePath;

  private String mTime;

  private String mFileThm;

  public EventInfoBO() {
  }

  @Override public int describeContents() {
    return 0;
  }

  public EventNotificationType getEventNotificationType() {
    return mEventNotificationType;
  }

  public String getFilePath() {
    return mFilePath;
  }

  public String getFileThm() {
    return mFileThm;
  }

  public String getTime() {
    return mTime;
  }

  public void readFromParcel(Parcel in) {
    this.mFilePath = in.readString();
    this.mTime = in.readString();
    this.mFileThm = in.readString();
    this.mEventNotificationType = (EventNotificationType) in.readSerializable();
  }

  public void resolve(JSONObject jo) {
    // The integer type code is mapped through EventNotificationType.getValue; a missing "type" key
    // hands 0 to that lookup.
    mEventNotificationType = EventNotificationType.getValue(jo.optInt("type"));
    mFilePath = jo.optString("filePath");
    mTime = jo.optString("time");
    mFileThm = jo.optString("fileThm");
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.mFilePath);
    dest.writeString(this.mTime);
    dest.writeString(this.mFileThm);
    // The enum goes through writeSerializable, so both readers restore it with readSerializable
    // and a cast.
    dest.writeSerializable(this.mEventNotificationType);
  }

  protected EventInfoBO(Parcel in) {
    this.mFilePath = in.readString();
    this.mTime = in.readString();
    this.mFileThm = in.readString();
    this.mEventNotificationType = (EventNotificationType) in.readSerializable();
  }
}
