package sky.com.factory;

import android.content.Context;
import android.os.Handler;

/**
 * The scoreboard's one-second tick: while started, MainActivity's handler gets TIME_HANDLER once a
 * second on the main thread.
 */
public class TimerService {

    private static Handler handler;

    /**
     * Each run posts itself again, so ticks go on until stopService removes the pending run.
     */
    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(MainActivity.TIME_HANDLER);
            handler.postDelayed(this, 1000);
        }
    };

    public static void startService(Context context) {
        // Stopping first keeps a single chain alive; starting twice would otherwise double the
        // tick rate.
        stopService();
        handler = ((MainActivity) context).getmHandler();
        handler.postDelayed(tick, 1000);
    }

    public static void stopService() {
        if (handler != null) {
            handler.removeCallbacks(tick);
            handler = null;
        }
    }
}
