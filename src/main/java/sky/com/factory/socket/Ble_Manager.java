/*
 * Wraps a BluetoothClient as a process-wide singleton that scans for BLE devices whose name starts
 * with NAME, keeps one current target address in MAC, and tracks connected state per address.
 * startScan fills a fresh list, deduplicated by address, and reports each new device to the
 * listener. connect disconnects any other current target, starts the link and registers the status
 * listener. That listener is where state really changes: on connect it records true, subscribes to
 * notifications and informs the listener; on disconnect it clears MAC and unsubscribes. sendData
 * writes only while connected and otherwise starts a reconnect instead.
 */
package sky.com.factory.socket;

import static com.inuker.bluetooth.library.Constants.STATUS_CONNECTED;
import static com.inuker.bluetooth.library.Constants.STATUS_DISCONNECTED;

import android.content.Context;

import com.inuker.bluetooth.library.BluetoothClient;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Ble_Manager {

    /**
     * Set by connect and by the connect event. Every disconnect event received by the status
     * listener sets it back to null.
     */
    public String MAC;
    private BluetoothClient mClient;

    /**
     * Built on the first getInstance call. That caller's context creates the client, and contexts
     * passed later are ignored.
     */
    private static Ble_Manager instance;

    /**
     * 扫描的蓝牙设备列表
     */
    private List<SearchResult> bluetoothDevices = new ArrayList<>();

    /**
     * 设备名前缀，只保留以此开头的设备
     */
    public static final String NAME = "GxTimer_";

    /**
     * Service holding both characteristics below. charUUID is subscribed for notifications, and
     * writeUUID receives sendData frames.
     */
    private static final UUID serviceUUID =
            UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");

    private static final UUID charUUID =
            UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    private static final UUID writeUUID =
            UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * 连接状态，用于切换连接、断开状态的展示
     */
    private Map<String, Boolean> bleStatus = new HashMap<>();

    /**
     * 是否接受到了蓝牙命令，用于命令反馈状态的展示。
     */
    private Map<String, Boolean> hasReceiveCmd = new HashMap<>();

    /**
     * 扫描设备回调
     */
    private OnBleEventListener onBleEventListener;

    public void setOnBleEventListener(OnBleEventListener onBleEventListener) {
        this.onBleEventListener = onBleEventListener;
    }

    public List<SearchResult> getBluetoothDevices() {
        return bluetoothDevices;
    }

    private Ble_Manager(Context context) {
        mClient = new BluetoothClient(context);
    }

    public static synchronized Ble_Manager getInstance(Context context) {
        if (instance == null) {
            instance = new Ble_Manager(context);
        }
        return instance;
    }

    /**
     * 开始扫描
     */
    public void startScan() {
        // A new list per scan drops earlier results, while a list obtained earlier through
        // getBluetoothDevices keeps the old ones.
        bluetoothDevices = new ArrayList<>();
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(10000, 3).build();

        mClient.search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {

            }

            @Override
            public void onDeviceFounded(SearchResult result) {
                System.out.println("======" + result.getName());

                // Devices without a name are skipped, as are those whose name lacks the prefix.
                if (result.device.getName() != null && result.device.getName().startsWith(NAME)) {
                    boolean have = false;
                    // A linear search by address keeps one entry per device, so repeated
                    // advertisements neither add rows nor call onScanResult again.
                    for (int i = 0; i < bluetoothDevices.size(); i++) {
                        if (bluetoothDevices.get(i).getAddress().equals(result.device.getAddress())) {
                            have = true;
                            break;
                        }
                    }
                    if (!have) {
                        bluetoothDevices.add(result);
                        if (onBleEventListener != null)
                            onBleEventListener.onScanResult(result);
                    }
                }
            }

            @Override
            public void onSearchStopped() {
                // 停止扫描
            }

            @Override
            public void onSearchCanceled() {
                // 取消扫描
            }
        });
    }

    /**
     * 停止扫描
     */
    public void stopSearch() {
        mClient.stopSearch();
    }

    /**
     * 连接目标蓝牙
     *
     * @param mac
     */
    public void connect(final String mac) {
        // Switching to another address disconnects the old one and marks it false at once, without
        // waiting for its status callback.
        if (MAC != null && !MAC.equals(mac)) {
            disConnect(MAC);
            bleStatus.put(MAC, false);
        }
        MAC = mac;
        hasReceiveCmd.put(mac, false);
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)   // 连接如果失败重试3次
                .setConnectTimeout(30000)   // 连接超时30s
                .setServiceDiscoverRetry(3)  // 发现服务如果失败重试3次
                .setServiceDiscoverTimeout(20000)  // 发现服务超时20s
                .build();

        // The connect result code is not used; connected state comes only from the status listener
        // registered next.
        mClient.connect(mac, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
            }
        });
        mClient.registerConnectStatusListener(mac, mBleConnectStatusListener);

    }

    /**
     * 蓝牙连接状态监听
     */
    private final BleConnectStatusListener mBleConnectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            if (status == STATUS_CONNECTED) {
                MAC = mac;
                bleStatus.put(mac, true);
                // Qualified because inside the anonymous class a bare notify resolves to
                // Object.notify(), which takes no argument.
                Ble_Manager.this.notify(mac);
                if (onBleEventListener != null)
                    onBleEventListener.onBleStatusChanged(mac, true);
            } else if (status == STATUS_DISCONNECTED) {
                // MAC is cleared whichever address reports the disconnect.
                MAC = null;
                bleStatus.put(mac, false);
                unNotify(mac);
                if (onBleEventListener != null)
                    onBleEventListener.onBleStatusChanged(mac, false);
            }
        }
    };

    private void unNotify(String mac) {
        mClient.unnotify(mac, serviceUUID, charUUID, new BleUnnotifyResponse() {
            @Override
            public void onResponse(int code) {
            }
        });
    }

    /**
     * Subscribes to charUUID. Neither callback does anything, so notified values go no further
     * than this method.
     */
    private void notify(String mac) {
        mClient.notify(mac, serviceUUID, charUUID, new BleNotifyResponse() {
            @Override
            public void onResponse(int code) {
            }

            @Override
            public void onNotify(UUID service, UUID character, byte[] value) {
            }
        });
    }

    /**
     * Reads the string as pairs of hex digits, each pair one character code: "4142" gives "AB".
     * With an odd length the last lone digit is skipped, because the loop stops at length - 1.
     */
    private String asciiToString(String value) {
        StringBuilder sbu = new StringBuilder();
        for (int i = 0; i < value.length() - 1; i += 2) {
            int charCo = Integer.parseInt(value.substring(i, i + 2), 16);
            sbu.append((char) charCo);
        }
        return sbu.toString();
    }


    /**
     * 断开连接
     *
     * @param mac
     */
    public void disConnect(String mac) {
        // A null argument falls back to the current target. If both are null, nothing happens.
        if (mac == null && MAC != null)
            mClient.disconnect(MAC);
        else if (mac != null)
            mClient.disconnect(mac);
    }

    public boolean isConnected() {
        if (MAC == null)
            return false;
        // An address with no recorded state counts as disconnected.
        return bleStatus.get(MAC) == null ? false : bleStatus.get(MAC).booleanValue();
    }

    public boolean isConnected(String mac) {
        return bleStatus.get(mac) == null ? false : bleStatus.get(mac).booleanValue();
    }

    public void sendData(final byte[] bs) {
        if (MAC == null)
            return;
        // When not connected, bs is dropped and a reconnect to MAC starts; the caller must send
        // again after the connect event.
        if (isConnected()) {
            mClient.write(MAC, serviceUUID, writeUUID, bs, new BleWriteResponse() {
                @Override
                public void onResponse(int code) {
                }
            });
        } else {
            connect(MAC);
        }
    }

}
