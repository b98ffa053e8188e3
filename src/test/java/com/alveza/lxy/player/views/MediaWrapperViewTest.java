/*
 * Runs MediaWrapperView inside a plain Robolectric activity, the way a list screen hosts it. Each
 * test builds cells with cell(), taps the cover's play layout, and then checks several things: the
 * player's state, the counts the API server keeps per video id, toasts and dialogs. PlayerManager
 * is one instance that every cell shares. setUp therefore clears its active flag, sets Wi-Fi and
 * makes every media source report a 20000 ms duration before each test. Asynchronous loading and
 * playback are driven by Screens.await and Screens.advance, never by waiting on callbacks
 * directly.
 */
package com.alveza.lxy.player.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alveza.basic.dialog.GeneralDialog;
import com.alveza.common.utils.NetWorkHelper;
import com.alveza.datasdk.R;
import com.alveza.datasdk.model.VideoModel;
import com.alveza.lxy.Screens;
import com.alveza.lxy.app.TestGlobalApplication;
import com.alveza.lxy.player.DancePlayActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import base.util.NetworkUtils;
import player.manager.PlayerManager;
import stubs.server.ApiStandIn;

/** J21: the inline player, run through its public calls as a list screen would host it. */
@RunWith(RobolectricTestRunner.class)
public class MediaWrapperViewTest {

    /**
     * The test application's API server; plays(), hits() and calls() are read per video id or per
     * path.
     */
    private final ApiStandIn server = TestGlobalApplication.server;
    private Activity host;

