/*
 * Describes one file entry returned by the device: its name, thumbnail, upload state and time.
 * resolve reads these from a JSON object. writeToParcel and the protected constructor carry them
 * in a fixed string, string, byte, string order that both sides must keep.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FileInfoBO implements Parcelable {
  public static final Creator<FileInfoBO> CREATOR = new FileInfoBOCreator();

  private String mFileName;

  private String mFileThumbnail;

  private boolean mUploaded;

  private String mFileTime;

  public FileInfoBO() {
  }

  @Override public int describeContents() {
    return 0;
  }

  public String getFileName() {
    return mFileName;
  }

  public String getFileThumbnail() {
    return mFileThumbnail;
  }

  public String getFileTime() {
    return mFileTime;
  }

  public boolean isUploaded() {
    return mUploaded;
  }

  public void resolve(JSONObject jo) {
    mFileName = jo.optString("fileName");
    // The thumbnail is read from the "fileThm" key, whose name differs from the field's.
    mFileThumbnail = jo.optString("fileThm");
    // Only an upload state of exactly 1 counts as uploaded; a missing key or any other value reads
    // as false.
    mUploaded = jo.optInt("fileUpLoadState") == 1;
    mFileTime = jo.optString("fileTime");
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.mFileName);
    dest.writeString(this.mFileThumbnail);
    dest.writeByte(this.mUploaded ? (byte) 1 : (byte) 0);
    dest.writeString(this.mFileTime);
  }

  protected FileInfoBO(Parcel in) {
    this.mFileName = in.readString();
    this.mFileThumbnail = in.readString();
    this.mUploaded = in.readByte() != 0;
    this.mFileTime = in.readString();
  }
}
