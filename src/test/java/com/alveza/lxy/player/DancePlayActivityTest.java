package com.alveza.lxy.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alveza.basic.dialog.GeneralDialog;
import com.alveza.common.utils.NetWorkHelper;
import com.alveza.ijk.widget.IjkVideoView;
import com.alveza.lxy.R;
import com.alveza.lxy.Screens;
import com.alveza.lxy.app.TestGlobalApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.ApiStandIn;

/** J20: the player screen, opened as a push or a link opens it (only the vid). */
@RunWith(RobolectricTestRunner.class)
public class DancePlayActivityTest {

    private final ApiStandIn server = TestGlobalApplication.server;

    /** The active network as the system reports it; null for none. */
    public static void network(int type, String name) {
        Context context = RuntimeEnvironment.getApplication();
        NetworkInfo info = null;
        // With a null name, info stays null and the shadow reports no active network at all.
        if (name != null) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
            // newInstance takes no type name, so it is written into the mTypeName field by
            // reflection.
            ReflectionHelpers.setField(info, "mTypeName", name);
        }
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /**
     * networkType is a static field, so a value left by an earlier test would carry over without
     * this reset. In MediaInfo(60000, 0), 60000 is the duration in ms and 0 the preparation delay.
     */
    @Before
    public void setUp() {
        NetWorkHelper.networkType = "";
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * start returns right after setup(), before playback has begun. The error test relies on this,
     * since its sources never play; open adds the wait until isPlaying.
     */
    private static DancePlayActivity start(String vid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DancePlayActivity.class).putExtra("mid", vid);
        return Robolectric.buildActivity(DancePlayActivity.class, intent).setup().get();
    }

    private static DancePlayActivity open(String vid) throws InterruptedException {
        DancePlayActivity player = start(vid);
        Screens.await(() -> player.mVideoView.isPlaying());
        return player;
    }

