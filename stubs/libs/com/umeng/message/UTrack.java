// Stand-in for the Umeng push SDK's message tracking (not served by Maven Central; a push service is not rebuilt):
// clicks and dismissals are kept in memory, oldest first, and reported nowhere.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

public class UTrack {

    private static UTrack instance;

    public final List<UMessage> clicks = new ArrayList<>();
    public final List<UMessage> dismissals = new ArrayList<>();

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgClick(UMessage message) {
        clicks.add(message);
    }

    public void trackMsgDismissed(UMessage message) {
        dismissals.add(message);
    }
}
