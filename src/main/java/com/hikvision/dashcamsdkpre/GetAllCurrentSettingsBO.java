/*
 * Holds a full settings snapshot from the device, split into one object of settings not tied to a
 * channel and a list of per-channel settings. resolve reads both from the response's parameter
 * object, building AllParamWithoutChanBO and AllParamWithChanBO instances that each parse their
 * own JSON. Across parcels the no-channel part travels by Java serialization and the list as a
 * typed list, in that order in writeToParcel and both readers.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAllCurrentSettingsBO extends BaseBO implements Parcelable {
  public static final Creator<GetAllCurrentSettingsBO> CREATOR = new GetAllCurrentSettingsBOCreator();

  private AllParamWithoutChanBO mAllParamWithoutChanBO;

  private List<AllParamWithChanBO> mAllParamWithChanBOList = new ArrayList<>();

  public GetAllCurrentSettingsBO() {
  }

  @Override public int describeContents() {
    return 0;
  }

  public List<AllParamWithChanBO> getAllParamWithChanBOList() {
    return mAllParamWithChanBOList;
  }

  public AllParamWithoutChanBO getAllParamWithoutChanBO() {
    return mAllParamWithoutChanBO;
  }

  @Override public void readFromParcel(Parcel in) {
    super.readFromParcel(in);
    this.mAllParamWithoutChanBO = (AllParamWithoutChanBO) in.readSerializable();
    this.mAllParamWithChanBOList = in.createTypedArrayList(AllParamWithChanBO.CREATOR);
  }

  @Override public void resolve(JSONObject jo) {
    JSONObject paramJo = resolveParamObject(jo);
    if (paramJo == null) {
      // A missing parameter object leaves both fields untouched: the no-channel part stays null
      // and the list keeps its earlier contents.
      return;
    }
    JSONObject withoutChanJo = paramJo.optJSONObject("withoutChan");
    if (withoutChanJo != null) {
      mAllParamWithoutChanBO = new AllParamWithoutChanBO();
      mAllParamWithoutChanBO.resolve(withoutChanJo);
    }
    JSONArray allParamWithChanArray = paramJo.optJSONArray("withChan");
    if (allParamWithChanArray != null) {
      // A present "withChan" array replaces any earlier list; an absent one keeps it.
      mAllParamWithChanBOList = new ArrayList<>();
      for (int i = 0; i < allParamWithChanArray.length(); i++) {
        JSONObject withChanJo = allParamWithChanArray.optJSONObject(i);
        // Elements that are not JSON objects are skipped, so the list can be shorter than the
        // array; for example, an array of three whose second element is a number yields two
        // entries.
        if (withChanJo != null) {
          AllParamWithChanBO allParamWithChanBO = new AllParamWithChanBO();
          allParamWithChanBO.resolve(withChanJo);
          mAllParamWithChanBOList.add(allParamWithChanBO);
        }
      }
    }
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeSerializable(this.mAllParamWithoutChanBO);
    dest.writeTypedList(this.mAllParamWithChanBOList);
  }

  protected GetAllCurrentSettingsBO(Parcel in) {
    super(in);
    this.mAllParamWithoutChanBO = (AllParamWithoutChanBO) in.readSerializable();
    this.mAllParamWithChanBOList = in.createTypedArrayList(AllParamWithChanBO.CREATOR);
  }
}
