/*
 * Builds the request for moving files to another drive and media type. Setters fill the target and
 * the file list, and toJSONString renders message 4102. The parcel methods carry the base-class
 * fields first, followed by driver, type and list.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.enums.MediaType;
import com.hikvision.dashcamsdkpre.util.DashcamLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动文件列表的请求参数
 */
public class MoveFileListDTO extends BaseDTO implements Parcelable {

    /**
     * 目标存储驱动器
     */
    private int mDstDriver;
    /**
     * 目标文件类型
     */
    private MediaType mDstType;
    /**
     * 文件列表
     */
    private List<String> mFileList;

    public MoveFileListDTO() {
        super();
    }

    /**
     * Base-class fields are read first, matching the super call in writeToParcel, then driver,
     * type and list in the same order.
     */
    protected MoveFileListDTO(Parcel in) {
        super(in);
        mDstDriver = in.readInt();
        mDstType = (MediaType) in.readSerializable();
        // A list written as null comes back as null, and an empty list comes back as a new empty
        // list.
        mFileList = in.createStringArrayList();
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        mDstDriver = in.readInt();
        mDstType = (MediaType) in.readSerializable();
        mFileList = in.createStringArrayList();
    }

    /**
     * 设置目标存储驱动器
     *
     * @param dstDriver 目标存储驱动器
     */
    public void setDstDriver(int dstDriver) {
        mDstDriver = dstDriver;
    }

    /**
     * 设置目标文件类型
     */
    public void setDstType(MediaType dstType) {
        mDstType = dstType;
    }

    /**
     * 设置文件列表
     */
    public void setFileList(List<String> fileList) {
        mFileList = fileList;
    }

    /**
     * 返回JSON字符串
     */
    @Override
    public String toJSONString() {
        // The parameter object is attached through addParamObject only when the file list holds at
        // least one name. With a null or empty list the result carries only msgId, for example
        // {"msgId":4102}. With driver 1 and list ["a"], the parameter object holds dstDriver 1,
        // the dstType code and fileList ["a"].
        JSONObject jsonRoot = new JSONObject();
        try {
            jsonRoot.put("msgId", 4102);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("dstDriver", mDstDriver);
            jsonObject.put("dstType", mDstType.getType());
            if (null != mFileList && mFileList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (String v : mFileList) {
                    jsonArray.put(v);
                }
                jsonObject.put("fileList", jsonArray);
                addParamObject(jsonRoot, jsonObject);
            }
            return jsonRoot.toString();

        } catch (JSONException e) {
            // On a JSON error the message is logged and an empty string is returned instead of
            // partial JSON.
            DashcamLog.errorLog(DashcamApi.TAG, e.getMessage());
        }
        return "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mDstDriver);
        dest.writeSerializable(mDstType);
        dest.writeStringList(mFileList);
    }

    public static final Creator<MoveFileListDTO> CREATOR = new MoveFileListDTOCreator();

    @Override
    public int describeContents() {
        return 0;
    }
}
