/*
 * Holds per-channel camera settings parsed from a device JSON reply and carries them across
 * Android Parcels. resolve fills a field only when its key is present, so a null field means the
 * reply never mentioned it. It turns 0/1 flags into Booleans that are true only for 1, and passes
 * codes through the enum getValue lookups. writeToParcel, the Parcel constructor and
 * readFromParcel share one layout: the BaseBO header first, then each field behind a presence
 * byte, in a fixed order that all three must keep identical.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.enums.ImageCapability.FrameRateType;
import com.hikvision.dashcamsdkpre.enums.ImageCapability.OSDInfoType;
import com.hikvision.dashcamsdkpre.enums.ImageCapability.VideoResolutionType;

import org.json.JSONObject;

public class AllParamWithChanBO extends BaseBO implements Parcelable {
    /**
     * Fields are boxed so that null can stand for "not reported"; every one is optional in both
     * the JSON and the Parcel form.
     */
    private Integer mChanNo;
    private VideoResolutionType mResolution;
    private FrameRateType mFrameRate;
    private Boolean mIsSoundSwitch;
    private Boolean mIsWDRSwitch;
    private Boolean mIsDistCorrSwitch;
    private Boolean mIsOSDSwitch;
    private Integer mPrivateInfo;
    private Boolean mFaceDetectSwitch;
    private OSDInfoType mOSDInfo;

    public AllParamWithChanBO() {
    }

    public Integer getChanNo() {
        return mChanNo;
    }

    public FrameRateType getFrameRate() {
        return mFrameRate;
    }

    public OSDInfoType getOSDInfo() {
        return mOSDInfo;
    }

    public Integer getPrivateInfo() {
        return mPrivateInfo;
    }

    public VideoResolutionType getResolution() {
        return mResolution;
    }

    public Boolean isDistCorrSwitch() {
        return mIsDistCorrSwitch;
    }

    public Boolean isFaceDetectSwitch() {
        return mFaceDetectSwitch;
    }

    public Boolean isOSDSwitch() {
        return mIsOSDSwitch;
    }

    public Boolean isSoundSwitch() {
        return mIsSoundSwitch;
    }

    public Boolean isWDRSwitch() {
        return mIsWDRSwitch;
    }

    /**
     * Refills an existing instance from a Parcel laid out by writeToParcel. A field whose presence
     * byte is 0 is not assigned, so it keeps whatever value it already had rather than being
     * cleared.
     */
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // The order is chanNo, sound, WDR, distCorr, OSD switch, privateInfo, faceDetect,
        // resolution, frame rate, OSD info. This differs from declaration order and must match
        // writeToParcel exactly, or every later read goes out of step.
        if (in.readByte() != 0) {
            this.mChanNo = in.readInt();
        }
        if (in.readByte() != 0) {
            // A presence byte of 1 is followed by a second byte holding the Boolean, and any
            // nonzero value reads as true.
            this.mIsSoundSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.mIsWDRSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.mIsDistCorrSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.mIsOSDSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.mPrivateInfo = in.readInt();
        }
        if (in.readByte() != 0) {
            this.mFaceDetectSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            // Enums travel through Java serialization, so this cast depends on the writer having
            // stored the same enum type at this position.
            this.mResolution = (VideoResolutionType) in.readSerializable();
        }
        if (in.readByte() != 0) {
            this.mFrameRate = (FrameRateType) in.readSerializable();
        }
        if (in.readByte() != 0) {
            this.mOSDInfo = (OSDInfoType) in.readSerializable();
        }
    }

    /**
     * Does nothing on a null object and leaves fields for absent keys untouched, so calling it
     * twice merges the second reply over the first.
     */
    public void resolve(JSONObject paramObj) {
        if (paramObj != null) {
            if (paramObj.has("chanNo")) {
                // optInt yields 0 when the value is not a number, so a present but malformed
                // chanNo becomes channel 0 rather than null.
                this.mChanNo = paramObj.optInt("chanNo");
            }
            if (paramObj.has("videoResolution")) {
                // getValue maps the raw device code to the enum, and its result is stored as
                // returned.
                this.mResolution = VideoResolutionType.getValue(paramObj.optInt("videoResolution"));
            }
            if (paramObj.has("frameRate")) {
                this.mFrameRate = FrameRateType.getValue(paramObj.optInt("frameRate"));
            }
            if (paramObj.has("soundSwitch")) {
                boolean enabled;
                // Only exactly 1 means on: 0, 2 or a non-numeric string all give false, since
                // optInt falls back to 0.
                if (paramObj.optInt("soundSwitch") == 1) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                this.mIsSoundSwitch = Boolean.valueOf(enabled);
            }
            if (paramObj.has("wdrSwitch")) {
                boolean enabled;
                if (paramObj.optInt("wdrSwitch") == 1) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                this.mIsWDRSwitch = Boolean.valueOf(enabled);
            }
            if (paramObj.has("distCorr")) {
                boolean enabled;
                if (paramObj.optInt("distCorr") == 1) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                this.mIsDistCorrSwitch = Boolean.valueOf(enabled);
            }
            // The supportOSD key feeds mIsOSDSwitch, which isOSDSwitch returns.
            if (paramObj.has("supportOSD")) {
                boolean enabled;
                if (paramObj.optInt("supportOSD") == 1) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                this.mIsOSDSwitch = Boolean.valueOf(enabled);
            }
            if (paramObj.has("faceDetect")) {
                boolean enabled;
                if (paramObj.optInt("faceDetect") == 1) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                this.mFaceDetectSwitch = Boolean.valueOf(enabled);
            }
            // privateInfo stays a raw int, with no enum lookup applied.
            if (paramObj.has("privateInfo")) {
                this.mPrivateInfo = paramObj.optInt("privateInfo");
            }
            if (paramObj.has("osdContent")) {
                this.mOSDInfo = OSDInfoType.getValue(paramObj.optInt("osdContent"));
            }
        }
    }

    /**
     * Writes the BaseBO header first, then for each field either a byte 1 plus its value or a lone
     * byte 0 when it is null. Example: chanNo 2 with every other field null gives byte 1, int 2,
     * then nine 0 bytes.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (this.mChanNo != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(this.mChanNo.intValue());
        } else {
            dest.writeByte((byte) 0);
        }
        if (this.mIsSoundSwitch != null) {
            dest.writeByte((byte) 1);
            // Booleans are stored as one byte, 1 for true and 0 for false.
            dest.writeByte((byte) (this.mIsSoundSwitch.booleanValue() ? 1 : 0));
        } else {
            dest.writeByte((byte) 0);
        }
        if (this.mIsWDRSwitch != null) {
            dest.writeByte((byte) 1);
            dest.writeByte((byte) (this.mIsWDRSwitch.booleanValue() ? 1 : 0));
        } else {
            dest.writeByte((byte) 0);
        }
        if (this.mIsDistCorrSwitch != null) {
            dest.writeByte((byte) 1);
            dest.writeByte((byte) (this.mIsDistCorrSwitch.booleanValue() ? 1 : 0));
        } else {
            dest.writeByte((byte) 0);
        }
        if (this.mIsOSDSwitch != null) {
            dest.writeByte((byte) 1);
            dest.writeByte((byte) (this.mIsOSDSwitch.booleanValue() ? 1 : 0));
        } else {
            dest.writeByte((byte) 0);
        }
        if (this.mPrivateInfo != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(this.mPrivateInfo.intValue());
        } else {
            dest.writeByte((byte) 0);
        }
        if (this.mFaceDetectSwitch != null) {
            dest.writeByte((byte) 1);
            dest.writeByte((byte) (this.mFaceDetectSwitch.booleanValue() ? 1 : 0));
        } else {
            dest.writeByte((byte) 0);
        }
        if (this.mResolution != null) {
            dest.writeByte((byte) 1);
            dest.writeSerializable(this.mResolution);
        } else {
            dest.writeByte((byte) 0);
        }
        if (this.mFrameRate != null) {
            dest.writeByte((byte) 1);
            dest.writeSerializable(this.mFrameRate);
        } else {
            dest.writeByte((byte) 0);
        }
        if (this.mOSDInfo != null) {
            dest.writeByte((byte) 1);
            dest.writeSerializable(this.mOSDInfo);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    /**
     * Used when unmarshalling a new object and reads the same layout as readFromParcel, so any
     * change to field order must be made here, in readFromParcel and in writeToParcel together.
     */
    protected AllParamWithChanBO(Parcel in) {
        super(in);
        if (in.readByte() != 0) {
            this.mChanNo = in.readInt();
        }
        if (in.readByte() != 0) {
            this.mIsSoundSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.mIsWDRSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.mIsDistCorrSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.mIsOSDSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.mPrivateInfo = in.readInt();
        }
        if (in.readByte() != 0) {
            this.mFaceDetectSwitch = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.mResolution = (VideoResolutionType) in.readSerializable();
        }
        if (in.readByte() != 0) {
            this.mFrameRate = (FrameRateType) in.readSerializable();
        }
        if (in.readByte() != 0) {
            this.mOSDInfo = (OSDInfoType) in.readSerializable();
        }
    }

    /**
     * Parcel looks up this static field by name to rebuild AllParamWithChanBO instances;
     * unmarshalling fails without it.
     */
    public static final Creator<AllParamWithChanBO> CREATOR = new AllParamWithChanBOCreator();

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    public int describeContents() {
        return 0;
    }

}