    @Before
    public void setUp() {
        // Clears static state an earlier test may have left: the helper's cached network type here
        // and the manager's active flag next.
        NetWorkHelper.networkType = "";
        PlayerManager.getInstance().setActive(false);
        DancePlayActivityTest.network(ConnectivityManager.TYPE_WIFI, "WIFI");
        // Every source reports a 20000 ms duration. The first test seeks to 10000 and then
        // advances 11000, which carries playback past the end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        // setup() takes the activity through create, start and resume, so its content view exists
        // before cells are added to it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting in portrait lets the full-screen check see the change to sensor landscape.
        host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * The view is built with null attributes and given the id and a model carrying the same vid.
     * It is added to the activity's content view at 720x405, where full screen later moves its
     * container.
     */
    private MediaWrapperView cell(String vid) {
        MediaWrapperView cell = new MediaWrapperView(host, null);
        VideoModel video = new VideoModel();
        video.vid = vid;
        cell.setVideoId(vid);
        cell.setVideoInfo(video);
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(cell, new FrameLayout.LayoutParams(720, 405));
        return cell;
    }

    @Test
    public void aCoverTapPlaysWithControlsFullScreenReplayShareAndRelease() throws Exception {
        NetworkUtils.savePlayedVideoId(host, "60011"); // a longer id played before is not this video
        MediaWrapperView cell = cell("6001");
        // A one-slot array lets the lambda record which view the share listener received.
        View[] shared = new View[1];
        cell.setOnShareListener(v -> shared[0] = v);

        cell.findViewById(R.id.play_layout).performClick();
        Screens.await(cell::isPlaying);
        // The first play of a video raises both the play count and the hit count to 1.
        Screens.await(() -> server.plays("6001") == 1 && server.hits("6001") == 1);
        assertEquals("6001", server.calls("1.0/video/mp4").get(0).get("vid"));
        // The manager holds the cell that is playing, so PlayerManager.release() later stops
        // exactly this cell.
        assertSame(cell, PlayerManager.getInstance().getMediaWrapper());
        // controls: pause, play, seek
        cell.findViewById(R.id.btn_play).performClick();
        assertFalse(cell.isPlaying());
        cell.findViewById(R.id.btn_play).performClick();
        assertTrue(cell.isPlaying());
        SeekBar seekBar = cell.findViewById(R.id.seek_bar);
        // The listener is taken from the shadow so a user drag can be replayed: start, a change
        // with fromUser true, then stop.
        SeekBar.OnSeekBarChangeListener seeking = shadowOf(seekBar).getOnSeekBarChangeListener();
        seeking.onStartTrackingTouch(seekBar);
        seekBar.setProgress(10000);
        seeking.onProgressChanged(seekBar, 10000, true);
        seeking.onStopTrackingTouch(seekBar);
        Screens.advance(60);
        // 60 ms after the seek the position is 10000 within 100 ms.
        assertEquals(10000, cell.getCurrentPosition(), 100);
        // full screen and back
        View container = cell.getChildAt(0);
        cell.findViewById(R.id.btn_fullscreen).performClick();
        assertSame(host.findViewById(android.R.id.content), container.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, host.getRequestedOrientation());
        container.findViewById(R.id.btn_fullscreen).performClick();
        assertSame(cell, container.getParent());
        // the end: replay and share
        Screens.advance(11000);
        View replay = cell.findViewById(R.id.replay_layout);
        assertEquals(View.VISIBLE, replay.getVisibility());
        replay.findViewById(R.id.btn_share).performClick();
        assertEquals(R.id.btn_share, shared[0].getId());
        replay.findViewById(R.id.btn_replay).performClick();
        assertTrue(cell.isPlaying());
        // After replay the latest wake lock is held again.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // release, then a second play of the same video is not counted again
        Thread.sleep(300);
        PlayerManager.release();
        assertFalse(cell.isPlaying());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.cover_layout).getVisibility());
        cell.findViewById(R.id.play_layout).performClick();
        Screens.await(cell::isPlaying);
        // The second play after release counts another hit, but the play count stays at 1 for the
        // same video.
        Screens.await(() -> server.hits("6001") == 2);
        assertEquals(1, server.plays("6001"));
    }

    @Test
    public void aMissingVideoFullScreenWithNoOrientationAndAReleaseBeforeTheDuration() throws Exception {
        // The server does not know id 9999. The tap ends in the "video does not exist" toast, with
        // the play layout shown again and the loading spinner hidden.
        MediaWrapperView gone = cell("9999");
        gone.findViewById(R.id.play_layout).performClick();
        Screens.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("视频不存在", toast());
        assertEquals(View.VISIBLE, gone.findViewById(R.id.play_layout).getVisibility());
        assertEquals(View.GONE, gone.findViewById(R.id.cover_layout).findViewById(R.id.loading_progress).getVisibility());
        // full screen and back from a screen that asks for no orientation
        host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        View container = gone.getChildAt(0);
        gone.findViewById(R.id.btn_fullscreen).performClick();
        assertSame(host.findViewById(android.R.id.content), container.getParent());
        container.findViewById(R.id.btn_fullscreen).performClick();
        assertSame(gone, container.getParent());
        // released while the duration is still asked for
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(0, 0));
        MediaWrapperView cell = cell("6003");
        cell.findViewById(R.id.play_layout).performClick();
        Screens.await(() -> cell.findViewById(R.id.cover_layout).getVisibility() == View.GONE);
        PlayerManager.release();
        Screens.advance(1000);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.cover_layout).getVisibility());
    }

    /**
     * Reads the text of the latest toast, whose view is a TextView. It needs a toast to have been
     * shown.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void onCellularTheCoverAsksOnceAndAnErrorReleases() throws Exception {
        // On a mobile network the tap shows a confirmation dialog instead of playing at once.
        DancePlayActivityTest.network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        MediaWrapperView cell = cell("6002");

        cell.findViewById(R.id.play_layout).performClick();
        GeneralDialog ask = (GeneralDialog) ShadowDialog.getLatestDialog();
        assertEquals("提示", ask.titleView.getText().toString());
        assertEquals("当前为移动网络，是否继续播放？", ask.messageView.getText().toString());
        assertEquals("继续播放", ask.leftButton.getText().toString());
        // The left button continues playing, and the manager is marked active afterwards.
        ask.leftButton.performClick();
        Screens.await(cell::isPlaying);
        assertTrue(PlayerManager.getInstance().isActive());

        // A null media info makes the second cell's playback fail.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        MediaWrapperView other = cell("6003");
        other.findViewById(R.id.play_layout).performClick();
        Screens.await(() -> ShadowToast.getLatestToast() != null && toast().equals("播放出错，请重试播放！"));
        assertEquals("播放出错，请重试播放！", toast());
        // No new dialog appears for the second cell: once the user has accepted mobile data, the
        // question is not asked again. The error leaves that cell stopped, with its play layout
        // visible.
        assertSame(ask, ShadowDialog.getLatestDialog());
        assertFalse(other.isPlaying());
        assertEquals(View.VISIBLE, other.findViewById(R.id.play_layout).getVisibility());
    }
}
