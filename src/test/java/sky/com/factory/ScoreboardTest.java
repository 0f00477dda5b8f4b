/*
 * Tests the scoreboard tab's game clock. Typed times survive switching modes and starting a new
 * game, and each one-second tick of the main looper moves the shown time in count-up, count-down
 * and clock modes. The tests sleep in real time before ticking because the expected values depend
 * on how much wall-clock time has passed, not only on how many ticks ran.
 */
package sky.com.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScoreboardTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every test starts on the scoreboard tab.
        activity.findViewById(R.id.scoreboardT).performClick();
    }

    @After
    public void tearDown() throws Exception {
        Device.stopApp();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /** The shown game time in seconds. */
    private int shown() {
        // An empty field would throw NumberFormatException, so each field must hold digits when
        // this is called.
        return Integer.parseInt(field(R.id.gameTimeHourET).getText().toString()) * 3600
                + Integer.parseInt(field(R.id.gameTimeMinuteET).getText().toString()) * 60
                + Integer.parseInt(field(R.id.gameTimeSecondET).getText().toString());
    }

    private void typeTime(String hour, String minute, String second) {
        // The hour last: its watcher alone must save the whole time.
        field(R.id.gameTimeMinuteET).setText(minute);
        field(R.id.gameTimeSecondET).setText(second);
        field(R.id.gameTimeHourET).setText(hour);
    }

    /** Delivers the one-second tick as the app's TimerService does. */
    private void tick() {
        // Advancing the paused looper by one second runs work posted one second ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void gameTimeTypedInCountDownSurvivesNewGame() {
        activity.findViewById(R.id.countDownR).performClick();
        typeTime("1", "02", "03");
        activity.findViewById(R.id.countUpR).performClick();
        activity.findViewById(R.id.countDownR).performClick();
        // 1 h, 2 min and 3 s are 3600 + 120 + 3 = 3723 seconds. The typed count-down time came
        // back after the switch to count-up and back.
        assertEquals(3723, shown());

        typeTime("2", "0", "0");
        activity.findViewById(R.id.newgameB).performClick();
        assertEquals(7200, shown());
    }

    @Test
    public void tickMovesTheShownTimeInEachMode() throws Exception {
        activity.findViewById(R.id.countUpR).performClick();
        typeTime("0", "0", "5");
        activity.findViewById(R.id.runB).performClick();
        Thread.sleep(1100);
        tick();
        // The count-up started at 5 seconds and about 1.1 s of real time has passed. The range
        // allows for where the second boundaries fell.
        assertTrue("" + shown(), shown() >= 6 && shown() <= 8);

        // A count-down shows 00:00:00 once its time is up, and then stops.
        activity.findViewById(R.id.countDownR).performClick();
        typeTime("0", "0", "1");
        // Run at the start of a whole second and tick half way through the second after it.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        // Start of the current whole second in milliseconds; for example, 12 345 ms rounds down to
        // 12 000. Ticking at run plus 1500 lands after the one-second count-down has ended,
        // whatever the rounding.
        long run = System.currentTimeMillis() / 1000 * 1000;
        activity.findViewById(R.id.runB).performClick();
        Thread.sleep(run + 1500 - System.currentTimeMillis());
        tick();
        assertEquals(0, shown());
        field(R.id.gameTimeSecondET).setText("09");
        tick();
        // The count-down has stopped, so the tick leaves the typed 9 shown.
        assertEquals(9, shown());

        activity.findViewById(R.id.clockR).performClick();
        Thread.sleep(1000);
        tick();
        Calendar now = Calendar.getInstance();
        int clock = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        // The clock shows seconds since midnight. One second of slack covers a second boundary
        // falling between the tick and the Calendar read.
        assertTrue(shown() + " at " + clock, Math.abs(clock - shown()) <= 1);
    }
}