    @Test
    public void aPushedVidPlaysWithControlsRelatedVideosAndTheFinishLayer() throws Exception {
        DancePlayActivity player = open("5001");

        // The first mp4 request names vid 5001. The test then waits for exactly one hit on 5001
        // and for the first 10 related videos.
        assertEquals("5001", server.calls("1.0/video/mp4").get(0).get("vid"));
        Screens.await(() -> server.hits("5001") == 1 && player.helper.getItems().size() == 10);
        assertEquals(1, server.hits("5001"));
        // play and pause
        player.playOp.performClick();
        assertFalse(player.mVideoView.isPlaying());
        assertEquals(View.VISIBLE, player.mPlayerShare.getVisibility());
        player.playOp.performClick();
        assertTrue(player.mVideoView.isPlaying());
        // the seek bar, on release
        player.onSeekBarChangeListener.onStartTrackingTouch(player.skbProgress);
        // Progress 50 out of a 100-step bar on 60000 ms of media is 50 / 100 × 60000 = 30000 ms.
        // The seek happens on stop tracking, and the position is checked to within 100 ms.
        player.onSeekBarChangeListener.onProgressChanged(player.skbProgress, 50, true);
        player.onSeekBarChangeListener.onStopTrackingTouch(player.skbProgress);
        Screens.advance(10);
        assertEquals(30000, player.mVideoView.getCurrentPosition(), 100);
        // full screen: a drag on the right raises the volume, on the left the brightness; a swipe seeks
        player.screenSizeBtn.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        AudioManager audio = player.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // x = 300 is the right side and x = 20 the left. Each drag moves up by 300 px.
        drag(player, 300, 400, 300, 100);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        Settings.System.putInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        drag(player, 20, 400, 20, 100);
        assertTrue(player.getWindow().getAttributes().screenBrightness > 0);
        // the drag's 300 px count once, not once for each of its moves
        assertEquals(102 / 255f + 300f / player.screenMinPixels * 0.07f, player.getWindow().getAttributes().screenBrightness, 0.001f);
        int position = player.mVideoView.getCurrentPosition();
        // A horizontal swipe of 280 px must move playback more than 3000 ms forward.
        drag(player, 20, 200, 300, 200);
        Screens.advance(10);
        assertTrue(player.mVideoView.getCurrentPosition() > position + 3000);
        // a tap hides the controls that the swipe showed, the next shows them for 5 s
        assertTrue(player.isLayerShown);
        drag(player, 100, 100, 100, 100);
        // The 300 ms advance lets the tap's handling run before the check.
        Screens.advance(300);
        assertFalse(player.isLayerShown);
        drag(player, 100, 100, 100, 100);
        Screens.advance(300);
        assertTrue(player.isLayerShown);
        // After a further 5000 ms the shown controls must hide by themselves.
        Screens.advance(5000);
        assertFalse(player.isLayerShown);
        player.findViewById(R.id.player_back).performClick();
        // Back in full screen only returns to portrait; it does not leave the screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertFalse(player.isFinishing());
        // the related videos, paged on scrolling
        RecyclerView related = player.findViewById(R.id.swipe_target);
        // scrollBy followed by a fling reaches the end of the list. That loads a second page (page
        // "2" in call index 1), taking the list from 10 to 15 items.
        related.scrollBy(0, 3000);
        related.fling(0, 8000);
        Screens.await(() -> player.helper.getItems().size() == 15);
        assertEquals("2", server.calls("video/related_video").get(1).get("page"));
        // the end: the finish layer, replay, share
        Screens.advance(26000);
        assertEquals(View.VISIBLE, player.mPlayerFinish.getVisibility());
        player.mPlayerRepeat.performClick();
        assertTrue(player.mVideoView.isPlaying());
        assertEquals(View.GONE, player.mPlayerFinish.getVisibility());
        player.mFinishShareWechat.performClick();
        Screens.await(() -> !server.calls("emptylog/share_onclick").isEmpty());
        // The WeChat share first fetches get_weixin_share and then logs share_onclick, both with
        // vid 5001.
        assertEquals("5001", server.calls("video/get_weixin_share").get(0).get("vid"));
        assertEquals("5001", server.calls("emptylog/share_onclick").get(0).get("vid"));
        // a related row opens its video in a new player (no launch mode), which plays it
        related.scrollToPosition(2);
        // The advance lets the scrolled list lay out, so position 2 has a holder. Position 2 shows
        // item 1, one row ahead of the items.
        Screens.advance(100);
        // With LAUNCH_MULTIPLE the row opens a second player instead of reusing this one. The
        // second mp4 call therefore belongs to that new player.
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, player.getPackageManager().getActivityInfo(player.getComponentName(), 0).launchMode);
        String rowVid = player.helper.getItems().get(1).vid;
        related.findViewHolderForAdapterPosition(2).itemView.performClick();
        DancePlayActivity next = (DancePlayActivity) Screens.next(player);
        Screens.await(() -> next.mVideoView.isPlaying());
        assertTrue(next.mVideoView.isPlaying());
        assertEquals(rowVid, next.vid);
        assertEquals(rowVid, server.calls("1.0/video/mp4").get(1).get("vid"));
        // back leaves
        player.findViewById(R.id.player_back).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void backTwiceAndADestroyWithoutBackReleaseThePlayer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DancePlayActivity.class).putExtra("mid", "5006");
        ActivityController<DancePlayActivity> backed = Robolectric.buildActivity(DancePlayActivity.class, intent).setup();
        Screens.await(() -> backed.get().mVideoView.isPlaying());
        // Showing and dismissing DanceInputTextDialog first puts it in the screen's history before
        // the two back presses.
        DanceInputTextDialog input = new DanceInputTextDialog(backed.get());
        input.show();
        assertTrue(input.isShowing());
        input.dismiss();
        backed.get().onBackPressed();
        backed.get().onBackPressed();
        backed.pause().stop().destroy();
        assertTrue(backed.get().isFinishing());
        // a screen the system destroys lets its player and receivers go too
        ActivityController<DancePlayActivity> destroyed = Robolectric.buildActivity(DancePlayActivity.class, intent).setup();
        // The view and receiver are read before destroy so the checks below look at the same
        // objects the screen used. Afterwards the view must hold no media player, and the receiver
        // must no longer answer CONNECTIVITY_ACTION.
        IjkVideoView video = destroyed.get().mVideoView;
        BroadcastReceiver net = destroyed.get().netReceiver;
        Screens.await(video::isPlaying);
        destroyed.pause().stop().destroy();
        assertNull(video.getIMediaPlayer());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).contains(net));
    }

    @Test
    public void aLinkWithOnlyTheVidPlaysToo() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lxy://play?vid=6002&type=1"));
        DancePlayActivity player = Robolectric.buildActivity(DancePlayActivity.class, link).setup().get();
        // This waits for playback and for a non-empty related list, so both calls have been made.
        // Both carry the vid taken from the link.
        Screens.await(() -> player.mVideoView.isPlaying() && player.helper.getItems() != null && !player.helper.getItems().isEmpty());

        assertTrue(player.mVideoView.isPlaying());
        assertEquals("6002", server.calls("1.0/video/mp4").get(0).get("vid"));
        assertEquals("6002", server.calls("video/related_video").get(0).get("vid"));
    }

    @Test
    public void aFailedSourceMovesToTheNextThenRetriesEndInTheErrorDialog() throws Exception {
        DataSource main = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(server.getBaseUrl() + "media/5002/1.wav"));
        // A null MediaInfo makes the main source 1.wav fail while other sources still play. After
        // one error and a 1 s advance, playback moves on to 2.wav.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(main) ? null : new ShadowMediaPlayer.MediaInfo(60000, 0));
        DancePlayActivity player = start("5002");
        Screens.await(() -> player.errorCount == 1);
        Screens.advance(1000);
        Screens.await(() -> player.mVideoView.isPlaying());
        assertTrue(player.currentSource.endsWith("/5002/2.wav"));

        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        DancePlayActivity failing = start("5003");
        // When every source fails, each pass waits for pendingTask to clear before moving the
        // clock a second, until 30 errors. The 32-pass bound keeps the loop finite if the count
        // never gets there. The last advance lets the error dialog appear.
        for (int second = 0; second < 32 && failing.errorCount < 30; second++) {
            Screens.await(() -> failing.pendingTask == null);
            Screens.advance(1000);
        }
        Screens.advance(1000);
        assertEquals(30, failing.errorCount);
        assertEquals("无法播放此视频，请检查视频状态", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theProgressOfALongVideoIsItsShare() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(7 * 3600000, 0));
        DancePlayActivity player = open("5004");

        // 6 h of 7 h is about 85.7 %, and the bar must show 85, the truncated share. As an int,
        // 21600000 × 100 = 2,160,000,000, which is past Integer.MAX_VALUE.
        player.mVideoView.seekTo(6 * 3600000);
        Screens.await(() -> player.skbProgress.getProgress() > 80);
        assertEquals(85, player.skbProgress.getProgress());
    }

    @Test
    public void aCallACellularNetworkAndALostNetworkPauseAndResume() throws Exception {
        DancePlayActivity player = open("5005");
        // a call
        ShadowTelephonyManager phone = shadowOf(player.getSystemService(TelephonyManager.class));
        // A ringing call pauses playback, and going back to idle resumes it.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.mVideoView.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player.mVideoView.isPlaying());
        // the network as the system reports it on registration, then cellular: pause and prompt
        changeNetwork(ConnectivityManager.TYPE_WIFI, "WIFI");
        assertTrue(player.mVideoView.isPlaying());
        changeNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        assertFalse(player.mVideoView.isPlaying());
        assertEquals(View.VISIBLE, player.mBtnNoWifiPlay.getVisibility());
        GeneralDialog prompt = (GeneralDialog) ShadowDialog.getLatestDialog();
        assertEquals("提示", prompt.titleView.getText().toString());
        assertEquals("当前为移动网络，继续播放将消耗流量", prompt.messageView.getText().toString());
        // The dialog's left button continues playing on the cellular network.
        prompt.leftButton.performClick();
        assertTrue(player.mVideoView.isPlaying());
        // no network: pause and a notice; Wi-Fi again: play on
        changeNetwork(0, null);
        assertFalse(player.mVideoView.isPlaying());
        // The notice comes after the pause, so the clock moves 800 ms before checking for the
        // toast.
        Screens.advance(800);
        assertTrue(ShadowToast.showedToast("网络不可用"));
        changeNetwork(ConnectivityManager.TYPE_WIFI, "WIFI");
        assertTrue(player.mVideoView.isPlaying());
        assertEquals(View.GONE, player.mBtnNoWifiPlay.getVisibility());
        // the no-Wi-Fi button offline tells to connect
        changeNetwork(0, null);
        // Offline, the no-Wi-Fi button opens a dialog asking the user to check the connection
        // instead of playing.
        player.mBtnNoWifiPlay.performClick();
        assertEquals("请确认你的网络是否连接？", ((GeneralDialog) ShadowDialog.getLatestDialog()).messageView.getText().toString());
    }

    private static void changeNetwork(int type, String name) {
        network(type, name);
        // The broadcast makes the registered receiver read the network just set. advance(0) runs
        // the tasks it posts before the caller's checks.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.advance(0);
    }

    /** A finger put down, moved in steps and lifted (full screen takes gestures). */
    private static void drag(DancePlayActivity player, float fromX, float fromY, float toX, float toY) {
        // Every event shares one down time, so they form a single gesture. Four moves cover a
        // quarter of the path each, 20 ms apart, and the up event comes at +100 ms.
        long time = SystemClock.uptimeMillis();
        player.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            player.onTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4, 0));
        }
        player.onTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
