/*
 * Tests the TCP link to the LED device. Device plays the device as a local server on a free port.
 * Each test builds a Device and an activity, connects through the IP and port fields, taps
 * controls, and compares the next frame the server reads as upper-case hex. Every frame asserted
 * starts with 1F 30 and ends with 09, and carries a command byte and its data in between. tearDown
 * stops the app's socket threads before closing the server, so leftover threads can't close the
 * next test's socket.
 */
package sky.com.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import sky.com.factory.socket.ControlTcpSocket;

@RunWith(RobolectricTestRunner.class)
public class TcpTest {

    /**
     * The same object that Device.stopApp stops after each test.
     */
    private final ControlTcpSocket socket = ControlTcpSocket.getInstance();
    private MainActivity activity;
    private Device device;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Device.stopApp();
        device.close();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private int ipColor() {
        return ((EditText) activity.findViewById(R.id.ipET)).getCurrentTextColor();
    }

    private void connect() throws Exception {
        type(R.id.ipET, "127.0.0.1");
        type(R.id.portET, "" + device.port());
        type(R.id.timeoutET, "0");
        tap(R.id.trytoconnectB);
        // accept keeps running the main looper while it waits, so the app's posted connect work
        // can proceed.
        assertTrue(device.accept(5000));
        // A connection counts only when the socket reports connected and the IP field has turned
        // green.
        assertTrue(Device.await(() -> socket.isConnected() && ipColor() == Color.GREEN));
    }

    /** Taps a view and returns the frame that reached the device. */
    private String send(int id) throws Exception {
        tap(id);
        // frame blocks until a 09 arrives or the stream ends; the peer's read timeout is 5 s.
        return device.frame();
    }

    @Test
    public void tcpLinkConnectsDisconnectsAndReconnectsOnDrop() throws Exception {
        type(R.id.ipET, "127.0.0.1");
        type(R.id.portET, "");
        type(R.id.timeoutET, "5000");
        tap(R.id.trytoconnectB);
        // With an empty port no connection reaches the server within 300 ms.
        assertFalse(device.accept(300));
        assertFalse(socket.isConnected());

        connect();
        SharePreferenceUtil saved = new SharePreferenceUtil(activity);
        assertEquals("127.0.0.1", saved.getHOST());
        // A successful connect saved both host and port.
        assertEquals(device.port(), saved.getPORT());
        assertEquals("1F30413109", send(R.id.oneB));

        // A single byte from the device sets the status bar's background to #ff488b.
        device.peer.getOutputStream().write(0x01);
        assertTrue(Device.await(() -> activity.findViewById(R.id.statusL).getBackground() instanceof ColorDrawable
                && ((ColorDrawable) activity.findViewById(R.id.statusL).getBackground()).getColor()
                == Color.parseColor("#ff488b")));

        // A drop that the user did not ask for reconnects.
        device.peer.close();
        assertTrue(device.accept(5000));
        assertTrue(Device.await(() -> socket.isConnected() && ipColor() == Color.GREEN));
        assertEquals("1F30413209", send(R.id.twoB));

        // One asked for does not: Connect pressed while connected, then Disconnect.
        for (int button : new int[]{R.id.trytoconnectB, R.id.disconnectB}) {
            tap(button);
            // An empty frame means the stream ended: the app closed its socket.
            assertEquals("", device.frame());
            // No reconnect arrives within 300 ms, unlike the unrequested drop above.
            assertFalse(device.accept(300));
            assertFalse(socket.isConnected());
            assertEquals(Color.parseColor("#ff488b"), ipColor());
            if (button == R.id.trytoconnectB) {
                // Reconnect so that Disconnect is then tried on a live link.
                connect();
            }
        }
    }

    @Test
    public void everyKeypadButtonSendsItsKey() throws Exception {
        connect();
        int[] ids = {R.id.onB, R.id.editB, R.id.setrestB, R.id.leftB, R.id.rightB, R.id.zeroB, R.id.oneB,
                R.id.twoB, R.id.threeB, R.id.fourB, R.id.fiveB, R.id.sixB, R.id.sevenB, R.id.eightB,
                R.id.nineB, R.id.enterB, R.id.resetB, R.id.stopB, R.id.startB, R.id.cycleB, R.id.clockB,
                R.id.upB, R.id.downB, R.id.stopwatchB, R.id.silenceB, R.id.brightB, R.id.tensecB, R.id.tewhB};
        // The keys are listed in the same order as ids. Each one goes between 1F 30 41 and 09;
        // zeroB sends 30, the ASCII code of '0', and nineB sends 39.
        String[] keys = {"45", "46", "47", "48", "49", "30", "31", "32", "33", "34", "35", "36", "37", "38",
                "39", "52", "4F", "50", "51", "4A", "4B", "4C", "4D", "4E", "53", "54", "55", "56"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals("1F3041" + keys[i] + "09", send(ids[i]));
        }
    }

    @Test
    public void presetFillsTrainingFieldsAndSendsItsKey() throws Exception {
        connect();
        // Picking the timer first makes it visible that the preset switches the selection back to
        // trainTimeC.
        tap(R.id.timer1CL);
        assertEquals("1F30415E09", send(R.id.tabataB));
        assertTrue(activity.findViewById(R.id.trainTimeC).isSelected());
        int[] fields = {R.id.cycleET, R.id.traintimeHourET, R.id.traintimeMinuteET, R.id.resttimeHourET,
                R.id.resttimeMinuteET};
        // The preset writes two-digit text into the fields.
        String[] values = {"08", "00", "20", "00", "10"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(values[i], ((EditText) activity.findViewById(fields[i])).getText().toString());
        }
    }

