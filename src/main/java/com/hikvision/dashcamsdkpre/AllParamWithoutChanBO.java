/*
 * Holds device-wide recording, power, G-sensor, time-lapse and Wi-Fi settings parsed from a JSON
 * reply, and moves them across Android Parcels. resolve copies only the keys that are present,
 * turning 0/1 flags into Booleans and codes into enums, and builds a WiFiParam from a nested wifi
 * object. The Parcel layout starts with the BaseBO header and is shared by writeToParcel, the
 * Parcel constructor and readFromParcel. Nullable fields carry a presence byte while the three
 * time-lapse ints are written bare, so all three methods must keep the same order.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.enums.DeviceCapability.PowerOffDelayType;
import com.hikvision.dashcamsdkpre.enums.IntelligentCapability.GSensorType;
import com.hikvision.dashcamsdkpre.enums.StorageCapability.ClipDurationType;
import com.hikvision.dashcamsdkpre.enums.StorageCapability.ManualRecordDurationType;

import org.json.JSONObject;

public class AllParamWithoutChanBO extends BaseBO implements Parcelable {

    /**
     * Boxed fields use null for settings the reply did not include. The three time-lapse ints
     * instead default to 0 and cannot tell a missing value from a zero.
     */
    private Boolean mIsRecordSwitch;

    private Boolean mEventRecordCycleSwitch;
    private Boolean mPictureCycleSwitch;
    private PowerOffDelayType mPowerOffDelay;
    private Boolean mParkMonitorSwitch;
    private ClipDurationType mClipDuration;
    private ManualRecordDurationType mManualRecordDuration;
    private int mSampleInterval;
    private int mPlayFrameRate;
    private int mTotalRecordTime;
    private GSensorType mGSensorSensitivity;
    /**
     * Written to Parcels with writeSerializable, so WiFiParam must be Serializable; its SSID and
     * password travel inside the Parcel.
     */
    private WiFiParam mWiFiParam;

    public AllParamWithoutChanBO() {
    }

    public ClipDurationType getClipDuration() {
        return mClipDuration;
    }

    public GSensorType getGSensorSensitivity() {
        return mGSensorSensitivity;
    }

    public ManualRecordDurationType getManualRecordDuration() {
        return mManualRecordDuration;
    }

    public PowerOffDelayType getPowerOffDelay() {
        return mPowerOffDelay;
    }

    public WiFiParam getWiFiParam() {
        return mWiFiParam;
    }

    public Boolean isEventRecordCycleSwitch() {
        return mEventRecordCycleSwitch;
    }

    public Boolean isParkMonitorSwith() {
        return mParkMonitorSwitch;
    }

    public Boolean isPictureCycleSwitch() {
        return mPictureCycleSwitch;
    }

    public Boolean isRecordSwitch() {
        return mIsRecordSwitch;
    }

    /**
     * Refills this instance from a Parcel written by writeToParcel. A field flagged 0 keeps its
     * current value instead of being reset to null.
     */
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        if (in.readByte() != 0) {
            this.mIsRecordSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.mEventRecordCycleSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.mPictureCycleSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.mPowerOffDelay = (PowerOffDelayType) in.readSerializable();
        }
        if (in.readByte() != 0) {
            this.mParkMonitorSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.mClipDuration = (ClipDurationType) in.readSerializable();
        }
        if (in.readByte() != 0) {
            this.mManualRecordDuration = (ManualRecordDurationType) in.readSerializable();
        }
        // These three ints have no presence byte, so they are always read, between the
        // manual-record duration and the G-sensor flag.
        this.mSampleInterval = in.readInt();
        this.mPlayFrameRate = in.readInt();
        this.mTotalRecordTime = in.readInt();
        if (in.readByte() != 0) {
            this.mGSensorSensitivity = (GSensorType) in.readSerializable();
        }
        if (in.readByte() != 0) {
            this.mWiFiParam = (WiFiParam) in.readSerializable();
        }
    }

    /**
     * Null input is ignored. Absent keys leave their fields unchanged, except that a present wifi
     * object rebuilds mWiFiParam from scratch.
     */
    public void resolve(JSONObject paramObj) {
        if (paramObj != null) {
            if (paramObj.has("poweroffDelay")) {
                this.mPowerOffDelay = PowerOffDelayType.getValue(paramObj.optInt("poweroffDelay"));
            }
            if (paramObj.has("recordSwitch")) {
                // True only when the value is exactly 1; 0, other numbers and non-numeric values
                // (which optInt turns into 0) give false.
                this.mIsRecordSwitch = paramObj.optInt("recordSwitch") == 1;
            }
            if (paramObj.has("parkMonitor")) {
                this.mParkMonitorSwitch = paramObj.optInt("parkMonitor") == 1;
            }
            if (paramObj.has("eventRecCycle")) {
                this.mEventRecordCycleSwitch = paramObj.optInt("eventRecCycle") == 1;
            }
            if (paramObj.has("picCycle")) {
                boolean enabled;
                if (paramObj.optInt("picCycle") == 1) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                this.mPictureCycleSwitch = Boolean.valueOf(enabled);
            }
            if (paramObj.has("normalVideoTime")) {
                this.mClipDuration = ClipDurationType.getValue(paramObj.optInt("normalVideoTime"));
            }
            if (paramObj.has("manualVideoTime")) {
                this.mManualRecordDuration = ManualRecordDurationType.getValue(paramObj.optInt("manualVideoTime"));
            }
            // If timeLapseVideo exists but is not an object, optJSONObject returns null and the
            // three ints keep their old values. Inside the object, each missing key sets its int
            // to 0 via optInt. Example: {"sampleInterval":5} sets interval 5, frame rate 0 and
            // record time 0.
            if (paramObj.has("timeLapseVideo")) {
                JSONObject videoParamObj = paramObj.optJSONObject("timeLapseVideo");
                if (videoParamObj != null) {
                    this.mSampleInterval = videoParamObj.optInt("sampleInterval");
                    this.mPlayFrameRate = videoParamObj.optInt("playFrameRate");
                    this.mTotalRecordTime = videoParamObj.optInt("totalRecordTime");
                }
            }
            if (paramObj.has("gSensorSensitivity")) {
                this.mGSensorSensitivity = GSensorType.getValue(paramObj.optInt("gSensorSensitivity"));
            }
            // There is no has() check here: optJSONObject returns null both when wifi is missing
            // and when it is not an object, and in either case the previous WiFiParam is kept.
            JSONObject wiFiParamObj = paramObj.optJSONObject("wifi");
            if (wiFiParamObj != null) {
                this.mWiFiParam = new WiFiParam();
                // A mode of 1 selects AP; every other value, including a missing key read as 0,
                // selects STA.
                if (wiFiParamObj.optInt("mode") == 1) {
                    this.mWiFiParam.setMode(WiFiParam.Mode.MODE_AP);
                } else {
                    this.mWiFiParam.setMode(WiFiParam.Mode.MODE_STA);
                }
                // optString does not return null for a missing key, so ssid and passwd are always
                // set to some string.
                this.mWiFiParam.setSsid(wiFiParamObj.optString("ssid"));
                this.mWiFiParam.setPasswd(wiFiParamObj.optString("passwd"));
                // A frequency of 1 selects 5 GHz; anything else, a missing key included, falls
                // back to 2.4 GHz.
                if (wiFiParamObj.optInt("frequency") == 1) {
                    this.mWiFiParam.setFrequency(WiFiParam.Frequency.FREQUENCY_5G);
                } else {
                    this.mWiFiParam.setFrequency(WiFiParam.Frequency.FREQUENCY_2_4G);
                }
            }
        }
    }

    /**
     * Writes the BaseBO header, then each nullable field as byte 1 plus its value or a lone byte
     * 0, with the three time-lapse ints written unconditionally after the manual-record duration.
     * Example: all fields null and ints 0 gives seven 0 bytes, three int 0s, then two 0 bytes.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (this.mIsRecordSwitch != null) {
            dest.writeByte((byte) 1);
            dest.writeByte((byte) (this.mIsRecordSwitch.booleanValue() ? 1 : 0));
        } else {
            dest.writeByte((byte) 0);
        }
        if (this.mEventRecordCycleSwitch != null) {
            dest.writeByte((byte) 1);
            dest.writeByte((byte) (this.mEventRecordCycleSwitch.booleanValue() ? 1 : 0));
        } else {
            dest.writeByte((byte) 0);
        }
        if (this.mPictureCycleSwitch != null) {
            dest.writeByte((byte) 1);
            dest.writeByte((byte) (this.mPictureCycleSwitch.booleanValue() ? 1 : 0));
        } else {
            dest.writeByte((byte) 0);
        }
        if (this.mPowerOffDelay != null) {
            dest.writeByte((byte) 1);
            dest.writeSerializable(this.mPowerOffDelay);
        } else {
            dest.writeByte((byte) 0);
        }
        if (this.mParkMonitorSwitch != null) {
            dest.writeByte((byte) 1);
            dest.writeByte((byte) (this.mParkMonitorSwitch.booleanValue() ? 1 : 0));
        } else {
            dest.writeByte((byte) 0);
        }
        if (this.mClipDuration != null) {
            dest.writeByte((byte) 1);
            dest.writeSerializable(this.mClipDuration);
        } else {
            dest.writeByte((byte) 0);
        }
        if (this.mManualRecordDuration != null) {
            dest.writeByte((byte) 1);
            dest.writeSerializable(this.mManualRecordDuration);
        } else {
            dest.writeByte((byte) 0);
        }
        // No presence flag here, so readers must consume exactly three ints at this point.
        dest.writeInt(this.mSampleInterval);
        dest.writeInt(this.mPlayFrameRate);
        dest.writeInt(this.mTotalRecordTime);
        if (this.mGSensorSensitivity != null) {
            dest.writeByte((byte) 1);
            dest.writeSerializable(this.mGSensorSensitivity);
        } else {
            dest.writeByte((byte) 0);
        }
        if (this.mWiFiParam != null) {
            dest.writeByte((byte) 1);
            dest.writeSerializable(this.mWiFiParam);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    /**
     * Builds a new instance from the same layout readFromParcel reads; both must change together
     * with writeToParcel.
     */
    protected AllParamWithoutChanBO(Parcel in) {
        super(in);
        if (in.readByte() != 0) {
            this.mIsRecordSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.mEventRecordCycleSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.mPictureCycleSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.mPowerOffDelay = (PowerOffDelayType) in.readSerializable();
        }
        if (in.readByte() != 0) {
            this.mParkMonitorSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.mClipDuration = (ClipDurationType) in.readSerializable();
        }
        if (in.readByte() != 0) {
            this.mManualRecordDuration = (ManualRecordDurationType) in.readSerializable();
        }
        this.mSampleInterval = in.readInt();
        this.mPlayFrameRate = in.readInt();
        this.mTotalRecordTime = in.readInt();
        if (in.readByte() != 0) {
            this.mGSensorSensitivity = (GSensorType) in.readSerializable();
        }
        if (in.readByte() != 0) {
            this.mWiFiParam = (WiFiParam) in.readSerializable();
        }
    }

    /**
     * The static CREATOR field that Parcel requires to rebuild AllParamWithoutChanBO instances.
     */
    public static final Creator<AllParamWithoutChanBO> CREATOR = new AllParamWithoutChanBOCreator();

    public int describeContents() {
        return 0;
    }

}
