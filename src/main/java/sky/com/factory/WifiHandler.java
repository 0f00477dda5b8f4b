package sky.com.factory;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's Wi-Fi as MainActivity uses it: scans, the current network, and joining a network.
 */
public class WifiHandler {

    public enum WifiCipherType {
        WIFICIPHER_NOPASS
    }

    private final WifiManager wifiManager;

    public WifiHandler(Context context) {
        // The application context keeps the manager from holding the activity.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public WifiInfo getCurrentWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    public void startScan() {
        wifiManager.startScan();
    }

    public List<ScanResult> getWifiList() {
        return wifiManager.getScanResults();
    }

    /**
     * Builds the configuration of the network named ssid; only open networks are built here.
     */
    public WifiConfiguration createWifiInfo(String ssid, String password, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration wants the SSID in double quotes; an unquoted SSID is taken as hex.
        config.SSID = "\"" + ssid + "\"";
        if (type == WifiCipherType.WIFICIPHER_NOPASS) {
            // For any other type no key management is set.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /**
     * Adds the network and switches to it; false when either step is refused.
     */
    public boolean connectConfiguration(WifiConfiguration config) {
        int networkId = wifiManager.addNetwork(config);
        // addNetwork returns -1 when refused, and the short-circuit keeps that id from being
        // enabled. Passing true to enableNetwork disables the other networks.
        return networkId != -1 && wifiManager.enableNetwork(networkId, true);
    }
}
