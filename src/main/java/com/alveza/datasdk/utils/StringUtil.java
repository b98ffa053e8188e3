package com.alveza.datasdk.utils;

import android.text.TextUtils;

public class StringUtil {

    /**
     * The url with "http://" in front when it names no scheme, e.g. "127.0.0.1:8080" becomes
     * "http://127.0.0.1:8080". Null for a null or blank url.
     */
    public static String addUrlScheme(String url) {
        if (url == null || TextUtils.isEmpty(url.trim())) {
            return null;
        }
        url = url.trim();
        if (url.contains("://")) {
            return url;
        }
        return "http://" + url;
    }
}
