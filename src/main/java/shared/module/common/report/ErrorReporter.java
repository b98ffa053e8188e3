package shared.module.common.report;

import android.util.Log;

/**
 * Records what went wrong, and the steps that led there, in the log under the tag "ErrorReporter":
 * report for errors, log for events, trace for steps.
 */
public class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    public static void report(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void trace(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
