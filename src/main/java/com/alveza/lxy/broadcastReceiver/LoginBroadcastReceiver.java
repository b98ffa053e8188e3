/*
 * Forwards the login and logout broadcast actions to the LoginListener given in the constructor;
 * any other action is ignored.
 */
package com.alveza.lxy.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * ##############################################
 * 登录 广播
 *
 *
 * ##############################################
 */
public class LoginBroadcastReceiver extends BroadcastReceiver {

    public LoginListener listener;

    public LoginBroadcastReceiver(LoginListener listener){
        this.listener = listener;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A switch on a String throws NullPointerException if the action is null; actions matching
        // neither case fall through and do nothing.
        switch (action){
            case "com.alveza.lxy.logoutorlogin":
                if(listener!=null){
                    listener.onLoginSuccess();
                }
                break;
            case "com.alveza.lxy.logoutorlogout":
                if(listener!=null){
                    listener.onLogout();
                }
                break;
        }
    }

    public interface LoginListener{
        void onLoginSuccess();
        void onLogout();
    }
}
