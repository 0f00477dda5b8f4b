package sky.com.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Collections;

import sky.com.factory.socket.ControlTcpSocket;

@RunWith(RobolectricTestRunner.class)
public class WifiTest {

    private WifiManager manager;
    private ShadowWifiManager wifi;
    private Device device;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        SharePreferenceUtil saved = new SharePreferenceUtil(RuntimeEnvironment.getApplication());
        saved.setHOST("127.0.0.1");
        saved.setPORT(device.port());
        manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        manager.setWifiEnabled(true);
        wifi = shadowOf(manager);
        // Every test starts on HomeNet; a test that needs the phone already on the device network
        // calls onNetwork again.
        onNetwork("HomeNet");
    }

    @After
    public void tearDown() throws Exception {
        Device.stopApp();
        device.close();
    }

    private void onNetwork(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        wifi.setConnectionInfo(info);
    }

    private void inScan(String ssid) {
        // The arguments are SSID, BSSID, capabilities, level in dBm and frequency in MHz; [ESS]
        // lists no security.
        wifi.setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "[ESS]", -50, 2412)));
    }

    @Test
    public void startJoinsTheDeviceNetworkOpenly() throws Exception {
        inScan("Gxleds_AP_01");
        Robolectric.buildActivity(MainActivity.class).setup();
        // getLastEnabledNetwork().first is the network id passed to the last enableNetwork call,
        // used here to fetch that configuration.
        WifiConfiguration joined = wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first);
        // The scan showed Gxleds_AP_01, yet the join must be for Gxleds_AP, in the double quotes
        // that WifiConfiguration.SSID uses for a text name.
        assertEquals("\"Gxleds_AP\"", joined.SSID);
        assertTrue(joined.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
    }

    @Test
    public void onTheDeviceNetworkTcpOpensToTheSavedHost() throws Exception {
        inScan("Gxleds_AP");
        onNetwork("Gxleds_AP");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(device.accept(5000));
        assertTrue(Device.await(() -> ControlTcpSocket.getInstance().isConnected()));
        assertEquals("Gxleds_AP", ((EditText) activity.findViewById(R.id.ssidET)).getText().toString());
        // The phone is already on the network, so no configuration may be added for it.
        assertTrue(manager.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void withoutTheDeviceNetworkNothingIsJoinedOrOpened() throws Exception {
        inScan("HomeNet");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(manager.getConfiguredNetworks().isEmpty());
        // No connection is expected, so a short wait is enough; false only shows that none came
        // within 300 ms.
        assertFalse(device.accept(300));
    }
}
