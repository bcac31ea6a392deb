/*
 * Holds the device's basic capabilities parsed from a response: sensor count, feature flags,
 * power-off delay options, RTSP servers, G-sensor sensitivity levels, firmware and download paths,
 * and time capabilities. resolve reads them from the parameter object that the base class
 * extracts; each flag comes either from a key merely being present or from its value being exactly
 * 1. The same fields travel through parcels in one fixed order that writeToParcel, readFromParcel
 * and the protected constructor must keep in step, because Parcel carries no field names.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.enums.DeviceCapability.PowerOffDelayType;
import com.hikvision.dashcamsdkpre.enums.IntelligentCapability.GSensorType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBasicCapabilitiesBO extends BaseBO implements Serializable, Parcelable {
  public static final Creator<GetBasicCapabilitiesBO> CREATOR = new GetBasicCapabilitiesBOCreator();

  private int mSensorNum;

  private boolean hasParamRestore;

  /**
   * Starts empty because the parcel readers fill it in place with readList rather than assigning a
   * new list.
   */
  private ArrayList<PowerOffDelayType> mPowerOffDelayList = new ArrayList<>();

  private ArrayList<RTSPServerBO> mRTSPServerList = new ArrayList<>();

  private boolean hasDeleteFile;

  private boolean hasRestart;

  private boolean hasRecordSwitch;

  private boolean hasShutdown;

  private List<GSensorType> mSensorList = new ArrayList<>();

  private boolean hasParkMonitor;

  private boolean hasCanComm;

  private boolean hasPrivateInfo;

  private String mUpdateFirmwarePath;

  private String mDownloadPath;

  private TimeCapabilitiesBO mTimeCapabilitiesBO;

  public GetBasicCapabilitiesBO() {
  }

  @Override public int describeContents() {
    return 0;
  }

  public String getDownloadPath() {
    return mDownloadPath;
  }

  public List<PowerOffDelayType> getPowerOffDelayList() {
    return mPowerOffDelayList;
  }

  public List<RTSPServerBO> getRTSPServerList() {
    return mRTSPServerList;
  }

  public List<GSensorType> getSensorList() {
    return mSensorList;
  }

  public int getSensorNum() {
    return mSensorNum;
  }

  public TimeCapabilitiesBO getTimeCapabilitiesBO() {
    return mTimeCapabilitiesBO;
  }

  public String getUpdateFirmwarePath() {
    return mUpdateFirmwarePath;
  }

  public boolean hasCanComm() {
    return hasCanComm;
  }

  public boolean hasDeleteFile() {
    return hasDeleteFile;
  }

  public boolean hasParamRestore() {
    return hasParamRestore;
  }

  public boolean hasParkMonitor() {
    return hasParkMonitor;
  }

  public boolean hasPrivateInfo() {
    return hasPrivateInfo;
  }

  public boolean hasRecordSwitch() {
    return hasRecordSwitch;
  }

  public boolean hasRestart() {
    return hasRestart;
  }

  public boolean hasShutdown() {
    return hasShutdown;
  }

  @Override public void readFromParcel(Parcel in) {
    super.readFromParcel(in);
    this.mSensorNum = in.readInt();
    this.hasParamRestore = in.readByte() != 0;
    this.hasDeleteFile = in.readByte() != 0;
    this.hasRestart = in.readByte() != 0;
    this.hasRecordSwitch = in.readByte() != 0;
    this.hasShutdown = in.readByte() != 0;
    this.hasCanComm = in.readByte() != 0;
    // readList adds to the lists the fields already hold, so on an instance that already has
    // entries, those are kept ahead of the parcel's ones.
    in.readList(mPowerOffDelayList, PowerOffDelayType.class.getClassLoader());
    in.readList(mRTSPServerList, RTSPServerBO.class.getClassLoader());
    in.readList(mSensorList, GSensorType.class.getClassLoader());
    this.hasParkMonitor = in.readByte() != 0;
    this.hasPrivateInfo = in.readByte() != 0;
    this.mUpdateFirmwarePath = in.readString();
    this.mDownloadPath = in.readString();
    this.mTimeCapabilitiesBO = (TimeCapabilitiesBO) in.readSerializable();
  }

  @Override public void resolve(JSONObject jo) {
    JSONObject paramJo = resolveParamObject(jo);
    if (paramJo == null) {
      return;
    }
    // "totalSensor" gives the sensor count; a missing key yields 0.
    mSensorNum = paramJo.optInt("totalSensor");
    JSONArray powerOffDelayArray = paramJo.optJSONArray("poweroffDelay");
    if (powerOffDelayArray != null) {
      // A present array replaces the list, with one enum value per element; an element that is not
      // an integer reaches getValue as 0 through optInt.
      mPowerOffDelayList = new ArrayList<>();
      for (int i = 0; i < powerOffDelayArray.length(); i++) {
        mPowerOffDelayList.add(PowerOffDelayType.getValue(powerOffDelayArray.optInt(i)));
      }
    }
    // Presence alone sets this flag: any value under "factoryRestore", even 0, counts as support,
    // unlike the checks for exactly 1 further down.
    hasParamRestore = paramJo.has("factoryRestore");
    JSONArray rtspServerArray = paramJo.optJSONArray("rtspServer");
    if (rtspServerArray != null) {
      mRTSPServerList = new ArrayList<>();
      for (int i = 0; i < rtspServerArray.length(); i++) {
        RTSPServerBO rtspServerBO = new RTSPServerBO();
        // Each array element yields one RTSPServerBO that parses its own JSON object.
        rtspServerBO.resolve(rtspServerArray.optJSONObject(i));
        mRTSPServerList.add(rtspServerBO);
      }
    }
    // These four flags need the value exactly 1; a missing key reads as 0 and so as false.
    hasDeleteFile = paramJo.optInt("deleteFile") == 1;
    hasRestart = paramJo.optInt("supportReboot") == 1;
    hasRecordSwitch = paramJo.has("recordSwitch");
    hasShutdown = paramJo.optInt("supportShutdown") == 1;
    hasCanComm = paramJo.optInt("supportCanComm") == 1;
    JSONArray sensorArray = paramJo.optJSONArray("gSensorSensitivity");
    if (sensorArray != null) {
      // Like the two arrays above, a present array replaces the list of sensitivity levels.
      mSensorList = new ArrayList<>();
      for (int i = 0; i < sensorArray.length(); i++) {
        mSensorList.add(GSensorType.getValue(sensorArray.optInt(i)));
      }
    }
    // Like factoryRestore and recordSwitch, the park-monitor flag depends only on the key being
    // present.
    hasParkMonitor = paramJo.has("parkMonitor");
    hasPrivateInfo = paramJo.optInt("privateInfo") == 1;
    mUpdateFirmwarePath = paramJo.optString("updateFirmwarePath");
    mDownloadPath = paramJo.optString("downloadPath");
    JSONObject timeCapJo = paramJo.optJSONObject("timeCap");
    // Without a "timeCap" object the time capabilities keep their earlier value, which is null on
    // a new instance.
    if (timeCapJo != null) {
      mTimeCapabilitiesBO = new TimeCapabilitiesBO();
      mTimeCapabilitiesBO.resolve(timeCapJo);
    }
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(this.mSensorNum);
    dest.writeByte(this.hasParamRestore ? (byte) 1 : (byte) 0);
    dest.writeByte(this.hasDeleteFile ? (byte) 1 : (byte) 0);
    dest.writeByte(this.hasRestart ? (byte) 1 : (byte) 0);
    dest.writeByte(this.hasRecordSwitch ? (byte) 1 : (byte) 0);
    dest.writeByte(this.hasShutdown ? (byte) 1 : (byte) 0);
    dest.writeByte(this.hasCanComm ? (byte) 1 : (byte) 0);
    // writeList records each element with its type so readList can restore the power-off delays,
    // RTSP servers and sensor types; the three lists must stay in this sequence on both sides.
    dest.writeList(this.mPowerOffDelayList);
    dest.writeList(this.mRTSPServerList);
    dest.writeList(this.mSensorList);
    dest.writeByte(this.hasParkMonitor ? (byte) 1 : (byte) 0);
    dest.writeByte(this.hasPrivateInfo ? (byte) 1 : (byte) 0);
    dest.writeString(this.mUpdateFirmwarePath);
    dest.writeString(this.mDownloadPath);
    // The time capabilities go last as a Serializable, and a null value comes back as null from
    // readSerializable.
    dest.writeSerializable(this.mTimeCapabilitiesBO);
  }

  protected GetBasicCapabilitiesBO(Parcel in) {
    super(in);
    this.mSensorNum = in.readInt();
    this.hasParamRestore = in.readByte() != 0;
    this.hasDeleteFile = in.readByte() != 0;
    this.hasRestart = in.readByte() != 0;
    this.hasRecordSwitch = in.readByte() != 0;
    this.hasShutdown = in.readByte() != 0;
    this.hasCanComm = in.readByte() != 0;
    in.readList(mPowerOffDelayList, PowerOffDelayType.class.getClassLoader());
    in.readList(mRTSPServerList, RTSPServerBO.class.getClassLoader());
    in.readList(mSensorList, GSensorType.class.getClassLoader());
    this.hasParkMonitor = in.readByte() != 0;
    this.hasPrivateInfo = in.readByte() != 0;
    this.mUpdateFirmwarePath = in.readString();
    this.mDownloadPath = in.readString();
    this.mTimeCapabilitiesBO = (TimeCapabilitiesBO) in.readSerializable();
  }
}
