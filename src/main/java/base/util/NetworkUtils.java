package base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The connection state, and the settings and records that the app keeps in SharedPreferences:
 * the last login time, the ids of played videos and of reported shares (each kept once, comma
 * separated), the lost-network flag, and values that only the server's configuration would set
 * (image host, share icon, buffering timeout and the start-page values read by key).
 */
public class NetworkUtils {

    public static final String TYPE_NONE = "UNKNOWN";

    private static final String PREFS_NAME = "network_settings";
    private static final String KEY_LAST_LOGIN_TIME = "last_login_time";
    private static final String KEY_PLAYED_VIDEO_IDS = "played_video_ids";
    private static final String KEY_SHARE_IDS = "share_ids";
    private static final String KEY_NETWORK_LOST = "network_lost";
    private static final String KEY_IMAGE_HOST = "image_host";
    private static final String KEY_SHARE_ICON = "share_icon";
    private static final String KEY_TIMEOUT_LIMIT = "timeout_limit";
    /** Buffering ticks (seconds) before the player switches to the next source. */
    private static final int DEFAULT_TIMEOUT_LIMIT = 5;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The active network's type name ("WIFI", "MOBILE", ...), or "UNKNOWN" when there is no
     * connection.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        return info.getTypeName();
    }

    public static boolean isConnected(Context context) {
        return !TYPE_NONE.equals(getNetworkType(context));
    }

    public static void setNetworkLost(Context context, boolean lost) {
        prefs(context).edit().putBoolean(KEY_NETWORK_LOST, lost).apply();
    }

    public static String getLastLoginTime(Context context) {
        return getStringValue(context, KEY_LAST_LOGIN_TIME);
    }

    public static void saveLastLoginTime(Context context, String time) {
        prefs(context).edit().putString(KEY_LAST_LOGIN_TIME, time).apply();
    }

    public static String getPlayedVideoIds(Context context) {
        return getStringValue(context, KEY_PLAYED_VIDEO_IDS);
    }

    public static void savePlayedVideoId(Context context, String vid) {
        addId(context, KEY_PLAYED_VIDEO_IDS, vid);
    }

    public static String getRecordedShareIds(Context context) {
        return getStringValue(context, KEY_SHARE_IDS);
    }

    public static void recordShareId(Context context, String shareId) {
        addId(context, KEY_SHARE_IDS, shareId);
    }

    public static String getImageHost(Context context) {
        return getStringValue(context, KEY_IMAGE_HOST);
    }

    public static String getShareIcon(Context context) {
        return getStringValue(context, KEY_SHARE_ICON);
    }

    public static int getTimeoutLimit(Context context) {
        return prefs(context).getInt(KEY_TIMEOUT_LIMIT, DEFAULT_TIMEOUT_LIMIT);
    }

    /** 0 when the key was never set. */
    public static int getIntValue(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /** "" when the key was never set. */
    public static String getStringValue(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void addId(Context context, String key, String id) {
        if (id == null || id.isEmpty()) {
            return;
        }
        String ids = getStringValue(context, key);
        if (containsId(ids, id)) {
            return;
        }
        prefs(context).edit().putString(key, ids.isEmpty() ? id : ids + "," + id).apply();
    }

    /** Whether the comma-separated ids that addId stores hold the id as a whole entry. */
    public static boolean containsId(String ids, String id) {
        return ("," + ids + ",").contains("," + id + ",");
    }
}
