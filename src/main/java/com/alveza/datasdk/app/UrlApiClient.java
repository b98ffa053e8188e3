package com.alveza.datasdk.app;

import android.text.TextUtils;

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

/**
 * Description: {通过传入的url地址 获取请求网络方式}
 */
public class UrlApiClient {
    public OkHttpClient mOkHttpClient;
    /**
     * Used only by this class. Constants and the other clients' base address do not affect it;
     * resetBaseUrl changes it.
     */
    public String baseUrl="http://203.0.113.10:8080/app/";
    // 用来保存api 服务
    public BasicService mBasicService;
    public HttpCommonQueryInterceptor mCommonQueryInterceptor;


    public static UrlApiClient mApiclient;

    /**
     * Lazy and unsynchronized. Each instance builds its services on its own client.
     */
    public static UrlApiClient getInstance() {
         if(mApiclient == null){
             mApiclient = new UrlApiClient();
         }
         return mApiclient;
    }


    /**
     * 用来初始化retrofit
     *
     * @param service Retrofit接口类
     * @param host    域名信息
     * @return Retrofit接口类实例
     */
    public static <T> T init(Class<T> service, String host, OkHttpClient client) {
        GsonBuilder mGsonBuilder = new GsonBuilder();
        mGsonBuilder.registerTypeAdapterFactory(new ItemTypeAdapterFactory());
        Gson mGson = mGsonBuilder.create();
        return new Retrofit.Builder().baseUrl(host)
                // 解析 data=null，解析异常的
                .addConverterFactory(GsonConverterFactory.create(mGson))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client).build()
                .create(service);
    }

    public UrlApiClient() {
        // 用于公共参数的拦截
        mCommonQueryInterceptor = new HttpCommonQueryInterceptor(new HashMap<>());
        mOkHttpClient = HttpClientUtil.getUrlHttpClient(mCommonQueryInterceptor);
    }


    /**
     * The given params are what the interceptor gets for every request through this instance's service.
     * Nothing from ApiClient's common parameters is added.
     */
    public BasicService getUrlService(Map<String, String> params) {

        if (mBasicService == null) {
            mBasicService = UrlApiClient.init(BasicService.class, baseUrl, mOkHttpClient);
        }
        // 需要每次取出params进行刷新，防止部分公共参数的变化
        mCommonQueryInterceptor.setCommonParams(params);
        return mBasicService;
    }


    public void resetBaseUrl(String url) {
        String schemeUrl = StringUtil.addUrlScheme(url);
        // An unusable address keeps the current one; the same address keeps the service.
        if(schemeUrl != null && !TextUtils.equals(schemeUrl,baseUrl)){
            baseUrl = schemeUrl;
            mBasicService = UrlApiClient.init(BasicService.class, schemeUrl, mOkHttpClient);
        }

    }

}
