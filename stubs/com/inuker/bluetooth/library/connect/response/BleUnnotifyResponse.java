/*
 * Stand-in for the BluetoothKit library (com.inuker.bluetooth.library), which no package registry
 * here serves. Written from what this app calls, over android.bluetooth.
 */
package com.inuker.bluetooth.library.connect.response;

public interface BleUnnotifyResponse {

    void onResponse(int code);
}
