package app.core.common.utils;

import android.content.Context;
import android.os.Build;

/**
 * Platform version checks, and the session-check flag of the screens: 1 (set at start) makes every
 * screen check the login age when it resumes and skip recording its stop time while the screen
 * is locked; CommonBaseActivity puts another value there once the login has expired.
 */
public class VersionUtils {

    public static int sessionFlag;

    public static void init(Context context) {
        sessionFlag = 1;
    }

    public static boolean needsCheck() {
        return sessionFlag == 1;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** From Android 7 a file must be shared through a FileProvider content Uri. */
    public static boolean hasFileProviderSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
