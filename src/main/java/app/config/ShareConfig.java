/*
 * Mutable static share settings: URL prefixes, image host, and the latest share channel and type.
 */
package app.config;

public class ShareConfig {
    public static String httpPrefix = "http://";
    public static String httpsPrefix = "https://";
    public static String imageHost = httpsPrefix + "img.media.example";

    //分享渠道
    public static String channel = "wx_chat";
    public static String shareType="0";
}
