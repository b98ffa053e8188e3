/*
 * Wraps an IJK video view in a frame with a cover image, playback controls, a seek bar, a thin
 * bottom progress bar and a replay overlay. Playback starts from a tap on the cover:
 * checkNetworkAndPlay may ask before using mobile data, then getPlayUrl fetches a URL list,
 * applyPlayUrls hands the first URL to the video view, and the prepared callback runs
 * onVideoPrepared, which starts playback and the progress loop. playerControl, handler and
 * isPlaying are shared by most methods: playerControl and handler are null until a video is set up
 * and are cleared again by releasePlayer, and most methods do nothing while they are null.
 * Fullscreen moves videoContainer from this view into the activity's content view and back.
 */
package com.alveza.lxy.player.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alveza.common.utils.NetWorkHelper;
import com.alveza.datasdk.R;
import com.alveza.datasdk.model.PlayUrl;
import com.alveza.datasdk.model.VideoHitsModel;
import com.alveza.datasdk.model.VideoModel;
import com.alveza.datasdk.rxutils.CallbackListener;
import com.alveza.datasdk.rxutils.RxCallback;
import com.alveza.datasdk.rxutils.RxHelper;
import com.alveza.ijk.widget.ListIjkVideoView;

import app.dialog.DialogUtils;
import app.util.AppLogger;
import app.util.Logger;
import app.util.TimeUtils;
import utils.ScreenUtils;
import base.util.NetworkUtils;
import app.core.video.player.listener.OnVideoOperationInterface;
import player.manager.PlayerManager;
import shared.module.app.stats.VideoHitsRecorder;
import com.hjq.toast.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.soulwolf.widget.ratiolayout.widget.RatioFrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Children stack in insertion order: videoContainer first, then the cover layout, then the replay
 * overlay when it is shown, so the later ones draw above the video.
 */
public class MediaWrapperView extends RatioFrameLayout {
    private VideoModel videoInfo;
    private String videoId;
    /**
     * Playback position in milliseconds, read from the player by updateProgress.
     */
    private int currentPosition;
    /**
     * Position in milliseconds picked by dragging the seek bar; it is applied by MSG_SEEK_VIDEO 50
     * ms after the finger lifts.
     */
    private int seekPosition;
    /**
     * Length in milliseconds taken from the player by updateDuration; it is the seek bar maximum
     * and the divisor in updateBufferPercent.
     */
    private int duration;
    private ProgressBar loadingProgress;
    private ProgressBar bufferProgress;

    //播放状态变量
    private boolean isPlaying;
    private int bufferPercent = 0;
    /**
     * Number of 300 ms retries that updateDuration has made while the player reported no duration.
     */
    private int retryCount = 0;
    private String uniqueId;
    /**
     * Start offset in seconds; seekToHeadTime multiplies it by 1000 for the player.
     */
    private int headTime;
    private int playUrlIndex;
    /**
     * runTime counts one-second ticks of play; startTime is the wall-clock millisecond when
     * getPlayUrl ran.
     */
    private long runTime, startTime;
    /**
     * Created lazily in getPlayUrl; releasePlayer cancels it and sets it to null, and a cancelled
     * Timer cannot take new tasks.
     */
    private Timer playTimer;
    /**
     * Set on every fullscreen toggle; releasePlayer returns early for 300 ms after it.
     */
    private long lastOrientationTime = 0L;
    private boolean isFullscreen = false;
    /**
     * Gates gesture handling on the video container; true after prepare, false after release.
     */
    private boolean isActive = true;
    private ArrayList<PlayUrl> playUrls;

    private View controlLayout;
    private ImageView fullscreenButton;
    private ImageView playIcon;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView controlTitle;

    private TextView durationText;
    private TextView currentTimeText;
    private ProgressBar bottomProgress;

    private FrameLayout coverLayout;
    private ImageView coverImage;
    private TextView coverTitle;
    private TextView coverDuration;
    private FrameLayout coverPlayLayout;
    private View.OnClickListener coverListener;
    private View.OnClickListener releaseListener;
    private View.OnClickListener shareListener;
    private IMediaPlayer.OnPreparedListener preparedListener;

