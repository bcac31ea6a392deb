/*
 * Lets Android rebuild GetFileListDTO objects from a parcel by calling their parcel constructor,
 * and allocate typed arrays of them.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class GetFileListDTOCreator implements Parcelable.Creator<GetFileListDTO> {
  @Override public GetFileListDTO createFromParcel(Parcel source) {
    return new GetFileListDTO(source);
  }

  @Override public GetFileListDTO[] newArray(int size) {
    return new GetFileListDTO[size];
  }
}
