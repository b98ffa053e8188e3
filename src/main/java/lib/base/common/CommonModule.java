package lib.base.common;

import android.content.Context;

/**
 * The common module's start: keeps the application context that its helpers without a Context
 * parameter (the user session) read.
 */
public class CommonModule {

    private static Context context;

    public static void init(Context context) {
        CommonModule.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
