/*
 * Wraps a device response together with the request type it answers, so the pair can cross a
 * Parcel. writeToParcel puts the request type first as a serialized enum and then the response. On
 * reading, parcelResponse takes the type back first and uses it to choose the class loader that
 * reads the response. The request type must therefore be set before writing. A new request type
 * needs both a response class and a case in parcelResponse.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.enums.DashcamConstantsEnum;

/**
 * 响应指令实例对象包装
 */
public class ModelWrapper implements Parcelable {

    /**
     * 请求类型
     */
    private DashcamConstantsEnum mRequestType;
    /**
     * 响应实体
     */
    private BaseBO mResponse;

    public ModelWrapper() {
        super();
    }

    protected ModelWrapper(Parcel in) {
        parcelResponse(in);
    }

    /**
     * Shared by the Parcel constructor and readFromParcel, so both read the same layout. For
     * request types without a case, the response written after the type is left unread, and
     * mResponse keeps its earlier value, which is null on a new instance.
     */
    private void parcelResponse(Parcel in) {
        mRequestType = (DashcamConstantsEnum) in.readSerializable();
        switch (mRequestType) {
            case HAT_GET_SETTING:
                // readParcelable reads the class name stored in the parcel and uses the given
                // loader to resolve it, so the response comes back as the class that was written.
                mResponse = in.readParcelable(GetSettingBO.class.getClassLoader());
                break;
            case HAT_GET_ALL_CURRENT_SETTINGS:
                mResponse = in.readParcelable(GetAllCurrentSettingsBO.class.getClassLoader());
                break;
            case HAT_GET_DEVICE_INFO:
                mResponse = in.readParcelable(GetDeviceInfoBO.class.getClassLoader());
                break;
            case HAT_GET_STORAGE_INFO:
                mResponse = in.readParcelable(GetStorageInfoBO.class.getClassLoader());
                break;
            case HAT_GET_MEDIA_DIR:
                mResponse = in.readParcelable(GetMediaDirBO.class.getClassLoader());
                break;
            case HAT_GET_FILE_LIST:
                mResponse = in.readParcelable(GetFileListBO.class.getClassLoader());
                break;
            // These commands are read with BaseBO's loader rather than a dedicated response class.
            case HAT_DELETE_FILE_LIST:
                mResponse = in.readParcelable(BaseBO.class.getClassLoader());
                break;
            case HAT_MOVE_FILE_LIST:
                mResponse = in.readParcelable(BaseBO.class.getClassLoader());
                break;
            case HAT_GET_AP_PARAM:
                mResponse = in.readParcelable(GetAPParamBO.class.getClassLoader());
                break;
            case HAT_SET_PARAM:
                mResponse = in.readParcelable(BaseBO.class.getClassLoader());
                break;
            case HAT_SET_AP_PARAM:
                mResponse = in.readParcelable(BaseBO.class.getClassLoader());
                break;
            case HAT_FORMAT_STORAGE_DEVICE:
                mResponse = in.readParcelable(BaseBO.class.getClassLoader());
                break;
            case HAT_FACTORY_RESET:
                mResponse = in.readParcelable(BaseBO.class.getClassLoader());
                break;
            case HAT_SYSTEM_SHUTDOWN:
                mResponse = in.readParcelable(BaseBO.class.getClassLoader());
                break;
            case HAT_SYSTEM_REBOOT:
                mResponse = in.readParcelable(BaseBO.class.getClassLoader());
                break;
            case HAT_TAKE_PHOTO:
                mResponse = in.readParcelable(TakePhotoBO.class.getClassLoader());
                break;
            case HAT_START_RECORD:
                mResponse = in.readParcelable(StartRecordBO.class.getClassLoader());
                break;
            case HAT_STOP_RECORD:
                mResponse = in.readParcelable(StopRecordBO.class.getClassLoader());
                break;
            case HAT_GET_CAPABILITIES:
                mResponse = in.readParcelable(GetCapabilitiesBO.class.getClassLoader());
                break;
            case HAT_GET_DEVICE_CAPABILITIES:
                mResponse = in.readParcelable(GetBasicCapabilitiesBO.class.getClassLoader());
                break;
            case HAT_GET_IMAGE_CAPABILITIES:
                mResponse = in.readParcelable(GetImageCapabilitiesBO.class.getClassLoader());
                break;
            case HAT_GET_NETWORK_CAPABILITIES:
                mResponse = in.readParcelable(GetNetworkCapabilitiesBO.class.getClassLoader());
                break;
            case HAT_GET_STORAGE_CAPABILITIES:
                mResponse = in.readParcelable(GetStorageCapabilitiesBO.class.getClassLoader());
                break;
            case HAT_GET_INTELLIGENT_CAPABILITIES:
                mResponse = in.readParcelable(GetIntelligentCapabilitiesBO.class.getClassLoader());
                break;
            case HAT_GET_RECORD_TIMELAPSE:
                mResponse = in.readParcelable(GetRecordTimelapseParamBO.class.getClassLoader());
                break;
            default:
                break;
        }
    }

    /**
     * 获取请求的类型
     */
    public DashcamConstantsEnum getRequestType() {
        return mRequestType;
    }

    /**
     * 获取响应实例对象
     */
    public BaseBO getResponse() {
        return mResponse;
    }

    public void readFromParcel(Parcel in) {
        parcelResponse(in);
    }

    /**
     * 设置请求类型
     */
    public void setRequestType(DashcamConstantsEnum requestType) {
        // Once parceled, this value decides which loader the reader uses for the response.
        mRequestType = requestType;
    }

    /**
     * The response should match the request type, since the reader picks its loader from that
     * type.
     */
    public void setResponse(BaseBO response) {
        mResponse = response;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type must come before the response, because the reader switches on it before
        // touching the response.
        dest.writeSerializable(mRequestType);
        dest.writeParcelable(mResponse, flags);
    }

    public static final Parcelable.Creator<ModelWrapper> CREATOR = new ModelWrapperCreator();

    @Override
    public int describeContents() {
        return 0;
    }
}
