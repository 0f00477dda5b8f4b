/*
 * Stand-in for the BluetoothKit library (com.inuker.bluetooth.library), which no package registry
 * here serves. Written from what this app calls, over android.bluetooth.
 */
package com.inuker.bluetooth.library;

public class Constants {

    public static final int STATUS_CONNECTED = 0x10;
    public static final int STATUS_DISCONNECTED = 0x20;
}
