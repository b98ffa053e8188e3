// Stand-in for the Umeng push SDK's activity that a vendor push click opens (not served by Maven Central; a push
// service is not rebuilt). The push host calls onMessage with the clicked message's Intent; this base does nothing with
// it.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;

public class UmengNotifyClickActivity extends Activity {

    public void onMessage(Intent intent) {
    }
}
