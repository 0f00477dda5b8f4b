/*
 * Stand-in for the BluetoothKit library (com.inuker.bluetooth.library), which no package registry
 * here serves. Written from what this app calls, over android.bluetooth.
 */
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {

    void onResponse(int code);

    /**
     * A value that the device notified on a characteristic whose notifications are on.
     */
    void onNotify(UUID service, UUID character, byte[] value);
}
