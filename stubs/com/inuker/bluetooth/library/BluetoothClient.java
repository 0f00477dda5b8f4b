/*
 * Stand-in for the BluetoothKit library (com.inuker.bluetooth.library), which no package registry
 * here serves. Written from what this app calls, over android.bluetooth.
 */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Scans for BLE devices, connects to them by address and writes to and listens on their
 * characteristics. Every callback reaches the caller on the main thread.
 */
public class BluetoothClient {

    private static final int REQUEST_SUCCESS = 0;
    private static final int REQUEST_FAILED = -1;

    /** The descriptor through which a device is told to send notifications. */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<>();
    private final Map<String, BleConnectStatusListener> statusListeners = new HashMap<>();

    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private SearchResponse searchResponse;
    private Runnable scanRoundEnd;

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Scans request.getTimes() rounds of request.getDuration() ms each; every result is handed on,
     * repeats included.
     */
    public void search(SearchRequest request, final SearchResponse response) {
        stopSearch();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            // No Bluetooth, or it is off.
            response.onSearchStopped();
            return;
        }
        searchResponse = response;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (searchResponse == response) {
                            response.onDeviceFounded(new SearchResult(result.getDevice()));
                        }
                    }
                });
            }
        };
        response.onSearchStarted();
        scanRound(request.getDuration(), request.getTimes());
    }

    private void scanRound(final int duration, final int roundsLeft) {
        final ScanCallback callback = scanCallback;
        scanRoundEnd = new Runnable() {
            @Override
            public void run() {
                scanner.stopScan(callback);
                if (roundsLeft > 1) {
                    scanRound(duration, roundsLeft - 1);
                } else {
                    endSearch().onSearchStopped();
                }
            }
        };
        mainHandler.postDelayed(scanRoundEnd, duration);
        scanner.startScan(callback);
    }

    public void stopSearch() {
        if (scanCallback != null) {
            mainHandler.removeCallbacks(scanRoundEnd);
            scanner.stopScan(scanCallback);
            endSearch().onSearchCanceled();
        }
    }

    private SearchResponse endSearch() {
        SearchResponse response = searchResponse;
        scanCallback = null;
        searchResponse = null;
        scanRoundEnd = null;
        return response;
    }

    /**
     * Connects and discovers the device's services; the response and the status listener hear of it
     * once both are done. A call for a device already connected or connecting starts nothing new.
     */
    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        Connection connection = connections.get(mac);
        if (connection == null) {
            connection = new Connection(mac, options, response);
            connections.put(mac, connection);
            connection.open();
        } else if (connection.ready) {
            response.onResponse(REQUEST_SUCCESS, new BleGattProfile(connection.gatt.getServices()));
        }
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        statusListeners.put(mac, listener);
    }

    public void disconnect(String mac) {
        Connection connection = connections.get(mac);
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * Answers as soon as the notification switch and the descriptor write are requested, from
     * whether both calls returned true; BluetoothKit answers only after onDescriptorWrite reports
     * the write done, and Connection does not override that callback.
     */
    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        Connection connection = connections.get(mac);
        BluetoothGattCharacteristic characteristic = find(connection, service, character);
        if (characteristic != null && connection.setNotification(characteristic, true)) {
            connection.notifyResponses.put(character, response);
            response.onResponse(REQUEST_SUCCESS);
        } else {
            response.onResponse(REQUEST_FAILED);
        }
    }

    public void unnotify(String mac, UUID service, UUID character, BleUnnotifyResponse response) {
        Connection connection = connections.get(mac);
        BluetoothGattCharacteristic characteristic = find(connection, service, character);
        if (characteristic != null && connection.setNotification(characteristic, false)) {
            connection.notifyResponses.remove(character);
            response.onResponse(REQUEST_SUCCESS);
        } else {
            response.onResponse(REQUEST_FAILED);
        }
    }

    /**
     * The answer comes straight from the return value of writeCharacteristic, which only means the
     * write was started; BluetoothKit waits for onCharacteristicWrite and its status before
     * answering.
     */
    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        Connection connection = connections.get(mac);
        BluetoothGattCharacteristic characteristic = find(connection, service, character);
        boolean written = false;
        if (characteristic != null) {
            characteristic.setValue(value);
            written = connection.gatt.writeCharacteristic(characteristic);
        }
        response.onResponse(written ? REQUEST_SUCCESS : REQUEST_FAILED);
    }

    /** The characteristic of a connected device, or null. */
    private BluetoothGattCharacteristic find(Connection connection, UUID service, UUID character) {
        if (connection == null || !connection.ready) {
            return null;
        }
        BluetoothGattService gattService = connection.gatt.getService(service);
        return gattService == null ? null : gattService.getCharacteristic(character);
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * One device's link: connect (retried on failure or timeout), then service discovery (the
     * same), then ready until it drops or is closed.
     */
    private class Connection extends BluetoothGattCallback {

        final String mac;
        final BleConnectOptions options;
        final BleConnectResponse response;
        final Map<UUID, BleNotifyResponse> notifyResponses = new HashMap<>();
        BluetoothGatt gatt;
        boolean linked;
        boolean ready;
        boolean closing;
        int connectTries;
        int discoverTries;

        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (!linked) {
                    gatt.close();
                    open();
                } else if (!ready) {
                    discover();
                }
            }
        };

        Connection(String mac, BleConnectOptions options, BleConnectResponse response) {
            this.mac = mac;
            this.options = options;
            this.response = response;
        }

        void open() {
            if (connectTries++ > options.getConnectRetry()) {
                fail();
                return;
            }
            mainHandler.postDelayed(timeout, options.getConnectTimeout());
            gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).connectGatt(context, false, this);
        }

        void discover() {
            if (discoverTries++ > options.getServiceDiscoverRetry()) {
                gatt.disconnect();
                fail();
                return;
            }
            mainHandler.postDelayed(timeout, options.getServiceDiscoverTimeout());
            gatt.discoverServices();
        }

        void fail() {
            end();
            response.onResponse(REQUEST_FAILED, null);
        }

        void close() {
            closing = true;
            if (ready) {
                // The DISCONNECTED state change ends the connection.
                gatt.disconnect();
            } else {
                fail();
            }
        }

        /** Drops this connection; the listener hears of it when the device was connected. */
        void end() {
            mainHandler.removeCallbacks(timeout);
            if (connections.get(mac) == this) {
                connections.remove(mac);
            }
            gatt.close();
            if (ready) {
                ready = false;
                BleConnectStatusListener listener = statusListeners.get(mac);
                if (listener != null) {
                    listener.onConnectStatusChanged(mac, Constants.STATUS_DISCONNECTED);
                }
            }
        }

        boolean setNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
            boolean done = gatt.setCharacteristicNotification(characteristic, enable);
            BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG);
            if (done && config != null) {
                config.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                done = gatt.writeDescriptor(config);
            }
            return done;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (connections.get(mac) != Connection.this || g != gatt) {
                        return;
                    }
                    mainHandler.removeCallbacks(timeout);
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        linked = true;
                        discover();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        if (ready || closing) {
                            end();
                        } else {
                            // The link failed or dropped before its services were found.
                            linked = false;
                            gatt.close();
                            open();
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (connections.get(mac) != Connection.this || g != gatt || ready) {
                        return;
                    }
                    mainHandler.removeCallbacks(timeout);
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        discover();
                        return;
                    }
                    ready = true;
                    response.onResponse(REQUEST_SUCCESS, new BleGattProfile(g.getServices()));
                    BleConnectStatusListener listener = statusListeners.get(mac);
                    if (listener != null) {
                        listener.onConnectStatusChanged(mac, Constants.STATUS_CONNECTED);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue();
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    BleNotifyResponse notifyResponse = notifyResponses.get(characteristic.getUuid());
                    if (notifyResponse != null) {
                        notifyResponse.onNotify(characteristic.getService().getUuid(), characteristic.getUuid(), value);
                    }
                }
            });
        }
    }
}
