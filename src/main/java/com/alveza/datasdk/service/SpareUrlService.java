/*
 * Fetches a URL with the shared default OkHttp client and passes the JSON body, parsed by Gson
 * into an IpModel, to a caller's CallBack. The call is enqueued, so both callback methods run on
 * an OkHttp worker thread, not the caller's.
 */
package com.alveza.datasdk.service;

import com.google.gson.Gson;
import com.alveza.datasdk.client.HttpClientUtil;
import com.alveza.datasdk.model.IpModel;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class SpareUrlService {
    public static void getSpareUrl(String url, final CallBack cb) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        Call call = HttpClientUtil.getDefaultHttpClient().newCall(request);

        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (e != null) {
                    cb.onFailure();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status goes to onFailure without reading the body. The catch wraps
                // both parsing and onSuccess, so a body Gson cannot parse, or an exception thrown
                // inside onSuccess itself, also ends in onFailure. An empty body makes Gson return
                // null, which reaches onSuccess as a null IpModel.
                if (response.isSuccessful()) {
                    try {

                        Gson gson = new Gson();

                        IpModel ipModel = gson.fromJson(response.body().charStream(), IpModel.class);
                        cb.onSuccess(ipModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                        cb.onFailure();
                    }
                } else {
                    cb.onFailure();
                }
            }
        });
    }


    public interface CallBack {
        void onSuccess(IpModel ipModel);

        void onFailure();
    }
}
