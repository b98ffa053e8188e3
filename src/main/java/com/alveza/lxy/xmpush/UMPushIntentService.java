/*
 * Turns each incoming push message into a local notification. The intent's body extra is parsed
 * into a UMessage, and a dismiss/click listener for it is stored in a global slot. The message's
 * custom JSON supplies a type plus param fields that fill a UMessageModel. The type, and whether
 * its matching param is present, picks the activity the notification opens, and the model goes to
 * NotificationHelper with the static messageCount. Exceptions are printed and swallowed at two
 * levels, so a bad payload yields no notification rather than a crash.
 */
package com.alveza.lxy.xmpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alveza.lxy.activity.MainActivity;
import com.alveza.lxy.activity.SpaceActivity;
import com.alveza.lxy.activity.WebViewActivity;
import com.alveza.lxy.app.GlobalApplication;
import com.alveza.lxy.player.DancePlayActivity;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import app.util.GsonHelper;
import app.util.NotificationHelper;
import app.util.Logger;
import base.util.NetworkUtils;
import ui.callback.DismissListener;

import org.json.JSONObject;

/**
 * 友盟推送消息处理服务
 */
public class UMPushIntentService extends UmengMessageService {
    public static boolean sEnabled;
    public static final String TAG = UMPushIntentService.class.getName();
    /**
     * Static, so it persists across service instances in the process; it starts at 1 and is raised
     * once per message whose body parses, even if building the notification then fails.
     */
    public static int messageCount = 1;

    public static String getTag() {
        return TAG;
    }

    @Override
    public void onMessage(final Context context, Intent intent) {
        String msg = "";
        try {
            String message = "onMessage: " + intent;
            // The skip flag applies only while a network connection is up; offline, messages are
            // handled even with the flag set.
            if (GlobalApplication.mSkipUmPush && NetworkUtils.isConnected(context)) {
                // 开启跳过友盟推送时不处理消息
                Logger.error("skip umeng push");
                return;
            }

            msg = intent.getStringExtra("body");
            // If the body is not valid JSON this throws to the outer catch, so no notification is
            // shown and messageCount is not raised.
            UMessage uMessage = new UMessage(new JSONObject(msg));
            // Replaces the previous global listener, so only the most recent message's dismiss and
            // action events are reported.
            registerClickListener(uMessage);
            if (null != msg && msg.length() != 0) {
                try {
                    String customM = uMessage.custom;
                    PushMessageModel pushMessageModel = GsonHelper.
                            INSTANCE.fromJson(customM, PushMessageModel.class);

                    // The custom JSON is read twice: Gson yields type, while param is taken as a
                    // raw JSON string and parsed again, since Param has no fields. A missing param
                    // throws to the inner catch and the message is dropped.
                    JSONObject object = new JSONObject(uMessage.custom);
                    String type = pushMessageModel.type;
                    String param = object.getString("param");

                    JSONObject param_jobject = new JSONObject(param);
                    // Absent keys stay empty strings, which the switch below treats as missing and
                    // routes to MainActivity.
                    String uid = "", url = "", vid = "", id = "";
                    if (param_jobject.has("uid")) {
                        uid = param_jobject.getString("uid");
                    }
                    if (param_jobject.has("url")) {
                        url = param_jobject.getString("url");
                    }
                    if (param_jobject.has("vid")) {
                        vid = param_jobject.getString("vid");
                    }
                    if (param_jobject.has("id")) {
                        id = param_jobject.getString("id");
                    }

                    //调用友盟的点击统计接口
                    UTrack.getInstance(getApplicationContext()).trackMsgClick(uMessage);
                    UMessageModel umessageModel = new UMessageModel();
                    umessageModel.title = uMessage.title;
                    umessageModel.isnotify = true;
                    umessageModel.largeIcon = uMessage.largeIcon;
                    umessageModel.text = uMessage.text;
                    umessageModel.type = type;
                    umessageModel.url = url;
                    umessageModel.vid = vid;
                    umessageModel.uid = uid;
                    umessageModel.id = id;
                    umessageModel.job_id = param_jobject.optString("job_id");

                    // 4：首页，1：播放页，2：网页，3：个人空间
                    switch (type) {
                        case "4": {
                            umessageModel.cls = MainActivity.class;
                            break;
                        }
                        case "1": {
                            if (TextUtils.isEmpty(vid)) {
                                umessageModel.cls = MainActivity.class;
                            } else {
                                umessageModel.cls = DancePlayActivity.class;
                            }
                            break;
                        }
                        case "2": {
                            if (TextUtils.isEmpty(url)) {
                                umessageModel.cls = MainActivity.class;
                            } else {
                                umessageModel.cls = WebViewActivity.class;
                            }
                            break;
                        }
                        case "3": {
                            if (TextUtils.isEmpty(uid)) {
                                umessageModel.cls = MainActivity.class;
                            } else {
                                umessageModel.cls = SpaceActivity.class;
                            }
                            break;
                        }
                        default: {
                            umessageModel.cls = MainActivity.class;
                            break;
                        }
                    }
                    // messageCount is passed before it is raised at the end of onMessage, so the
                    // first message uses 1.
                    NotificationHelper.showNotificationFromModel(context, umessageModel, messageCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Logger.debug("onTextMessage " + msg);
            messageCount += 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void registerClickListener(final UMessage message) {
        // Stored globally so code outside this service can report dismissal or action for the
        // message captured here.
        GlobalApplication.iPushClickOrDismiss = new DismissListener() {
            @Override public void onDismiss() {
                getTag();
                // 统计通知被忽略
                UTrack.getInstance(getApplicationContext()).trackMsgDismissed(message);
            }

            @Override public void onAction() {
                getTag();
                // 自动调用进行统计
                UTrack.getInstance(getApplicationContext()).trackMsgClick(message);
            }
        };
    }


}
