/*
 * Lets Android rebuild GetImageCapabilitiesBO objects from a parcel through their parcel
 * constructor, and allocate typed arrays of them when unparceling.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class GetImageCapabilitiesBOCreator implements Parcelable.Creator<GetImageCapabilitiesBO> {
  @Override public GetImageCapabilitiesBO createFromParcel(Parcel source) {
    return new GetImageCapabilitiesBO(source);
  }

  @Override public GetImageCapabilitiesBO[] newArray(int size) {
    return new GetImageCapabilitiesBO[size];
  }
}
