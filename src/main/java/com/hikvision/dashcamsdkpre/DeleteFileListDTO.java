/*
 * Builds the JSON request that asks the device to delete a list of files, and carries that list
 * across Android parcels. A caller sets the file names, then toJSONString wraps them under a fixed
 * message id. The parcel constructor and readFromParcel restore the base class fields first and
 * then the list, in the order writeToParcel wrote them.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.dashcamsdkpre.util.DashcamLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFileListDTO extends BaseDTO implements Parcelable {
  public static final Creator<DeleteFileListDTO> CREATOR = new DeleteFileListDTOCreator();

  private List<String> mFileList;

  public DeleteFileListDTO() {
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void readFromParcel(Parcel in) {
    super.readFromParcel(in);
    mFileList = in.createStringArrayList();
  }

  public void setFileList(List<String> fileList) {
    mFileList = fileList;
  }

  @Override public String toJSONString() {
    JSONObject requestJson = new JSONObject();
    try {
      requestJson.put("msgId", 4101);

      JSONObject paramJson = new JSONObject();
      // A null or empty list produces a request holding only msgId, with no parameter object
      // attached.
      if (mFileList != null && mFileList.size() > 0) {
        JSONArray fileJsonArray = new JSONArray();
        for (String file : mFileList) {
          fileJsonArray.put(file);
        }
        paramJson.put("fileList", fileJsonArray);
        addParamObject(requestJson, paramJson);
      }

      return requestJson.toString();
    } catch (JSONException e) {
      // On a JSON error the message is logged and an empty string is returned instead of a partial
      // request.
      DashcamLog.errorLog(DashcamApi.TAG, e.getMessage());
      return "";
    }
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeStringList(this.mFileList);
  }

  protected DeleteFileListDTO(Parcel in) {
    super(in);
    this.mFileList = in.createStringArrayList();
  }
}
