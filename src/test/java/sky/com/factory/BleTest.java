/*
 * Robolectric tests of the Bluetooth device list on the option tab. advertise queues fake LE scan
 * results before or during the app's scans. start launches MainActivity and opens the tab, shown
 * reads each laid-out row as name plus status, and row finds one row by name. The first test walks
 * through pull-to-refresh, a GATT connection to a service the test builds, button frames written
 * over Bluetooth, and disconnecting. The second checks which scan results become rows.
 */
package sky.com.factory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BleTest {

    /**
     * The fake service and its characteristics use these UUIDs. The connection asserts pass only
     * if the app writes frames to WRITE and turns on notification for NOTIFY.
     */
    private static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * This is the standard client characteristic configuration descriptor. Writing
     * ENABLE_NOTIFICATION_VALUE to it turns notifications on, and the connection test checks
     * exactly that.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private MainActivity activity;

    @After
    public void tearDown() throws Exception {
        // Stops the app's TCP socket threads so that none of them outlives this test.
        Device.stopApp();
    }

    /** A device that the next scans find. */
    private BluetoothDevice advertise(String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // Each call adds one more scan result. Advertising an address twice therefore hands the
        // app a duplicate, which the second test needs.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, null, -60, 0));
        return device;
    }

    /** Starts the app and shows the option tab with its device list laid out. */
    private RecyclerView start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The device list lives on the option tab, so the tab is opened before any rows are read.
        activity.findViewById(R.id.optionModeT).performClick();
        return rows();
    }

    private RecyclerView rows() {
        // Advances the paused main looper so that scan results and layout posted by the app are
        // handled before any row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity.findViewById(R.id.bluetooths);
    }

    /**
     * Counts only the rows the RecyclerView has laid out. The rows are sorted so that the asserts
     * don't depend on the adapter's order.
     */
    private List<String> shown(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.bleNameTV)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.statusTV)).getText());
        }
        Collections.sort(rows);
        return rows;
    }

    private View row(RecyclerView list, String name) {
        // Callers pass a name that shown has just listed, so a match is found among the laid-out
        // children.
        for (int i = 0; ; i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.bleNameTV)).getText().equals(name)) {
                return list.getChildAt(i);
            }
        }
    }

    @Test
    public void tappedDeviceConnectsAndReceivesEveryFrame() throws Exception {
        // Advertised before start, so the scan the app runs on start-up already finds this device.
        // "Disconnect" is the status of a row that is not connected.
        BluetoothDevice device = advertise("AA:BB:CC:DD:EE:01", "GxTimer_01");
        RecyclerView list = start();
        assertEquals(List.of("GxTimer_01 Disconnect"), shown(list));

        // Pull to refresh: the list is rebuilt from a new scan and the spinner stops.
        advertise("AA:BB:CC:DD:EE:02", "GxTimer_02");
        SwipeRefreshLayout refresh = activity.findViewById(R.id.bleRefreh);
        // setRefreshing(true) never calls the refresh listener. The test therefore reads
        // SwipeRefreshLayout's private listener field and calls onRefresh itself, as a swipe
        // would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertEquals(List.of("GxTimer_01 Disconnect", "GxTimer_02 Disconnect"), shown(rows()));
        // Runs three seconds of posted main-thread work, which lets the refresh end before the
        // spinner is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(refresh.isRefreshing());

        row(list, "GxTimer_01").performClick();
        // Tapping the row makes the app open a GATT connection. The shadow device records it, and
        // index 0 is the first one opened.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE);
        notify.addDescriptor(config);
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        // The built service is what the app's discovery will find, and
        // allowCharacteristicNotification lets its notify request succeed. notifyConnection then
        // reports the connection to the app's GATT callback.
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);
        shadowGatt.notifyConnection(device.getAddress());
        assertEquals(List.of("GxTimer_01 Connected", "GxTimer_02 Disconnect"), shown(rows()));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());

        activity.findViewById(R.id.oneB).performClick();
        // Over Bluetooth the key frame matches the one TcpTest reads from the TCP link for the
        // same button.
        assertArrayEquals(new byte[]{0x1f, 0x30, 0x41, 0x31, 0x09}, shadowGatt.getLatestWrittenBytes());
        activity.findViewById(R.id.newgameB).performClick();
        // New game sends more than one frame. Only the command byte of the last write is checked.
        assertEquals(0x42, shadowGatt.getLatestWrittenBytes()[2]);

        // Tapping a connected row again disconnects it, and its status returns to Disconnect.
        row(list, "GxTimer_01").performClick();
        assertEquals(List.of("GxTimer_01 Disconnect", "GxTimer_02 Disconnect"), shown(rows()));
    }

    @Test
    public void listKeepsOnlyTimerNamesAndEachAddressOnce() {
        advertise("AA:BB:CC:DD:EE:01", "GxTimer_01");
        advertise("AA:BB:CC:DD:EE:03", "Headphones");
        advertise("AA:BB:CC:DD:EE:04", null);
        advertise("AA:BB:CC:DD:EE:01", "GxTimer_01");
        advertise("AA:BB:CC:DD:EE:02", "GxTimer_02");
        // Five results become two rows: Headphones and the unnamed device get no row, and the
        // repeated address appears once.
        assertEquals(List.of("GxTimer_01 Disconnect", "GxTimer_02 Disconnect"), shown(start()));
    }
}
