package lib.common.player.helper;

import android.app.Activity;
import android.os.SystemClock;

/**
 * When the user last touched a player screen (uptime in milliseconds).
 */
public class TouchTracker {

    public static long lastTouchTime;

    public static void onTouch(Activity activity) {
        lastTouchTime = SystemClock.uptimeMillis();
    }
}
