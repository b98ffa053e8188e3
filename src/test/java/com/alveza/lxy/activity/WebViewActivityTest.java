package com.alveza.lxy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.alveza.basic.utils.WxLoginUtil;
import com.alveza.common.utils.Account;
import com.alveza.datasdk.R;
import com.alveza.lxy.Screens;
import com.alveza.lxy.WeChatHost;
import com.alveza.lxy.app.TestGlobalApplication;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.core.base.helper.UserSession;
import stubs.server.ApiStandIn;

/** J16: the web page screen: its URL, toolbar, JS bridge, link schemes, file chooser, login panel and push launch. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private final ApiStandIn server = TestGlobalApplication.server;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The default extras are set first, and putExtras then merges the test's bundle over them. A
     * test can therefore add keys such as EXTRA_WEBVIEW_NEEDLOGIN, or replace the URL or title.
     * setup() runs create through resume, so the first load has already been requested when this
     * returns.
     */
    private WebViewActivity open(Intent extras) {
        Intent intent = new Intent(app, WebViewActivity.class)
                .putExtra("EXTRA_WEBVIEW_URL", server.getBaseUrl() + "page.html?from=app")
                .putExtra("EXTRA_WEBVIEW_TITLE", "活动");
        intent.putExtras(extras);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private void signIn() {
        UserSession.save(new Gson().fromJson(server.accountJson("13800000001"), Account.class));
    }

    @Test
    public void thePageLoadsWithTheSessionAndTheToolbarDrivesIt() {
        signIn();
        WebViewActivity page = open(new Intent());
        ShadowWebView web = shadowOf(page.webView);

        // The URL already has a query (?from=app), so the token is expected to join it with
        // "&token=".
        assertEquals(server.getBaseUrl() + "page.html?from=app&token=" + UserSession.getAccount().token, web.getLastLoadedUrl());
        String agent = page.webView.getSettings().getUserAgentString();
        assertTrue(agent.endsWith(" Sampleapp-Android-1.0.4"));
        // The agent may hold no "/" anywhere, not merely end with the app tag.
        assertFalse(agent.contains("/"));

        // Two entries pushed in order leave b.html current. Back must therefore land on a.html and
        // forward return to b.html, while reload is counted exactly once.
        web.pushEntryToHistory(server.getBaseUrl() + "a.html");
        web.pushEntryToHistory(server.getBaseUrl() + "b.html");
        page.findViewById(R.id.back).performClick();
        assertEquals(server.getBaseUrl() + "a.html", page.webView.getUrl());
        page.findViewById(R.id.forward).performClick();
        assertEquals(server.getBaseUrl() + "b.html", page.webView.getUrl());
        page.findViewById(R.id.reload).performClick();
        assertEquals(1, web.getReloadInvocations());
        page.findViewById(R.id.close).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * With a custom view showing, back has to run that view's hide callback and clear customView.
     * The history stays at b.html and the activity does not finish.
     */
    @Test
    public void backInAFullScreenVideoLeavesTheFullScreenOnly() {
        WebViewActivity page = open(new Intent());
        shadowOf(page.webView).pushEntryToHistory(server.getBaseUrl() + "a.html");
        shadowOf(page.webView).pushEntryToHistory(server.getBaseUrl() + "b.html");
        boolean[] hidden = new boolean[1];
        // The empty FrameLayout and a callback that records its own call are passed straight to
        // onShowCustomView, as the page's video would trigger it.
        shadowOf(page.webView).getWebChromeClient().onShowCustomView(new FrameLayout(page), () -> hidden[0] = true);

        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(page.customView);
        assertTrue(hidden[0]);
        assertEquals(server.getBaseUrl() + "b.html", page.webView.getUrl());
        assertFalse(page.isFinishing());
    }

    /**
     * Cancelling the dialog, as a touch outside would, must still cancel the JsPromptResult. A
     * prompt left without an answer keeps the page's prompt() call blocked.
     */
    @Test
    public void aPromptCancelledByATouchOutsideIsAnswered() throws Exception {
        WebViewActivity page = open(new Intent());
        JsPromptResult prompt = ShadowJsPromptResult.newInstance();
        shadowOf(page.webView).getWebChromeClient().onJsPrompt(page.webView, page.webView.getUrl(), "桌数", "10", prompt);

        ShadowAlertDialog.getLatestAlertDialog().cancel();
        Screens.await(() -> shadowOf(prompt).wasCancelled());
        assertTrue(shadowOf(prompt).wasCancelled());
    }

    /**
     * The bytes use the platform charset, and NO_WRAP keeps newlines out of the query value. The
     * share_wx link and the min_program page travel encoded this way.
     */
    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void linksGoWhereTheirSchemeSays() throws Exception {
        signIn();
        WeChatHost.install();
        WebViewActivity page = open(new Intent());
        WebViewClient client = shadowOf(page.webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(page.webView, "lxy://login"));
        assertEquals(WxLoginUtil.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        assertTrue(client.shouldOverrideUrlLoading(page.webView, "lxy://share_h5?title=T&desc=D&vid=5002&icon=/p/a_large.jpg&link=http://m.mobile.example/v/9"));
        Screens.await(() -> !server.calls("emptylog/share_onclick").isEmpty());
        SendMessageToWX.Req chat = WeChatHost.lastShare();
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertEquals("T", chat.message.title);
        // The whole URL is compared. The given link has no query, so the tags begin with "?". In
        // the moments case the decoded link already has ?a=1, so its tags join with "&".
        assertEquals("http://m.mobile.example/v/9?utm_medium=wx_chat&utm_type=&share_uid=1", ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
        assertEquals("5002", server.calls("emptylog/share_onclick").get(0).get("vid"));

        assertTrue(client.shouldOverrideUrlLoading(page.webView, "lxy://share_wx?ptype=2&title=T2&desc=D2&icon=/p/b.jpg&link=" + base64("http://m.mobile.example/v/10?a=1")));
        // Waiting for the second log call makes sure the moments share has been sent before
        // lastShare is read, so it is not the chat request again.
        Screens.await(() -> server.calls("emptylog/share_onclick").size() == 2);
        SendMessageToWX.Req moments = WeChatHost.lastShare();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals("【必须看】D2", moments.message.description);
        assertTrue(((WXWebpageObject) moments.message.mediaObject).webpageUrl.startsWith("http://m.mobile.example/v/10?a=1&utm_medium=wx_moment&"));

        assertTrue(client.shouldOverrideUrlLoading(page.webView, "lxy://min_program?meta_name=gh_5d8a&page=" + base64("pages/hall/index")));
        // The latest recorded query is read. Index 0 is the path, 2 the meta_name and 3 the
        // decoded page; index 1 is not checked.
        List<String> mini = WeChatHost.queries.get(WeChatHost.queries.size() - 1);
        assertEquals(Arrays.asList("/launchWXMiniprogram", "gh_5d8a", "pages/hall/index"), Arrays.asList(mini.get(0), mini.get(2), mini.get(3)));

        assertTrue(client.shouldOverrideUrlLoading(page.webView, "lxy://space?gcw_uid=101"));
        Intent other = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("lxy://space?gcw_uid=101", other.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(page.webView, "https://m.mobile.example/next"));
    }

    /**
     * Each onShowFileChooser call starts an activity for result, and receiveResult feeds the
     * answer back. An OK result with data reaches the callback as an array whose first element is
     * the picked URI. After the cancelled result answers[1] is still null, which holds whether the
     * callback received null or was never called.
     */
    @Test
    public void theFileChooserAnswersThePage() {
        WebViewActivity page = open(new Intent());
        Uri[][] answers = new Uri[2][];
        Uri picked = Uri.parse("content://media/external/images/media/7");

        shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, uris -> answers[0] = uris, null);
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, answers[0][0]);

        shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, uris -> answers[1] = uris, null);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(answers[1]);
    }

    @Test
    public void aPageThatNeedsASessionAsksForALoginFirst() {
        // No session is saved in this test, so the required login shows the login panel in place
        // of the default one, nothing is loaded, and dismissing finishes the screen.
        WebViewActivity page = open(new Intent().putExtra("EXTRA_WEBVIEW_NEEDLOGIN", true));

        assertEquals(View.VISIBLE, page.loginPanel.getVisibility());
        assertEquals(View.GONE, page.defaultPanel.getVisibility());
        assertNull(shadowOf(page.webView).getLastLoadedUrl());
        page.dismissButton.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPushLaunchIsReportedAndThePageClosesToTheMainScreen() throws Exception {
        WebViewActivity page = open(new Intent().putExtra("notification", true).putExtra("id", "88")
                .putExtra("job_id", "j7").putExtra("EXTRA_WEBVIEW_TYPE", "2"));
        // The report goes out asynchronously, so the test waits for the count_plush call before
        // reading it.
        Screens.await(() -> !server.calls("top/count_plush").isEmpty());
        Map<String, String> report = server.calls("top/count_plush").get(0);
        // id and job_id are passed through, type comes from EXTRA_WEBVIEW_TYPE "2", and tag is
        // "1".
        assertEquals(Arrays.asList("88", "1", "2", "j7"), Arrays.asList(report.get("id"), report.get("tag"), report.get("type"), report.get("job_id")));

        ((WebViewActivity.WebAppInterface) shadowOf(page.webView).getJavascriptInterface("Android")).close("");
        // close("") is called on the interface registered under "Android", as the page's script
        // would call it. It must start MainActivity and finish this screen.
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
