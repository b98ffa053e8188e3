package com.alveza.datasdk.utils;

import android.content.Context;

/**
 * Holds the application context for the data layer.
 */
public class CtxInstant {

    private static Context context;

    public static void initContext(Context ctx) {
        context = ctx;
    }
}
