/*
 * Holds one shared Retrofit BasicService on an OkHttp client built around an interceptor that
 * receives the common parameters. The single instance is created when Holder is first used and
 * owns that client and interceptor. The service sits in a static field: it is built lazily from
 * the Constants base address, or rebuilt by resetBaseUrl. getInstance registers the caller's map,
 * and getBasicService hands the interceptor a fresh copy of it on each call.
 */
package com.alveza.datasdk.app;

import com.google.gson.Gson;
import com.alveza.datasdk.client.HttpClientUtil;
import com.alveza.datasdk.client.HttpCommonBodyInterceptor;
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

/**
 * <p>
 * 说明： 网络请求的基础类
 * </p>
 */

public class ApiClient {

    // 设置公共参数
    public Map<String, String> mCommonParams = new HashMap<>();
    public OkHttpClient mOkHttpClient;
    public HttpCommonBodyInterceptor mCommonBodyInterceptor;
    public HttpCommonQueryInterceptor mCommonQueryInterceptor;



    /**
     * Returns a new map, which is empty when the registered map is null or empty, so what
     * getBasicService gives the interceptor is detached from the caller's map.
     */
    public static Map<String,String> getCommonParams(){
        Map<String,String>  map = new HashMap<>();
         if(Holder.mApiClient.mCommonParams != null && Holder.mApiClient.mCommonParams.size()!= 0){
             //遍历拷贝
             for (Map.Entry<String,String> entry : Holder.mApiClient.mCommonParams.entrySet()){
                    map.put(entry.getKey(),entry.getValue());
             }
         }
        return map;
    }


    // 用来保存api 服务
    public static BasicService mBasicService;


    /**
     * The map from the previous call is emptied, not just dropped, unless it is the one given
     * again. The caller's map is kept by reference, so later edits to it reach requests at the
     * next getBasicService.
     */
    public static ApiClient getInstance(Map<String, String> mCommonParams) {
        // 初始化公共参数
        if (Holder.mApiClient.mCommonParams != null && Holder.mApiClient.mCommonParams != mCommonParams) {
            Holder.mApiClient.mCommonParams.clear();
        }
        Holder.mApiClient.mCommonParams = mCommonParams;

        return Holder.mApiClient;
    }

    public static class Holder {
        public static final ApiClient mApiClient = new ApiClient();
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
        // Each call makes a fresh Gson with ItemTypeAdapterFactory and a new Retrofit, but all of
        // them share the singleton's OkHttpClient, so every service built here runs through the
        // same interceptor.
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

        // This runs even when addUrlScheme returns null, and the service is then rebuilt on the
        // unchanged address. A SplashApiClient service that is already built keeps its old address
        // even though Constants changed.
        mBasicService = ApiClient.init(BasicService.class, Constants.getBaseUrl());

    }


    public BasicService getBasicService() {

        if (mBasicService == null) {
            mBasicService = ApiClient.init(BasicService.class, Constants.getBaseUrl());

        }
        // 需要每次取出params进行刷新，防止部分公共参数的变化
        mCommonBodyInterceptor.setCommonParams(getCommonParams());
        return mBasicService;
    }

    /**
     * Field initializers run first, so the interceptor starts with the map created at the field
     * declaration; getInstance later clears that map when another is given, and getBasicService
     * replaces it.
     */
    private ApiClient() {
        // 用于公共参数的拦截
        mCommonBodyInterceptor = new HttpCommonBodyInterceptor(mCommonParams);
        mOkHttpClient = HttpClientUtil.getCommonQueryParamsHttpClient(mCommonBodyInterceptor);
    }
}
