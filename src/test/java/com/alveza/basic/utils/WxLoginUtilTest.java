/*
 * Tests WeChat login started from a web page that needs login. WeChatHost.install runs before each
 * test. tapPageLogin opens WebViewActivity with the need-login flag, taps its login button and
 * returns the page and the login screen it starts; answer then delivers a SendAuth.Resp through
 * WeChatHost. On success the tests check the request sent to WeChat, the server's wxlogin call,
 * the session, the toast, the login broadcast and the page reload. For a cancel or an unknown code
 * they check the toast and that no session is saved.
 */
package com.alveza.basic.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.alveza.lxy.R;
import com.alveza.lxy.Screens;
import com.alveza.lxy.WeChatHost;
import com.alveza.lxy.activity.LoginActivityTest;
import com.alveza.lxy.activity.WebViewActivity;
import com.alveza.lxy.app.TestGlobalApplication;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.base.helper.UserSession;
import stubs.server.ApiStandIn;

/** J6: WeChat login from a page's login panel; the WeChat app (not here) is played by its answer, sent as the SDK sends it. */
@RunWith(RobolectricTestRunner.class)
public class WxLoginUtilTest {

    /**
     * Application-wide server object; it maps WeChat codes to accounts and records wxlogin calls.
     */
    private final ApiStandIn server = TestGlobalApplication.server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installWeChat() {
        // Runs before each test, ahead of the login screen that sends the auth request.
        WeChatHost.install();
    }

    /** A page that needs login, its login button tapped: the WeChat login screen that it opens. */
    private Activity[] tapPageLogin() {
        Intent intent = new Intent(app, WebViewActivity.class);
        intent.putExtra("EXTRA_WEBVIEW_URL", server.getBaseUrl() + "page.html");
        // The need-login flag is what gives the page the login_button tapped below.
        intent.putExtra("EXTRA_WEBVIEW_NEEDLOGIN", true);
        Activity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        page.findViewById(R.id.login_button).performClick();
        // Index 0 is the page and index 1 is the screen started from it.
        return new Activity[] {page, Screens.next(page)};
    }

    /** WeChat's answer to SendAuth. */
    private void answer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode picks the branch: with ERR_OK the code goes to the server, and with a cancel
        // nothing is sent.
        resp.errCode = errCode;
        resp.code = code;
        WeChatHost.answer(resp);
    }

    @Test
    public void theAnswersCodeLogsInAndThePageReloads() throws Exception {
        // Maps the code to the third account, so a successful exchange signs that account in.
        server.registerWxCode("wx-code-1", "13800000003");
        Activity[] screens = tapPageLogin();
        // The auth request goes to the WeChat package with scope snsapi_userinfo.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));

        answer(BaseResp.ErrCode.ERR_OK, "wx-code-1");
        // The login screen finishes once the answer is handled.
        Screens.await(() -> screens[1].isFinishing());

        assertEquals("wx-code-1", server.calls("1.0/user/wxlogin").get(0).get("code"));
        // The session token belongs to the account the code was registered for.
        assertEquals("13800000003", server.userOf(UserSession.getAccount().token));
        assertEquals("王芳", UserSession.getStaffName());
        assertEquals("登录成功", LoginActivityTest.lastToast());
        // A broadcast with the logoutorlogin action must be among those sent.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.alveza.lxy.logoutorlogin".equals(i.getAction())));
        WebView web = screens[0].findViewById(R.id.webview_container);
        // startsWith lets the reloaded address carry anything after page.html.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.getBaseUrl() + "page.html"));
    }

    @Test
    public void aCancelledOrRefusedAnswerShowsItsMessageAndCloses() throws Exception {
        Activity cancelled = tapPageLogin()[1];
        // A cancel carries no code and leads to no wxlogin call.
        answer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        Screens.await(cancelled::isFinishing);
        assertEquals("取消登录", LoginActivityTest.lastToast());
        assertTrue(server.calls("1.0/user/wxlogin").isEmpty());

        Activity refused = tapPageLogin()[1];
        // An unregistered code is refused by the server; the toast shows the error text asserted
        // below, and no session is saved.
        answer(BaseResp.ErrCode.ERR_OK, "wx-code-unknown");
        Screens.await(refused::isFinishing);
        assertEquals("授权失败：微信登录出错-6", LoginActivityTest.lastToast());
        assertFalse(UserSession.isLoggedIn());
    }
}
