/*
 * Rebuilds GetMediaDirDTO objects through their Parcel constructor and allocates typed arrays for
 * reading many at once.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class GetMediaDirDTOCreator implements Parcelable.Creator<GetMediaDirDTO> {

	@Override
	public GetMediaDirDTO createFromParcel(Parcel in) {
		return new GetMediaDirDTO(in);
	}

	@Override
	public GetMediaDirDTO[] newArray(int size) {
		return new GetMediaDirDTO[size];
	}

}
