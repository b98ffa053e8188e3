package com.alveza.basic.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.alveza.lxy.R;
import com.alveza.lxy.Screens;
import com.alveza.lxy.activity.LoginActivityTest;
import com.alveza.lxy.activity.WebViewActivity;
import com.alveza.lxy.app.TestGlobalApplication;
import com.alveza.lxy.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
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

    /** The certificate of the WeChat app, which the SDK checks before it talks to WeChat. */
    private static final String WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    private final ApiStandIn server = TestGlobalApplication.server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature(WECHAT_CERTIFICATE)};
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /** A page that needs login, its login button tapped: the WeChat login screen that it opens. */
    private Activity[] tapPageLogin() {
        Intent intent = new Intent(app, WebViewActivity.class);
        intent.putExtra("EXTRA_WEBVIEW_URL", server.getBaseUrl() + "page.html");
        intent.putExtra("EXTRA_WEBVIEW_NEEDLOGIN", true);
        Activity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        page.findViewById(R.id.login_button).performClick();
        return new Activity[] {page, Screens.next(page)};
    }

    /** WeChat's answer to SendAuth, delivered to WXEntryActivity the way the SDK's channel delivers it. */
    private void answer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void theAnswersCodeLogsInAndThePageReloads() throws Exception {
        server.registerWxCode("wx-code-1", "13800000003");
        Activity[] screens = tapPageLogin();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));

        answer(BaseResp.ErrCode.ERR_OK, "wx-code-1");
        Screens.await(() -> screens[1].isFinishing());

        assertEquals("wx-code-1", server.calls("1.0/user/wxlogin").get(0).get("code"));
        assertEquals("13800000003", server.userOf(UserSession.getAccount().token));
        assertEquals("王芳", UserSession.getStaffName());
        assertEquals("登录成功", LoginActivityTest.lastToast());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.alveza.lxy.logoutorlogin".equals(i.getAction())));
        WebView web = screens[0].findViewById(R.id.webview_container);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.getBaseUrl() + "page.html"));
    }

    @Test
    public void aCancelledOrRefusedAnswerShowsItsMessageAndCloses() throws Exception {
        Activity cancelled = tapPageLogin()[1];
        answer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        Screens.await(cancelled::isFinishing);
        assertEquals("取消登录", LoginActivityTest.lastToast());
        assertTrue(server.calls("1.0/user/wxlogin").isEmpty());

        Activity refused = tapPageLogin()[1];
        answer(BaseResp.ErrCode.ERR_OK, "wx-code-unknown");
        Screens.await(refused::isFinishing);
        assertEquals("授权失败：微信登录出错-6", LoginActivityTest.lastToast());
        assertFalse(UserSession.isLoggedIn());
    }
}
