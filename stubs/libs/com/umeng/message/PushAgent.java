// Stand-in for the Umeng push SDK's agent (not served by Maven Central; a push service is not rebuilt): the app's start
// is accepted and nothing is registered anywhere.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }
}
