/*
 * Thin switch in front of the Umeng MobclickAgent analytics. Each method forwards to the agent
 * unless the shared static disabled flag is set, and then it does nothing. The exception is
 * onEvent, which logs the event id instead.
 */
package app.util;

import android.content.Context;

import com.alveza.lxy.app.GlobalApplication;
import com.umeng.analytics.MobclickAgent;

public class StatsUtils {


    /**
     * Checked on every call, so setting it takes effect immediately.
     */
    public static boolean disabled = false;

    public static void onPause(Context context) {
        if (disabled)
            return;
        MobclickAgent.onPause(context);
    }

    public static void onResume(Context context) {

        if (disabled)
            return;
        MobclickAgent.onResume(context);
    }


    /**
     * Pairs with onPageEnd for one page: it records the page named type as started and resumes the
     * session.
     */
    public static void onPageStartResume(Context context, String type) {
        if (disabled)
            return;
        MobclickAgent.onPageStart(type); //统计页面
        MobclickAgent.onResume(context);
    }

    public static void openDurationTrack() {

        if (disabled)
            return;
        MobclickAgent.openActivityDurationTrack(false);
    }

    public static void onPageEnd(Context context, String type) {
        if (disabled)
            return;
        MobclickAgent.onPageEnd(type);
        MobclickAgent.onPause(context);

    }


    // 数据统计
    public static void onEvent(Context context, String id) {
        // The counter is bumped on every event, even while tracking is disabled.
        GlobalApplication.setpid++;
        if (disabled)
            Logger.debug("StatUtils", id);
        else
            MobclickAgent.onEvent(context, id);
    }
}
