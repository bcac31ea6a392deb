/*
 * Holds one drive's capabilities, parsed from a device JSON object, and passes them through
 * parcels; writeToParcel and the protected constructor must keep the same int-then-byte order.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class DriverCapabilityBO implements Parcelable {
  public static final Creator<DriverCapabilityBO> CREATOR = new DriverCapabilityBOCreator();

  private int mDriver;

  private boolean hasSupportFormat;

  public DriverCapabilityBO() {
  }

  @Override public int describeContents() {
    return 0;
  }

  public int getDriver() {
    return mDriver;
  }

  public boolean isHasSupportFormat() {
    return hasSupportFormat;
  }

  public void resolve(JSONObject jo) {
    mDriver = jo.optInt("supportDriver");
    // Only the value 1 counts as support; a missing key reads as 0 and so as false.
    hasSupportFormat = jo.optInt("supportFormat") == 1;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.mDriver);
    dest.writeByte(this.hasSupportFormat ? (byte) 1 : (byte) 0);
  }

  protected DriverCapabilityBO(Parcel in) {
    this.mDriver = in.readInt();
    this.hasSupportFormat = in.readByte() != 0;
  }
}
