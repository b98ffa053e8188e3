package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * Log lines for the screens, the error text of a failed page, links with their own scheme, and
 * the Activity behind a Context (getActivity, and toContext).
 */
public class AppLogger {

    private static final String TAG = "AppLogger";

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String message) {
        i(TAG, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * The Activity that the context is or wraps (a view's context may be a wrapper around it);
     * null when there is none.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The Activity behind the context, else the context itself. */
    public static Context toContext(Context context) {
        Activity activity = getActivity(context);
        return activity != null ? activity : context;
    }

    public static void setOrientation(Context context, int requestedOrientation) {
        Activity activity = getActivity(context);
        if (activity != null) {
            activity.setRequestedOrientation(requestedOrientation);
        }
    }

    /** The exception's own message, else the text of messageRes. */
    public static String getErrorMessage(Context context, Exception exception, int messageRes) {
        if (exception != null && !TextUtils.isEmpty(exception.getMessage())) {
            return exception.getMessage();
        }
        return context.getString(messageRes);
    }

    /**
     * Opens a link of another scheme (tel:, mailto:, an app's own) in the app that handles it;
     * false when no app does, so that the caller can load it itself.
     */
    public static boolean handleCustomUrl(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
