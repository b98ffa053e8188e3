/*
 * Entry activity that the WeChat SDK delivers requests and responses to. onCreate builds the
 * IWXAPI from the app id resource and passes it the launching intent, and onNewIntent does the
 * same for later intents, so the SDK calls back into onReq or onResp. Responses are sorted by
 * result code and type. Login results become a broadcast or a CancelLoginEvent, while share
 * results go to the server and the error reporter. Show-message requests become a deep-link
 * launch, and both paths then finish the activity.
 */
package com.alveza.lxy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import base.util.NetworkUtils;
import org.greenrobot.eventbus.EventBus;
import app.core.common.utils.event.message.CancelLoginEvent;
import shared.module.common.report.ErrorReporter;
import app.config.ShareConfig;
import app.util.IntentHelper;
import app.util.StatsUtils;

import com.alveza.datasdk.rxutils.CallbackListener;
import com.alveza.datasdk.rxutils.RxCallback;
import com.alveza.datasdk.rxutils.RxHelper;
import com.alveza.datasdk.utils.HashMapFilterNull;
import com.alveza.lxy.R;
import com.alveza.lxy.app.GlobalApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate, and onNewIntent relies on it already existing.
     */
    public IWXAPI wxApi;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wxApi = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.app_wx_id), false);
        wxApi.handleIntent(getIntent(), this);

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent just handed to the SDK.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page-end stats use the same class-name key as onResume, so the two calls pair up.
        StatsUtils.onPageEnd(this, WXEntryActivity.class.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsUtils.onPageStartResume(this, WXEntryActivity.class.getName());
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Only show-message requests are handled; other request types are ignored and the activity
        // stays open.
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                handleShowMessage((ShowMessageFromWX.Req) baseReq);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Each branch separates login (SendAuth.Resp) from share (SendMessageToWX.Resp). Responses
        // of any other type get no action, and the activity finishes in every case.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (baseResp instanceof SendAuth.Resp) {
                    sendLoginBroadcast(((SendAuth.Resp) baseResp).code);
                } else if (baseResp instanceof SendMessageToWX.Resp) { // 回调用于分享
                    sendShareSuccessBroadcast();
                    // Runs before reportShareSuccessSum, and both methods read
                    // GlobalApplication.share_id synchronously while building their requests.
                    reportShareCallback("share", ShareConfig.channel);
                    reportShareSuccessSum();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (baseResp instanceof SendAuth.Resp) {
                    EventBus.getDefault().post(new CancelLoginEvent());
                } else if (baseResp instanceof SendMessageToWX.Resp) {
                    ErrorReporter.report("ERR_USER_CANCEL");
                    reportShareCallback("share_fail", ShareConfig.channel);
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (baseResp instanceof SendAuth.Resp) {
                    EventBus.getDefault().post(new CancelLoginEvent());
                } else if (baseResp instanceof SendMessageToWX.Resp) {
                    ErrorReporter.report("ERR_AUTH_DENIED");
                    reportShareCallback("share_fail", ShareConfig.channel);
                }
                break;
            default:
                if (baseResp instanceof SendAuth.Resp) {
                    EventBus.getDefault().post(new CancelLoginEvent());
                } else if (baseResp instanceof SendMessageToWX.Resp) {
                    ErrorReporter.report("返回");
                    reportShareCallback("share_fail", ShareConfig.channel);
                }
                break;
        }
        finish();
    }

    // 微信自带来调用登录成功用于发广播给登录Activity回调
    public final void sendLoginBroadcast(String weixinlogin) {
        // A global broadcast, limited to this app by setPackage, carries the login auth code under
        // the extra weixinlogin.
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("weixinlogin", weixinlogin);
        broadcastIntent.setAction("com.alveza.lxy.action.ACTION_LOGIN_WX_SUCCEED");
        broadcastIntent.setPackage(getPackageName());
        sendBroadcast(broadcastIntent);
    }

    // 微信自带来调用分享成功用于回调
    public final void sendShareSuccessBroadcast() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.alveza.lxy.action.ACTION_SHARE_WX_SUCCEED");
        // A local broadcast, delivered only to receivers registered with LocalBroadcastManager in
        // this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    // 上报分享成功数
    public final void reportShareSuccessSum() {
        // Returns early when no share id is set, or when NetworkUtils.containsId finds the id
        // among those already recorded.
        if (TextUtils.isEmpty(GlobalApplication.share_id)) {
            return;
        }
        String total = NetworkUtils.getRecordedShareIds(getApplicationContext());
        if (!TextUtils.isEmpty(total) && !TextUtils.isEmpty(GlobalApplication.share_id)) {
            if (NetworkUtils.containsId(total, GlobalApplication.share_id)) {
                return;
            }
        }

        RxHelper.getInstance().enqueue(null, RxHelper.apiService().shareSuccessSum(GlobalApplication.share_id),
            new RxCallback<Object>(){
                @Override
                public void onFailure(String message, int code) {
                    // Success and failure both record the id and then clear share_id 2000 ms
                    // later. share_id is read again when the callback runs, not taken from the
                    // request.
                    NetworkUtils.recordShareId(getApplicationContext(),GlobalApplication.share_id);
                    // The no-argument Handler binds to the looper of the thread running this
                    // callback.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GlobalApplication.share_id = "";
                        }
                    }, 2000);
                }

                @Override
                public void onSuccess(Object result, CallbackListener.EntityBody entityBody) {
                    NetworkUtils.recordShareId(getApplicationContext(),GlobalApplication.share_id);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GlobalApplication.share_id = "";
                        }
                    }, 2000);
                }
            });
    }

    // 上报
    public final void reportShareCallback(String ac, String channel) {
        // Any action other than exactly share is normalized to share_fail.
        if (!"share".equals(ac)) {
            ac = "share_fail";
        }
        // vid carries the current share id and utm_medium the channel passed in, while utm_source
        // and utm_campaign are fixed values.
        HashMapFilterNull<String, Object> paramMap = new HashMapFilterNull<>();
        paramMap.put("ac", ac);
        paramMap.put("vid", GlobalApplication.share_id);
        paramMap.put("utm_campaign", "client_share");
        paramMap.put("utm_source", "bixukan_android");
        paramMap.put("utm_medium", channel);
        paramMap.put("utm_type", ShareConfig.shareType);

        RxHelper.getInstance().enqueue(null, RxHelper.apiService().shareCallback(paramMap), new RxCallback<Object>() {
            @Override
            public void onSuccess(Object result, CallbackListener.EntityBody entityBody) {
                // Only success clears share_id, after 2000 ms; failure leaves it set.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GlobalApplication.share_id = "";
                    }
                }, 2000);
            }

            @Override
            public void onFailure(String message, int code) {

            }
        });
    }

    public final void handleShowMessage(ShowMessageFromWX.Req showReq) {
        // Assumes the message carries a WXAppExtendObject, since any other media object makes this
        // cast throw ClassCastException.
        String hawkUrl = ((WXAppExtendObject) showReq.message.mediaObject).extInfo; // content字段
        if (!TextUtils.isEmpty(hawkUrl)) {
            String scheme = getResources().getString(R.string.url_scheme);
            // Accepts the app's URL scheme with or without a leading backspace character. replace
            // then removes every backspace in the string, not only the leading one.
            if (hawkUrl.startsWith(scheme) || hawkUrl.startsWith("\b" + scheme)) {
                if (hawkUrl.startsWith("\b")) {
                    hawkUrl = hawkUrl.replace("\b", "");
                }
                Uri uri = Uri.parse(hawkUrl);
                Intent target = new Intent();
                target.setData(uri);
                // Limiting the intent to this package means only this app's activities can handle
                // the link. If none resolves, the main screen opens instead.
                target.setPackage(getPackageName());
                if (target.resolveActivity(getPackageManager()) != null) {
                    startActivity(target);
                } else {
                    IntentHelper.openMain(this, false);
                }
            } else {
                IntentHelper.openMain(this, false);
            }
        } else {
            IntentHelper.openMain(this, false);
        }
        // The activity finishes after whichever screen was launched, including every fallback to
        // the main screen.
        finish();
    }
}
