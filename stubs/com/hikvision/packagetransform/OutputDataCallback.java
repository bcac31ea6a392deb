/*
 * Stand-in for the output callback of the maker's packet converter (packagetransform), which no
 * registry serves. PackageTransform (the stand-in next to this file) calls it with each packet.
 */
package com.hikvision.packagetransform;

public interface OutputDataCallback {
    void onDataCallback(byte[] data, int dataSize);
}
