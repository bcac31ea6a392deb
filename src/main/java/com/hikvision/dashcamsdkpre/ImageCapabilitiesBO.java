/*
 * Holds one channel's image capabilities as reported by the device. resolve fills the channel
 * number, eight enum lists and five flags from a JSON object, and the getters hand them out. The
 * Parcel constructor, readFromParcel and writeToParcel carry the same state across a Parcel. The
 * parcel layout is fixed: channel int, the subRec and OSD flags as bytes, the eight lists in
 * declaration order, then the distortion, WDR and sound flags. Writing and both readers must
 * therefore change together. Lists start empty, and resolve replaces them rather than merging into
 * them.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.enums.ImageCapability.AspectRatioType;
import com.hikvision.dashcamsdkpre.enums.ImageCapability.AudioEncodeModeType;
import com.hikvision.dashcamsdkpre.enums.ImageCapability.EncodeModeType;
import com.hikvision.dashcamsdkpre.enums.ImageCapability.FrameRateType;
import com.hikvision.dashcamsdkpre.enums.ImageCapability.OSDInfoType;
import com.hikvision.dashcamsdkpre.enums.ImageCapability.PackageFormatType;
import com.hikvision.dashcamsdkpre.enums.ImageCapability.StaticSmartEncodeModeType;
import com.hikvision.dashcamsdkpre.enums.ImageCapability.VideoResolutionType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取摄像头能力（图像接口）返回的数据
 */
public class ImageCapabilitiesBO implements Serializable, Parcelable {

    /**
     * 通道
     */
    private int mChanNo;
    /**
     * 主码流分辨率类型
     */
    private List<VideoResolutionType> mResolutionList = new ArrayList<VideoResolutionType>();
    /**
     * 帧率类型
     */
    private List<FrameRateType> mFrameRateList = new ArrayList<FrameRateType>();
    /**
     * 视频宽高比
     */
    private List<AspectRatioType> mAspectRatioList = new ArrayList<AspectRatioType>();
    /**
     * 编码格式类型
     */
    private List<EncodeModeType> mEncodeModeList = new ArrayList<EncodeModeType>();
    /**
     * 音频编码格式类型
     */
    private List<AudioEncodeModeType> mAudioEncodeModeList = new ArrayList<AudioEncodeModeType>();
    /**
     * 静态智能编码模式类型
     */
    private List<StaticSmartEncodeModeType> mStaticSmartEncodeModeList = new ArrayList<StaticSmartEncodeModeType>();
    /**
     * 打包格式类型
     */
    private List<PackageFormatType> mPackageFormatList = new ArrayList<PackageFormatType>();
    /**
     * OSD信息内容
     */
    private List<OSDInfoType> mOSDInfoList = new ArrayList<OSDInfoType>();
    /**
     * 是否支持子码流
     */
    private boolean hasSubRec;
    /**
     * 是否支持OSD
     */
    private boolean hasSupportOSD;
    /**
     * 是否支持畸变矫正
     */
    private boolean hasDistCorr;
    /**
     * 是否支持宽动态
     */
    private boolean hasWDRSwitch;
    /**
     * 是否支持声音开关
     */
    private boolean hasSoundSwitch;

    /**
     * Leaves every list empty and every flag false until resolve or a parcel read fills them.
     */
    public ImageCapabilitiesBO() {
        super();
    }

