/*
 * Holds mutable version, package and force-update values for the whole process, plus a download
 * directory under external storage that is fixed when the class loads.
 */
package app.config2;

import android.os.Environment;

public class AppConstants {
    public static String latestVersion = "";
    public static String currentVersion = "0.0.0";
    public static String packageName = "";

    public static final String downloadDir = Environment.getExternalStorageDirectory() + "/lxy/downloadapk/";

    public static boolean forceUpdate = false;
}
