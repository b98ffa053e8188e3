package com.alveza.datasdk.rxutils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The common parameters that go with every API request (through ApiClient's interceptor) and with
 * the app's web pages (addCommonParams). The session code puts the signed-in user's "token" here
 * and removes it on logout.
 */
public class CommonMap {

    private static final Map<String, String> params = new HashMap<>();

    /**
     * A null value removes the key.
     */
    public static synchronized void put(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    /**
     * A new copy, so the caller may keep or change it.
     */
    public static synchronized Map<String, String> getCommonParams() {
        return new HashMap<>(params);
    }

    /**
     * The url with every common parameter appended to its query; unchanged when there are none.
     */
    public static String addCommonParams(String url) {
        Map<String, String> common = getCommonParams();
        if (TextUtils.isEmpty(url) || common.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : common.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }
}
