/*
 * A Handler that holds its target only weakly, so queued messages don't keep the target reachable;
 * get returns null once it has been collected.
 */
package app.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {

    public WeakReference<T> reference ;

    public WeakHandler( T context) {
        reference = new WeakReference<T>(context);
    }

    public T get() {
        return reference.get();
    }
}
