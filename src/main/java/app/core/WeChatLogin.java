/*
 * Runs WeChat OAuth login and reports the outcome to the caller's Handler. The constructor stores
 * the application context and handler, then registers the app into the static api that every
 * instance shares. login checks that WeChat is installed before sending the auth request. The auth
 * code then arrives through onActivityResult's intent extra and goes to loginWithCode. That method
 * exchanges the code on the server and saves the account. Each outcome is posted as what 1 on
 * success, or what -1 with a text message on failure.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.alveza.common.utils.Account;
import com.alveza.datasdk.model.User;
import com.alveza.datasdk.rxutils.CallbackListener;
import com.alveza.datasdk.rxutils.RxCallback;
import com.alveza.datasdk.rxutils.RxHelper;
import com.alveza.login.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.core.base.helper.UserSession;
import shared.module.common.report.ErrorReporter;

public class WeChatLogin extends HandlerBase {

    public Context appContext;

    public static IWXAPI api;

    public WeChatLogin(Activity activity, Handler handler) {
        this.appContext = activity.getApplicationContext();
        this.handler = handler;
        registerApp(appContext);
    }

    public static void registerApp(Context context) {
        try {
            // Any exception, including a missing resource, is printed and swallowed, and api then
            // keeps its earlier value.
            String appId = context.getString(R.string.WEIXIN_APP_ID);
            api = WXAPIFactory.createWXAPI(context, appId, true);
            api.registerApp(appId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo"; // 自定义信息
        // Needs registerApp to have run first, because api is read without a null check.
        api.sendReq(req);
    }

    public void login(boolean isFocusRefresh) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(AppContext.getContext(), "本机未安装微信，请先下载安装微信", Toast.LENGTH_LONG).show();
        } else {
            sendAuthRequest();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (data == null) {
                // Each failure message ends in its own number, -1 through -6, so the message alone
                // tells which step failed.
                postMessage(-1, "微信授权出错-1");
                return;
            }
            String code = data.getStringExtra("weixinlogin");
            if (TextUtils.isEmpty(code)) {
                postMessage(-1, "微信授权出错-2");
                return;
            }
            loginWithCode(code);
        } catch (Exception e) {
            e.printStackTrace();
            postMessage(-1, "微信授权出错-3");
        }
    }

    public final void loginWithCode(String code) {
        if (TextUtils.isEmpty(code)) {
            postMessage(-1, "微信授权出错-4");
            return;
        }

        // Exchanges the auth code for the user. On success, saves the user's staff account as the
        // session.
        RxHelper.getInstance().enqueue(null, RxHelper.apiService().getWxUserInfo(code), new RxCallback<User>() {
            @Override
            public void onSuccess(User data, CallbackListener.EntityBody body) {
                if (data != null) {
                    Account account = data.getStaff();

                    UserSession.saveAccount(account);
                    postEmptyMessage(1);
                } else {
                    postMessage(-1, "微信登录出错-5");
                }
            }

            @Override
            public void onFailure(String message, int code) {
                ErrorReporter.report(message);
                postMessage(-1, "微信登录出错-6");
            }
        });
    }

}
