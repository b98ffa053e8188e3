/*
 * Gathers, as compile-time String constants, the parameter names used in requests, so every call
 * site spells a key the same way; the class has no state or behaviour. Since each field is static
 * final with a literal value, the compiler copies the value into every class that uses it. A
 * changed value therefore takes effect only where callers are recompiled, while renaming a field
 * leaves the string itself unchanged.
 */
package com.alveza.datasdk.app;

/** 网络请求固有不变的请求参数 */
public class DataConstants {
	//接口动作
	public static final String URL_PARAM_ACT = "ac";
	//请求方法
	public static final String URL_PARAM_MOTHED = "mod";
	//接口hash
	public static final String URL_PARAM_SIGN = "hash";
	//刷新加载方式
	public static final String URL_PARAM_OP = "op";
	//时间戳
	public static final String URL_PARAM_TIMESTAMP = "time";
	public static final String URL_PARAM_SETPID = "stepid";
	public static final String URL_PARAM_UDID = "uuid";
	//机器标识
	public static final String URL_PARAM_DEVICE_S = "device_s";
	//手机品牌型号
	public static final String URL_PARAM_MODEL = "model";
	//手机生产厂家
	public static final String URL_PARAM_MANUFACTURE = "manufacture";
	//ccode
	public static final String URL_PARAM_CCODE = "ccode";
	//cver
	public static final String URL_PARAM_CVER = "cver";
	//包名
	public static final String URL_PARAM_CPKG = "package";
	//程序版本
	public static final String URL_PARAM_VERNAME = "vername";
	//sdk版本
	public static final String URL_PARAM_SDKVERSION = "sdkversion";
	//手机分辨率
	public static final String URL_PARAM_WIDTH = "width";

	/**
	 * Paired with URL_PARAM_WIDTH under the resolution comment above it.
	 */
	public static final String URL_PARAM_HEIGHT = "height";
	// 网络运营商
	public static final String URL_PARAM_NET_TOP = "netop";
	// 网络类型
	public static final String URL_PARAM_NET_TYPE = "nettype";
	public static final String URL_PARAM_MOBILE_TYPE = "mobiletype";
	// 是否是2g网络
	public static final String URL_PARAM_GPRS = "gprs";
	// 渠道
	public static final String URL_PARAM_CHANNEL = "channel";
	// 客户端
	public static final String URL_PARAM_CLIENT = "client";
	// 用户设备类型
	public static final String URL_PARAM_DEVICE = "device";
	// 纬度
	public static final String URL_PARAM_LAT = "lat";
	// 经度
	public static final String URL_PARAM_LON = "lon";

	public static final String URL_PARAM_GCW_UID = "gcw_uid";
	public static final String URL_PARAM_DIU3 = "diu3";
	//旧 IMEI
	public static final String URL_PARAM_DIU = "diu";
	public static final String URL_PARAM_DIU2 = "diu2";
	public static final String URL_PARAM_DIC = "dic";
	//Appid
	public static final String URL_PARAM_APPID = "appid";
	//客户端版本
	public static final String URL_PARAM_VERSION = "version";
	//接入点
	public static final String URL_PARAM_VIA = "via";
	//客户端Pkg名
	public static final String URL_PARAM_PKG = "pkg";
	public static final String URL_PARAM_APP = "app";

	public static final String URL_PARAM_CACHE = "cache";
	public static final String URL_PARAM_DIV = "div";
	//增量返回标识
	public static final String URL_PARAM_FEATURE_NEW = "f_n";
	public static final String URL_PARAM_VID = "vid";
	//分类 id
	public static final String URL_PARAM_CATEGORY_ID = "category_id";
	//ab实验分组标签
	public static final String URL_PARAM_ABTAG = "abtag";
	//来源城市
	public static final String URL_PARAM_CITY = "city";

	/**
	 * Pairs with URL_PARAM_CITY above.
	 */
	public static final String URL_PARAM_PROVINCE = "province";

	public static final String URL_PARAM_XG_TOKEN = "xinge";
	//oppo  PUSH  ID
	public static final String URL_PARAM_OPPO_TOKEN = "oppotoken";
	public static final String URL_PARAM_PUSH_TOKEN = "push_token";
	public static final String URL_PARAM_SMALL_VIDEO = "smallvideo";//是否显示小视频标示  0不显示  1显示
	//绑定用
	public static final String URL_PARAM_TOKEN = "token";
	//所属员工id(绑定用)
	public static final String URL_PARAM_STAFF_ID = "staff_id";


	public final static String URL_PARAM_LASTID = "last_id";
	public final static String URL_PARAM_PAGE = "page";

	/**
	 * These two are values, not parameter names; by their prefix they pair with URL_PARAM_OP, the
	 * refresh or load-more mode key.
	 */
	public final static String REFRESH_OP_REFRESH = "refresh";
	public final static String REFRESH_OP_NEXT = "next";

	/**
	 * Keys for an id range and a row count; endid has no underscore while last_id above has one,
	 * so copy each value exactly rather than by pattern.
	 */
	public final static String URL_PARAM_STARTID = "startid";
	public final static String URL_PARAM_END_ID = "endid";
	public final static String URL_PARAM_ROWNUM = "rownum";
}
