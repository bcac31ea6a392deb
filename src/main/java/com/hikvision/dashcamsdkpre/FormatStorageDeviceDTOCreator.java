/*
 * Parcelable creator that rebuilds a FormatStorageDeviceDTO from a Parcel through its constructor
 * and allocates typed arrays of any requested size.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class FormatStorageDeviceDTOCreator implements Parcelable.Creator<FormatStorageDeviceDTO> {
    @Override
    public FormatStorageDeviceDTO createFromParcel(Parcel in) {
        return new FormatStorageDeviceDTO(in);
    }

    @Override
    public FormatStorageDeviceDTO[] newArray(int size) {
        return new FormatStorageDeviceDTO[size];
    }
}
