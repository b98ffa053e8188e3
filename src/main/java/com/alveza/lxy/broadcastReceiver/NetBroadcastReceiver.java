package com.alveza.lxy.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import base.util.NetworkUtils;

/**
 * Registered for android.net.conn.CONNECTIVITY_CHANGE; tells its listener the network type after
 * each change ("UNKNOWN" when there is no network).
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    public NetworkChangeListener listener;

    public void setNetworkChangeListener(NetworkChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            listener.onNetworkChanged(NetworkUtils.getNetworkType(context));
        }
    }

    public interface NetworkChangeListener {
        void onNetworkChanged(String networkType);
    }
}
