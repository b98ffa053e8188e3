/*
 * Turns three follow-related broadcast actions into calls on a FollowListener. The owner assigns
 * the listener through the public field, and while it is null, received broadcasts trigger
 * nothing.
 */
package com.alveza.lxy.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * ##############################################
 * 关注 广播
 *
 *
 * ##############################################
 */
public class FollowBroadcastReceiver extends BroadcastReceiver {
    public FollowListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Called before the action is checked, so for an ordered broadcast no lower-priority
            // receiver gets it, whatever the action.
            abortBroadcast();
            // A null action throws here and is caught below, so no callback runs.
            if(intent.getAction().equals("com.alveza.lxy.login.follow")){
                if(listener!=null){
                    listener.onLogin();
                }
            }else if(intent.getAction().equals("com.alveza.lxy.profile.follow")){
                if(listener!=null){
                    listener.onProfileFollow();
                }
            }else if(intent.getAction().equals("com.alveza.lxy.profile.unfollow")){
                if(listener!=null){
                    listener.onProfileUnfollow();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface FollowListener{
        void onLogin();
        void onProfileFollow();
        void onProfileUnfollow();
    }

}
