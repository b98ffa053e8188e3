package com.alveza.lxy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alveza.common.utils.Account;
import com.alveza.lxy.Screens;
import com.alveza.lxy.WeChatHost;
import com.alveza.lxy.adapter.VideoRecommendAdapter;
import com.alveza.lxy.app.TestGlobalApplication;
import com.alveza.lxy.player.DancePlayActivity;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.base.helper.UserSession;
import app.util.IntentHelper;
import stubs.server.ApiStandIn;

/** J19: a user's space: its header, its videos paged on scroll and its share buttons. */
@RunWith(RobolectricTestRunner.class)
public class SpaceActivityTest {

    /**
     * Each recorded request is read back by its endpoint name as a list of maps, one map of
     * parameters per call, in the order the calls were made.
     */
    private final ApiStandIn server = TestGlobalApplication.server;

    /** A fling to the list's last row, and the time it takes to settle. */
    private static void scrollToEnd(RecyclerView list) {
        // The target is the adapter's last position, so an empty adapter would give -1. The 2000
        // ms advance lets the scroll settle, so the end-of-list check can request another page
        // before the test goes on.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        Screens.advance(2000);
    }

    /**
     * The session and WeChatHost are set up before the screen opens, so the share has an account
     * behind it and a host to send to. The first page holds 10 of the 13 videos. After one scroll,
     * the second space_video call (index 1) asks for page "2" and the list reaches 13 items. After
     * the host answers ERR_OK to the moments share, vPointFriends is gone while vPointWechat stays
     * visible.
     */
    @Test
    public void aSpaceShowsItsUserPagesItsVideosAndIsShared() throws Exception {
        UserSession.save(new Gson().fromJson(server.accountJson("13800000001"), Account.class));
        WeChatHost.install();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentHelper.openSpace(from, "101");
        SpaceActivity space = (SpaceActivity) Screens.next(from);

        // The header text comes from spaceInfo, and the scroll below needs the first page in
        // place, so the test waits for both.
        Screens.await(() -> space.spaceInfo != null && space.videoList.getItems().size() == 10);
        assertEquals("小雨老师", space.videoList.nameView.getText().toString());
        assertEquals("婚礼策划师", space.videoList.headView.getText().toString());
        assertEquals("年度最佳策划", space.videoList.achievementView.getText().toString());
        // Only the prefix is compared, so any text the view adds after the count is not checked.
        assertTrue(space.videoList.videoCountView.getText().toString().startsWith("13 个视频"));
        scrollToEnd(space.recyclerView);
        Screens.await(() -> space.videoList.getItems().size() == 13);
        assertEquals("2", server.calls("video/space_video").get(1).get("page"));
        assertEquals("婚礼现场布置 第13期", space.videoList.getItems().get(12).title);

        space.flShareFriends.performClick();
        // The one-element array lets the lambda keep the request that lastShare returned on the
        // poll where it was first non-null.
        SendMessageToWX.Req[] request = new SendMessageToWX.Req[1];
        Screens.await(() -> (request[0] = WeChatHost.lastShare()) != null);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, request[0].scene);
        assertEquals("小雨老师的作品 — LXY", request[0].message.title);
        // The link is the server's base URL plus the space path for uid 101, tagged
        // utm_medium=wx_moment. Any parameters after that are left unchecked.
        assertTrue(((WXWebpageObject) request[0].message.mediaObject).webpageUrl.startsWith(server.getBaseUrl() + "share/space/101?utm_medium=wx_moment"));
        WeChatHost.answerShare(BaseResp.ErrCode.ERR_OK);
        assertEquals(View.GONE, space.vPointFriends.getVisibility());
        assertEquals(View.VISIBLE, space.vPointWechat.getVisibility());
    }

    /**
     * Uid 102 has 3 videos. The first scroll makes a second request, which clears hasMore. The
     * second scroll is the real check: with hasMore false it must neither set loading nor call
     * again, so the count stays at 2 calls and 3 items. Adapter positions run one ahead of item
     * indexes here: position 3 plays item 2.
     */
    @Test
    public void pagingStopsAtTheLastVideo() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lxy://space?gcw_uid=102"));
        SpaceActivity space = Robolectric.buildActivity(SpaceActivity.class, link).setup().get();
        Screens.await(() -> space.videoList.getItems().size() == 3);

        scrollToEnd(space.recyclerView);
        Screens.await(() -> !space.videoList.hasMore);
        assertFalse(space.videoList.hasMore);
        scrollToEnd(space.recyclerView);

        assertFalse(space.videoList.loading);
        assertEquals(2, server.calls("video/space_video").size());
        assertEquals(3, space.videoList.getItems().size());

        space.recyclerView.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent play = shadowOf(space).getNextStartedActivity();
        assertEquals(DancePlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(space.videoList.getItems().get(2).vid, play.getStringExtra("mid"));
    }

    /**
     * Rebinding a recycled holder must clear an image left from an earlier bind when the new item
     * has none. Measuring and laying out at 720×1280 gives the RecyclerView a size, so it creates
     * holders that findViewHolderForAdapterPosition can return.
     */
    @Test
    public void aRowWithoutAPictureShowsNoneAfterOneWithAPicture() throws Exception {
        SpaceActivity space = Robolectric.buildActivity(SpaceActivity.class, new Intent().putExtra("uid", "102")).setup().get();
        Screens.await(() -> space.videoList.getItems().size() == 3);
        space.recyclerView.measure(0, 0);
        space.recyclerView.layout(0, 0, 720, 1280);
        VideoRecommendAdapter.VideoHolder row = (VideoRecommendAdapter.VideoHolder) space.recyclerView.findViewHolderForAdapterPosition(1);
        row.ivPic.setImageDrawable(new ColorDrawable(0xFF336699)); // the picture of the row it showed before

        // The holder is bound again at the same position directly through the adapter, as a
        // recycled row would be.
        space.recyclerView.getAdapter().onBindViewHolder(row, 1);
        assertNull(row.ivPic.getDrawable());
    }
}
