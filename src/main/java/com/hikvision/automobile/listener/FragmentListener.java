/*
 * Callback interface with four no-argument notifications about wifi and device connection.
 */
package com.hikvision.automobile.listener;

public interface FragmentListener {
    void onWifiConnected();
    void onWifiDisconnected();


    void onDeviceDisconnected();

    void onWifiDisabled();
}
