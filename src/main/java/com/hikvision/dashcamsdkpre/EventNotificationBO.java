/*
 * Collects an event notification from the device: a network path plus a list of EventInfoBO
 * entries. Entries arrive either from a whole JSON message through resolve or from a bare JSON
 * array through parse. Both methods build one EventInfoBO per element and append it to the same
 * list. Parcel round trips write the base fields, then the path, then the typed list, and both
 * readers follow that order.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventNotificationBO extends BaseBO implements Parcelable, Serializable {
  private static final long serialVersionUID = 4567895345678L;

  public static final Creator<EventNotificationBO> CREATOR = new EventNotificationBOCreator();

  private String mNetPath;

  private List<EventInfoBO> mEventInfoList = new ArrayList<>();

  public EventNotificationBO() {
  }

  @Override public int describeContents() {
    return 0;
  }

  public List<EventInfoBO> getEventInfoList() {
    return mEventInfoList;
  }

  public String getNetPath() {
    return mNetPath;
  }

  /**
   * Appends rather than replaces, so calling it after resolve, or twice, keeps the earlier
   * entries; a null array leaves the list unchanged.
   */
  public void parse(JSONArray ja) {
    if (ja != null) {
      for (int i = 0; i < ja.length(); i++) {
        EventInfoBO eventInfoBO = new EventInfoBO();
        eventInfoBO.resolve(ja.optJSONObject(i));
        mEventInfoList.add(eventInfoBO);
      }
    }
  }

  @Override public void readFromParcel(Parcel in) {
    super.readFromParcel(in);
    this.mNetPath = in.readString();
    this.mEventInfoList = in.createTypedArrayList(EventInfoBO.CREATOR);
  }

  @Override public void resolve(JSONObject jo) {
    mNetPath = jo.optString("netPath");
    JSONArray infoArray = jo.optJSONArray("info");
    // An absent "info" array leaves the list as it was, while the path is still overwritten.
    if (infoArray != null) {
      for (int i = 0; i < infoArray.length(); i++) {
        EventInfoBO eventInfoBO = new EventInfoBO();
        eventInfoBO.resolve(infoArray.optJSONObject(i));
        mEventInfoList.add(eventInfoBO);
      }
    }
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(this.mNetPath);
    dest.writeTypedList(this.mEventInfoList);
  }

  protected EventNotificationBO(Parcel in) {
    super(in);
    this.mNetPath = in.readString();
    this.mEventInfoList = in.createTypedArrayList(EventInfoBO.CREATOR);
  }
}
