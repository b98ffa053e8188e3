/*
 * Plays one video in an activity built on MediaPlayerActivity. It works out which video to show
 * from the launching intent (a serialized VideoInfo, a "mid" extra or an app-scheme link), fetches
 * a list of candidate play URLs, checks each one with a PendingTask and hands the first usable URL
 * to the player. A Timer runs BufferTimeoutTask every second. Before preparation the task counts
 * stalled ticks and moves to the next URL once progressTimeoutTime exceeds progressTimeoutLimit;
 * after preparation it posts to ProgressUpdateHandler, which repeats that check while buffering
 * and refreshes the seek bars. Player errors go through onError to PlayUrlRetryHandler, which
 * retries the URL or advances, and after 30 errors to ErrorDialogHandler. Network broadcasts,
 * phone calls and lifecycle callbacks pause or resume playback, mobile-data play is gated by a
 * confirm dialog that sets isAllow4GPlay, and releaseResources tears everything down from both
 * onFinish and onDestroy.
 */
package com.alveza.lxy.player;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alveza.basic.dialog.GeneralDialog;
import com.alveza.basic.utils.ErrorCode;
import com.alveza.common.utils.NetWorkHelper;
import com.alveza.datasdk.model.PlayUrl;
import com.alveza.datasdk.model.VideoHitsModel;
import com.alveza.datasdk.model.VideoInfo;
import com.alveza.datasdk.rxutils.CallbackListener;
import com.alveza.datasdk.rxutils.RxCallback;
import com.alveza.datasdk.rxutils.RxHelper;
import com.alveza.ijk.widget.IjkVideoView;
import com.alveza.lxy.R;
import com.alveza.lxy.adapter.VideoRecommendAdapter;
import com.alveza.lxy.app.GlobalApplication;
import com.alveza.lxy.broadcastReceiver.NetBroadcastReceiver;
import com.alveza.lxy.views.CircleImageView;
import com.alveza.lxy.xmpush.UMPushIntentService;

