/*
 * Parses integers using -1 as the failure value, and formats a millisecond duration as a clock
 * string.
 */
package app.util;

public class TimeUtils {

    /**
     * 将字符串转为整数，失败时返回-1
     *
     * @param time
     * @return
     */
    public static int parseIntSafe(String time) {

        // -1 doubles as the failure marker, so an input of "-1" cannot be told apart from a
        // failure. Null input also gives -1.
        int ret = -1;
        try {
            ret = Integer.parseInt(time);
        } catch (NumberFormatException e) {
            ;
        }

        return ret;
    }

    /**
     * Example: 3725000 ms gives 3725 s in total, so hh is 1, mm is 2 and ss is 5, producing
     * "01:02:05". Any leftover fraction of a second is dropped.
     */
    public static String formatDuration(int ms) {

        String ret = "";
        int total = ms / 1000;
        int hh = total / 3600;
        int mm = (total - hh * 3600) / 60;
        int ss = total - hh * 3600 - mm * 60;
        if (hh < 10) {
            ret += "0" + hh + ":";
        } else {
            ret += "" + hh + ":";
        }

        // Zero hours are left out, so 65000 ms gives "01:05". Hours of 100 or more print in full.
        if ("00:".equals(ret))
            ret = "";
        if (mm < 10) {
            ret += "0" + mm + ":";
        } else {
            ret += "" + mm + ":";
        }

        if (ss < 10) {
            ret += "0" + ss;
        } else {
            ret += "" + ss;
        }

        return ret;
    }
}