    /**
     * Reads one capability object, and a null argument returns with nothing changed. A list key
     * that is absent or not a JSON array keeps the list from the earlier state. chanNo and the
     * four top-level flags are overwritten on every call.
     */
    public void resolve(JSONObject objectResult) {
        if (null == objectResult) {
            return;
        }
        // optInt yields 0 when "chanNo" is missing or not numeric, so channel 0 cannot be told
        // apart from an absent channel.
        mChanNo = objectResult.optInt("chanNo");

        // Each list is replaced with a fresh list when its key is present.
        JSONArray videoResolution = objectResult.optJSONArray("videoResolution");
        if (null != videoResolution) {
            mResolutionList = new ArrayList<VideoResolutionType>();
            // Each element goes through optInt, so an entry that is not numeric is converted as 0;
            // for example [1, "x"] passes 1 and then 0 to getValue.
            for (int i = 0; i < videoResolution.length(); ++i) {
                mResolutionList.add(VideoResolutionType.getValue(videoResolution.optInt(i)));
            }
        }

        JSONArray frameRate = objectResult.optJSONArray("frameRate");
        if (null != frameRate) {
            mFrameRateList = new ArrayList<FrameRateType>();
            for (int i = 0; i < frameRate.length(); ++i) {
                mFrameRateList.add(FrameRateType.getValue(frameRate.optInt(i)));
            }
        }

        JSONArray aspectRatio = objectResult.optJSONArray("aspectRatio");
        if (null != aspectRatio) {
            mAspectRatioList = new ArrayList<AspectRatioType>();
            for (int i = 0; i < aspectRatio.length(); ++i) {
                mAspectRatioList.add(AspectRatioType.getValue(aspectRatio.optInt(i)));
            }
        }

        JSONArray videoCodec = objectResult.optJSONArray("videoCodec");
        if (null != videoCodec) {
            mEncodeModeList = new ArrayList<EncodeModeType>();
            for (int i = 0; i < videoCodec.length(); ++i) {
                mEncodeModeList.add(EncodeModeType.getValue(videoCodec.optInt(i)));
            }
        }

        JSONArray audioCodec = objectResult.optJSONArray("audioCodec");
        if (null != audioCodec) {
            mAudioEncodeModeList = new ArrayList<AudioEncodeModeType>();
            for (int i = 0; i < audioCodec.length(); ++i) {
                mAudioEncodeModeList.add(AudioEncodeModeType.getValue(audioCodec.optInt(i)));
            }
        }

        JSONArray smartCodec = objectResult.optJSONArray("smartCodec");
        if (null != smartCodec) {
            mStaticSmartEncodeModeList = new ArrayList<StaticSmartEncodeModeType>();
            for (int i = 0; i < smartCodec.length(); ++i) {
                mStaticSmartEncodeModeList.add(StaticSmartEncodeModeType.getValue(smartCodec.optInt(i)));
            }
        }

        JSONArray avContainerFormat
                = objectResult.optJSONArray("avContainerFormat");
        if (null != avContainerFormat) {
            mPackageFormatList = new ArrayList<PackageFormatType>();
            for (int i = 0; i < avContainerFormat.length(); ++i) {
                mPackageFormatList.add(PackageFormatType.getValue(avContainerFormat.optInt(i)));
            }
        }

        // Only the presence of the key is recorded, not its value: {"subRec": false} still sets
        // hasSubRec to true, and a missing key resets it to false.
        hasSubRec = objectResult.has("subRec");

        JSONObject osdObject = objectResult.optJSONObject("osd");
        // When "osd" is absent, hasSupportOSD and the OSD list keep whatever they held before this
        // call.
        if (null != osdObject) {
            hasSupportOSD = osdObject.has("supportOSD");
            // "osdContent" is looked up inside "osd" first, then on the top-level object, and it
            // is only read when "osd" is present.
            JSONArray v = osdObject.optJSONArray("osdContent");
            if (null == v) {
                v = objectResult.optJSONArray("osdContent");
            }
            if (null != v) {
                mOSDInfoList = new ArrayList<OSDInfoType>();
                for (int i = 0; i < v.length(); ++i) {
                    mOSDInfoList.add(OSDInfoType.getValue(v.optInt(i)));
                }
            }
        }
        // Like subRec, these three flags reflect key presence only and fall back to false on each
        // call where the key is missing.
        hasDistCorr = objectResult.has("distCorr");

        hasWDRSwitch = objectResult.has("wdrSwitch");
        hasSoundSwitch = objectResult.has("soundSwitch");
    }

    /**
     * 获取视频宽高比元素列表
     */
    public List<AspectRatioType> getAspectRatioList() {
        // Returns the internal list itself, so a caller's edits change this object and what
        // writeToParcel later writes; the other list getters behave the same way.
        return mAspectRatioList;
    }

    /**
     * 获取音频编码格式类型元素列表
     */
    public List<AudioEncodeModeType> getAudioEncodeModeList() {
        return mAudioEncodeModeList;
    }

    /**
     * 返回通道号
     *
     * @return 通道号
     */
    public int getChanNo() {
        return mChanNo;
    }

    /**
     * 获取编码格式类型元素列表
     */
    public List<EncodeModeType> getEncodeModeList() {
        return mEncodeModeList;
    }

    /**
     * 获取帧率类型元素列表
     */
    public List<FrameRateType> getFrameRateList() {
        return mFrameRateList;
    }

    /**
     * 获取OSD信息内容类型元素列表
     */
    public List<OSDInfoType> getOSDInfoList() {
        return mOSDInfoList;
    }

    /**
     * 获取打包格式类型元素列表
     */
    public List<PackageFormatType> getPackageFormatList() {
        return mPackageFormatList;
    }

    /**
     * 获取主码流分辨率类型元素列表
     */
    public List<VideoResolutionType> getResolutionList() {
        return mResolutionList;
    }

