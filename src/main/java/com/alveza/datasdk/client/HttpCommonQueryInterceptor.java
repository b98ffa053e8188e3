/*
 * Appends the shared parameters to the URL query of every request; HttpCommonBodyInterceptor
 * reuses the static helper.
 */
package com.alveza.datasdk.client;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the common parameters to the query of every request.
 */
public class HttpCommonQueryInterceptor implements Interceptor {

    private volatile Map<String, String> commonParams;

    public HttpCommonQueryInterceptor(Map<String, String> commonParams) {
        this.commonParams = commonParams;
    }

    public void setCommonParams(Map<String, String> commonParams) {
        this.commonParams = commonParams;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Only the url changes; the method, headers and body are kept.
        return chain.proceed(chain.request().newBuilder().url(addQuery(chain.request().url(), commonParams)).build());
    }

    /**
     * Appends and never replaces: "?token=a" with {token=b} gives "?token=a&token=b". Null or
     * empty params return the same url object.
     */
    static HttpUrl addQuery(HttpUrl url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }
}
