/*
 * Collects an optional set of device settings and turns them into one JSON request whose params
 * object holds only the settings that were set. It also moves the same state across an Android
 * Parcel. Every setting is a nullable wrapper, enum or object, so null means "leave this setting
 * out" rather than "turn it off". Callers use any of the setters, then call toJSONString.
 * writeToParcel, the Parcel constructor and readFromParcel must share one field order, with each
 * field preceded by a presence byte after the base-class state.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.enums.DeviceCapability.PowerOffDelayType;
import com.hikvision.dashcamsdkpre.enums.ImageCapability.FrameRateType;
import com.hikvision.dashcamsdkpre.enums.ImageCapability.VideoResolutionType;
import com.hikvision.dashcamsdkpre.enums.IntelligentCapability.GSensorType;
import com.hikvision.dashcamsdkpre.enums.StorageCapability.ClipDurationType;
import com.hikvision.dashcamsdkpre.enums.StorageCapability.ManualRecordDurationType;
import com.hikvision.dashcamsdkpre.util.DashcamLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * set setting DTO
 */

public class SetSettingDTO extends BaseDTO implements Parcelable {

    /**
     * Channel number, sent under "chanNo" only when non-null, so 0 is a real value distinct from
     * absent.
     */
    private Integer mChanNo;
    /**
     * Enum settings such as this one are sent as their getType() value rather than their name, and
     * travel through a Parcel as Serializable objects.
     */
    private PowerOffDelayType mPowerOffDelay;
    private VideoResolutionType mVideoResolution;
    private FrameRateType mFrameRate;
    /**
     * Boolean switches such as this one are sent as 1 for true and 0 for false; a null switch is
     * left out of the request entirely.
     */
    private Boolean soundSwitch;
    private ClipDurationType mClipDuration;
    private Boolean mWdrSwitch;
    private Boolean recordSwitch;
    private ManualRecordDurationType mManualRecordDuration;
    private Boolean mParkMonitorSwitch;
    private Boolean mDistCorr;
    private GSensorType mGSensor;
    private Boolean mSupportOSD;
    private Boolean mPrivateInfo;
    private Boolean mEventRecordCycle;
    private Boolean mImageCycle;
    /**
     * Sent unchanged under the key "supportTimeSetting", not "dateTime"; the string is neither
     * checked nor formatted here.
     */
    private String dateTime;
    private Boolean mFaceDetect;
    /**
     * Sent as the raw Integer under "photoRandom", with no 1/0 mapping.
     */
    private Integer mPhotoRandom;
    /**
     * Nested object placed under "wifi" through its own getJSON(), and written to a Parcel with
     * writeSerializable.
     */
    private WiFiParam mWiFiParam;

    /**
     * Each setter only stores the value; passing null clears the setting, so toJSONString omits it
     * and the parcel records it as absent.
     */
    public void setChanNo(Integer mChanNo) {
        this.mChanNo = mChanNo;
    }

    public void setPowerOffDelay(PowerOffDelayType mPowerOffDelay) {
        this.mPowerOffDelay = mPowerOffDelay;
    }

    public void setVideoResolution(VideoResolutionType mVideoResolution) {
        this.mVideoResolution = mVideoResolution;
    }

    public void setFrameRate(FrameRateType mFrameRate) {
        this.mFrameRate = mFrameRate;
    }

    public void setSoundSwitch(Boolean soundSwitch) {
        this.soundSwitch = soundSwitch;
    }

    public void setClipDuration(ClipDurationType mClipDuration) {
        this.mClipDuration = mClipDuration;
    }

    public void setWdrSwitch(Boolean mWdrSwitch) {
        this.mWdrSwitch = mWdrSwitch;
    }

    public void setRecordSwitch(Boolean recordSwitch) {
        this.recordSwitch = recordSwitch;
    }

    public void setManualRecordDuration(ManualRecordDurationType mManualRecordDuration) {
        this.mManualRecordDuration = mManualRecordDuration;
    }

    public void setParkMonitorSwitch(Boolean mParkMonitorSwitch) {
        this.mParkMonitorSwitch = mParkMonitorSwitch;
    }