import ui.callback.ClickDebounceListener;
import ui.callback.ValueCallback2;
import utils.ScreenUtils;
import shared.module.app.stats.VideoHitsRecorder;
import shared.module.app.task.PendingTask;
import shared.module.app.task.TaskUtils;
import ui.recommend.ShareViewHolder;
import app.dialog.DialogUtils;
import app.util.DateUtils2;
import app.util.IntentHelper;
import app.util.Logger;
import app.util.TextFormatUtils;
import app.util.TimeUtils;
import app.util.WeakHandler;
import base.util.NetworkUtils;
import lib.core.base.image.ImageLoader;
import shared.module.common.report.ErrorReporter;
import com.hjq.toast.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class DancePlayActivity extends MediaPlayerActivity {
    public PendingTask pendingTask;
    public CircleImageView civ_head;
    public FrameLayout fl_action;
    public NetBroadcastReceiver netReceiver;
    public PhoneCallListener phoneListener;
    /**
     * Receives one message per second from BufferTimeoutTask once the player is prepared; created
     * eagerly so the timer task can post to it from its first tick.
     */
    public ProgressUpdateHandler progressHandle = new ProgressUpdateHandler(this);
    public TextView tv_username;
    public ShareSucceedReceiver shareReceiver;
    public UserActionReceiver userReceiver;
    public static final String TAG = "DancePlayActivity";
    /**
     * Static, so every instance shares it: it counts empty or failed play-URL responses. The first
     * one schedules a single retry after 800 ms and later ones show a toast; releaseResources
     * resets it to 0, so the next screen gets its one retry again.
     */
    public static int count = 0;
    /**
     * Points at the most recently created instance: set in onCreate and cleared in
     * releaseResources.
     */
    public static DancePlayActivity mDancePlayActivity;
    public boolean isBack;
    public ShareViewHolder helper;
    public boolean isFromNotification;
    public View maskView;
    public TimerTask progressTimeoutTask;
    /**
     * Playback position in milliseconds that onPrepared seeks to, only when it is above 0 and
     * isNeedSeekTo is still set.
     */
    public int pendingSeekPosition;
    /**
     * Holds the latest mobile-data confirm dialog or error dialog. ErrorDialogHandler won't open
     * another while this one is showing, and releaseResources dismisses it.
     */
    public Dialog switchSourceDialog;
    public VideoInfo videoInfo;
    /**
     * Drives BufferTimeoutTask. Once releaseResources cancels it, it cannot schedule tasks again.
     */
    public Timer timer = new Timer();
    /**
     * Records that a pause was asked for (incoming call or onPause) before the player was
     * prepared. While it is set, onPrepared skips the pause icon and the wake lock; onResume and
     * the end of a call clear it and start playback if prepared.
     */
    public boolean isAllow4GPlay2Pause = false;
    /**
     * Snapshot taken in onPause so that onResume restarts playback only if it was running when the
     * screen left.
     */
    public boolean wasPlayingOnPause = false;
    /**
     * Number of one-second ticks tolerated before switching URL, read in onCreate before the timer
     * starts. With a limit of 5, the counter climbs 0 to 6 over six ticks and the seventh tick
     * switches, so about seven seconds pass.
     */
    public int progressTimeoutLimit = 0;
    public int progressTimeoutTime = 0;
    /**
     * Set once onError reaches its cap; BufferTimeoutTask then stops switching sources.
     */
    public boolean isPlayFaile = false;
    /**
     * Becomes true after the first successful play-URL response; the stall checks never switch
     * before that.
     */
    public boolean canSwitchSource = false;
    /**
     * Candidate URLs from the latest successful response. playUrlIndex points at the one in use
     * and only moves forward until a new response resets it to 0.
     */
    public ArrayList<PlayUrl> playUrls = new ArrayList<>();
    /**
     * URL last handed to the player or being probed; PlayUrlRetryHandler message 1 reloads exactly
     * this value.
     */
    public String currentSource = null;

    public int playUrlIndex = 0;
    public String vid = "0";
    /**
     * Cleared after the first onPrepared so that later preparations caused by retries do not seek
     * back to pendingSeekPosition.
     */
    public boolean isNeedSeekTo = true;
    public ErrorDialogHandler errorDialogHandler = new ErrorDialogHandler(this);

    /**
     * Counts errors seen by onError; at 30 further retries stop and the error dialog is shown.
     */
    public int errorCount = 0;
    /**
     * Starts at 1, so a one-URL list gets exactly one same-URL retry before onError switches to
     * advancing.
     */
    public int changeSourceTime = 1;
    /**
     * When true, resumeplay does nothing at all.
     */
    public boolean isAudioPlay = false;
    public boolean isVidRecord = false;

    public boolean isFromWeb = false;
    /**
     * "type" query value from an app-scheme link; onFinish opens the main screen only when the
     * screen came from the web and this is "0".
     */
    public String openType = "0";
    /**
     * Guards requestPlayUrls against overlapping requests; both callbacks clear it.
     */
    public boolean loadingPlayUrl = false;

    public DancePlayActivity() {
        // Creates a timer that is never used
        new Timer();
    }

    /**
     * Handles retry messages posted by onError and the stall checks. Message 1 reloads
     * currentSource straight into the player without probing it. Message 2 advances to the next
     * candidate and probes it, or reports INVALID_REQUEST through onError when none is left.
     */
    public static class PlayUrlRetryHandler extends WeakHandler<DancePlayActivity> {
        public PlayUrlRetryHandler(DancePlayActivity ref) {
            super(ref);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler holds the activity weakly, so a message that arrives after the activity
            // is collected is dropped.
            DancePlayActivity ref = get();
            if (ref == null) {
                return;
            }
            try {
                if (1 == msg.what) {
                    if (ref.mVideoView != null) {
                        ref.mVideoView.setVideoPath(ref.currentSource);
                        try {
                            ref.mVideoView.start();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }

                } else if (2 == msg.what) {
                    if (ref.mVideoView != null) {
                        // Only moves forward. When the list is exhausted, onError posts message 2
                        // again after 1 s, so this branch repeats about once a second until
                        // errorCount reaches 30 and the dialog appears.
                        if (ref.playUrlIndex + 1 < ref.playUrls.size()) {
                            try {
                                ref.playUrlIndex++;
                                ref.currentSource = ref.playUrls.get(ref.playUrlIndex).getUrl();
                                String source = ref.playUrls.get(ref.playUrlIndex).getSource();
                                ref.prepareVideoSource(ref.currentSource);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            ref.onError(ref.mVideoView.getIMediaPlayer(), ErrorCode.INVALID_REQUEST.Value(), 1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 缓冲超时监听
     */
    public static class ProgressUpdateHandler extends WeakHandler<DancePlayActivity> {
        public ProgressUpdateHandler(DancePlayActivity ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            DancePlayActivity ref = get();
            if (ref == null) {
                return;
            }
            if (ref.mVideoView == null) {
                return;
            }
            // Counts only while buffering, after the URL list has loaded and while a later
            // candidate exists. Any other state resets the counter, so a stall must be continuous
            // to trigger a switch.
            if (ref.isBuffering && ref.canSwitchSource && ref.playUrls.size() > 0 && ref.playUrlIndex < ref.playUrls.size() - 1) {
                if (ref.progressTimeoutTime > ref.progressTimeoutLimit) {
                    ref.retryHandler.sendEmptyMessageDelayed(2, 0);
                    // Clears the flag so the same stall does not fire a second switch before the
                    // new source reports buffering again.
                    ref.isBuffering = false;
                    ref.progressTimeoutTime = 0;
                } else {
                    ref.progressTimeoutTime++;
                }
            } else {
                ref.progressTimeoutTime = 0;
            }
            // Skipped while the user drags the seek bar, so the drag is not overwritten by the
            // playback position.
            if (ref.mVideoView.isPlaying() && !ref.isSliding) {
                int position = ref.mVideoView.getCurrentPosition();
                int duration = ref.mVideoView.getDuration();
                if (duration > 0) {
                    // Widened to long before multiplying. With a max of 1000 and a position of
                    // 3,000,000 ms the product is 3e9, which would overflow int; with position
                    // 90000 and duration 180000 the result is 500.
                    long pos = (long) ref.skbProgress.getMax() * position / duration;

                    ref.playDuration.setText(TimeUtils.formatDuration(ref.mVideoView.getCurrentPosition()));
                    ref.skbProgress.setProgress((int) pos);
                    ref.mPlayProgressBar.setProgress((int) pos);
                }
            }
        }
    }

    public PlayUrlRetryHandler retryHandler = new PlayUrlRetryHandler(this);

    /**
     * 缓冲超时任务
     */
    public class BufferTimeoutTask extends TimerTask {
        public WeakReference<DancePlayActivity> ref;

        public BufferTimeoutTask(DancePlayActivity dancePlayActivity) {
            ref = new WeakReference<>(dancePlayActivity);
        }

        @Override
        public void run() {
            DancePlayActivity activity = ref.get();
            if (activity == null) {
                return;
            }
            if (activity.mVideoView == null) {
                return;
            }
            if (!activity.isPrepared) {
                String actLog = "handleMessage: before timeoutTime " + activity.progressTimeoutTime;
                // Same as the buffering check in ProgressUpdateHandler, except it also stops once
                // isPlayFaile is set and it does not need isBuffering, because the player has not
                // started at all.
                if (!activity.isPlayFaile && activity.canSwitchSource && activity.playUrls.size() > 0 && activity.playUrlIndex < activity.playUrls.size() - 1) {
                    if (activity.progressTimeoutTime > activity.progressTimeoutLimit) {
                        activity.retryHandler.sendEmptyMessageDelayed(2, 0);
                        activity.progressTimeoutTime = 0;
                    } else {
                        activity.progressTimeoutTime++;
                    }
                } else {
                    activity.progressTimeoutTime = 0;
                }
                // Nothing is posted before preparation, so the progress bars stay untouched until
                // the duration is known.
                return;
            }
            activity.progressHandle.sendEmptyMessage(0);
        }
    }

    /**
     * Must run before startBufferTimer: scheduling a null task throws, and a TimerTask can be
     * scheduled only once.
     */
    public final void initBufferTimeoutTask() {
        progressTimeoutTask = new BufferTimeoutTask(this);
    }

    /**
     * Needs mVideoView to exist, so onCreate calls it after initVideoViews. It resets isPrepared
     * so the first ticks run the pre-preparation stall logic.
     */
    public final void startBufferTimer() {
        timer.schedule(progressTimeoutTask, 0, 1000);
        isPrepared = false;

        setupVideoViewListeners();
    }

    /**
     * 初始化播放器回调
     */
    public final void setupVideoViewListeners() {
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                String actLog = "onVideoSizeChangedwidth " + width + " height " + height + " player.getDuration() " + mVideoView.isPlaying();
                // Only ever sets the flag to true; a landscape size reported later does not reset
                // it.
                if (height > width) {
                    isPortraitVideo = true;
                }
                if (videoInfo != null) {
                    onPlaybackReady();
                }
                // The layout change below applies only while playing.
                if (!mVideoView.isPlaying()) {
                    return;
                }

                // Uses a 16:9 box sized from screen width: a width of 1080 gives a height of 1080
                // * 9 / 16 = 607 after integer division.
                RelativeLayout.LayoutParams layoutParams = getScreenSizeParams(
                        currentScreenSizeFlag, ScreenUtils.getScreenWidth(DancePlayActivity.this.getWindowManager()),
                        (ScreenUtils.getScreenWidth(DancePlayActivity.this.getWindowManager()) * 9 / 16));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                mVideoView.setLayoutParams(layoutParams);

                videoDuration.setText(TimeUtils.formatDuration(mVideoView.getDuration()));
                try {
                    // The pause and start pair restarts playback after the relayout; the spinner
                    // and buffering flag are cleared only if it does not throw.
                    mVideoView.pause();
                    mVideoView.start();
                    bufferProgressBar.setVisibility(View.GONE);
                    isBuffering = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnBufferingUpdateListener(this);
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // The finish overlay appears only if completion lands within 3000 ms of the end:
                // with duration 180000 and position 178500 the gap is 1500, so the overlay shows.
                // A position of 0 never counts.
                if (!mVideoView.isPlaying()) {
                    DancePlayActivity.this.isPause = true;
                    DancePlayActivity.this.playOp.setImageResource(com.alveza.lxy.R.drawable.iv_video_play_selector);
                    if (mVideoView.getDuration() - mVideoView.getCurrentPosition() <= 3000 && mVideoView.getDuration() > 0 && mVideoView.getCurrentPosition() > 0) {
                        isSeekBarCompletion = true;

                    }

                    if (isSeekBarCompletion == true) {
                        mPlayerFinish.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Completion while the player still reports playing: preparation is marked
                    // lost and playback is paused.
                    if (DancePlayActivity.this.videoInfo == null) {
                        return;
                    }

                    isPrepared = false;
                    mVideoView.pause();

                    acquireWakeLock();
                }
            }
        });
        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                String actLog = "onInfo: ============buffer: 1:" + what + " 2:" + extra;
                switch (what) {
                    // A buffering start also counts as a pause for the controls. isBuffering stays
                    // false while the user slides, so buffering caused by seeking is not counted
                    // as a stall.
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        DancePlayActivity.this.isPause = true;
                        if (isSlide == false) {
                            DancePlayActivity.this.isBuffering = true;
                        }
                        bufferProgressBar.setVisibility(View.VISIBLE);
                        isSeekBarCompletion = false;
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        if (mVideoView != null) {
                            // If the player did not resume by itself, the controls are hidden
                            // after 5 s.
                            if (!mVideoView.isPlaying()) {
                                mHandler.sendEmptyMessageDelayed(HIDE_VIEW, 5000);
                                acquireWakeLock();
                            }
                        }
                        if (isSlide == false) {
                            DancePlayActivity.this.isBuffering = false;
                        }
                        bufferProgressBar.setVisibility(View.GONE);
                        isSeekBarCompletion = true;
                        break;
                    default:
                        break;
                }

                // Returning true marks every info event as handled.
                return true;
            }
        });
    }

    /***
     * 关联视频
     */
    public final void initRelatedVideo() {
        helper = new ShareViewHolder(mActivity, (RecyclerView) findViewById(com.alveza.lxy.R.id.swipe_target), new VideoRecommendAdapter(this.mActivity));
        helper.search("related_video", this.vid);
        helper.setVideoInfo(videoInfo);
    }

    /**
     * Any failure, including a null videoInfo, is caught and the placeholder image stays.
     */
    public final void loadCoverPic() {
        try {
            if (!TextUtils.isEmpty(videoInfo.getPic())) {
                ImageLoader.getInstance().display(mActivity, TextFormatUtils.resolveImageUrl(TextFormatUtils.replacePlaceholder260(videoInfo.getPic(), "!s640")), ivdefaultPic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the user confirms mobile-data play: it unlocks the controls and resumes without
     * the network check, so resumeplay does not ask again.
     */
    public final void enable4GPlay() {
        isAllow4GPlay = true;
        playOp.setClickable(true);
        playOp.setVisibility(View.VISIBLE);
        ivPrePlay.setVisibility(View.VISIBLE);
        skbProgress.setEnabled(true);
        hideNoWifiButton();
        resumeplay(false);
    }

    /**
     * 检查是否其它应用 接收过来的 OPEN 播放视频事件
     */
    public final void parseExternalIntent() {
        try {
            String scheme = getIntent().getScheme();
            String dancefun = getResources().getString(com.alveza.lxy.R.string.app_scheme);
            if (!TextUtils.isEmpty(scheme) && scheme.equals(dancefun)) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    String videoId = uri.getQueryParameter("vid");
                    // Assigned even when the link has no vid, so openType can become null here.
                    openType = uri.getQueryParameter("type");
                    if (!TextUtils.isEmpty(videoId)) {
                        vid = videoId;
                        String action = getIntent().getAction();
                        if ("android.intent.action.VIEW".equals(action)) {
                            isFromWeb = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停/播放事件
     */
    public final void togglePlayPause() {
        if (!isPrepared) {
            return;
        }

        if (mVideoView.isPlaying()) {
            isPause = true;
            pauseplay();
            mHandler.removeMessages(HIDE_VIEW);

        } else {
            isPause = false;
            if (isAllow4GPlay) {
                resumeplay(false);
            } else {
                resumeplay(true);
            }
            mHandler.sendEmptyMessageDelayed(HIDE_VIEW, 5000);
        }
    }

    /**
     * Registered with the global context; unregisterUserReceiver must undo it before the activity
     * goes away.
     */
    public final void registerUserReceiver() {
        this.userReceiver = new UserActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alveza.lxy.logoutorlogin");
        filter.addAction("com.alveza.lxy.profile.follow");
        filter.addAction("com.alveza.lxy.profile.unfollow");
        filter.addAction("com.alveza.lxy.action.ACTION_SHARE_WX_SUCCEED");
        registerReceiver(this.userReceiver, filter);
    }

    /**
     * Registered locally, so only broadcasts sent through LocalBroadcastManager reach
     * ShareSucceedReceiver; the same action is also in the global filter above.
     */
    public final void registerShareReceiver() {
        this.shareReceiver = new ShareSucceedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alveza.lxy.action.ACTION_SHARE_WX_SUCCEED");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.shareReceiver, filter);
    }

    /**
     * Does nothing unless the player reported reaching the end or buffering finished
     * (isSeekBarCompletion).
     */
    public final void replayFromStart() {
        if (isSeekBarCompletion) {
            isPause = false;

            try {
                mVideoView.seekTo(0);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            replay();
        }
    }


    public final void showNoWifiButton() {
        mBtnNoWifiPlay.setVisibility(View.VISIBLE);
        hideLayer();
    }


    /**
     * Clears the field even when nothing was registered, so a second call unregisters nothing.
     */
    public final void unregisterNetReceiver() {
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
        }
        netReceiver = null;
    }


    /**
     * 取消用户动作广播
     */
    public final void unregisterUserReceiver() {
        UserActionReceiver userActionReceiver = this.userReceiver;
        if (userActionReceiver != null) {
            unregisterReceiver(userActionReceiver);
        }
        this.userReceiver = null;
    }

    /**
     * 取消分享广播
     */
    public final void unregisterShareReceiver() {
        if (this.shareReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.shareReceiver);
        }
    }



    /**
     * Pauses for an incoming call and resumes when it ends. Holds the activity weakly because
     * TelephonyManager keeps the listener until canclePhoneListener removes it.
     */
    public static class PhoneCallListener extends PhoneStateListener {
        public WeakReference<DancePlayActivity> ref;

        public PhoneCallListener(DancePlayActivity ctx) {
            ref = new WeakReference<>(ctx);
        }

        @Override

        public void onCallStateChanged(int state, String incomingNumber) {
            DancePlayActivity activity = ref.get();
            if (activity == null) {
                return;
            }
            String mLog = "[Listener]电话号码:" + incomingNumber;
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    String rlog = "[Listener]等待接电话:" + incomingNumber;

                    try {
                        // Before preparation pause() cannot act, so the flag is set and playback
                        // is held back once preparation finishes.
                        if (activity.isPrepared) {
                            activity.mVideoView.pause();
                        } else {
                            activity.isAllow4GPlay2Pause = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    String ilog = "[Listener]电话挂断:" + incomingNumber;

                    try {
                        // A pause made while unprepared is undone only after preparation.
                        // Otherwise a prepared, stopped player is resumed, which also resumes a
                        // video that was stopped before the call.
                        if (activity.isAllow4GPlay2Pause) {
                            activity.isAllow4GPlay2Pause = false;
                            if (activity.isPrepared) {
                                activity.mVideoView.resume();

                                activity.acquireWakeLock();
                            }
                        } else {
                            if (!activity.mVideoView.isPlaying()) {
                                if (activity.isPrepared) {
                                    activity.mVideoView.resume();
                                    activity.acquireWakeLock();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    String hlog = "[Listener]通话中:" + incomingNumber;

                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * LISTEN_NONE stops callbacks for this listener; the field itself is cleared later in
     * releaseResources.
     */
    public void canclePhoneListener() {
        if (phoneListener != null) {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public void centerPlayBtnOnClick() {
        super.centerPlayBtnOnClick();
        togglePlayPause();
    }

    /**
     * 检查网络播放视频
     */
    public void checkNetWorkAndStartPlay() {
        if (!NetWorkHelper.isNetworkAvailable(this)) {
            return;
        }
        if (!NetWorkHelper.isWifi(this)) {
            requestPlayUrls(videoInfo);
        } else {
            startPlayVideo(videoInfo);
        }
    }


    /**
     * Most recent network dialog; the network receiver cancels it when wifi returns.
     */
    public GeneralDialog generalDialog;
    /**
     * Registration failures, such as a missing telephony service, are caught, so the screen works
     * without call handling.
     */
    public void createPhoneListener() {
        try {
            phoneListener = new PhoneCallListener(this);
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void noWiFiPlayBtnOnClick() {
        super.noWiFiPlayBtnOnClick();
        if (!NetWorkHelper.isNetworkAvailable(mActivity)) {
            generalDialog = DialogUtils.createDialogFromText(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, null, "提示", "请确认你的网络是否连接？", "知道了", "");
        } else {
            if (NetWorkHelper.isWifi(mActivity)) {
                startPlayVideo(videoInfo);
            } else {
                generalDialog = DialogUtils.createDialogFromRes(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isAllow4GPlay = true;
                        playOp.setClickable(true);
                        playOp.setVisibility(View.VISIBLE);
                        ivPrePlay.setVisibility(View.VISIBLE);
                        skbProgress.setEnabled(true);
                        startPlayVideo(videoInfo);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, com.alveza.lxy.R.string.play_title, com.alveza.lxy.R.string.play_4Gnetwork_content, com.alveza.lxy.R.string.comFirm,
                        com.alveza.lxy.R.string.cancel);

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
      onFinish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        String orienLog = "screen orientation-->" + getRequestedOrientation();

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(com.alveza.lxy.R.layout.activity_palyer_dance);
        mDancePlayActivity = this;
        progressTimeoutLimit = NetworkUtils.getTimeoutLimit(getApplicationContext());

        readIntentExtras();
        if (this.videoInfo != null) {
            this.vid = this.videoInfo.getVid();
        }

        String midStr = getIntent().getStringExtra("mid");
        if (!TextUtils.isEmpty(midStr)) {
            this.vid = midStr;
        }
        // Reset before parsing so that only the current intent's link can set it.
        this.isFromWeb = false;
        this.parseExternalIntent();
        // A push or a link carries only the vid: the video is played from it.
        if (this.videoInfo == null && !TextUtils.equals(this.vid, "0")) {
            this.videoInfo = new VideoInfo();
            this.videoInfo.setVid(this.vid);
        }
        readPushExtras(midStr);
        initVideoViews();

        // Started even without a video; the ticks then only reset the stall counter.
        initBufferTimeoutTask();
        startBufferTimer();
        if (videoInfo != null) {
            loadCoverPic();
            checkNetWorkAndStartPlay();
        }
        bindViews();
        initRelatedVideo();
        createPhoneListener();

        registerUserReceiver();
        registerShareReceiver();

        this.playIfNetworkAvailable(vid);


        this.addChildSlideView(this.mVideoView);
        this.registerNetReceiver();
    }

    @Override
    @TargetApi(14)
    public void onDestroy() {
        ErrorReporter.report("onDestroy");
        releaseResources();
        super.onDestroy();
    }

    @Override
    public boolean onError(IMediaPlayer mp, int frameworkError, int implError) {
        Logger.debug(TAG, "OnError - Error code: " + frameworkError + " Extra code: " + implError + "--get_cdn_sourse:" + getCurrentSource());

        try {
            mp.reset();

            if (this.errorCount < 30) {
                this.errorCount++;
                // Example with one URL: the first error sends message 1 and sets changeSourceTime
                // to 2; the second error sends message 2, which finds no next URL and calls back
                // here.
                if (this.playUrls.size() == 1 && this.changeSourceTime < 2) {
                    retryHandler.sendEmptyMessageDelayed(1, 1000);
                    this.changeSourceTime++;
                } else {
                    retryHandler.sendEmptyMessageDelayed(2, 1000);
                }
            } else {
                this.isPlayFaile = true;
                Message m = new Message();
                m.what = frameworkError;
                if (this.errorDialogHandler != null) {
                    this.errorDialogHandler.sendMessage(m);
                }
            }
        } catch (IllegalStateException e) {
            Log.e("mVideoView error", "" + e);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Back from a web link with type "0" opens the main screen first, so the user does not simply
     * leave the app.
     */
    public void onFinish() {
        ErrorReporter.report("onFinish");
        if (this.isFromWeb && !TextUtils.isEmpty(this.openType) && this.openType.equals("0")) {
            IntentHelper.openMain(this, this.isFromWeb);
        }
        this.isBack = true;
        releaseResources();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ErrorReporter.trace("onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCurrentScape == SCREEN_MAX) {
                exitFullScreen();
                return true;
            } else {
                this.isBack = true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        videoInfo = (VideoInfo) getIntent().getSerializableExtra("videoinfo");
        playVideoInit();
    }

    @Override
    public void onPause() {
        super.onPause();
        ErrorReporter.report("onPause");

        isPause = true;

        if (mVideoView != null) {
            this.wasPlayingOnPause = mVideoView.isPlaying();
            if (isPrepared) {
                mVideoView.pause();
            } else {
                this.isAllow4GPlay2Pause = true;
            }
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);

        progressTimeoutTime = 0;
        if (videoInfo != null) {
            onPlaybackReady();
        }

        // A pause requested before preparation keeps the play icon and skips the wake lock.
        if (!isAllow4GPlay2Pause) {
            playOp.setImageResource(com.alveza.lxy.R.drawable.iv_video_pause_selector);
            acquireWakeLock();
        }

        if (pendingSeekPosition > 0 && isNeedSeekTo) {
            mVideoView.seekTo(pendingSeekPosition);
        }
        isNeedSeekTo = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bufferProgressBar.setVisibility(View.GONE);
                ivdefaultPic.setVisibility(View.GONE);
                setLayoutVisibility(View.GONE, false);
            }
        }, 800);

        RelativeLayout.LayoutParams layoutParams = getScreenSizeParams(
                currentScreenSizeFlag, mHeaderWrapper.getWidth(), mHeaderWrapper.getHeight());
        mVideoView.setLayoutParams(layoutParams);

        videoDuration.setText(TimeUtils.formatDuration(mVideoView.getDuration()));

        // A hit is recorded only when playvideoSpeed is 0.
        if (playvideoSpeed == 0) {
            recordVideoHit(videoInfo);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        this.isPause = true;
    }

    @Override
    public void onResume() {
        Log.e(TAG, "startPre");
        try {
            if (this.isPause && mVideoView != null && mVideoView.isPlaying()) {
                this.isPause = false;
            }

            if (this.isAllow4GPlay2Pause) {
                this.isAllow4GPlay2Pause = false;
                if (isPrepared) {
                    mVideoView.start();
                    acquireWakeLock();
                    mPlayerFinish.setVisibility(View.GONE);
                    mPlayerShare.setVisibility(View.GONE);
                }
            } else if (!mVideoView.isPlaying()) {
                if (isPrepared) {
                    if (this.wasPlayingOnPause) {
                        playOp.setImageResource(com.alveza.lxy.R.drawable.iv_video_pause_selector);
                        mVideoView.start();
                        acquireWakeLock();
                        mPlayerFinish.setVisibility(View.GONE);
                        mPlayerShare.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onResume();
    }


    @Override
    public void onStop() {
        super.onStop();

        this.isPause = true;
    }

    /**
     * Acts only on a prepared, playing video. It also releases the wake lock, and shows the share
     * overlay unless the no-wifi button is showing.
     */
    public void pauseplay() {
        if (!isPrepared) {
            return;
        }
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            releaseWakeLock();

            ivPrePlay.setImageResource(com.alveza.lxy.R.drawable.iv_p_play_selector);
            playOp.setImageResource(com.alveza.lxy.R.drawable.iv_video_play_selector);
            if (mBtnNoWifiPlay.getVisibility() != View.VISIBLE) {
                mPlayerShare.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void playVideoInit() {
        if (videoInfo == null) {
            return;
        }
        ImageLoader.getInstance().display(mActivity, TextFormatUtils.resolveImageUrl(videoInfo.getPic()), ivdefaultPic);
        super.playVideoInit();
    }

    /**
     * 参数是下次要播放的url
     *
     * @param playUrl
     */
    @Override
    public void playVideoStart(String playUrl) {
        // Stores the URL so PlayUrlRetryHandler message 1 can reload it; an empty argument keeps
        // the previous source.
        super.playVideoStart(playUrl);
        if (!TextUtils.isEmpty(playUrl)) {
            currentSource = playUrl;
        }
        mBtnNoWifiPlay.setVisibility(View.GONE);
    }

    @Override
    public void progressPlayBtnOnClick() {
        super.progressPlayBtnOnClick();
        togglePlayPause();
    }

    @Override
    public void rePlayOnClick() {
        super.rePlayOnClick();
        replayFromStart();
    }

    /**
     * With the argument true, being offline returns silently, and mobile data shows a confirm
     * dialog whose positive button calls enable4GPlay, which re-enters here with false. Nothing
     * happens before preparation or in audio mode.
     */
    public void resumeplay(boolean isNeedTostCheckNetwork) {
        if (!isPrepared || isAudioPlay) {
            return;
        }
        if (isNeedTostCheckNetwork && !NetWorkHelper.isNetworkAvailable(this)) {
            return;
        }
        if (isNeedTostCheckNetwork) {
            if (!NetWorkHelper.isWifi(this)) {
                generalDialog = DialogUtils.createDialogFromRes(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        enable4GPlay();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, com.alveza.lxy.R.string.play_title, com.alveza.lxy.R.string.play_4Gnetwork_content, com.alveza.lxy.R.string.comFirm,
                        com.alveza.lxy.R.string.cancel);
                return;
            }
        }

        if (!mVideoView.isPlaying()) {
            mVideoView.start();
            acquireWakeLock();
            ivPrePlay.setImageResource(com.alveza.lxy.R.drawable.iv_p_pause_selector);
            playOp.setImageResource(com.alveza.lxy.R.drawable.iv_video_pause_selector);
        }
        mPlayerShare.setVisibility(View.GONE);
    }

    /**
     * Wraps the count in a colored font tag and appends a gray label: "12" gives <font
     * color='#ff5374'>12</font> followed by the label's font tag.
     */
    public Spanned setComment(String com) {
        return Html.fromHtml(new StringBuilder().append("<font color='#ff5374'>").append(com).append(
                "</font>").append(
                "<font color='#999999'>条评论</font>").toString());
    }

    @Override
    public void sharetoFriendsOnClick() {
        super.sharetoFriendsOnClick();
        // The share helper gets the current videoInfo first, because onNewIntent can replace it
        // after initRelatedVideo.
        ShareViewHolder shareViewHolder = this.helper;
        if (shareViewHolder != null) {
            shareViewHolder.setVideoInfo(this.videoInfo);
            this.helper.shareToWechatFriend();
        }
    }

    @Override
    public void sharetoWechatOnClick() {
        super.sharetoWechatOnClick();
        ShareViewHolder shareViewHolder = this.helper;
        if (shareViewHolder != null) {
            shareViewHolder.setVideoInfo(this.videoInfo);
            this.helper.shareToWechat();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Hides the mask view when a share-succeeded broadcast arrives through LocalBroadcastManager.
     */
    public class ShareSucceedReceiver extends BroadcastReceiver {
        public ShareSucceedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (DancePlayActivity.this.maskView != null) {
                DancePlayActivity.this.maskView.setVisibility(View.GONE);
            }
        }
    }

    public class UserActionReceiver extends BroadcastReceiver {
        public UserActionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.alveza.lxy.logoutorlogin":
                    if (videoInfo != null) {
                        TextUtils.isEmpty(videoInfo.getVid());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The argument is only null-checked; the request itself is made with the videoInfo field.
     */
    public void startPlayVideo(VideoInfo video) {
        if (video == null) {
            return;
        }
        requestPlayUrls(videoInfo);
        mBtnNoWifiPlay.setVisibility(View.GONE);
        bufferProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses an existing receiver and re-registers it for connectivity changes.
     * NetWorkHelper.networkType is static and holds the last type seen, so each change is compared
     * with the previous one and stored at the end.
     */
    public final void registerNetReceiver() {
        if (this.netReceiver == null) {
            this.netReceiver = new NetBroadcastReceiver();
        }
        this.netReceiver.setNetworkChangeListener(new NetBroadcastReceiver.NetworkChangeListener() {
            @Override
            public void onNetworkChanged(String networkType) {
                Logger.debug(TAG, "当前网络： " + networkType);
                // "UNKNOWN" means no connection: controls are locked and playback paused. After
                // 800 ms, if a connection is back and the video is playing, the mobile-data dialog
                // appears; otherwise a no-network toast shows.
                if ("UNKNOWN".equals(networkType)) {
                    DancePlayActivity.this.ivPrePlay.setVisibility(View.GONE);
                    DancePlayActivity.this.playOp.setClickable(false);
                    DancePlayActivity.this.skbProgress.setEnabled(true);
                    DancePlayActivity.this.showNoWifiButton();
                    DancePlayActivity.this.pauseplay();
                    NetWorkHelper.networkType = networkType;
                    DancePlayActivity.this.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (NetWorkHelper.isNetworkAvailable(DancePlayActivity.this.mActivity)) {
                                IjkVideoView videoView = DancePlayActivity.this.mVideoView;
                                if (videoView != null && !videoView.isPlaying()) {
                                    return;
                                }
                                DancePlayActivity.this.switchSourceDialog = DialogUtils.createDialogFromRes(DancePlayActivity.this, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DancePlayActivity.this.enable4GPlay();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }, R.string.play_title, R.string.play_4Gnetwork_content, R.string.comFirm, R.string.cancel);
                            } else {
                                DancePlayActivity.this.showToast(DancePlayActivity.this.getString(R.string.no_network_content));
                            }
                        }
                    }, 800);
                    return;
                }
                // Returning from no connection reruns the related-video search when its list is
                // still empty.
                if (NetWorkHelper.networkType.equals("UNKNOWN") && DancePlayActivity.this.helper != null) {
                    if (DancePlayActivity.this.isEmptyCollection(DancePlayActivity.this.helper.getItems())) {
                        DancePlayActivity.this.helper.search("related_video", DancePlayActivity.this.vid);
                    }
                }
                if (!NetWorkHelper.networkType.equals(networkType) && !networkType.equals("UNKNOWN")) {
                    // On wifi a stopped video resumes if prepared, otherwise the fetch starts
                    // over, and any open network dialog is cancelled.
                    if (NetWorkHelper.isWifi(DancePlayActivity.this.mActivity)) {
                        if (DancePlayActivity.this.mVideoView != null && !DancePlayActivity.this.mVideoView.isPlaying()) {
                            if (DancePlayActivity.this.isPrepared) {
                                DancePlayActivity.this.ivPrePlay.setVisibility(View.VISIBLE);
                                DancePlayActivity.this.playOp.setClickable(true);
                                DancePlayActivity.this.skbProgress.setEnabled(true);
                                DancePlayActivity.this.hideNoWifiButton();
                                DancePlayActivity.this.resumeplay(false);
                            } else {
                                DancePlayActivity.this.startPlayVideo(DancePlayActivity.this.videoInfo);
                            }
                            if (DancePlayActivity.this.generalDialog != null && DancePlayActivity.this.generalDialog.isShowing()) {
                                DancePlayActivity.this.generalDialog.cancel();
                            }
                        }
                    } else {
                        // On mobile data nothing happens when no previous type was stored or when
                        // nothing is playing; otherwise playback pauses and the user must confirm.
                        if (TextUtils.isEmpty(NetWorkHelper.networkType)) {
                            return;
                        }
                        IjkVideoView videoView = DancePlayActivity.this.mVideoView;
                        if (videoView != null && !videoView.isPlaying()) {
                            return;
                        }
                        DancePlayActivity.this.ivPrePlay.setVisibility(View.GONE);
                        DancePlayActivity.this.playOp.setClickable(false);
                        DancePlayActivity.this.skbProgress.setEnabled(true);
                        DancePlayActivity.this.showNoWifiButton();
                        DancePlayActivity.this.pauseplay();
                        DancePlayActivity.this.switchSourceDialog = DialogUtils.createDialogFromRes(DancePlayActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DancePlayActivity.this.enable4GPlay();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, R.string.play_title, R.string.play_4Gnetwork_content, R.string.comFirm, R.string.cancel);
                    }
                }
                NetWorkHelper.networkType = networkType;
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(this.netReceiver, filter);
    }

    /**
     * Only leads to recordMediaIdOnce, which sets isVidRecord; no playback starts here.
     */
    public final void playIfNetworkAvailable(String vid) {
        if (!TextUtils.isEmpty(vid) && NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
            recordMediaIdIfNetwork(vid);
        }
    }

    /**
     * Order matters: the timer is cancelled first so no new ticks post to the handlers, then their
     * queued messages are dropped. The player is released and nulled, and every callback checks
     * for that null before touching it. Receivers, the wake lock and the phone listener follow,
     * and the static count and instance reference are reset last.
     */
    public final void releaseResources() {
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
        }
        TimerTask timerTask = this.progressTimeoutTask;
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (this.errorDialogHandler != null) {
            this.errorDialogHandler.removeCallbacksAndMessages(null);
        }
        this.errorDialogHandler = null;
        ProgressUpdateHandler progressUpdateHandler = this.progressHandle;
        if (progressUpdateHandler != null) {
            progressUpdateHandler.removeCallbacksAndMessages(null);
        }
        try {
            if (this.mVideoView != null) {
                this.mVideoView.stopPlayback();
                this.mVideoView.release(true);
                this.mVideoView.stopBackgroundPlay();
                this.mVideoView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Dialog dialog = this.switchSourceDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        unregisterUserReceiver();
        unregisterShareReceiver();
        releaseWakeLock();
        canclePhoneListener();
        if (this.phoneListener != null) {
            this.phoneListener = null;
        }
        cancelTask(pendingTask);
        count = 0;
        unregisterNetReceiver();
        if (mDancePlayActivity != null) {
            mDancePlayActivity = null;
        }
    }

    /**
     * Returns the source label of the current candidate, or the literal "UNKONW" when the list is
     * empty, the index is past its end or the label is empty; onError logs it.
     */
    public final String getCurrentSource() {
        String source = "";
        ArrayList<PlayUrl> arrayList = this.playUrls;
        if (arrayList != null && arrayList.size() > 0 && this.playUrlIndex < this.playUrls.size() && this.playUrls.get(this.playUrlIndex) != null) {
            source = this.playUrls.get(this.playUrlIndex).getSource();
        }
        return TextUtils.isEmpty(source) ? "UNKONW" : source;
    }


    public final void hideNoWifiButton() {
        mBtnNoWifiPlay.setVisibility(View.GONE);
    }


    /**
     * Each view gets its own debounced listener instance, so a tap on one view does not block a
     * tap on another.
     */
    public final void bindClickListeners() {
        this.tv_username.setOnClickListener(new ViewClickListener());
        this.civ_head.setOnClickListener(new ViewClickListener());
        this.fl_action.setOnClickListener(new ViewClickListener());
    }

    /**
     * Needs the layout from setContentView, and must run before bindClickListeners, whose views
     * would otherwise still be null.
     */
    public final void bindViews() {
        this.civ_head = (CircleImageView) findViewById(R.id.civ_head);
        this.fl_action = (FrameLayout) findViewById(R.id.fl_action);
        this.tv_username = (TextView) findViewById(R.id.tv_username);
        TextView tvAttention = (TextView) findViewById(R.id.tv_attention);
        this.maskView = findViewById(R.id.maskView);
        bindClickListeners();
    }

    public class ViewClickListener extends ClickDebounceListener {
        public ViewClickListener() {
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            int id = v.getId();
            if (id != R.id.fl_action) {
                if ((id == R.id.civ_head || id == R.id.tv_username) && DancePlayActivity.this.videoInfo != null && !TextUtils.isEmpty(DancePlayActivity.this.videoInfo.getUid())) {
                    IntentHelper.openSpace(DancePlayActivity.this.mActivity, DancePlayActivity.this.videoInfo.getUid());
                }
            } else if (DancePlayActivity.this.helper != null) {
                DancePlayActivity.this.helper.shareToWechat();
            }
        }
    }

    public final void readIntentExtras() {
        // Only the videoinfo extra is kept; the other extras are read and discarded.
        this.videoInfo = (VideoInfo) getIntent().getSerializableExtra("videoinfo");
        getIntent().getStringExtra("old_activity");
        getIntent().getBooleanExtra("islike", false);
    }

    public final void readPushExtras(String midStr) {
        // For notification launches it sets the push service flag, fires the global click callback
        // if one is set, and reports id, tag, type, job id and encoded time to the server. Both
        // callbacks ignore the outcome.
        String webType = getIntent().getStringExtra("EXTRA_WEBVIEW_TYPE");
        this.isFromNotification = getIntent().getBooleanExtra("notification", false);
        String job_id = getIntent().getStringExtra("job_id");
        String push_vid = getIntent().getStringExtra("id");
        if (this.isFromNotification) {
            UMPushIntentService.sEnabled = true;
            if (GlobalApplication.iPushClickOrDismiss != null) {
                GlobalApplication.iPushClickOrDismiss.onAction();
            }
            Map<String, Object> param = new HashMap<>();
            param.put("id", push_vid);
            param.put("tag", "1");
            param.put("type", webType);
            param.put("job_id", job_id);
            param.put("time", DateUtils2.encodedNow());
            RxHelper.getInstance().enqueue(this, RxHelper.apiService().addNotification(param), new RxCallback<Object>() {
                @Override
                public void onSuccess(Object o, CallbackListener.EntityBody entityBody) {
                }

                @Override
                public void onFailure(String errorMessage, int errorCode) {
                }
            });
        }
    }


    /**
     * The model carries only the vid; a null videoInfo throws, and the exception is caught and
     * printed.
     */
    public final void recordVideoHit(VideoInfo videoInfo) {
        try {
            String source = getCurrentSource();
            VideoHitsModel videoHitsModel = new VideoHitsModel();
            videoHitsModel.vid = videoInfo.getVid();
            new VideoHitsRecorder().record(this, videoHitsModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void recordMediaIdIfNetwork(String vid) {
        if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
            recordMediaIdOnce(vid);
        }
    }

    /**
     * Sets isVidRecord the first time a non-empty vid arrives; later calls leave it as it is.
     */
    public final void recordMediaIdOnce(String vid) {
        if (TextUtils.isEmpty(vid)) {
            return;
        }
        if (!this.isVidRecord) {
            this.isVidRecord = true;
        }
    }

    /**
     * cancel(true) may interrupt the task while it runs; tasks already cancelled are skipped.
     */
    public final void cancelTask(AsyncTask task) {
        if (task != null && !task.isCancelled()) {
            String actLog = "cancelTask --> " + task.toString();
            task.cancel(true);
        }
    }

    public final void onPlaybackReady() {
    }

    /**
     * Probes one URL at a time: while pendingTask is non-null, new calls are ignored. The callback
     * clears pendingTask first so that the chained call for the next candidate can start a new
     * probe.
     */
    public final void prepareVideoSource(final String source) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        if (pendingTask == null) {
            pendingTask = new PendingTask(new ValueCallback2() {
                @Override
                public void onValue(Object o) {
                    pendingTask = null;
                    if (mVideoView == null) {
                        return;
                    }

                    boolean result = ((PendingTask.Result) o).success;

                    try {
                        if (result) {
                            // A good URL starts playing only on wifi or with mobile play allowed;
                            // otherwise it waits for the user.
                            if (NetWorkHelper.isWifi(mActivity) || (!NetWorkHelper.isWifi(mActivity) && isAllow4GPlay)) {
                                playVideoStart(source);
                            }
                        } else {
                            if (playUrlIndex + 1 < playUrls.size()) {
                                playUrlIndex++;
                                currentSource = playUrls.get(playUrlIndex).getUrl();
                                // From here on, source is the new candidate's label, not the URL
                                // that was probed. When the label is empty, the chain stops and no
                                // further candidate is tried.
                                String source = playUrls.get(playUrlIndex).getSource();

                                if (!TextUtils.isEmpty(source)) {
                                    prepareVideoSource(currentSource);
                                }
                            } else {
                                // No candidates left: the failure goes through onError, which
                                // counts it and schedules the next retry.
                                onError(mVideoView.getIMediaPlayer(), ErrorCode.INVALID_REQUEST.Value(), 1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }


            });
            TaskUtils.execute(pendingTask, new String[]{source});
        }
    }

    /**
     * Ignored while the activity is finishing, without a video, or while a request is in flight.
     * Failure and empty results share the static count: the first one retries after 800 ms and
     * later ones show a toast.
     */
    public final void requestPlayUrls(VideoInfo videoInfo) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        if (videoInfo == null) {
            return;
        }

        if (loadingPlayUrl) {
            return;
        }
        loadingPlayUrl = true;

        RxHelper.getInstance().enqueue(this, RxHelper.apiService().getPlayUrlList(videoInfo.getVid()), new RxCallback<ArrayList<PlayUrl>>() {

            @Override
            public void onSuccess(ArrayList<PlayUrl> playUrls, CallbackListener.EntityBody eb) {
                loadingPlayUrl = false;
                canSwitchSource = true;

                try {
                    if (playUrls != null && playUrls.size() > 0) {

                        // Replaces the whole list and rewinds to index 0, so a fresh response
                        // restarts the candidate order.
                        DancePlayActivity.this.playUrls.clear();
                        for (int i = 0; i < playUrls.size(); i++) {
                            PlayUrl urlObj = playUrls.get(i);
                            DancePlayActivity.this.playUrls.add(urlObj);
                        }
                        if (DancePlayActivity.this.playUrls.size() > 0) {
                            String source = DancePlayActivity.this.playUrls.get(0).getSource();
                            DancePlayActivity.this.playUrlIndex = 0;

                            // The first URL is probed only when its source label is non-empty.
                            if (!TextUtils.isEmpty(source)) {
                                prepareVideoSource(DancePlayActivity.this.playUrls.get(playUrlIndex).getUrl());
                            }
                        }
                    } else {
                        DancePlayActivity.count++;
                        if (DancePlayActivity.count == 1) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestPlayUrls(DancePlayActivity.this.videoInfo);
                                }
                            }, 800);

                        } else {
                            ToastUtils.show("无法播放此视频，请检查网络状态");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                loadingPlayUrl = false;
                if (DancePlayActivity.this.videoInfo != null) {
                    DancePlayActivity.count++;
                    if (count == 1) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestPlayUrls(DancePlayActivity.this.videoInfo);
                            }
                        }, 800);

                    } else {
                        ToastUtils.show(errorMessage);

                    }
                } else {
                    ToastUtils.show(errorMessage);
                }
            }
        });
    }

    /**
     * Shows the error dialog for the code posted by onError. It does nothing while the video
     * plays, shows no dialog for codes outside the three known ones, and never opens a second one
     * while switchSourceDialog is showing.
     */
    public static class ErrorDialogHandler extends WeakHandler<DancePlayActivity> {
        public AlertDialog.Builder dialogBuilder;
        public DialogInterface.OnClickListener dismissListener;

        public ErrorDialogHandler(DancePlayActivity ref) {
            super(ref);
            // The OK button only closes the dialog.
            dismissListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };
        }

        @Override
        public void handleMessage(Message msg) {
            DancePlayActivity ref = get();
            if (ref == null) {
                return;
            }
            if (ref.mVideoView != null && ref.mVideoView.isPlaying()) {
                return;
            }
            String message = "";
            boolean isVaild = false;
            // Each known ErrorCode value maps to its own message; any other code sets isVaild,
            // which suppresses the dialog.
            if (ErrorCode.INVALID_REQUEST.Value() == msg.what) {
                message = "无法播放此视频，请检查视频状态";
            } else if (ErrorCode.NETWORK_ERROR.Value() == msg.what) {
                message = "无法播放此视频，请检查网络状态";
            } else if (ErrorCode.PROCESS_FAIL.Value() == msg.what) {
                message = "无法播放此视频，请检查帐户信息";
            } else {
                isVaild = true;
            }
            if (!isVaild && (ref.switchSourceDialog == null || !ref.switchSourceDialog.isShowing())) {
                dialogBuilder = new AlertDialog.Builder(ref);
                ref.switchSourceDialog = dialogBuilder.setTitle("提示").setMessage(message).
                        setPositiveButton("OK", dismissListener).setCancelable(true).show();
            }

            super.handleMessage(msg);

        }
    }


}
