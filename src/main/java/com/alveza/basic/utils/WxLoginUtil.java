/*
 * Runs a WeChat login inside a short-lived Activity and reports success to a callback supplied by
 * the caller. checkLogin or noCheckLogin store the callback in a static field and launch this
 * Activity. onCreate then registers a broadcast receiver, starts the login through WeChatLogin
 * with the handler below, and shows a loading dialog. The outcome arrives either as a handler
 * message (success, error with detail, or server failure) or as a CancelLoginEvent over EventBus,
 * and each of these paths closes the dialog and finishes. The callback field is static, so only
 * one pending login callback exists at a time.
 */
package com.alveza.basic.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alveza.common.base.CommonBaseActivity;
import com.alveza.lxy.R;
import com.alveza.lxy.app.BaseActivity;
import com.alveza.lxy.broadcastReceiver.WXLoginBroadcastReceiver;

import app.dialog.LoadingDialog;
import app.core.base.helper.UserSession;
import app.core.common.utils.event.EventBusHelper;
import app.core.common.utils.event.message.CancelLoginEvent;
import app.core.WeChatLogin;
import app.share.WeChatShare;
import com.hjq.toast.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登入微信
 *
 */

public class WxLoginUtil extends Activity {
    public WeChatLogin loginHelper;
    public LoadingDialog loadingDialog;
    public WXLoginBroadcastReceiver loginReceiver;
    /**
     * Static so it survives from the launching activity into the new instance of this one. Success
     * and onActivityResult reset it to null, while the failure and cancel paths leave it set until
     * the next setCallback.
     */
    public static LoginCallback loginCallback;

    public static LoginCallback getCallback() {
        return loginCallback;
    }

    /**
     * Returns the stored value so the call can be chained; passing null clears the pending
     * callback.
     */
    public static LoginCallback setCallback(LoginCallback callback) {
        loginCallback = callback;
        return loginCallback;
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes: -1 is a failure whose msg.obj is formatted into the auth-failure string, -2
            // is a server failure, and 1 is success. Any other what value is ignored and leaves
            // the activity open.
            switch (msg.what) {
                case -1:
                    // 登录失败，附带错误信息
                    ToastUtils.show(String.format(getResources().getString(R.string.err_auth_fail), msg.obj));
                    dismissLoadingDialog();
                    finish();
                    break;
                case -2:
                    // 登录失败
                    ToastUtils.show(getResources().getString(R.string.err_server_fail));
                    dismissLoadingDialog();
                    finish();
                    break;
                case 1:
                    ToastUtils.show("登录成功");
                    // Announces the login state change with a broadcast before the callback runs.
                    Intent broadcastIntent = new Intent("com.alveza.lxy.logoutorlogin");
                    sendBroadcast(broadcastIntent);
                    // 调取接口回调
                    if (loginCallback != null) {
                        loginCallback.onSuccess();
                    }
                    // Cleared after the call, so a later launch cannot fire this caller's callback
                    // a second time.
                    WxLoginUtil.setCallback(null);
                    dismissLoadingDialog();
                    finish();
                    break;
            }
        }
    };

    /**
     * 登录成功后的回调
     */
    public interface LoginCallback {
        void onSuccess();
    }

    /**
     * Compared with the incoming request code in onActivityResult; only code 1 together with
     * RESULT_OK triggers the callback.
     */
    public int requestCode = 1;

    /**
     * Does nothing for a missing or finishing activity or a null callback. When UserSession
     * already reports a login, the callback runs at once on the caller's thread and no activity is
     * started.
     */
    public static void checkLogin(CommonBaseActivity activity, LoginCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (callback == null) {
            return;
        }
        if (UserSession.isLoggedIn()) {
            callback.onSuccess();
        } else {
            WxLoginUtil.setCallback(callback);
            activity.jump2Activity(WxLoginUtil.class);
        }
    }

    /**
     * Unlike checkLogin, this skips the session check and accepts a null callback, so the login
     * screen is launched for any live activity.
     */
    public static void noCheckLogin(BaseActivity activity, LoginCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        WxLoginUtil.setCallback(callback);
        activity.jump2Activity(WxLoginUtil.class);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes first, then fires the callback held in the static field, and clears it whatever
        // the result was.
        finish();
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            if (WxLoginUtil.loginCallback != null) {
                WxLoginUtil.loginCallback.onSuccess();
            }
        }
        WxLoginUtil.setCallback(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!WeChatShare.isWeChatInstalled(this)){
            finish();
        }
        // The receiver is registered before login(true) starts, so the result broadcast has a
        // listener when it arrives.
        registerLoginReceiver();
        loginHelper = new WeChatLogin(this, handler);
        loginHelper.login(true);
        showLoadingDialog();
        // 注册事件接收
        EventBusHelper.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterLoginReceiver();
        // 注销事件接收
        EventBusHelper.unregister(this);
    }

    /**
     * 取消登录的消息接收
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginCancelMessage(CancelLoginEvent event) {
        ToastUtils.show("取消登录");
        dismissLoadingDialog();
        finish();
    }

    /**
     * 显示dialog
     */
    public final void showLoadingDialog() {
        // One dialog is created lazily and then reused; the isShowing check stops it from being
        // shown twice.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 关闭dialog
     */
    public final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * =========================登录相关操作=======================
     */

    /**
     * 注册微信登录广播
     */
    public final void registerLoginReceiver() {
        // The receiver hands the broadcast intent to loginHelper.onActivityResult with zero
        // request and result codes. The null check covers a broadcast that arrives before
        // loginHelper is assigned on the next line of onCreate.
        loginReceiver = new WXLoginBroadcastReceiver(new WXLoginBroadcastReceiver.WXLoginListener() {
            @Override
            public void onResult(Intent intent) {
                if (loginHelper != null) {
                    loginHelper.onActivityResult(0, 0, intent);
                }
            }
        });
        IntentFilter loginFilter = new IntentFilter("com.alveza.lxy.action.ACTION_LOGIN_WX_SUCCEED");
        registerReceiver(loginReceiver, loginFilter);
    }

    /**
     * 解注册微信登录广播
     */
    public final void unregisterLoginReceiver() {
        // Guards the case where registerLoginReceiver never ran and loginReceiver is still null.
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
    }

}