    public void setDistCorr(Boolean mDistCorr) {
        this.mDistCorr = mDistCorr;
    }

    public void setGSensor(GSensorType mGSensor) {
        this.mGSensor = mGSensor;
    }

    public void setSupportOSD(Boolean mSupportOSD) {
        this.mSupportOSD = mSupportOSD;
    }

    public void setPrivateInfo(Boolean mPrivateInfo) {
        this.mPrivateInfo = mPrivateInfo;
    }

    public void setEventRecordCycle(Boolean mEventRecordCycle) {
        this.mEventRecordCycle = mEventRecordCycle;
    }

    public void setImageCycle(Boolean mImageCycle) {
        this.mImageCycle = mImageCycle;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setFaceDetect(Boolean mFaceDetect) {
        this.mFaceDetect = mFaceDetect;
    }

    public void setPhotoRandom(Integer mPhotoRandom) {
        this.mPhotoRandom = mPhotoRandom;
    }

    public void setWiFiParam(WiFiParam mWiFiParam) {
        this.mWiFiParam = mWiFiParam;
    }

    /**
     * Builds an outer object with msgId 8192 and a params object that gets one key per non-null
     * field, checked in a fixed order. For example, with only chanNo 1 and soundSwitch true set,
     * params becomes {"chanNo":1,"soundSwitch":1}. With nothing set, params stays empty but is
     * still handed on.
     */
    @Override
    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put("msgId", 8192);
            JSONObject params = new JSONObject();
            if (mWiFiParam != null) {
                params.put("wifi",
                        mWiFiParam.getJSON());
            }
            if (mChanNo != null) {
                params.put("chanNo",
                        mChanNo.intValue());
            }
            if (mPowerOffDelay != null) {
                params.put("poweroffDelay",
                        mPowerOffDelay.getType());
            }
            if (mVideoResolution != null) {
                params.put("videoResolution",
                        mVideoResolution.getType());
            }
            if (mFrameRate != null) {
                params.put("frameRate",
                        mFrameRate.getType());
            }
            if (soundSwitch != null) {
                params.put("soundSwitch",
                        soundSwitch ? 1 : 0);
            }
            // From here on, key names differ from field names: clip duration goes under
            // "normalVideoTime", manual duration under "manualVideoTime", G-sensor under
            // "gSensorSensitivity" and image cycle under "picCycle". Any change to the request
            // format must keep these keys.
            if (mClipDuration != null) {
                params.put("normalVideoTime",
                        mClipDuration.getType());
            }
            if (mWdrSwitch != null) {
                params.put("wdrSwitch",
                        mWdrSwitch ? 1 : 0);
            }
            if (recordSwitch != null) {
                params.put("recordSwitch",
                        recordSwitch ? 1 : 0);
            }
            if (mManualRecordDuration != null) {
                params.put("manualVideoTime",
                        mManualRecordDuration.getType());
            }
            if (mParkMonitorSwitch != null) {
                params.put("parkMonitor",
                        mParkMonitorSwitch ? 1 : 0);
            }
            if (mDistCorr != null) {
                params.put("distCorr",
                        mDistCorr ? 1 : 0);
            }
            if (mGSensor != null) {
                params.put("gSensorSensitivity",
                        mGSensor.getType());
            }
            if (mSupportOSD != null) {
                params.put("supportOSD",
                        mSupportOSD ? 1 : 0);
            }
            if (mPrivateInfo != null) {
                params.put("privateInfo",
                        mPrivateInfo ? 1 : 0);
            }
            if (mEventRecordCycle != null) {
                params.put("eventRecCycle",
                        mEventRecordCycle ? 1 : 0);
            }
            if (mImageCycle != null) {
                params.put("picCycle",
                        mImageCycle ? 1 : 0);
            }
            if (dateTime != null) {
                params.put("supportTimeSetting", dateTime);
            }
            if (mFaceDetect != null) {
                params.put("faceDetect",
                        mFaceDetect ? 1 : 0);
            }
            if (mPhotoRandom != null) {
                params.put("photoRandom", mPhotoRandom);
            }
            // The filled params object is handed to the base-class addParamObject together with
            // the outer object, inside the try block.
            addParamObject(json, params);
        } catch (JSONException e) {
            // On a JSONException the message is logged and an empty string is returned instead of
            // partial JSON, so "" from this method signals that building the request failed.
            DashcamLog.errorLog(DashcamApi.TAG, e.getMessage());
            return "";
        }
        return json.toString();
    }

    /**
     * Leaves every setting null, so a fresh instance produces an empty params object and writes
     * only zero presence bytes to a Parcel.
     */
    public SetSettingDTO() {
    }

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel. Base-class state is read first.
     * Then, for each field in turn, a presence byte is read, and the value only when that byte is
     * non-zero. The order must match writeToParcel exactly, because reading one field out of place
     * shifts every later read.
     */
    protected SetSettingDTO(Parcel in) {
        super(in);
        if (in.readByte() != 0) {
            mChanNo = in.readInt();
        }
        if (in.readByte() != 0) {
            mPowerOffDelay = (PowerOffDelayType) in.readSerializable();
        }
        if (in.readByte() != 0) {
            mVideoResolution = (VideoResolutionType) in.readSerializable();
        }
        if (in.readByte() != 0) {
            mFrameRate = (FrameRateType) in.readSerializable();
        }
        // Boolean switches take two bytes, presence and then 1 or 0 for the value. So false
        // arrives as 1,0 and null as a single 0.
        if (in.readByte() != 0) {
            soundSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            mClipDuration = (ClipDurationType) in.readSerializable();
        }
        if (in.readByte() != 0) {
            mWdrSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            recordSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            mManualRecordDuration = (ManualRecordDurationType) in.readSerializable();
        }
        if (in.readByte() != 0) {
            mParkMonitorSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            mDistCorr = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            mGSensor = (GSensorType) in.readSerializable();
        }
        if (in.readByte() != 0) {
            mSupportOSD = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            mPrivateInfo = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            mEventRecordCycle = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            mImageCycle = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            dateTime = in.readString();
        }
        if (in.readByte() != 0) {
            mFaceDetect = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            mPhotoRandom = in.readInt();
        }
        if (in.readByte() != 0) {
            mWiFiParam = (WiFiParam) in.readSerializable();
        }
    }

    /**
     * Decodes the same layout as the Parcel constructor, but into an existing instance. A field
     * whose presence byte is 0 is not assigned and keeps whatever value it already held.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        if (in.readByte() != 0) {
            mChanNo = in.readInt();
        }
        if (in.readByte() != 0) {
            mPowerOffDelay = (PowerOffDelayType) in.readSerializable();
        }
        if (in.readByte() != 0) {
            mVideoResolution = (VideoResolutionType) in.readSerializable();
        }
        if (in.readByte() != 0) {
            mFrameRate = (FrameRateType) in.readSerializable();
        }
        if (in.readByte() != 0) {
            soundSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            mClipDuration = (ClipDurationType) in.readSerializable();
        }
        if (in.readByte() != 0) {
            mWdrSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            recordSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            mManualRecordDuration = (ManualRecordDurationType) in.readSerializable();
        }
        if (in.readByte() != 0) {
            mParkMonitorSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            mDistCorr = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            mGSensor = (GSensorType) in.readSerializable();
        }
        if (in.readByte() != 0) {
            mSupportOSD = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            mPrivateInfo = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            mEventRecordCycle = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            mImageCycle = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            dateTime = in.readString();
        }
        if (in.readByte() != 0) {
            mFaceDetect = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            mPhotoRandom = in.readInt();
        }
        if (in.readByte() != 0) {
            mWiFiParam = (WiFiParam) in.readSerializable();
        }
    }

    /**
     * Writes base-class state, then each field as a presence byte (1 present, 0 null) followed by
     * its value when present. This sequence is the format both readers depend on. A new field must
     * be added at the same position here, in the Parcel constructor and in readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (mChanNo != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(mChanNo);
        } else {
            dest.writeByte((byte) 0);
        }
        if (mPowerOffDelay != null) {
            dest.writeByte((byte) 1);
            // Enums and WiFiParam go through writeSerializable, so these types must stay
            // Serializable and match between the writing and reading side.
            dest.writeSerializable(mPowerOffDelay);
        } else {
            dest.writeByte((byte) 0);
        }
        if (mVideoResolution != null) {
            dest.writeByte((byte) 1);
            dest.writeSerializable(mVideoResolution);
        } else {
            dest.writeByte((byte) 0);
        }
        if (mFrameRate != null) {
            dest.writeByte((byte) 1);
            dest.writeSerializable(mFrameRate);
        } else {
            dest.writeByte((byte) 0);
        }
        if (soundSwitch != null) {
            dest.writeByte((byte) 1);
            dest.writeByte((byte) (soundSwitch ? 1 : 0));
        } else {
            dest.writeByte((byte) 0);
        }
        if (mClipDuration != null) {
            dest.writeByte((byte) 1);
            dest.writeSerializable(mClipDuration);
        } else {
            dest.writeByte((byte) 0);
        }
        if (mWdrSwitch != null) {
            dest.writeByte((byte) 1);
            dest.writeByte((byte) (mWdrSwitch ? 1 : 0));
        } else {
            dest.writeByte((byte) 0);
        }
        if (recordSwitch != null) {
            dest.writeByte((byte) 1);
            dest.writeByte((byte) (recordSwitch ? 1 : 0));
        } else {
            dest.writeByte((byte) 0);
        }
        if (mManualRecordDuration != null) {
            dest.writeByte((byte) 1);
            dest.writeSerializable(mManualRecordDuration);
        } else {
            dest.writeByte((byte) 0);
        }
        if (mParkMonitorSwitch != null) {
            dest.writeByte((byte) 1);
            dest.writeByte((byte) (mParkMonitorSwitch ? 1 : 0));
        } else {
            dest.writeByte((byte) 0);
        }
        if (mDistCorr != null) {
            dest.writeByte((byte) 1);
            dest.writeByte((byte) (mDistCorr ? 1 : 0));
        } else {
            dest.writeByte((byte) 0);
        }
        if (mGSensor != null) {
            dest.writeByte((byte) 1);
            dest.writeSerializable(mGSensor);
        } else {
            dest.writeByte((byte) 0);
        }
        if (mSupportOSD != null) {
            dest.writeByte((byte) 1);
            dest.writeByte((byte) (mSupportOSD ? 1 : 0));
        } else {
            dest.writeByte((byte) 0);
        }
        if (mPrivateInfo != null) {
            dest.writeByte((byte) 1);
            dest.writeByte((byte) (mPrivateInfo ? 1 : 0));
        } else {
            dest.writeByte((byte) 0);
        }
        if (mEventRecordCycle != null) {
            dest.writeByte((byte) 1);
            dest.writeByte((byte) (mEventRecordCycle ? 1 : 0));
        } else {
            dest.writeByte((byte) 0);
        }
        if (mImageCycle != null) {
            dest.writeByte((byte) 1);
            dest.writeByte((byte) (mImageCycle ? 1 : 0));
        } else {
            dest.writeByte((byte) 0);
        }
        if (dateTime != null) {
            dest.writeByte((byte) 1);
            dest.writeString(dateTime);
        } else {
            dest.writeByte((byte) 0);
        }
        if (mFaceDetect != null) {
            dest.writeByte((byte) 1);
            dest.writeByte((byte) (mFaceDetect ? 1 : 0));
        } else {
            dest.writeByte((byte) 0);
        }
        if (mPhotoRandom != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(mPhotoRandom);
        } else {
            dest.writeByte((byte) 0);
        }
        if (mWiFiParam != null) {
            dest.writeByte((byte) 1);
            dest.writeSerializable(mWiFiParam);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    /**
     * No file descriptors are written into the parcel, so the contents flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up a public static CREATOR on Parcelable classes; here it is an instance of
     * the separate SetSettingDTOCreator class.
     */
    public static final Parcelable.Creator<SetSettingDTO> CREATOR = new SetSettingDTOCreator();
}
