/*
 * Rebuilds GetMediaDirBO objects through their Parcel constructor and allocates typed arrays for
 * reading many at once.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class GetMediaDirBOCreator implements Parcelable.Creator<GetMediaDirBO> {

	@Override
	public GetMediaDirBO createFromParcel(Parcel in) {
		return new GetMediaDirBO(in);
	}

	@Override
	public GetMediaDirBO[] newArray(int size) {
		return new GetMediaDirBO[size];
	}

}
