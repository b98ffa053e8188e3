/*
 * Checks ShareActivity's sheet and the round trip through WeChat: the request the app hands the
 * SDK, how the click and WeChat's answer are reported to the server, and how WXEntryActivity
 * handles a message opened from WeChat. setUp saves a session, installs WeChatHost to capture
 * share requests and play back answers, and registers a local receiver counting share-succeeded
 * broadcasts. Tests read WeChatHost.lastShare for the request and the server's recorded calls and
 * share counts for the reports; reports may arrive after the click, so each is awaited.
 */
package com.alveza.lxy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Base64;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alveza.common.utils.Account;
import com.alveza.lxy.R;
import com.alveza.lxy.Screens;
import com.alveza.lxy.WeChatHost;
import com.alveza.lxy.app.TestGlobalApplication;
import com.alveza.lxy.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.core.base.helper.UserSession;
import base.util.NetworkUtils;
import stubs.server.ApiStandIn;

/** J18: the share sheet, what it hands WeChat, and WeChat's answer. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private final ApiStandIn server = TestGlobalApplication.server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Count of share-succeeded broadcasts in this test; a new test instance starts it at zero.
     */
    private int succeeded;

    @Before
    public void setUp() {
        UserSession.save(new Gson().fromJson(server.accountJson("13800000001"), Account.class));
        WeChatHost.install();
        // Registered on the app's LocalBroadcastManager, so only broadcasts sent through that
        // manager with this action are counted.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                succeeded++;
            }
        }, new IntentFilter("com.alveza.lxy.action.ACTION_SHARE_WX_SUCCEED"));
    }

    /**
     * Opens the sheet with a link, title, text, video id 5003 and utm_type 3; the id and type
     * reappear in the shared URL and the reports.
     */
    private ShareActivity open(String targetUrl, String content) {
        Intent intent = new Intent(app, ShareActivity.class).putExtra("targetUrl", targetUrl).putExtra("title", "春季婚宴套餐")
                .putExtra("sharecontent", content).putExtra("vid", "5003").putExtra("utm_type", "3");
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private static String url(SendMessageToWX.Req request) {
        // The cast holds only for web-page shares; the mini-program test reads its own object
        // type.
        return ((WXWebpageObject) request.message.mediaObject).webpageUrl;
    }

    @Test
    public void aChatShareGoesToWeChatAndItsAnswerIsReported() throws Exception {
        ShareActivity sheet = open("http://m.mobile.example/p/88", "十桌起订，送婚房一晚");

        sheet.findViewById(R.id.weixin_button).performClick();
        // The sheet finishes as soon as the request is handed to WeChat, before any answer.
        assertTrue(sheet.isFinishing());
        SendMessageToWX.Req request = WeChatHost.lastShare();
        assertEquals(SendMessageToWX.Req.WXSceneSession, request.scene);
        assertEquals("春季婚宴套餐", request.message.title);
        assertEquals("十桌起订，送婚房一晚", request.message.description);
        assertTrue(request.message.thumbData.length > 0);
        // The link gets utm_medium=wx_chat for a chat, the utm_type extra and share_uid=1 appended
        // as a query.
        assertEquals("http://m.mobile.example/p/88?utm_medium=wx_chat&utm_type=3&share_uid=1", url(request));
        Screens.await(() -> !server.calls("emptylog/share_onclick").isEmpty());
        Map<String, String> click = server.calls("emptylog/share_onclick").get(0);
        // Joining vid, channel and type into one string lets a single assertion check all three.
        assertEquals("5003 wx_chat 3", click.get("vid") + " " + click.get("utm_medium") + " " + click.get("type"));

        // Only after an OK answer does the server count one share for 5003 and receive the
        // user/share report, and the succeeded broadcast arrives once.
        WeChatHost.answerShare(BaseResp.ErrCode.ERR_OK);
        Screens.await(() -> server.shares("5003") == 1 && !server.calls("user/share").isEmpty());
        Map<String, String> answer = server.calls("user/share").get(0);
        assertEquals("5003 wx_chat 3", answer.get("vid") + " " + answer.get("utm_medium") + " " + answer.get("utm_type"));
        assertEquals(1, succeeded);
    }

    @Test
    public void aShareWhoseIdIsPartOfAnEarlierOneIsStillCounted() throws Exception {
        // An earlier recorded id 50031 begins with 5003; the share of 5003 must still count once
        // WeChat answers.
        NetworkUtils.recordShareId(app, "50031");
        open("http://m.mobile.example/p/88", "D").findViewById(R.id.weixin_button).performClick();

        WeChatHost.answerShare(BaseResp.ErrCode.ERR_OK);
        Screens.await(() -> server.shares("5003") == 1);
        assertEquals(1, server.shares("5003"));
    }

    /** WeChat opens the app from a message carrying a link: what the app starts for it. */
    private Intent showMessage(String extInfo) {
        // The link travels in a WXAppExtendObject's extInfo; WXEntryActivity's onReq handles it,
        // finishes, and the intent it started is returned.
        WXAppExtendObject link = new WXAppExtendObject();
        link.extInfo = extInfo;
        ShowMessageFromWX.Req request = new ShowMessageFromWX.Req();
        request.message = new WXMediaMessage(link);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onReq(request);
        assertTrue(entry.isFinishing());
        return shadowOf(entry).getNextStartedActivity();
    }

    @Test
    public void aWeChatMessageFollowsOnlyTheAppsOwnLinks() {
        Intent space = showMessage("lxy://space?gcw_uid=101");
        assertEquals("lxy://space?gcw_uid=101", space.getDataString());
        assertEquals(app.getPackageName(), space.getPackage());
        assertEquals(MainActivity.class.getName(), showMessage("https://m.mobile.example/p/88?from=lxy://space").getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), showMessage("lxy://nowhere").getComponent().getClassName());
    }

    @Test
    public void theSharedUrlCarriesChannelTypeAndSharer() {
        // 130 copies of one character exceed the moments description length: it becomes a fixed
        // prefix, the first 120 characters and an ellipsis.
        String longText = new String(new char[130]).replace('\0', '宴');
        ShareActivity page = open("http://m.mobile.example/p/88?hall=2", longText);
        page.findViewById(R.id.weixin_friends_button).performClick();
        SendMessageToWX.Req moments = WeChatHost.lastShare();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        // A link that already has a query gets the parameters joined with &, and moments use
        // wx_moment.
        assertEquals("http://m.mobile.example/p/88?hall=2&utm_medium=wx_moment&utm_type=3&share_uid=1", url(moments));
        assertEquals("【必须看】" + longText.substring(0, 120) + "...", moments.message.description);
        // A chat share from the same sheet afterwards gets wx_chat, so the earlier channel is not
        // carried over to the link.
        page.findViewById(R.id.weixin_button).performClick(); // then to a chat from the same panel
        assertEquals("http://m.mobile.example/p/88?hall=2&utm_medium=wx_chat&utm_type=3&share_uid=1", url(WeChatHost.lastShare()));

        // With no link and no text the sheet falls back to the mobile site's root, still tagged
        // with channel, type and sharer.
        open(null, null).findViewById(R.id.weixin_button).performClick();
        assertEquals("http://m.mobile.example/?utm_medium=wx_chat&utm_type=3&share_uid=1", url(WeChatHost.lastShare()));
    }

    @Test
    public void aLinkSharesAMiniProgramAndItsCloseReturnsToTheMainScreen() throws Exception {
        // The page path goes Base64-encoded into the link's page parameter; NO_WRAP keeps line
        // breaks out of the URI.
        String page = Base64.encodeToString("pages/hall/index".getBytes(), Base64.NO_WRAP);
        Uri link = Uri.parse("lxy://share?type=0&title=" + Uri.encode("宴会厅") + "&desc=D&link=http://m.mobile.example/h/2&meta_name=gh_5d8a&page=" + page);
        ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();

        sheet.findViewById(R.id.weixin_button).performClick();
        SendMessageToWX.Req[] request = new SendMessageToWX.Req[1];
        // The array lets the lambda keep the request it found while waiting, since the handover
        // may come after the click returns.
        Screens.await(() -> (request[0] = WeChatHost.lastShare()) != null);
        WXMiniProgramObject mini = (WXMiniProgramObject) request[0].message.mediaObject;
        assertEquals("gh_5d8a@app pages/hall/index.html", mini.userName + " " + mini.path); // as the SDK hands them on
        assertEquals("宴会厅", request[0].message.title);
        assertTrue(mini.webpageUrl.startsWith("http://m.mobile.example/h/2?utm_medium=wx_chat"));

        // A fresh sheet from the same link is closed without sharing; it starts MainActivity and
        // finishes.
        sheet = Robolectric.buildActivity(ShareActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        sheet.findViewById(R.id.share_close).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void aCancelledShareIsReportedAsFailed() throws Exception {
        open("http://m.mobile.example/p/88", "D").findViewById(R.id.weixin_friends_button).performClick();

        // A user cancel leads to a share_fail report for the moments channel, no counted share and
        // no succeeded broadcast.
        WeChatHost.answerShare(BaseResp.ErrCode.ERR_USER_CANCEL);
        Screens.await(() -> !server.calls("user/share_fail").isEmpty());
        assertEquals("wx_moment", server.calls("user/share_fail").get(0).get("utm_medium"));
        assertEquals(0, server.shares("5003"));
        assertEquals(0, succeeded);
    }

    @Test
    public void aVideoShareTakesItsTextsFromTheServer() throws Exception {
        // SpaceActivity for user 102 lists three videos; the list is measured and laid out by hand
        // at 720x1280 so the second row's view holder exists.
        Intent intent = new Intent(app, SpaceActivity.class).putExtra("uid", "102");
        SpaceActivity space = Robolectric.buildActivity(SpaceActivity.class, intent).setup().get();
        Screens.await(() -> space.videoList.getItems().size() == 3);
        space.recyclerView.measure(0, 0);
        space.recyclerView.layout(0, 0, 720, 1280);
        ViewGroup row = (ViewGroup) space.recyclerView.findViewHolderForAdapterPosition(1).itemView;

        // Sharing from the second row fetches its texts from video/get_weixin_share for vid 6001,
        // shares with the server's title and a share/video link on the server's base URL, and logs
        // the click with that vid.
        row.findViewById(R.id.ll_share).performClick();
        Screens.await(() -> !server.calls("emptylog/share_onclick").isEmpty());
        assertEquals("6001", server.calls("video/get_weixin_share").get(0).get("vid"));
        SendMessageToWX.Req request = WeChatHost.lastShare();
        assertEquals("主持开场白 1LXY", request.message.title);
        assertTrue(url(request).startsWith(server.getBaseUrl() + "share/video/6001?utm_medium=wx_chat"));
        assertEquals("6001", server.calls("emptylog/share_onclick").get(0).get("vid"));
    }
}
