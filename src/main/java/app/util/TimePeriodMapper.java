/*
 * Maps four Chinese time-of-day words to short English codes and back again. toChinesePeriod
 * reverses toEnglishPeriod, and empty, null or unknown input gives an empty string.
 */
package app.util;

import android.text.TextUtils;

public final class TimePeriodMapper {

    /**
     * 中文转英文
     */
    public static final String toEnglishPeriod(String chinese) {
        if(TextUtils.isEmpty(chinese))
            return "";
        // The switch compares whole strings exactly, so input with extra spaces falls to the
        // default empty result.
        switch (chinese) {
            case "上午":
                return "morn";
            case "中午":
                return "noon";
            case "下午":
                return "after";
            case "晚上":
                return "even";
            default:
                return "";
        }
    }

    /**
     * 英文转中文
     */
    public static final String toChinesePeriod(String english) {
        if(TextUtils.isEmpty(english))
            return "";
        switch (english) {
            case "morn":
                return "上午";
            case "noon":
                return "中午";
            case "after":
                return "下午";
            case "even":
                return "晚上";
            default:
                return "";
        }
    }


}
