/*
 * Display text helpers: coloring keywords and placing an inline icon in a TextView, shortening
 * large counts into 万 (ten thousand) and 亿 (hundred million) forms, completing relative image URLs
 * with an image host, and small string rewrites. formatCount and formatCountLegacy both end in
 * formatCountWithRounding. That method falls back to formatWan when the input is not a whole
 * number that fits a long.
 */
package app.util;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.alveza.lxy.app.GlobalApplication;

import base.util.NetworkUtils;

import app.config.ShareConfig;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextFormatUtils {

    public static final String TAG = "x";
    /**
     * Works on a plain copy of the view's current text and sets it back as a span, so any earlier
     * styling is replaced. Every literal occurrence of each keyword gets the color from colorId.
     * Only the first occurrence of drawableValue is replaced by the drawable, and only when
     * drawableId > 0. A failure while loading the drawable is logged, and the colored text is
     * still set.
     */
    public static void highlightKeywords(TextView textView, List<String> keywords, int colorId, String drawableValue, int drawableId) {
        if (textView == null || keywords == null || keywords.size() <= 0)
            return;
        String rawString = textView.getText().toString();
        Spannable span = new SpannableString(rawString);
        int color = GlobalApplication.getAppContext().getResources().getColor(colorId);
        for (String keyword : keywords) {
            // The pattern is quoted, so characters such as "." or "+" in a keyword match
            // themselves. An empty keyword matches at every position and adds zero-width spans.
            Matcher m = TextFormatUtils.keywordPattern(keyword).matcher(rawString);
            while (m.find()) {
                span.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        try {
            if (drawableId > 0 && !TextUtils.isEmpty(drawableValue)) {

                Drawable drawable = GlobalApplication.getAppContext().getResources().getDrawable(drawableId);
                if (drawable != null) {
                    // An ImageSpan can only draw the drawable after its bounds are set, and its
                    // intrinsic size is used here.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    int index = rawString.indexOf(drawableValue);
                    if (index >= 0) {
                        span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), index, index + drawableValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        textView.setText(span);
    }


    public static String formatCount(String count) {
        return formatCountWithRounding(count, true);
    }

    @Deprecated
    public static String formatCountLegacy(String count) {
        return formatCount(count);
    }

    /**
     * 格式化为xx.x万，只取后四位数中的第一位作小数
     *
     * @param number
     * @return
     */

    public static String formatWan(String number) {
        // Example: "123456" becomes "12" + "." + "3" + 万, which gives "12.3万". Digits after that
        // one are dropped, not rounded, so "129999" gives "12.9万". Strings of up to four
        // characters come back unchanged, and empty input gives null.
        String number_temp = null;
        if (TextUtils.isEmpty(number))
            return number_temp;
        try {
            if (number.length() <= 4) {// 小于等于4位
                return number;
            } else {
                number_temp = number.substring(0, number.length() - 4)
                        + ".";
                try {
                    number_temp = number_temp
                            + number.substring(number.length() - 4,
                            number.length() - 3)
                            + "万";
                } catch (Exception e) {
                    e.printStackTrace();
                    return number_temp;
                }
                return number_temp;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return number;
        }

    }

    public static Pattern keywordPattern(String keyword) {
        return Pattern.compile(Pattern.quote(keyword));
    }

    /**
     * Scans from the end of the string. An empty string returns true, and null throws.
     * Character.isDigit also accepts non-ASCII digits such as full-width ones.
     */
    public static boolean isDigits(String str) {
        int len = str.length();
        while (--len >= 0) {
            if (!Character.isDigit(str.charAt(len))) {
                return false;
            }
        }
        return true;
    }

    public static String unescapeNewlines(String text) {
        // Turns each literal backslash followed by n into a real line break.
        return text.replace("\\n", "\n");
    }

    public static String replaceLargeWithSmall(final String origin) {

        // replaceAll takes a regex, but "_large" has no special characters, so every occurrence is
        // replaced literally.
        if (!TextUtils.isEmpty(origin))
            return origin.replaceAll("_large", "_small");
        return origin;

    }

    public static String resolveImageUrl(String imageUrl) {


        // Only a value that neither contains the http prefix anywhere nor starts with the https
        // prefix is treated as relative and gets a host prepended. The host from NetworkUtils is
        // used first, and ShareConfig.imageHost when that host is empty.
        if (!TextUtils.isEmpty(imageUrl) && !imageUrl.contains(ShareConfig.httpPrefix) && !imageUrl.startsWith(ShareConfig.httpsPrefix)) {
            String prefix = NetworkUtils.getImageHost(GlobalApplication.getAppContext());
            if (TextUtils.isEmpty(prefix))
                imageUrl = ShareConfig.imageHost + imageUrl;
            else
                imageUrl = prefix + imageUrl;
        }
        return imageUrl;
    }

    public static String formatCountWithRounding(String number, boolean roundTen) {
        String numberTemp = null;
        if (TextUtils.isEmpty(number))
            return "0";
        try {
            double num = 0;
            long value = Long.valueOf(number);
            // Values below 10000 come back as the original string, unchanged, including negatives
            // and leading zeros.
            if (value < 10000) {// 不超过4位

                return number;
            } else if (value > 100000000) {
                num = value / 100000000d;
                try {
                    num = new BigDecimal(num).setScale(1,
                            BigDecimal.ROUND_HALF_UP).doubleValue();
                    numberTemp = num + "";
                    if (numberTemp.endsWith(".0")) {
                        return numberTemp.replace(".0", "") + "亿";
                    } else {
                        return num + "亿";
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return formatWan(number);
                }
            } else {

                num = value / 10000d;
                try {
                    // With roundTen, values of 100万 or more lose the decimal: 1234567 gives
                    // 123.4567, rounded to 123 and shown as "123万". Without roundTen it shows as
                    // "123.5万". Below 100万, 12345 gives "1.2万", 10000 gives "1万" and 99999 rounds
                    // up to "10万".
                    if (roundTen && num >= 100) {
                        num = new BigDecimal(num).setScale(0,
                                BigDecimal.ROUND_HALF_UP).doubleValue();
                        numberTemp = num + "";
                        return numberTemp.replace(".0", "") + "万";
                    } else {
                        num = new BigDecimal(num).setScale(1,
                                BigDecimal.ROUND_HALF_UP).doubleValue();

                        numberTemp = num + "";
                        return numberTemp.replace(".0", "") + "万";
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return formatWan(number);
                }
            }

        } catch (NumberFormatException e) {
            // Non-numeric input, or a number too long for a long, lands here and is shortened by
            // formatWan instead.
            e.printStackTrace();

            return formatWan(number);
        }

    }

    public static String replacePlaceholder260(String str, String value) {
        // A string is rewritten only when it ends with "!260", and then every "!260" in it is
        // replaced by value, not just the trailing one. A null str throws.
        if (str.endsWith("!260")) {
            str = str.replace("!260", value);
            Logger.debug(TAG, str);
        } else {
            Logger.debug(TAG, str);

        }
        return str;
    }
}
