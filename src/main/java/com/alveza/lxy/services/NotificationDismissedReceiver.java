/*
 * Runs when a notification is dismissed. It reads identifiers from the Intent and sends them,
 * along with tag "2" and the encoded current time, to the addNotification API through RxHelper.
 * Then it calls the app-wide DismissListener held in GlobalApplication, if one is set. Both
 * request callbacks are empty, so the result of the request is not acted on.
 */
package com.alveza.lxy.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alveza.datasdk.rxutils.CallbackListener;
import com.alveza.datasdk.rxutils.RxCallback;
import com.alveza.datasdk.rxutils.RxHelper;
import com.alveza.datasdk.utils.HashMapReplaceNull;
import com.alveza.lxy.app.GlobalApplication;

import ui.callback.DismissListener;
import app.util.DateUtils2;

import java.util.Map;

public class NotificationDismissedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        extras.getInt("com.bokec.dacne.notificationdeleteId");

        // vid and id both read the "id" extra, so the request carries the same value under both
        // keys.
        String vid = intent.getStringExtra("id");
        String extraType = intent.getStringExtra("EXTRA_WEBVIEW_TYPE");
        String jobid = intent.getStringExtra("job_id");
        String id = intent.getStringExtra("id");

        // getStringExtra returns null for missing extras; how those nulls are sent depends on
        // HashMapReplaceNull.
        Map<String, Object> param = new HashMapReplaceNull<>();
        param.put("vid", vid);
        param.put("id", id);
        param.put("tag", "2");
        param.put("type", extraType);
        param.put("job_id", jobid);
        param.put("time", DateUtils2.encodedNow());
        // Both callbacks below are empty, so a failed report is neither retried nor logged.
        RxHelper.getInstance().enqueue(
                null,
                RxHelper.apiService().addNotification(param),
                new RxCallback<Object>() {
                    @Override
                    public void onSuccess(Object entity,
                            CallbackListener.EntityBody body) {

                    }

                    @Override
                    public void onFailure(String code, int operation) {
                    }
                });

        // Read into a local once, so the null check and the call use the same reference even if
        // the static field changes between them.
        DismissListener iPushClickOrDismiss = GlobalApplication.iPushClickOrDismiss;
        if (iPushClickOrDismiss != null)
        {
            iPushClickOrDismiss.onDismiss();
        }
    }
}
