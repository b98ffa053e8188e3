package com.alveza.datasdk.client;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The OkHttp clients of the API classes.
 */
public class HttpClientUtil {

    public static final int TIME_OUT = 15000;

    private static OkHttpClient defaultHttpClient;

    public static OkHttpClient getCommonQueryParamsHttpClient(Interceptor interceptor) {
        return getCommonQueryParamsHttpClient(interceptor, TIME_OUT);
    }

    /**
     * A client that runs every request through interceptor, with connect, read and write timeouts
     * of timeOutMillis each.
     */
    public static OkHttpClient getCommonQueryParamsHttpClient(Interceptor interceptor, int timeOutMillis) {
        return new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(timeOutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeOutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeOutMillis, TimeUnit.MILLISECONDS)
                .build();
    }

    public static OkHttpClient getUrlHttpClient(HttpCommonQueryInterceptor interceptor) {
        return getCommonQueryParamsHttpClient(interceptor);
    }

    /**
     * One shared client without interceptors, for plain downloads.
     */
    public static synchronized OkHttpClient getDefaultHttpClient() {
        if (defaultHttpClient == null) {
            defaultHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                    .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                    .build();
        }
        return defaultHttpClient;
    }
}
