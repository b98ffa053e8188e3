/*
 * Fires a callback when the last count clicks on a view all fall within one second, keeping their
 * times in a sliding array.
 */
package ui.callback;

import android.os.SystemClock;
import android.view.View;

public class DoubleClickListener implements View.OnClickListener {
    public long[] timestamps;
    public DoubleClickCallback listener;

    public DoubleClickListener(int count, DoubleClickCallback callback) {
        timestamps = new long[count];
        listener = callback;
    }

    @Override
    public void onClick(View v) {
        // Shifts the history left by one and stores the new click last. With count 4, clicks at 0,
        // 300, 600 and 900 ms give a gap of 900 and fire. A fifth click at 1200 ms fires again,
        // since the history is not cleared.
        System.arraycopy(timestamps, 1, timestamps, 0, timestamps.length - 1);
        timestamps[timestamps.length - 1] = SystemClock.uptimeMillis();
        long nowTime = SystemClock.uptimeMillis();
        long timer = nowTime - timestamps[0];
        // 最近 count 次点击都落在 1 秒内时触发回调
        if (timer <= 1000) {
            if (null != listener) {
                listener.onDoubleClick();
            }
        }
    }

    public interface DoubleClickCallback {
        void onDoubleClick();
    }
}
