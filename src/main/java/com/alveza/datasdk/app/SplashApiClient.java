/*
 * Builds a second, separate Retrofit BasicService with the same Gson setup and Constants base
 * address as ApiClient, but with its own singleton, static service field and OkHttp client. That
 * client is made with a query interceptor and the SPLASH_TIME_OUT value. Callers register their
 * parameter map through getInstance, and each getBasicService call then copies that map into the
 * interceptor. The base address is shared through Constants, so resetting it here changes a
 * service ApiClient builds later, not one it already holds.
 */
package com.alveza.datasdk.app;

import com.google.gson.Gson;
import com.alveza.datasdk.client.HttpClientUtil;
import com.alveza.datasdk.client.HttpCommonQueryInterceptor;
import com.alveza.datasdk.client.ItemTypeAdapterFactory;
import com.alveza.datasdk.service.BasicService;
import com.alveza.datasdk.utils.StringUtil;

import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class SplashApiClient {
    public Map<String, String> mCommonParams;
    public   HttpCommonQueryInterceptor mCommonQueryInterceptor;
    public OkHttpClient mOkHttpClient;
    public static final int SPLASH_TIME_OUT = 3000;
    // 用来保存api 服务
    public static BasicService mBasicService;


    public static Map<String,String> getCommonParams(){
        Map<String,String>  map = new HashMap<>();
        // A null map, as getInstance(null) leaves behind, yields an empty copy rather than an
        // error.
        if(Holder.mApiClient.mCommonParams != null && Holder.mApiClient.mCommonParams.size()!= 0){
            //遍历拷贝
            for (Map.Entry<String,String> entry : Holder.mApiClient.mCommonParams.entrySet()){
                map.put(entry.getKey(),entry.getValue());
            }
        }
        return map;
    }


    /**
     * Empties the map from the previous call (unless it is the one given again), first of all the
     * one the constructor gave the interceptor, then keeps the caller's map by reference.
     */
    public static SplashApiClient getInstance(Map<String, String> mCommonParams) {
        // 初始化公共参数
        if (Holder.mApiClient.mCommonParams != null && Holder.mApiClient.mCommonParams != mCommonParams) {
            Holder.mApiClient.mCommonParams.clear();
        }
        Holder.mApiClient.mCommonParams = mCommonParams;

        return Holder.mApiClient;
    }

    public static class Holder {
        public static final SplashApiClient mApiClient = new SplashApiClient();
    }


    /**
     * 用来初始化retrofit
     *
     * @param service Retrofit接口类
     * @param host    域名信息
     * @return Retrofit接口类实例
     */
    public static <T> T init(Class<T> service, String host) {
        // retrofit 中gson 解析使用
        GsonBuilder mGsonBuilder = new GsonBuilder();
        mGsonBuilder.registerTypeAdapterFactory(new ItemTypeAdapterFactory());
        Gson mGson = mGsonBuilder.create();
        return new Retrofit.Builder().baseUrl(host).
                addConverterFactory(GsonConverterFactory.create(mGson)).
                        addCallAdapterFactory(RxJava2CallAdapterFactory.create()).
                        client(Holder.mApiClient.mOkHttpClient).build().
                        create(service);
    }

    public static void resetBaseUrl(String baseUrl) {
        String url = StringUtil.addUrlScheme(baseUrl);
        if (url != null) {
            Constants.resetBaseUrl(url);
        }

        // Rebuilds even when addUrlScheme returns null, leaving the service on the unchanged
        // address.
        mBasicService = SplashApiClient.init(BasicService.class, Constants.getBaseUrl());
    }


    /**
     * Example: getInstance with a map holding a=1, then getBasicService, gives the interceptor a
     * copy {a=1}; a later put of b=2 into that map reaches requests only after the next
     * getBasicService call.
     */
    public BasicService getBasicService() {

        if (mBasicService == null) {
            mBasicService = SplashApiClient.init(BasicService.class, Constants.getBaseUrl());

        }
        // 需要每次取出params进行刷新，防止部分公共参数的变化
        mCommonQueryInterceptor.setCommonParams(getCommonParams());
        return mBasicService;
    }

    /**
     * The map is made here and handed to the interceptor; the first getInstance with another map
     * empties it, and getBasicService then replaces the interceptor's params with a copy.
     */
    private SplashApiClient() {
        // 设置公共参数
        mCommonParams = new HashMap<>();
        // 用于公共参数的拦截
        mCommonQueryInterceptor = new HttpCommonQueryInterceptor(mCommonParams);
        mOkHttpClient = HttpClientUtil.getCommonQueryParamsHttpClient(mCommonQueryInterceptor, SPLASH_TIME_OUT);
    }
}