    private ListIjkVideoView videoView;
    private FrameLayout videoContainer;

    private RelativeLayout replayLayout;

    private Context context;
    /**
     * Null until onVideoPrepared assigns videoView and null again after releasePlayer.
     */
    private MediaController.MediaPlayerControl playerControl;
    private GestureDetector gestureDetector;
    private PowerManager.WakeLock wakeLock;
    /**
     * A WeakMessageHandler created in setVideoUrl and set to null in releasePlayer; it carries the
     * MSG_* codes.
     */
    private Handler handler;

    // Rx订阅
    private Disposable disposable;
    private PlayTimerTask timerTask;

    /**
     * Last time, in milliseconds, that updateBufferPercent saw 99 percent, updated at most once
     * every 5000 ms.
     */
    private long lastNotifyTime;

    /**
     * All setup is in initView, so both constructors produce the same view tree.
     */
    public MediaWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public MediaWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setOnVideoOperationInterface(OnVideoOperationInterface operationInterface) {

    }

    public TextView getControlTitle() {
        return controlTitle;
    }

    public TextView getCoverDuration() { return coverDuration; }
    public ImageView getCoverImg() { return coverImage; }
    public TextView getCoverTitle() { return coverTitle; }

    /**
     * Returns 0 before the first prepare and after release, when there is no player to ask.
     */
    public int getCurrentPosition() {
        if (playerControl != null) {
            return playerControl.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Null until getPlayUrl first runs; each later call to getPlayUrl replaces it.
     */
    public String getUniqueId() {
        return uniqueId;
    }

    public void setContinuePlay(boolean continuePlay) {

    }

    /**
     * Seconds, applied once per prepare: 15 becomes seekTo(15000); 0 or less means no seek.
     */
    public void setHeadT(int headT) {
        this.headTime = headT;
    }

    public void setLiked(boolean liked) {

    }

    /**
     * Called from getPlayUrl with coverPlayLayout as the clicked view, after the spinner is shown.
     */
    public void setOnCoverListener(View.OnClickListener coverListener) {
        this.coverListener = coverListener;
    }

    /**
     * Called after onVideoPrepared has finished its own setup.
     */
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    /**
     * Called at the end of releasePlayer with this view as the argument.
     */
    public void setOnReleaseListener(View.OnClickListener releaseListener) {
        this.releaseListener = releaseListener;
    }

    /**
     * Called from the share button on the replay overlay.
     */
    public void setOnShareListener(View.OnClickListener listener) {
        this.shareListener = listener;
    }

    public void setShouldRelease(boolean shouldRelease) {

    }

    /**
     * getPlayUrl returns without doing anything while this is null or empty.
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoInfo(VideoModel videoInfo) {
        this.videoInfo = videoInfo;
    }

    /**
     * Inflated after initVideoContainer, so the cover draws above the video.
     */
    private void initCoverLayout() {
        inflate(context, R.layout.view_cover_layout, this);
        coverLayout = findViewById(R.id.cover_layout);
        coverPlayLayout = findViewById(R.id.play_layout);
        ImageView btn_play_layout = findViewById(R.id.btn_play_layout);
        coverImage = findViewById(R.id.iv_cover);
        coverTitle = findViewById(R.id.tv_cover_title);
        coverDuration = findViewById(R.id.tv_cover_duration);

        // Inflating with a root attaches the layout and returns that root, so the cast gives
        // coverLayout and the lookup stays inside it; a lookup on this could instead find the
        // buffer spinner that initControls inflates from the same layout.
        FrameLayout view = (FrameLayout) View.inflate(context, R.layout.view_loading, coverLayout);
        loadingProgress = view.findViewById(R.id.loading_progress);

        setLoadingVisibility(GONE);
    }

    /**
     * Inserted at index 0 of videoContainer so the controls, the bottom bar and the buffer spinner
     * draw above the picture.
     */
    private void initVideoView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        videoView = new ListIjkVideoView(getContext());
        videoView.setClickable(true);
        videoContainer.addView(videoView, 0, layoutParams);
    }

    /**
     * The time is stored first so that a releasePlayer call arriving during the orientation change
     * returns early.
     */
    private void toggleFullscreen() {
        lastOrientationTime = System.currentTimeMillis();
        // Enters fullscreen unless this view is in it, whatever orientation the activity asks for.
        if (!isFullscreen) {
            isFullscreen = true;
            AppLogger.setOrientation(context, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            ScreenUtils.hideSystemBars(AppLogger.getActivity(context));
            //隐藏状态栏
            AppLogger.getActivity(context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            ViewGroup contentView = AppLogger.getActivity(context).findViewById(android.R.id.content);
            // A view can have only one parent, so it must be detached here before addView, which
            // would otherwise throw IllegalStateException.
            removeView(videoContainer);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            contentView.addView(videoContainer, params);

            fullscreenButton.setImageResource(R.drawable.controller_icon_shrink);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AppLogger.getActivity(context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            // In either direction a paused video resumes; startPlayback does nothing before
            // prepare.
            if (!isPlaying) {
                startPlayback();
            }
        } else {
            isFullscreen = false;
            AppLogger.setOrientation(context, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ScreenUtils.showSystemBars(AppLogger.getActivity(context));

            //显示状态栏
            AppLogger.getActivity(context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AppLogger.getActivity(context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            ViewGroup contentView = (ViewGroup) AppLogger.getActivity(context).findViewById(android.R.id.content);
            contentView.removeView(videoContainer);
            FrameLayout.LayoutParams parm = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Index 0 puts the container back beneath the cover and replay layouts inflated into
            // this view.
            addView(videoContainer, 0, parm);
            fullscreenButton.setImageResource(R.drawable.controller_icon_enlarge);
            if (!isPlaying) {
                startPlayback();
            }
        }
    }

    /**
     * Calling showControls with isPlaying false leaves the controls up with no auto-hide
     * scheduled.
     */
    public void pausePlayback() {
        if (playerControl == null) {
            return;
        }
        playerControl.pause();
        isPlaying = false;
        updatePlayStateIcons();
        showControls();
    }

    /**
     * The flag is set before showControls so that the 5000 ms auto-hide gets scheduled.
     */
    public void startPlayback() {
        if (playerControl == null) {
            return;
        }
        playerControl.start();
        isPlaying = true;
        updatePlayStateIcons();
        showControls();
    }

    /**
     * Only called from onVideoPrepared after playerControl is assigned, as it does not check for
     * null.
     */
    private void seekToHeadTime() {
        if (headTime > 0) {
            playerControl.seekTo(headTime * 1000);
        }
    }

    /**
     * Ticks start at once and repeat every 1000 ms; playTimer must be non-null, which getPlayUrl
     * ensures just before calling this.
     */
    private void startPlayTimer() {
        runTime = 0L;
        timerTask = new PlayTimerTask(this);
        playTimer.schedule(timerTask, 0, 1000);
    }

    /**
     * Both icons are switched together so they always follow isPlaying.
     */
    private void updatePlayStateIcons() {
        if (isPlaying) {
            playIcon.setImageResource(R.drawable.ic_media_pause);
            playButton.setImageResource(R.drawable.ic_stat_play);
        } else {
            playIcon.setImageResource(R.drawable.ic_media_play);
            playButton.setImageResource(R.drawable.ic_stat_pause);
        }
    }

    /**
     * The thin bottom bar stands in for the controls while they are hidden.
     */
    public void hideControls() {
        controlLayout.setVisibility(GONE);
        setBottomProgressVisibility(VISIBLE);
    }

    /**
     * Removing the pending hide first means each call restarts the full 5000 ms window; while
     * paused no hide is queued, so the controls stay visible.
     */
    public void showControls() {
        if (handler != null) {
            handler.removeMessages(MSG_HIDE_CONTROLS);
            if (isPlaying) {
                handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, DEFALULT_HIDE_CONTROLS_TIME);
            }
        }
        controlLayout.setVisibility(VISIBLE);
        setBottomProgressVisibility(GONE);
    }

    private void toggleControlsVisibility() {
        if (controlLayout.getVisibility() == VISIBLE) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * Leaves fullscreen first so that videoContainer is back inside this view, where the overlay
     * is inflated on top of it.
     */
    private void showReplayLayout() {
        if (isFullscreen) {
            toggleFullscreen();
        }
        pausePlayback();
        hideControls();
        setBottomProgressVisibility(GONE);
        releaseWakeLock();
        // An earlier overlay is removed so that findViewById below finds only the newly inflated
        // one.
        if (replayLayout != null) {
            removeView(replayLayout);
        }
        inflate(context, R.layout.view_replay_layout, this);
        replayLayout = findViewById(R.id.replay_layout);
        replayLayout.setVisibility(View.VISIBLE);
        replayLayout.setClickable(true);
        replayLayout.findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
        replayLayout.findViewById(R.id.btn_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    shareListener.onClick(v);
                }
            }
        });
        // Replay resumes the same player, takes the wake lock back, drops the overlay and restarts
        // the play-time count from zero.
        replayLayout.findViewById(R.id.btn_replay).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlayback();
                acquireWakeLock();
                replayLayout.setVisibility(GONE);
                removeView(replayLayout);
                runTime = 0;
            }
        });
    }

    private void setLoadingVisibility(int visibility) {
        loadingProgress.setVisibility(visibility);
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    //播放准备完成
    private void onVideoPrepared() {
        playerControl = videoView;
        isActive = true;
        touchTimestamp();
        setCoverVisibility(GONE);
        updateDuration();
        seekToHeadTime();
        startPlayback();
        hideControls();
        acquireWakeLock();
        reportVideoHits();
        reportWatchPerson();
        hideCoverDelayed();
    }

    private void touchTimestamp() {
        long nowTime = System.currentTimeMillis();
    }

    /**
     * Returns early within 300 ms of a fullscreen toggle. Otherwise it leaves fullscreen, shows
     * the cover, stops the player and the timer, clears all handler messages so that no queued
     * updateProgress reaches the nulled playerControl, and finally notifies releaseListener.
     */
    public void releasePlayer() {
        if (System.currentTimeMillis() - lastOrientationTime < 300L) {
            return;
        }
        Logger.debug("MediaWrapperView", "release: ");
        if (isFullscreen) {
            toggleFullscreen();
        }
        releaseWakeLock();
        showCover();
        // The player, and the timer with it, is torn down only when the video view has children.
        if (videoView != null && videoView.getChildCount() > 0) {
            pausePlayback();
            videoView.release(true);
            videoView.removeAllViews();
            playTimer.cancel();
            playTimer = null;
        }
        if (replayLayout != null) {
            removeView(replayLayout);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (playerControl != null) {
            playerControl = null;
        }
        isActive = false;
        if (releaseListener != null) {
            releaseListener.onClick(this);
        }
    }

    /**
     * A new lock is made only when none is kept, so repeated calls do not stack locks;
     * SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and ON_AFTER_RELEASE makes it stay on a little
     * after release. Errors are printed and ignored.
     */
    private void acquireWakeLock() {
        try {
            if (wakeLock == null) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getCanonicalName());
                wakeLock.acquire();
            }
            if (videoView != null) {
                videoView.setKeepScreenOn(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is cleared only after a lock that was held has been released; errors are printed
     * and ignored.
     */
    private void releaseWakeLock() {
        try {
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                    wakeLock = null;
                }
            }
            if (videoView != null) {
                videoView.setKeepScreenOn(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCoverVisibility(int visibility) {
        coverLayout.setVisibility(visibility);
    }

    /**
     * Restores the cover with its play button and hides the loading spinner; used on release and
     * when no URL can be played.
     */
    private void showCover() {
        coverLayout.setVisibility(VISIBLE);
        coverPlayLayout.setVisibility(VISIBLE);
        loadingProgress.setVisibility(GONE);
    }

    /**
     * 3000 ms later, on this view's message queue, a HideCoverTask runs startRxSubscription; the
     * cover itself was already hidden in onVideoPrepared.
     */
    private void hideCoverDelayed() {
        Runnable hideCoverRunnable = new HideCoverTask(this);
        postDelayed(hideCoverRunnable, 3000L);
    }

    /**
     * Holds the view weakly; if the view has been collected, run does nothing.
     */
    private static class HideCoverTask implements Runnable {
        private WeakReference viewRef;

        private HideCoverTask(FrameLayout view) {
            viewRef = new WeakReference(view);
        }

        public void run() {
            if (viewRef.get() != null) {
                ((MediaWrapperView) viewRef.get()).startRxSubscription();
            }
        }
    }

    /**
     * Emits a single item on an io scheduler thread when videoInfo is set, and either callback
     * then disposes and clears disposable; with videoInfo null nothing is emitted and neither
     * callback runs.
     */
    private void startRxSubscription() {
        disposable = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                if (videoInfo == null) {
                    return;
                }
                emitter.onNext(new Object());
            }
        }).subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (disposable != null) {
                            disposable.dispose();
                            disposable = null;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (disposable != null) {
                            disposable.dispose();
                            disposable = null;
                        }
                    }
                });
    }

    /**
     * Sends the watch count once per vid: the vid is saved only in onSuccess, so a failed request
     * is sent again on the next prepare. Any exception is printed and ignored.
     */
    private void reportWatchPerson() {
        if (videoInfo == null) {
            return;
        }
        try {
            String playedVidStrs = NetworkUtils.getPlayedVideoIds(context.getApplicationContext());
            // A report is sent at most once per vid stored there (a whole entry, not a part of a
            // longer id).
            if (!TextUtils.isEmpty(playedVidStrs) && NetworkUtils.containsId(playedVidStrs, videoInfo.vid)) {
                return;
            }
            RxHelper.getInstance().enqueue(null, RxHelper.apiService().watchPersonNum(videoInfo.vid), new RxCallback<Object>() {
                @Override
                public void onSuccess(Object result, CallbackListener.EntityBody entityBody) {
                    NetworkUtils.savePlayedVideoId(context.getApplicationContext(), videoInfo.vid);
                }

                @Override
                public void onFailure(String message, int code) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a hit carrying only the vid on every prepare, with no check for repeats; exceptions
     * are printed and ignored.
     */
    private void reportVideoHits() {
        if (videoInfo == null) {
            return;
        }
        try {
            VideoHitsModel model = new VideoHitsModel();
            model.vid = videoInfo.vid;
            new VideoHitsRecorder().record(null, model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only through MSG_SEEK_VIDEO, which is sent only while playerControl is set and is
     * cleared on release.
     */
    private void seekToSavedPosition() {
        playerControl.seekTo(seekPosition);
    }


    /**
     * Runs on the Timer's own thread, adding 1 to runTime on each one-second tick while isPlaying
     * is true; 10 s of play followed by 5 s paused leaves runTime at 10.
     */
    private static class PlayTimerTask extends TimerTask {
        private WeakReference<MediaWrapperView> viewRef;

        PlayTimerTask(MediaWrapperView playView) {
            viewRef = new WeakReference<>(playView);
        }

        @Override
        public void run() {
            MediaWrapperView playView = viewRef.get();
            if (playView == null) {
                return;
            }
            boolean playErr = false;
            try {
                playErr = !playView.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!playErr) {
                Logger.debug("MediaWrapperView", "runTime : " + playView.runTime);
                playView.runTime++;
            }
        }
    }


    /**
     * Holds the view weakly and sends each MSG_* code to its method; messages arriving after the
     * view is collected are dropped.
     */
    private static class WeakMessageHandler extends Handler {
        private WeakReference viewRef;

        WeakMessageHandler(FrameLayout frameLayout) {
            this.viewRef = new WeakReference(frameLayout);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef.get() == null) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    ((MediaWrapperView) viewRef.get()).updateProgress();
                    break;
                case MSG_HIDE_CONTROLS:
                    ((MediaWrapperView) viewRef.get()).hideControls();
                    break;
                case MSG_SEEK_VIDEO:
                    ((MediaWrapperView) viewRef.get()).seekToSavedPosition();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs last in initView because it uses views created by initVideoContainer, initVideoView,
     * initControls and initCoverLayout.
     */
    private void initListeners() {
        gestureDetector = new GestureDetector(context, gestureListener);
        videoContainer.setOnTouchListener(videoContainerTouchListener);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        playButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (isPlaying) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
            }
        });
        fullscreenButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                toggleFullscreen();
            }
        });
        coverPlayLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                checkNetworkAndPlay();
            }
        });
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            public void onPrepared(IMediaPlayer mp) {
                onVideoPrepared();
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            public void onCompletion(IMediaPlayer mp) {
                // 播放到结尾附近才显示重播界面，否则只暂停
                if ((mp.getDuration() - mp.getCurrentPosition()) <= 3000
                        && mp.getDuration() > 0 && mp.getCurrentPosition() > 0) {
                    showReplayLayout();
                } else {
                    pausePlayback();
                }
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer player, int what, int extra) {
                // Shows the buffer spinner between buffering start and end; returning true marks
                // the info as handled.
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        setBufferProgressVisibility(VISIBLE);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        setBufferProgressVisibility(GONE);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            public boolean onError(IMediaPlayer player, int what, int extra) {
                // Tears the player down before the toast; returning true reports the error as
                // handled.
                releasePlayer();
                ToastUtils.show("播放出错，请重试播放！");
                return true;
            }
        });
    }

    /**
     * Asks first only off Wi-Fi while PlayerManager is not active. The first listener passed,
     * named cancelListener, marks PlayerManager active and fetches the URL, so later taps skip the
     * dialog; the second listener does nothing.
     */
    private void checkNetworkAndPlay() {
        if (!NetWorkHelper.isWifi(context) && !PlayerManager.getInstance().isActive()) {
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //继续播放，设置video为主动播放状态
                    PlayerManager.getInstance().setActive(true);
                    getPlayUrl();
                }
            };
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };

            DialogUtils.createDialogFromRes(AppLogger.getActivity(context),
                    cancelListener,
                    okListener,
                    R.string.play_video_dialog_title,
                    R.string.play_video_dialog_message,
                    R.string.play_video_dialog_ok,
                    R.string.cancel);
        } else {
            getPlayUrl();
        }
    }

    /**
     * Returns with nothing changed when there is no videoId or no network. Otherwise it calls
     * PlayerManager.release(), swaps the play button for the spinner, starts the play timer,
     * registers this view with PlayerManager and requests the URL list; a failed request brings
     * back the cover and shows the server message.
     */
    private void getPlayUrl() {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        if (!NetWorkHelper.isNetworkAvailable(context)) {
            ToastUtils.show("请检查网络后再试");
            return;
        }
        PlayerManager.release();
        coverPlayLayout.setVisibility(GONE);
        setLoadingVisibility(VISIBLE);
        if (coverListener != null) {
            coverListener.onClick(coverPlayLayout);
        }
        String currentTime = System.currentTimeMillis() + "";
        startTime = System.currentTimeMillis();
        if (playTimer == null) {
            playTimer = new Timer();
        }
        startPlayTimer();
        PlayerManager.getInstance().setMediaWrapper(this);
        // long plus int is added as numbers before the string is joined, so a time of 1000 with
        // hashCode 25 gives "1025", not "100025".
        uniqueId = System.currentTimeMillis() + hashCode() + "";
        RxHelper.getInstance().enqueue(null, RxHelper.apiService().getPlayUrlList(videoId),
                new RxCallback<ArrayList<PlayUrl>>() {
                    @Override
                    public void onSuccess(ArrayList<PlayUrl> playUrl, CallbackListener.EntityBody entityBody) {
                        applyPlayUrls(playUrl);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        showCover();
                        ToastUtils.show(message);
                    }
                });
    }

    /**
     * Every touch is consumed, so it does not reach views beneath; the gesture detector sees
     * touches only while isActive.
     */
    private OnTouchListener videoContainerTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isActive) {
                gestureDetector.onTouchEvent(event);
            }
            return true;
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Only user drags set seekPosition and the time label, but every change, including
        // setProgress from updateProgress, feeds updateBufferPercent. Dragging to the very end of
        // a 60000 ms video gives 60000, which is pulled back to 59900.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (playerControl == null) {
                return;
            }
            if (fromUser) {
                if (progress == playerControl.getDuration()) {
                    progress = progress - 100;
                }
                seekPosition = progress;
                currentTimeText.setText(TimeUtils.formatDuration(seekPosition));
            }
            updateBufferPercent(progress);
        }

        // Stops the progress loop so the thumb is not moved under the finger, and stops the
        // auto-hide during the drag.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (playerControl == null) {
                return;
            }
            if (handler != null) {
                handler.removeMessages(MSG_UPDATE_PROGRESS);
                handler.removeMessages(MSG_HIDE_CONTROLS);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (playerControl == null) {
                return;
            }
            // Both messages have the same 50 ms delay and the seek is queued first, so it runs
            // before the progress loop restarts.
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MSG_SEEK_VIDEO, DEFALULT_SEEK_TIME);
                handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, DEFALULT_SEEK_TIME);
            }
            showControls();
        }
    };

    /**
     * The parameter is a seek bar progress in milliseconds: 30000 of 60000 gives 50, and 99 is
     * rounded up to 100. With this.duration at 0 the float division gives Infinity, cast to
     * Integer.MAX_VALUE, or NaN for a progress of 0, cast to 0.
     */
    private void updateBufferPercent(int duration) {
        bufferPercent = (int) ((float) duration * 100.0f / (float) this.duration);
        if (bufferPercent == 99) {
            bufferPercent = 100;
            if (System.currentTimeMillis() - lastNotifyTime > 5000) {
                lastNotifyTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * While the player reports 0 or less, this re-posts itself every 300 ms. retryCount rises only
     * after the nested call, so calls see 0, 0, 1, 2 and 3: four retries, about 1200 ms, before it
     * goes on with whatever value the player has. It then sets the seek bar range, enables seeking
     * and starts the progress loop.
     */
    private void updateDuration() {
        if (playerControl != null) {
            if (playerControl.getDuration() <= 0 && retryCount < 3) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateDuration();
                        retryCount++;
                    }
                }, 300);
                return;
            }
        } else {
            return;
        }
        duration = playerControl.getDuration();
        durationText.setText(TimeUtils.formatDuration(duration));
        seekBar.setEnabled(true);
        seekBar.setMax(duration);
        bottomProgress.setMax(duration);
        if (handler != null) {
            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
        hideControls();
    }

    /**
     * Secondary progress is the buffered share of the seek bar maximum: max 60000 at 25 percent
     * gives 15000. The method queues itself again every 1000 ms and does not check playerControl,
     * relying on releasePlayer clearing the messages.
     */
    private void updateProgress() {
        currentPosition = playerControl.getCurrentPosition();
        seekBar.setProgress(currentPosition);
        bottomProgress.setProgress(currentPosition);
        int percent = playerControl.getBufferPercentage();
        seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
        bottomProgress.setSecondaryProgress(seekBar.getMax() * percent / 100);
        currentTimeText.setText(TimeUtils.formatDuration(currentPosition));
        if (handler != null) {
            handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, MSG_UPDATE_PROGRESS_TIME);
        }
    }

    /**
     * onDown returns true so the detector receives the rest of each gesture; a single tap,
     * confirmed once no double tap follows, toggles the controls, and a double tap is consumed
     * with no action.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleControlsVisibility();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    };

    /**
     * The controls go into videoContainer, so they move with it into fullscreen. The seek bar
     * stays disabled until updateDuration knows the length, and the bottom bar is 2 dp high at the
     * bottom edge.
     */
    private void initControls() {
        inflate(context, R.layout.view_controls, videoContainer);
        controlLayout = findViewById(R.id.controls_layout);
        fullscreenButton = findViewById(R.id.btn_fullscreen);
        playIcon = findViewById(R.id.iv_play_icon);
        playButton = findViewById(R.id.btn_play);
        seekBar = findViewById(R.id.seek_bar);
        seekBar.setEnabled(false);
        controlTitle = findViewById(R.id.video_title);
        durationText = findViewById(R.id.tv_duration);
        currentTimeText = findViewById(R.id.tv_current_time);
        currentTimeText.setText(TimeUtils.formatDuration(0));
        durationText.setText(TimeUtils.formatDuration(0));
        bottomProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(2.0F), Gravity.BOTTOM);
        bottomProgress.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.video_progress));
        videoContainer.addView(bottomProgress, layoutParams);

        // As in initCoverLayout, the returned root scopes the lookup to videoContainer's own
        // spinner.
        FrameLayout frameLayout = (FrameLayout) View.inflate(context, R.layout.view_loading, videoContainer);
        bufferProgress = frameLayout.findViewById(R.id.loading_progress);
        setBufferProgressVisibility(GONE);
    }

    private void initVideoContainer() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        videoContainer = new FrameLayout(getContext());
        // Black fills any space the video leaves; the container is clickable so it receives touch
        // streams.
        videoContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
        videoContainer.setClickable(true);
        addView(videoContainer, params);
    }

    private void setBottomProgressVisibility(int visibility) {
        bottomProgress.setVisibility(visibility);
    }

    private void setBufferProgressVisibility(int visibility) {
        bufferProgress.setVisibility(visibility);
    }

    /**
     * The order matters: the container must exist before the video view and controls go into it,
     * the cover must come after the container to draw on top, and the listeners need all of them.
     */
    private void initView(Context context) {
        this.context = context;
        setClickable(true);
        initVideoContainer();
        initVideoView();
        initControls();
        initCoverLayout();
        initListeners();
        hideControls();
        setBottomProgressVisibility(GONE);
    }

    /**
     * Only the first entry is tried; a null or empty list, a null first entry or a blank URL
     * brings back the cover with an error toast.
     */
    private void applyPlayUrls(ArrayList<PlayUrl> list) {
        playUrls = list;
        if (playUrls != null && playUrls.size() > 0) {
            PlayUrl playUrl = playUrls.get(0);
            if (playUrl != null && !TextUtils.isEmpty(playUrl.getUrl())) {
                setVideoUrl(playUrl.getUrl());
                playUrlIndex = 0;
                return;
            }
        }
        showCover();
        ToastUtils.show("播放地址出错");
    }

    /**
     * The handler is created here, so progress and hide messages exist only after a URL has been
     * set, and it is reused until releasePlayer clears it.
     */
    private void setVideoUrl(String url) {
        if (handler == null) {
            handler = new WeakMessageHandler(this);
        }
        videoView.setVideoPath(url);
    }

    /**
     * Returns the source of the current URL entry if the index is in range and the entry exists,
     * otherwise the fallback string.
     */
    private String get_cdn_sourse() {
        String cdnSource = "";
        if (playUrls != null && playUrls.size() > 0
                && playUrlIndex < playUrls.size()
                && playUrls.get(playUrlIndex) != null) {
            cdnSource = playUrls.get(playUrlIndex).getSource();
        }
        if (TextUtils.isEmpty(cdnSource)) {
            cdnSource = "UNKONW";
        }
        return cdnSource;
    }

    /**
     * Delays are in milliseconds; the MSG_* values are the message codes WeakMessageHandler
     * switches on.
     */
    private static final int DEFALULT_HIDE_CONTROLS_TIME = 5000;
    private static final int DEFALULT_SEEK_TIME = 50;
    private static final int MSG_UPDATE_PROGRESS = 101;
    private static final int MSG_HIDE_CONTROLS = 102;
    private static final int MSG_SEEK_VIDEO = 103;
    private static final int MSG_UPDATE_PROGRESS_TIME = 1000;
}
