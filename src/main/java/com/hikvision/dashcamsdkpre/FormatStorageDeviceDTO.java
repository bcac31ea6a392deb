/*
 * Builds the request that asks the device to format one storage drive, identified by an integer
 * drive number, and carries that number across parcels after the base class fields. If setDriver
 * is never called, the request carries drive 0.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.util.DashcamLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FormatStorageDeviceDTO extends BaseDTO implements Parcelable {
  public static final Creator<FormatStorageDeviceDTO> CREATOR = new FormatStorageDeviceDTOCreator();

  private int mDriver;

  public FormatStorageDeviceDTO() {
  }

  @Override public int describeContents() {
    return 0;
  }

  public int getDriver() {
    return mDriver;
  }

  @Override public void readFromParcel(Parcel in) {
    super.readFromParcel(in);
    mDriver = in.readInt();
  }

  public void setDriver(int driver) {
    mDriver = driver;
  }

  @Override public String toJSONString() {
    JSONObject requestJson = new JSONObject();
    try {
      requestJson.put("msgId", 12288);
      JSONObject paramJson = new JSONObject();
      paramJson.put("driver", mDriver);
      // Unlike the delete request, the parameter object is always attached, even when the drive is
      // 0.
      addParamObject(requestJson, paramJson);
      return requestJson.toString();
    } catch (JSONException e) {
      // A JSON failure is logged and yields an empty string rather than a partial request.
      DashcamLog.errorLog(DashcamApi.TAG, e.getMessage());
      return "";
    }
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(this.mDriver);
  }

  protected FormatStorageDeviceDTO(Parcel in) {
    super(in);
    this.mDriver = in.readInt();
  }
}
