/*
 * Formats and parses timestamps with the shared pattern field, building a new SimpleDateFormat on
 * each call so no formatter instance is shared between threads.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@Deprecated
public class DateUtils2 {
    public static String pattern = "yyyy-MM-dd HH:mm:ss";

    public static String now() {
        return format3(new Date());
    }

    /**
     * URL-encodes now(), so the space becomes + and each colon becomes %3A; an empty string is
     * returned if UTF-8 were unsupported.
     */
    public static String encodedNow() {
        try {
            return URLEncoder.encode(now(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String format2(long time) {
        // Zero or negative times, including the epoch itself, give an empty string.
        if (time > 0) {
            return new SimpleDateFormat(pattern).format(new Date(time));
        }
        return "";
    }

    public static String format3(Date time) {
        return format2(time.getTime());
    }

    /**
     * Parses text in pattern; null when it is empty or doesn't match.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Whole days from since to until (negative when since is later); 0 when either is missing.
     */
    public static int daysBetween(Date until, Date since) {
        if (until == null || since == null) {
            return 0;
        }
        // Integer division truncates toward zero: 36 hours gives 1, and minus 36 hours gives -1.
        return (int) ((until.getTime() - since.getTime()) / (24L * 60 * 60 * 1000));
    }
}
