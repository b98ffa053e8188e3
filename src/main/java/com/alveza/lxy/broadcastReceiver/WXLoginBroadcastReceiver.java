/*
 * Hands every received intent, whatever its action, unchanged to the listener given at
 * construction, which reads the login result from it.
 */
package com.alveza.lxy.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * ##############################################
 * 微信登录 广播
 *
 *
 * ##############################################
 */
public class WXLoginBroadcastReceiver extends BroadcastReceiver {

    public WXLoginListener listener;

    public WXLoginBroadcastReceiver(WXLoginListener listener){
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener, broadcasts are silently dropped.
        if(listener!=null){
            listener.onResult(intent);
        }
    }

    public interface WXLoginListener{
        void onResult(Intent intent);
    }
}
