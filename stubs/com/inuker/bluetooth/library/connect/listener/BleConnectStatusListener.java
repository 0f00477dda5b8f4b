/*
 * Stand-in for the BluetoothKit library (com.inuker.bluetooth.library), which no package registry
 * here serves. Written from what this app calls, over android.bluetooth.
 */
package com.inuker.bluetooth.library.connect.listener;

public interface BleConnectStatusListener {

    /**
     * @param status Constants.STATUS_CONNECTED or Constants.STATUS_DISCONNECTED
     */
    void onConnectStatusChanged(String mac, int status);
}
