/*
 * Parcelable creator that rebuilds a StartSessionBO through its Parcel constructor and allocates
 * typed arrays of the requested size.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

final class StartSessionBOCreator implements Parcelable.Creator<StartSessionBO> {
    @Override
    public StartSessionBO createFromParcel(Parcel in) {
        return new StartSessionBO(in);
    }

    @Override
    public StartSessionBO[] newArray(int size) {
        return new StartSessionBO[size];
    }
}
