/*
 * Tests MainActivity start-up. Values saved in preferences appear in their fields, the saved
 * scoreboard mode selects its control, and one location permission request and one BLE scan are
 * made. Each tab shows only its own panel and colours its own labels. The second test changes
 * values in one activity, shuts it down fully, and checks that a new activity shows the same
 * values and that the count-down it started is still running.
 */
package sky.com.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        Device.stopApp();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsSavedValuesAndTabsSwitchPanels() {
        // Written before the activity is built, into the same preference file the app reads at
        // start.
        SharePreferenceUtil saved = new SharePreferenceUtil(RuntimeEnvironment.getApplication());
        saved.setHOST("127.0.0.1");
        saved.setPORT(4321);
        saved.setCycle(7);
        saved.setTrainHour(2);
        saved.setRestMinute(30);
        saved.setTIMER1SECOND(45);
        saved.setGAMEMINUTE(12);
        saved.setHOME(101);
        saved.setPERIOD(3);
        saved.setTIMEOUT2(2);
        saved.setSOUNDTIME(4);
        saved.setADVANCETIME(6);
        saved.setSCOREBOARDMODE(2);

        // setup runs the activity through create, start and resume, so the fields are filled
        // before they are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("127.0.0.1", text(activity, R.id.ipET));
        assertEquals("4321", text(activity, R.id.portET));
        assertEquals("7", text(activity, R.id.cycleET));
        assertEquals("2", text(activity, R.id.traintimeHourET));
        assertEquals("30", text(activity, R.id.resttimeMinuteET));
        assertEquals("45", text(activity, R.id.timer1SencondET));
        assertEquals("12", text(activity, R.id.gameTimeMinuteET));
        assertEquals("101", text(activity, R.id.homeT));
        assertEquals("3", text(activity, R.id.periodT));
        assertEquals("2", text(activity, R.id.timeOut2T));
        assertEquals("4", text(activity, R.id.soundTimeET));
        assertEquals("6", text(activity, R.id.advanceTimeET));
        assertTrue(activity.findViewById(R.id.countDownC).isSelected());
        // The remote tab is the one shown at start, with its label in the selected colour.
        assertEquals(0xFF00BAFF, ((TextView) activity.findViewById(R.id.remoteTV)).getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remoteR).getVisibility());
        // Only the second entry of the last permission request is checked.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[1]);
        // Exactly one scan callback is registered, which shows start-up began one scan.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size());

        // Each row lists a tab's button, its panel and its two labels.
        int[][] tabs = {
                {R.id.remoteModeT, R.id.remoteR, R.id.remoteModeTV, R.id.remoteTV},
                {R.id.trainT, R.id.trainR, R.id.trainTV, R.id.timerTV},
                {R.id.scoreboardT, R.id.scoreR, R.id.scoreTV, R.id.boardTV},
                {R.id.optionModeT, R.id.optionR, R.id.optionTV, R.id.optionModeTV}};
        for (int[] tab : tabs) {
            activity.findViewById(tab[0]).performClick();
            for (int[] other : tabs) {
                // Compares by reference, so only the row of the tapped tab counts as shown.
                boolean shown = other == tab;
                assertEquals(shown ? View.VISIBLE : View.GONE, activity.findViewById(other[1]).getVisibility());
                for (int label = 2; label < 4; label++) {
                    int color = ((TextView) activity.findViewById(other[label])).getCurrentTextColor();
                    // Labels of the shown tab take the selected colour; every other label takes
                    // the unselected one.
                    assertEquals(shown ? 0xFF00BAFF : 0xFF758087, color);
                }
            }
        }
    }

    @Test
    public void valuesChangedInTheAppAreShownByTheNextStart() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = first.get();
        // The preset fills the training fields with 08, 20 and 10, as TcpTest shows. After the
        // restart they read back as 8, 20 and 10, because the leading zero is lost once the value
        // is stored as an int.
        activity.findViewById(R.id.tabataB).performClick();
        ((EditText) activity.findViewById(R.id.soundTimeET)).setText("2");
        // A symbol that a phone keypad offers is not taken, so the stop below saves every value.
        ((EditText) activity.findViewById(R.id.soundTimeET)).append("*");
        ((EditText) activity.findViewById(R.id.advanceTimeET)).setText("5");
        // Two taps bring home to 2; guest, period and the first timeout are tapped once each and
        // reach 1.
        activity.findViewById(R.id.homeUpB).performClick();
        activity.findViewById(R.id.homeUpB).performClick();
        activity.findViewById(R.id.guestUpB).performClick();
        activity.findViewById(R.id.periodUpB).performClick();
        activity.findViewById(R.id.timeout1UpB).performClick();
        activity.findViewById(R.id.scoreboardT).performClick();
        activity.findViewById(R.id.countDownR).performClick();
        ((EditText) activity.findViewById(R.id.gameTimeMinuteET)).setText("10");
        activity.findViewById(R.id.runB).performClick();
        // The values are checked only after a full shutdown, so the test covers whichever of these
        // callbacks saves them.
        first.pause().stop().destroy();

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("8", text(activity, R.id.cycleET));
        assertEquals("20", text(activity, R.id.traintimeMinuteET));
        assertEquals("10", text(activity, R.id.resttimeMinuteET));
        assertEquals("20", text(activity, R.id.timer1MinuteET));
        assertEquals("2", text(activity, R.id.soundTimeET));
        assertEquals("5", text(activity, R.id.advanceTimeET));
        assertEquals("2", text(activity, R.id.homeT));
        assertEquals("1", text(activity, R.id.guestT));
        assertEquals("1", text(activity, R.id.periodT));
        assertEquals("1", text(activity, R.id.timeOut1T));
        assertTrue(activity.findViewById(R.id.countDownC).isSelected());
        assertEquals("10", text(activity, R.id.gameTimeMinuteET));
        // The count-down started before the restart goes on.
        activity.findViewById(R.id.scoreboardT).performClick();
        // One tick's worth of posted work lets the restored count-down update the fields.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int left = Integer.parseInt(text(activity, R.id.gameTimeMinuteET)) * 60
                + Integer.parseInt(text(activity, R.id.gameTimeSecondET));
        // Ten minutes are 600 s. The running count-down has since taken off the real time the test
        // spent, so a few seconds below 600 are allowed.
        assertTrue("" + left, left >= 590 && left <= 600);
    }
}