    @Test
    public void trainingAndTimerFramesAreBuiltFromTheFields() throws Exception {
        connect();
        tap(R.id.trainTimeL);
        type(R.id.cycleET, "12");
        type(R.id.traintimeHourET, "3");
        // An empty field is sent as the two digits 00, not left out of the frame.
        type(R.id.traintimeMinuteET, "");
        type(R.id.resttimeHourET, "1");
        type(R.id.resttimeMinuteET, "30");
        // 58: start; cycles 12, train 03:00, rest 01:30.
        assertEquals("1F30583132303330303031333009", send(R.id.trainStartB));
        // Stop sends command 44 with no data.
        assertEquals("1F304409", send(R.id.trainStopB));

        tap(R.id.timer1CL);
        assertTrue(activity.findViewById(R.id.timer1HourET).isEnabled());
        // Choosing the timer enables its fields and disables the cycle field.
        assertFalse(activity.findViewById(R.id.cycleET).isEnabled());
        tap(R.id.downCL);
        type(R.id.timer1HourET, "");
        type(R.id.timer1MinuteET, "5");
        type(R.id.timer1SencondET, "7");
        // Reset sends 44 again, this time followed by the timer's hour, minute and second as 00 05
        // 07. The empty hour is sent as 00.
        assertEquals("1F304430303035303709", send(R.id.trainResetB));
        // After a reset, Start still sends the timer start 54 with direction 32 (down).
        assertEquals("1F30543230303035303709", send(R.id.trainStartB));
    }

    @Test
    public void scoresPeriodAndTimeoutsStepWithoutGoingBelowZero() throws Exception {
        connect();
        // New game sends two frames. Both are read and dropped so that the next frame read belongs
        // to the home button.
        tap(R.id.newgameB);
        device.frame();
        device.frame();
        // Home goes from 0 to 1 and is sent as three ASCII digits, 30 30 31. A down tap at 0 still
        // sends a frame but keeps 0.
        assertEquals("1F30573130303109", send(R.id.homeUpB));
        assertEquals("1F30573130303009", send(R.id.homeDownB));
        assertEquals("1F30573130303009", send(R.id.homeDownB));
        assertEquals("0", ((TextView) activity.findViewById(R.id.homeT)).getText().toString());
        assertEquals("1F30573230303109", send(R.id.guestUpB));
        // The period is sent as one digit. Going up gives 2, so the period stood at 1 after new
        // game.
        assertEquals("1F3057333209", send(R.id.periodUpB));
        assertEquals("1F3057333109", send(R.id.periodDownB));
        assertEquals("1F3057333009", send(R.id.periodDownB));
        // The period stops at 0; a further tap resends 0.
        assertEquals("1F3057333009", send(R.id.periodDownB));
        assertEquals("1F3057343109", send(R.id.timeout1UpB));
        assertEquals("1F3057353009", send(R.id.timeout2DownB));
        assertEquals("1F30433109", send(R.id.tolLeftB));
        assertTrue(activity.findViewById(R.id.tolLeftB).isSelected());
        // The right button sends 43 32 and clears the selection of the left button.
        assertEquals("1F30433209", send(R.id.tolRightB));
        assertFalse(activity.findViewById(R.id.tolLeftB).isSelected());
        type(R.id.soundTimeET, "3");
        // The horn frame carries the sound time typed just before, 3 sent as 33.
        assertEquals("1F30503309", send(R.id.hornB));
    }

    @Test
    public void optionsSendBrightnessTimeBeepAndApName() throws Exception {
        connect();
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(4);
        // Progress 4 reaches the device as 35, ASCII '5', one above the bar's value.
        assertEquals("1F304E3509", send(R.id.setBrightnessB));
        type(R.id.soundTimeET, "3");
        type(R.id.advanceTimeET, "");
        // Sound time 3 is sent as 33, while the empty advance field is sent as a raw 00 byte, not
        // as ASCII '0'.
        assertEquals("1F305A330009", send(R.id.setBeepB));
        Calendar now = Calendar.getInstance();
        // Two-digit year, month and day; each character is turned into its ASCII hex, so the
        // digits '2' and '5' become 3235.
        String date = String.format("%02d%02d%02d", now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DATE));
        StringBuilder ascii = new StringBuilder();
        for (char c : date.toCharArray()) {
            ascii.append(Integer.toHexString(c));
        }
        String adjust = send(R.id.adjustTimeB);
        // 32 hex characters are 16 bytes. Only the length and the date prefix are compared.
        assertEquals(32, adjust.length());
        assertTrue(adjust, adjust.startsWith("1F306D" + ascii));

        type(R.id.ssidET, "");
        tap(R.id.setAPB);
        // With an empty SSID the app shows this toast and, as the next assert shows, sends
        // nothing.
        assertEquals("Data can not be null!", ShadowToast.getTextOfLatestToast());
        type(R.id.ssidET, "Gym1");
        // The empty field sent nothing: the next frame is this one.
        assertEquals("1F305147796D3109", send(R.id.setAPB));
    }
}
