/*
 * Static helpers for an Android app: splitting a string at a fixed marker, finding launcher (home)
 * apps, freeing memory by killing background processes, taking a file name from a URL path, and
 * creating directories. loadHomePackages fills the shared static homePackages list with launcher
 * package names. isHomePackage reads that list, and clearMemory calls isHomePackage for every
 * package it checks. Because of the cache, the system package query normally runs once per
 * process. clearMemory reads available memory before and after its work and reports the change.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {
    /**
     * Shared cache filled by loadHomePackages. It is public and mutable, so anything added to or
     * removed from it changes what isHomePackage reports.
     */
    public static List<String> homePackages = new ArrayList<String>();

    /**
     * 判断包名是否属于桌面应用
     */
    public static boolean isHomePackage(Context context, String packageName) {

        // Exact, case-sensitive match against the cached launcher package names. The first use
        // triggers the package query.
        return loadHomePackages(context).contains(packageName);
    }


    /**
     * Splits data at the first occurrence of the marker into the part before it and the part after
     * it. 12 is the marker's length, so the second element starts right after it. For example,
     * "abc" + marker + "xyz" gives {"abc", "xyz"}. Empty input or a missing marker gives null. A
     * later repeat of the marker stays inside the second element.
     */
    public static String[] splitAuthParam(String data) {

        try {
            if (TextUtils.isEmpty(data))
                return null;
            if (!data.contains("&aksjdfhuwe="))
                return null;
            String[] ret = new String[]{
                    data.substring(0, data.indexOf("&aksjdfhuwe=")),
                    data.substring(data.indexOf("&aksjdfhuwe=") + 12, data.length())
            };
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获得属于桌面的应用的应用包名称
     *
     * @return 返回包含所有包名的字符串列表
     */
    public static List<String> loadHomePackages(Context context) {

        // The cached list is returned only when it is non-empty. If the query found no launcher,
        // every call queries again.
        if (homePackages != null && !homePackages.isEmpty()) {
            return homePackages;
        }

        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Lists every activity that answers the home intent. A package with several home
        // activities is added once per activity, so the list can hold duplicates.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfos) {
            homePackages.add(ri.activityInfo.packageName);
        }


        return homePackages;
    }


    @SuppressLint("NewApi")
    public static long clearMemory(Context appContext, String packageName) {
        // Entries are matched as prefixes with startsWith, so "com.google" spares every package
        // whose name starts with it. The caller's packageName and this app's own package are
        // spared the same way.
        String[] whiteList = new String[]{packageName,
                appContext.getPackageName(),
                "com.google",
                "android",
                "com.android",
                "com.tencent.mm",
                "com.sina.weibo"
        };


        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager mAm = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        mAm.getMemoryInfo(mi);
        // Baseline free memory, compared with a second reading at the end.
        long oldMemSize = mi.availMem;


        PackageManager pkgManager = appContext.getPackageManager();
        // Finds freeStorage by name through reflection and calls the first declared match with
        // (0L, null). Any failure, including a signature that doesn't fit those arguments, is
        // swallowed and the cleanup continues.
        Method[] methods = pkgManager.getClass().getDeclaredMethods();
        for (Method m : methods) {
            if (m.getName().equals("freeStorage")) {
                try {
                    m.invoke(pkgManager, 0L, null);
                } catch (Exception e) {

                }
                break;
            }
        }

        // Get running processes
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list_info = am.getRunningAppProcesses();
        // For each running process, the first package that is neither whitelisted nor a launcher
        // gets the whole process killed. The break then moves on to the next process.
        for (ActivityManager.RunningAppProcessInfo info : list_info) {
            for (String pkg : info.pkgList) {
                boolean doKill = true;
                for (String white : whiteList) {
                    // The launcher check does not depend on white, so it repeats for each
                    // whitelist entry. After the first call it is served from the cache.
                    if (pkg.startsWith(white) || isHomePackage(appContext, pkg)) {
                        doKill = false;
                        break;
                    }
                }
                if (doKill) {
                    am.killBackgroundProcesses(info.processName);
                    break;
                }
            }
        }

        try {
            // Gives the system time to reclaim memory before the second reading. An interruption
            // just ends the wait early.
            Thread.sleep(500);
        } catch (InterruptedException e) {

        }

        mAm.getMemoryInfo(mi);
        // The absolute difference means a drop in free memory is also reported as a positive
        // number. 0 means no measurable change.
        return Math.abs(mi.availMem - oldMemSize);
    }


    public static String extractFileName(URL url) {

        String name = "";
        String[] responseFileNameContents = url.getPath().split("[\\\\/]");
        // A path of only separators ("/", a site root) splits into no parts at all.
        if (responseFileNameContents != null && responseFileNameContents.length > 0) {
            String tempName;
            int contentLength = responseFileNameContents.length;

            System.out.println("Path Contents Length: " + contentLength);

            for (int i = 0; i < responseFileNameContents.length; i++) {

                System.out.println("Path " + i + ": " + responseFileNameContents[i]);
            }

            // Uses the last path segment. For example, the path "/files/archive.tar.gz" splits
            // into "", "files" and "archive.tar.gz", and its last segment then splits into
            // "archive", "tar" and "gz".
            String[] lastPart = responseFileNameContents[contentLength - 1].split("\\.");

            // A last segment without a dot yields a single part, so the method returns the empty
            // name.
            if (lastPart != null && lastPart.length > 1) {

                int length = lastPart.length;

                System.out.println("Last Part Length: " + length);

                for (int i = 0; i < length; i++) {

                    System.out.println("Last Part " + i + ": " + lastPart[i]);

                    // Every part except the last is rejoined with dots: i=0 gives "archive." and
                    // i=1 gives "archive.tar". The last part becomes the extension, so the result
                    // is "archive.tar.gz".
                    if (i < (lastPart.length - 1)) {

                        name += lastPart[i];

                        if (i < (length - 2))

                            name += ".";
                    }
                }

                String extentionName = lastPart[length - 1];

                tempName = name + "." + extentionName;

                System.out.println("Name: " + name);
                System.out.println("Extension: " + extentionName);
                System.out.println("Filename: " + tempName);

                return tempName;

            }
        }

        return name;
    }


    /**
     * Creates the directory along with any missing parents, and returns false if that fails. When
     * anything already exists at path, it returns true without checking whether it is a directory.
     */
    public static boolean ensureDirectory(String path) {


        File file = new File(path);
        if (!file.exists()) {
            return file.mkdirs();
        }

        return true;
    }


}
