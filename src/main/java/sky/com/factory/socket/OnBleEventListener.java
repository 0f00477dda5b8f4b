package sky.com.factory.socket;

import com.inuker.bluetooth.library.search.SearchResult;

/**
 * BLE events from Ble_Manager; only scan results and connection changes are shown being fired.
 */
public interface OnBleEventListener {
    /**
     * 断开连接或则连接
     *
     * @param mac
     * @param connected
     */
    void onBleStatusChanged(String mac, boolean connected);

    /**
     * 扫描回调
     *
     * @param result
     */
    void onScanResult(SearchResult result);

    /**
     * 收到数据
     *
     * @param data
     */
    void onReceiveData(byte[] data);

    /**
     * 扫描到已绑定设备
     */
    void onBleHasBonded();

    /**
     * 信号强度回调
     */
    void onBleRSSI(SearchResult result);
}