    /**
     * 获取静态智能编码模式类型元素列表
     */
    public List<StaticSmartEncodeModeType> getStaticSmartEncodeModeList() {
        return mStaticSmartEncodeModeList;
    }

    /**
     * 判断是否有畸变矫正字段
     */
    public boolean hasDistCorr() {
        return hasDistCorr;
    }

    /**
     * 判断是否有声音开关字段
     */
    public boolean hasSoundSwitch() {
        return hasSoundSwitch;
    }

    /**
     * 判断是否有子码流字段
     */
    public boolean hasSubRec() {
        return hasSubRec;
    }

    /**
     * 判断是否有OSD字段
     */
    public boolean hasSupportOSD() {
        return hasSupportOSD;
    }

    /**
     * 判断是否有宽动态开关字段
     */
    public boolean hasWDRSwitch() {
        return hasWDRSwitch;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the parcel format. The Parcel constructor and
        // readFromParcel read in exactly this sequence, and any mismatch shifts every later value.
        dest.writeInt(mChanNo);
        // Each boolean travels as one byte, 1 for true and 0 for false; the readers treat any
        // nonzero byte as true.
        dest.writeByte((byte) (hasSubRec ? 1 : 0));
        dest.writeByte((byte) (hasSupportOSD ? 1 : 0));
        // writeList stores the list size before the elements, so the reader knows how many entries
        // belong to each list.
        dest.writeList(mResolutionList);
        dest.writeList(mFrameRateList);
        dest.writeList(mAspectRatioList);
        dest.writeList(mEncodeModeList);
        dest.writeList(mAudioEncodeModeList);
        dest.writeList(mStaticSmartEncodeModeList);
        dest.writeList(mPackageFormatList);
        dest.writeList(mOSDInfoList);
        dest.writeByte((byte) (hasDistCorr ? 1 : 0));
        dest.writeByte((byte) (hasWDRSwitch ? 1 : 0));
        dest.writeByte((byte) (hasSoundSwitch ? 1 : 0));
    }

    /**
     * Android looks up this static field by name when rebuilding the object from a parcel, so it
     * must stay public, static and named CREATOR.
     */
    public static final Creator<ImageCapabilitiesBO> CREATOR = new ImageCapabilitiesCreator();

    /**
     * readList adds the parceled entries to the list it is given. On an instance whose lists
     * already hold entries, the new ones come after the old ones instead of replacing them.
     */
    public void readFromParcel(Parcel in) {
        mChanNo = in.readInt();
        hasSubRec = in.readByte() != 0;
        hasSupportOSD = in.readByte() != 0;
        // The class loader passed here lets Parcel resolve the element class while reading.
        in.readList(mResolutionList, VideoResolutionType.class.getClassLoader());
        in.readList(mFrameRateList, FrameRateType.class.getClassLoader());
        in.readList(mAspectRatioList, AspectRatioType.class.getClassLoader());
        in.readList(mEncodeModeList, EncodeModeType.class.getClassLoader());
        in.readList(mAudioEncodeModeList, AudioEncodeModeType.class.getClassLoader());
        in.readList(mStaticSmartEncodeModeList, StaticSmartEncodeModeType.class.getClassLoader());
        in.readList(mPackageFormatList, PackageFormatType.class.getClassLoader());
        in.readList(mOSDInfoList, OSDInfoType.class.getClassLoader());
        hasDistCorr = in.readByte() != 0;
        hasWDRSwitch = in.readByte() != 0;
        hasSoundSwitch = in.readByte() != 0;
    }

    /**
     * Field initializers run before this body, so readList fills the fresh empty lists.
     */
    protected ImageCapabilitiesBO(Parcel in) {
        mChanNo = in.readInt();
        hasSubRec = in.readByte() != 0;
        hasSupportOSD = in.readByte() != 0;
        in.readList(mResolutionList, VideoResolutionType.class.getClassLoader());
        in.readList(mFrameRateList, FrameRateType.class.getClassLoader());
        in.readList(mAspectRatioList, AspectRatioType.class.getClassLoader());
        in.readList(mEncodeModeList, EncodeModeType.class.getClassLoader());
        in.readList(mAudioEncodeModeList, AudioEncodeModeType.class.getClassLoader());
        in.readList(mStaticSmartEncodeModeList, StaticSmartEncodeModeType.class.getClassLoader());
        in.readList(mPackageFormatList, PackageFormatType.class.getClassLoader());
        in.readList(mOSDInfoList, OSDInfoType.class.getClassLoader());
        hasDistCorr = in.readByte() != 0;
        hasWDRSwitch = in.readByte() != 0;
        hasSoundSwitch = in.readByte() != 0;
    }


}
