/*
 * Picks a detector by platform level: the base single-pointer one below ECLAIR, the multi-touch
 * one below FROYO, and FroyoGestureDetector otherwise. It attaches the listener before returning.
 */
package gesture;

import android.content.Context;
import android.os.Build;

public final class GestureDetectorFactory {

    public static GestureDetector2 create(Context context, OnGestureListener listener) {
        GestureDetector2 detector;

        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
            detector = new BaseGestureDetector(context);
        } else if (sdkVersion < Build.VERSION_CODES.FROYO) {
            detector = new MultiTouchGestureDetector(context);
        } else {
            detector = new FroyoGestureDetector(context);
        }

        detector.setListener(listener);

        return detector;
    }

}
