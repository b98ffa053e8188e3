package com.alveza.common.utils;

import android.content.Context;

import base.util.NetworkUtils;

/**
 * Connection checks for the player and web screens. networkType is the last type that a screen
 * has seen ("" before any, "UNKNOWN" for no network); the screens store and compare it.
 */
public class NetWorkHelper {

    public static String networkType = "";

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isConnected(context);
    }

    public static boolean isWifi(Context context) {
        return "WIFI".equals(NetworkUtils.getNetworkType(context));
    }
}
