/*
 * Handles a tap on a push notification and routes it to a screen. Both entry paths fill a
 * UMessageModel and pass it to buildIntent. onCreate uses parameters that PushParams reads from
 * the launching intent, and onMessage uses a JSON body delivered by the push SDK. buildIntent
 * picks the target activity from the push type and copies the model's fields into extras, and each
 * path then starts that target on top of its declared parent stack through TaskStackBuilder and
 * finishes this activity. SpaceActivity later reads the "notification", "id", "job_id", "uid" and
 * "EXTRA_WEBVIEW_TYPE" extras set here.
 */
package com.alveza.lxy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alveza.lxy.player.DancePlayActivity;
import com.alveza.lxy.xmpush.PushMessageModel;
import com.alveza.lxy.xmpush.UMessageModel;
import com.umeng.message.UTrack;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import androidx.core.app.TaskStackBuilder;

import app.util.IntentHelper;
import app.util.Logger;
import app.core.base.helper.UserSession;
import push.intent.PushParams;

import org.json.JSONObject;

/**
 * 推送通知点击事件
 */
public class PushClickActivity extends UmengNotifyClickActivity {

    /**
     * Parser over the launching intent; assigned in onCreate and read only there.
     */
    public PushParams pushParser;

    /**
     * Maps model.type to an activity and falls back to MainActivity when the field that target
     * needs is empty: "1" needs vid, "2" needs url, "3" needs uid, and "4" or any other type goes
     * straight to MainActivity. A null type makes the switch throw NullPointerException, which
     * onMessage catches and answers by opening the main screen.
     */
    public final Intent buildIntent(Context ctx, UMessageModel model) {
        Intent intent = new Intent();
        String pushType = model.type;
        Class<?> mClass;
        switch (pushType) {
            case "1":
                if (TextUtils.isEmpty(model.vid)) {
                    mClass = MainActivity.class;
                } else {
                    mClass = DancePlayActivity.class;
                }
                break;
            case "2":
                if (TextUtils.isEmpty(model.url)) {
                    mClass = MainActivity.class;
                } else {
                    mClass = WebViewActivity.class;
                }
                break;
            case "3":
                if (TextUtils.isEmpty(model.uid)) {
                    mClass = MainActivity.class;
                } else {
                    // 自己的空间直接回首页
                    if (UserSession.isLoggedIn() && model.uid.equals(UserSession.getUid())) {
                        mClass = MainActivity.class;
                    } else {
                        mClass = SpaceActivity.class;
                    }
                }
                break;
            case "4":
            default:
                mClass = MainActivity.class;
                break;
        }

        Logger.info("PushClickActivity", " cls= " + mClass.getName());

        intent.setClass(ctx, mClass);
        intent.setClassName(ctx, mClass.getName());
        // All fields are copied whatever the target, so each destination reads only the keys it
        // knows; vid travels as "mid", and uid goes under both "EXTRA_PULLID" and "uid".
        intent.putExtra("id", model.id);
        intent.putExtra("mid", model.vid);
        intent.putExtra("notification", true);
        intent.putExtra("job_id", model.job_id);
        intent.putExtra("EXTRA_WEBVIEW_URL", model.url);
        intent.putExtra("EXTRA_WEBVIEW_TITLE", model.title);
        intent.putExtra("EXTRA_WEBVIEW_TYPE", model.type);
        intent.putExtra("EXTRA_PULLID", model.uid);
        intent.putExtra("uid", model.uid);
        intent.putExtra("name", model.name);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be built before the isOpushEnabled check, which reads this intent's push
        // parameters.
        pushParser = new PushParams(getIntent());

        // Without push parameters the tap just opens the main screen.
        if (pushParser.isOpushEnabled()) {
            UMessageModel messageModel = new UMessageModel();
            Logger.info("PushClickActivity", " onCreate is opush");
            messageModel.type = pushParser.getType();
            messageModel.vid = pushParser.getVid();
            messageModel.effect = pushParser.getEffect();
            messageModel.mp3id = pushParser.getMp3Id();
            messageModel.name = pushParser.getName();
            messageModel.pid = pushParser.getPid();
            messageModel.uid = pushParser.getUid();
            messageModel.url = pushParser.getUrl();
            messageModel.id = pushParser.getId();
            messageModel.job_id = pushParser.getJobId();
            Intent intent = buildIntent(this, messageModel);
            // The opush extras are added after buildIntent, so they reach whichever activity was
            // picked; "id" is written again here from the parser.
            intent.putExtra("opush", pushParser.getOpush());
            intent.putExtra("opush_vid", pushParser.getVid());
            intent.putExtra("opush_type", pushParser.getType());
            intent.putExtra("opush_job_id", pushParser.getJobId());
            intent.putExtra("id", pushParser.getId());
            // The parent stack comes from the target's declared parent activities, so Back from
            // the opened screen returns through them instead of leaving the app.
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
            try {
                // buildIntent always sets the component, so getComponent is not null here; if the
                // class cannot be loaded, the stack holds just the target intent.
                Logger.info("PushClickActivity", " onCreate class=" + Class.forName(intent.getComponent().getClassName()));
                taskStackBuilder.addParentStack(Class.forName(intent.getComponent().getClassName()));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            taskStackBuilder.addNextIntent(intent);
            taskStackBuilder.startActivities();
            finish();
        } else {
            IntentHelper.openMain(this, false);
            finish();
        }
    }

    @Override
    public void onMessage(Intent intent) {
        // Returns before calling super, so a null intent is not forwarded to the base class and
        // this activity is not finished.
        if (intent == null) {
            return;
        }

        super.onMessage(intent);
        UMessageModel uMessageModel;
        // Defaults used when the body lacks a value: type "4" routes to MainActivity, and job_id,
        // effect and mp3id fall back to "-1".
        String type = "4";
        String uid = "";
        String url = "";
        String vid = "";
        String pid = "";
        String jobId = "-1";
        String effect = "-1";
        String mp3id = "-1";
        String id = "";
        String name = "";
        try {
            String message = intent.getStringExtra("body");
            // An empty or missing body starts nothing, but the activity is still finished at the
            // end.
            if (!(message == null || message.length() == 0)) {
                UMessage msg = new UMessage(new JSONObject(message));
                try {
                    JSONObject params = new JSONObject("{}");
                    try {
                        Gson gson = new Gson();
                        // Every "[]" in the custom JSON is replaced with "{}" before parsing, so
                        // an empty array is read as an empty object.
                        if (msg.custom.contains("[]")) {
                            msg.custom = msg.custom.replace("[]", "{}");
                        }
                        PushMessageModel model = gson.fromJson(msg.custom, PushMessageModel.class);
                        JSONObject custom = new JSONObject(msg.custom);
                        // type is taken before "param" is read; if "param" is absent or not a JSON
                        // string, the exception leaves params as {} while keeping this type.
                        type = model.type;
                        params = new JSONObject(custom.getString("param"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Each key absent from params gets its default, so an empty params yields uid
                    // "", url "" and vid "", which routes types "1", "2" and "3" to MainActivity.
                    pid = params.has("pid") ? params.getString("pid") : "";
                    uid = params.has("uid") ? params.getString("uid") : "";
                    url = params.has("url") ? params.getString("url") : "";
                    vid = params.has("vid") ? params.getString("vid") : "";
                    id = params.has("id") ? params.getString("id") : "";
                    name = params.has("name") ? params.getString("name") : "";
                    jobId = params.has("job_id") ? params.getString("job_id") : "-1";
                    effect = params.has("effect") ? params.getString("effect") : "-1";
                    mp3id = params.has("mp3id") ? params.getString("mp3id") : "-1";
                    // The click is reported to the push SDK's tracker before navigation.
                    UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                    uMessageModel = new UMessageModel();
                    uMessageModel.title = msg.title;
                    uMessageModel.isnotify = true;
                    uMessageModel.job_id = jobId;
                    uMessageModel.largeIcon = msg.largeIcon;
                    uMessageModel.text = msg.text;
                    uMessageModel.type = type;
                    uMessageModel.url = url;
                    uMessageModel.vid = vid;
                    uMessageModel.uid = uid;
                    uMessageModel.pid = pid;
                    uMessageModel.name = name;
                    uMessageModel.pic_type = "1";
                    uMessageModel.mp3id = mp3id;
                    uMessageModel.effect = effect;
                    uMessageModel.id = id;
                    Logger.info("PushClickActivity", " onMessage is miui/emui system push");
                    Intent target = buildIntent(this, uMessageModel);
                    TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
                    try {
                        Logger.info("PushClickActivity", " onMessage class=" + Class.forName(target.getComponent().getClassName()));
                        taskStackBuilder.addParentStack(Class.forName(target.getComponent().getClassName()));
                    } catch (ClassNotFoundException e1) {
                        e1.printStackTrace();
                    }
                    taskStackBuilder.addNextIntent(target);
                    taskStackBuilder.startActivities();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    IntentHelper.openMain(this, false);
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
            IntentHelper.openMain(this, false);
        }
        finish();
    }
}
