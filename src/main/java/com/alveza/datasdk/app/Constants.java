/*
 * Holds the mutable base address that ApiClient and SplashApiClient read when they build a
 * service, starting at the debug host, plus fixed host strings.
 */
package com.alveza.datasdk.app;

/**
 * Description: {域名管理}
 */
public class Constants {
    public static final String BaseDebugUrl = "http://api.datasdk.example";
    /**
     * 正式域名
     */
    public static final String HTTP_HOST = "http://api.datasdk.example";
    public static String BaseUrl = BaseDebugUrl;

    public static String getBaseUrl() {
        return BaseUrl;
    }

    /**
     * Affects only services built afterwards; one already built keeps its old address.
     */
    public static void resetBaseUrl(String baseurl) {
        BaseUrl = baseurl;
    }


    /**
     * 获取应用服务器
     */
    public static String getTangdouHost() {
        return HTTP_HOST;
    }


    public static String GET_TokenURl = "https://api.weixin.qq.com/sns/oauth2/";
    public static String GET_UserInfoURl = "https://api.weixin.qq.com/sns/";


}
