/*
 * Keeps one static Context set through setContext. getContext returns null until it has been set.
 */
package app.core;

import android.content.Context;

public class AppContext {
    public static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppContext.context = context;
    }
}
