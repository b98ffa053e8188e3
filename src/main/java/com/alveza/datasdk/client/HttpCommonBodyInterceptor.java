/*
 * Appends the shared parameters to each outgoing request: into the body when it is form-encoded,
 * otherwise into the URL query through HttpCommonQueryInterceptor.addQuery. setCommonParams can
 * swap the map at any time.
 */
package com.alveza.datasdk.client;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the common parameters to the form body of form-encoded requests, and to the query of every
 * other request (GET, multipart, POST without fields).
 */
public class HttpCommonBodyInterceptor implements Interceptor {

    private volatile Map<String, String> commonParams;

    public HttpCommonBodyInterceptor(Map<String, String> commonParams) {
        this.commonParams = commonParams;
    }

    public void setCommonParams(Map<String, String> commonParams) {
        this.commonParams = commonParams;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Read once, so one request uses a single map even if setCommonParams runs meanwhile; a
        // null or empty map sends the request unchanged.
        Map<String, String> params = commonParams;
        if (params == null || params.isEmpty()) {
            return chain.proceed(request);
        }
        if (request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            FormBody.Builder builder = new FormBody.Builder();
            for (int i = 0; i < form.size(); i++) {
                // addEncoded keeps the existing fields as they are, while add below encodes the
                // common values; a common key that is already a field is sent twice.
                builder.addEncoded(form.encodedName(i), form.encodedValue(i));
            }
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            request = request.newBuilder().method(request.method(), builder.build()).build();
        } else {
            request = request.newBuilder().url(HttpCommonQueryInterceptor.addQuery(request.url(), params)).build();
        }
        return chain.proceed(request);
    }
}
