/*
 * Parcel factory for GetIntelligentCapabilitiesBO: createFromParcel delegates to its parcel
 * constructor, and newArray sizes the typed array Android needs when unparceling collections.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class GetIntelligentCapabilitiesBOCreator
    implements Parcelable.Creator<GetIntelligentCapabilitiesBO> {
  @Override public GetIntelligentCapabilitiesBO createFromParcel(Parcel source) {
    return new GetIntelligentCapabilitiesBO(source);
  }

  @Override public GetIntelligentCapabilitiesBO[] newArray(int size) {
    return new GetIntelligentCapabilitiesBO[size];
  }
}
