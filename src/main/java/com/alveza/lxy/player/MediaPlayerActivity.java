/*
 * Base activity for video playback on an IjkVideoView that owns the player view, a slide-in
 * control bar, full-screen switching and touch gestures for volume, brightness and seeking.
 * initVideoViews must run after the layout is set and before the other methods, because it
 * inflates both ViewStubs and fills the view fields they use; onCreate only loads the slide
 * animations. Touches enter onTouchEvent, which routes drags to adjustVolume, adjustBrightness or
 * seekByGesture and taps to onSingleTap; the shared gestureMode lets the first of these to act
 * keep the rest of the drag. mHandler runs the delayed work: fading the info text, auto-hiding the
 * control bar and the tap timers. Subclasses fill in the empty click hooks.
 */
package com.alveza.lxy.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gyf.barlibrary.BarHide;
import com.alveza.ijk.widget.IjkVideoView;
import com.alveza.lxy.R;
import com.alveza.lxy.app.BaseActivity;

import app.util.Logger;
import utils.ScreenUtils;
import app.util.TimeUtils;
import app.util.WeakHandler;
import lib.common.player.helper.TouchTracker;
import app.ui.helper.ActivityHelper;
import com.hjq.toast.ToastUtils;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;
import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放父类
 */
public class MediaPlayerActivity extends BaseActivity implements Animation.AnimationListener,
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnErrorListener {

    /**
     * Used as an index into screenSizeLabels, so it must stay within 0 to 3; getScreenSizeParams
     * stores each index it is given here, so later layout changes reuse the last chosen size.
     */
    public int currentScreenSizeFlag = 1; //视频尺寸标志 0:满屏 1:100% 2:75% 3:50%
    /**
     * When true, switchToFullScreen keeps the current orientation and fits the video by height,
     * and exitFullScreen sizes the video to the wrapper instead of using the size labels.
     */
    public boolean isPortraitVideo = false;//是否是竖频视频的标志；
    /**
     * SCREEN_FULL is the normal, non-full-screen layout and SCREEN_MAX is full screen; the volume,
     * brightness and seek gestures return at once while this is SCREEN_FULL.
     */
    public int mCurrentScape = SCREEN_FULL;
    protected final static int SCREEN_FULL = 1;
    protected final static int SCREEN_MAX = 2;
    //控制器布局
    public RelativeLayout mContorlBar;

    /**
     * Message codes handled by PlayerHandler: FADE_OUT_INFO runs hideInfo, HIDE_VIEW hides the
     * control bar.
     */
    public static final int FADE_OUT_INFO = 4;
    public static final int HIDE_VIEW = 5;

    /**
     * Set in onHelperAttached; until then switchToFullScreen and exitFullScreen throw partway and
     * stop in their catch blocks.
     */
    public ActivityHelper statusBarHelper;

    //屏幕尺寸数组
    public final String[] screenSizeLabels = {"满屏", "100%", "75%", "50%"};
    /**
     * True while in full screen; onTouchEvent then handles every event, not only ACTION_DOWN and
     * those during a pending tap.
     */
    public boolean isMaxView;
    /**
     * The touchStart values are baselines for the current drag: Y, X and volume are taken at
     * ACTION_DOWN, brightness at the first brightness move.
     */
    public float touchStartY;
    public float touchStartVolume;
    public float touchStartBrightness;
    public float touchStartX;

    public IjkVideoView mVideoView;
    public AudioManager audioManager;// 系统音量设置管理类
    /**
     * Reset to 0 on each ACTION_DOWN; the first gesture handler to act sets its own code, and the
     * others then return for the rest of that drag.
     */
    public int gestureMode;//手势 0:未确定 1:音量 2:亮度 3:进度

    public boolean isBuffering;
    public ProgressBar bufferProgressBar;
    /**
     * maxVolume is read once in initVideoViews and used as the divisor for the volume percentage.
     */
    public int maxVolume, currentVolume;
    public LinearLayout layoutsend;

    public ImageView ivPrePlay;

    /**
     * Stays false from playVideoInit until onPrepared; seekByGesture ignores drags while it is
     * false.
     */
    public boolean isPrepared;
    public boolean isSeekBarCompletion;
    public ImageView ivdefaultPic;
    public TextView mInfo;

    public Animation animBottomIn;
    public Animation animBottomOut;
    public ViewStub mStubPlayerFinish;
    public View mPlayerFinish;
    public ViewStub mStubPlayerProgress;
    public View mPlayerProgress;
    public ProgressBar mPlayProgressBar;


    public View mPlayerRepeat;
    public View mFinishShareFriends, mFinishShareWechat;
    public View mPlayerShare;
    public View mPlayerShareFriends;
    public View mPlayerShareWechat;
    /**
     * Both animations report back to this activity, and onAnimationEnd sets the final visibility
     * of mPlayerProgress when each finishes.
     */
    public void initAnim() {
        animBottomIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        animBottomIn.setAnimationListener(this);
        animBottomOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
        animBottomOut.setAnimationListener(this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAnim();
    }
    /**
     * Resets the screen and player before a new source: shows the placeholder picture and spinner,
     * clears isPrepared, stops and releases the old player and keeps the screen on. Needs
     * initVideoViews to have run, and is meant to precede playVideoStart.
     */
    public void playVideoInit() {
        ivdefaultPic.setVisibility(View.VISIBLE);
        bufferProgressBar.setVisibility(View.VISIBLE);
        isPrepared = false;
        mVideoView.stopPlayback();
        mVideoView.release(true);
        mVideoView.stopBackgroundPlay();
        acquireWakeLock();
    }

    /**
     * Each ViewStub can be inflated only once, so this method can run only once per activity. The
     * stubs are inflated before the lookups of the views they contain.
     */
    public void initVideoViews() {
        mStubPlayerFinish = (ViewStub) findViewById(R.id.stub_player_finish);
        mPlayerFinish = mStubPlayerFinish.inflate();
        mPlayerRepeat = findViewById(R.id.player_repeat);
        mFinishShareFriends = findViewById(R.id.finish_share_friends);
        mFinishShareWechat = findViewById(R.id.finish_share_wechat);
        mPlayerRepeat.setOnClickListener(onClickListener);
        mFinishShareWechat.setOnClickListener(onClickListener);
        mFinishShareFriends.setOnClickListener(onClickListener);

        mPlayerShare = findViewById(R.id.player_share);
        mPlayerShareFriends = findViewById(R.id.player_share_friends);
        mPlayerShareWechat = findViewById(R.id.player_share_wechat);
        mPlayerShareFriends.setOnClickListener(onClickListener);
        mPlayerShareWechat.setOnClickListener(onClickListener);

        mPlayerBack = findViewById(R.id.player_back);
        mPlayerBack.setOnClickListener(onClickListener);

        //视频控件
        mVideoView = (IjkVideoView) findViewById(R.id.main_surfaceview);
        mVideoView.setAspectRatio(0);
        layoutsend = (LinearLayout) findViewById(R.id.bottom);
        bufferProgressBar = (ProgressBar) findViewById(R.id.bufferProgressBar);
        // Takes a snapshot of the music stream volume; maxVolume stays 0 if the service is
        // missing.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        mBtnNoWifiPlay = (ImageView) findViewById(R.id.btn_no_wifi_play);

        mStubPlayerProgress = (ViewStub) findViewById(R.id.stub_player_progress);
        mPlayerProgress = mStubPlayerProgress.inflate();
        screenSizeBtn = (ImageView) mPlayerProgress.findViewById(R.id.screen_size_btn);
        playOp = (ImageView) mPlayerProgress.findViewById(R.id.play_btn);
        skbProgress = (SeekBar) mPlayerProgress.findViewById(R.id.play_progress);
        // The seek bar stays disabled until onPrepared enables it, so it cannot seek before the
        // media is ready.
        skbProgress.setEnabled(false);

        videoDuration = (TextView) mPlayerProgress.findViewById(R.id.video_duration);
        playDuration = (TextView) mPlayerProgress.findViewById(R.id.play_duration);
        mPlayProgressBar = (ProgressBar) findViewById(R.id.play_progress_bar);
        playDuration.setText(TimeUtils.formatDuration(0));
        videoDuration.setText(TimeUtils.formatDuration(0));


        // If the music stream is muted at start, a toast asking to raise the volume appears one
        // second later.
        if (currentVolume == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show("调大音量才能听到声音哦~");
                }
            }, 1000);

        }

        skbProgress.setOnSeekBarChangeListener(onSeekBarChangeListener);
        playOp.setOnClickListener(onClickListener);
        screenSizeBtn.setOnClickListener(onClickListener);
        // Making the bar's background clickable lets it consume touches, so taps on the bar do not
        // reach onTouchEvent and toggle it.
        mPlayerProgress.findViewById(R.id.control_bg).setClickable(true);
        // ivdefaultPic is assigned only here, so playVideoInit must not run before this method.
        ivdefaultPic = (ImageView) findViewById(R.id.ivdefaultPic);
        ivPrePlay = (ImageView) findViewById(R.id.iv_pre_play);

        mHeaderWrapper = (RatioRelativeLayout) findViewById(R.id.mHeaderWrapper);

        mBtnNoWifiPlay.setOnClickListener(onClickListener);
        ivPrePlay.setOnClickListener(onClickListener);

        mInfo = (TextView) findViewById(R.id.mInfo);
    }

    public boolean isAllow4GPlay = false;

    /**
     * 隐藏分享图层
     */
    public void hideLayer() {
        // Hides both the finish layer and the share layer in one call.
        mPlayerFinish.setVisibility(View.GONE);
        mPlayerShare.setVisibility(View.GONE);
    }

    @Override
    public boolean showHeadBar() {
        return false;
    }


    public TextView playDuration;
    public TextView videoDuration;


    /**
     * Mirrors the seek bar progress, with 99 raised to 100.
     */
    public int playvideoSpeed = 0;
    public SeekBar skbProgress;

    /**
     * isSliding is true while the thumb is being dragged or a gesture seek is being previewed;
     * isSlide is set by any user seek and not cleared in this class.
     */
    public boolean isSlide = false;
    public boolean isSliding = false;

    public SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        // The target time in milliseconds, computed on every progress change and applied only on
        // release.
        private int seekPosition = 0;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mVideoView == null) return;
            isSliding = false;
            // Seeking only when the thumb is released avoids issuing a seek for every step of the
            // drag.
            mVideoView.seekTo(seekPosition);
            Logger.debug(TAG, "滑动 onStopTrackingTouch");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Logger.debug(TAG, "滑动 onStartTrackingTouch");
            isSlide = true;
            isSliding = true;
            // A drag on the seek bar sets isPause to true as it starts.
            isPause = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mVideoView == null) return;
            // Maps progress to time: with a 200000 ms duration, a max of 100 and progress 30, the
            // target is 60000 ms.
            seekPosition = mVideoView.getDuration() * progress / seekBar.getMax();
            playvideoSpeed = progress;
            // Progress 99 is reported as 100 in playvideoSpeed.
            if (progress == 99)
                playvideoSpeed = 100;
            // Only user drags update the time label here; seekByGesture writes the label itself
            // when it sets the progress.
            if (fromUser) {
                playDuration.setText(TimeUtils.formatDuration(seekPosition));
            }

        }

    };



    /**
     * Smaller screen side in pixels, set on the first handled touch; the volume and brightness
     * gestures scale their drags by it.
     */
    public int screenMinPixels;

    //屏幕亮度
    public boolean isPause = true;
    /**
     * True until saveBrightness first copies the system brightness into the window.
     */
    public boolean needSaveBrightness = true;


    //    手势绘制
    public boolean isBrightnessOnLeft = true;//亮度和音量调节所在位置,true position on left else on right

    /**
     * View-relative coordinates used only for tap detection; drag amounts use the raw touchStart
     * values instead.
     */
    public int downX = 0;
    public int downY = 0;
    public int lastX = 0;
    public int lastY = 0;

    /**
     * True from ACTION_DOWN until the finger moves more than 100 px, lifts, is cancelled or 250 ms
     * pass; while true, onTouchEvent handles events even outside full screen.
     */
    public boolean isTouchPending = false;
    public boolean isSingleTapPending = false;

    /**
     * SingleTapConfirmed
     */
    public Runnable singleTapTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (isTouchPending) {
                isTouchPending = false;
            }
        }
    };

    /**
     * Tracks whether the control bar is meant to be shown; set only through setLayoutVisibility.
     */
    public boolean isLayerShown = false;//控制界面是否显示

    /**
     * SingleTapUp
     */
    public Runnable hideLayoutTask = new Runnable() {
        @Override
        public void run() {
            if (isSingleTapPending) {
                isSingleTapPending = false;
                if (isLayerShown) {
                    setLayoutVisibility(View.GONE, false);
                } else {
                    setLayoutVisibility(View.VISIBLE, true);
                }
            }
        }
    };


    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * View animations do not change visibility, so the final state is set here once each slide
     * finishes.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == animBottomOut) {
            mPlayerProgress.setVisibility(View.GONE);
        }
        if (animation == animBottomIn) {
            mPlayerProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }


    /**
     * Keeps the helper for the full-screen switches and hides the status bar from the start.
     */
    @Override
    public void onHelperAttached(ActivityHelper helper) {
        statusBarHelper = helper;
        helper.hideBar(BarHide.FLAG_HIDE_STATUS_BAR);
        helper.setFullScreen(true);
        helper.apply();
    }

    // 300ms内再次点击视为双击，否则切换控制界面的显示
    public final void onSingleTap(int x, int y) {
        if (isSingleTapPending) {
            onDoubleTap(x, y);
            isSingleTapPending = false;
            mHandler.removeCallbacks(hideLayoutTask);
        } else {
            isSingleTapPending = true;
            mHandler.postDelayed(hideLayoutTask, 300);
        }
    }

    public final void onDoubleTap(int x, int y) {
    }

    @SuppressLint("InlinedApi")
    public final void switchToFullScreen() {
        try {
            isMaxView = true;
            screenSizeBtn.setImageResource(R.drawable.p_scale_min);
            ScreenUtils.hideSystemBars(this);
            if (!isPortraitVideo) {//如果是竖频 不需要转横屏
                // On API 9 and above, sensor landscape allows either landscape direction; older
                // releases get fixed landscape.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }

            statusBarHelper.hideBar(BarHide.FLAG_HIDE_STATUS_BAR);
            statusBarHelper.setFullScreen(true);
            statusBarHelper.apply();

            RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(ScreenUtils
                    .getScreenWidth(this), ScreenUtils.getScreenHeight(this));
            // A portrait video fills the whole screen with the wrapper measured by height; a
            // landscape video is sized by getScreenSizeParams using the current size choice.
            if (isPortraitVideo) {
                mHeaderWrapper.setRatio(RatioDatumMode.DATUM_HEIGHT,
                        ScreenUtils.getScreenWidth(this),
                        ScreenUtils.getScreenHeight(this));
                mHeaderWrapper.setLayoutParams(linearParams);
                mVideoView.setLayoutParams(linearParams);
            } else {
                //不同动态设置mHeaderWrapper的高度
                mHeaderWrapper.setRatio(RatioDatumMode.DATUM_WIDTH,
                        ScreenUtils.getScreenWidth(this),
                        ScreenUtils.getScreenHeight(this));
                mHeaderWrapper.setLayoutParams(linearParams);
                //不同动态设置mVideoView的高度
                mVideoView.setLayoutParams(getScreenSizeParams(currentScreenSizeFlag,
                        ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this)));
            }


            // Set last, so an exception in an earlier step leaves the mode at its previous value.
            mCurrentScape = SCREEN_MAX;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also hides the control bar if it is shown, so each info message fading out hides the bar
     * with it.
     */
    public final void hideInfo() {
        mInfo.setVisibility(View.INVISIBLE);
        if (isLayerShown) {
            setLayoutVisibility(View.GONE, false);
        }

    }


    /**
     * Shared by the tap timers, the info fade and the bar auto-hide; each removes its own pending
     * work before posting again.
     */
    public final Handler mHandler = new PlayerHandler(this);

    /**
     * A static nested class, so it holds no implicit reference to the activity; it reaches the
     * activity only through get() and drops the message when that returns null.
     */
    public static class PlayerHandler extends WeakHandler<MediaPlayerActivity> {

        public PlayerHandler(MediaPlayerActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaPlayerActivity activity = get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case FADE_OUT_INFO:
                    activity.hideInfo();
                    break;
                case HIDE_VIEW:
                    activity.setLayoutVisibility(View.GONE, false);
                    break;
            }
        }
    }


    public ImageView screenSizeBtn;

    /**
     * 调节音量
     */
    public final void adjustVolume(float deltaYvideo) {
        if (mCurrentScape == SCREEN_FULL) return;
        if (gestureMode != 0 && gestureMode != 1) return;
        gestureMode = 1;
        int delta = -(int) ((deltaYvideo / screenMinPixels) * maxVolume);
        // The new volume counts from the volume at ACTION_DOWN and is clamped to 0 to maxVolume.
        int commitVolume = (int) Math.min(Math.max(touchStartVolume + delta, 0), maxVolume);
        // Moves too small to change a whole step set nothing and show no info.
        if (delta != 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, commitVolume, 0);
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The percentage is computed from the volume read back from the system after setting
            // it.
            int percentage = (currentVolume * 100) / maxVolume;
            showInfo(getString(R.string.volume) + "\u00A0" + percentage + " %", 1000);
        }
    }

    /**
     * index: screen size index
     * width: target width
     * height: target height
     */
    public RelativeLayout.LayoutParams getScreenSizeParams(int index, int width, int height) {
        String shareInfo = "position :" + index + " width :" + width + " height :" + height;
        currentScreenSizeFlag = index;

        int newWidth;
        int newHeight;
        //当前视频控件尺寸
        int oldWidth = mVideoView.getWidth();
        int oldHeight = mVideoView.getHeight();
        int leftWidth = width;
        int leftHeight = height;

        // If both sides fit, the video grows by the smaller ratio: 800x450 into 1600x1000 uses 2.0
        // and gives 1600x900.
        if (oldWidth <= width && oldHeight <= height) { // screen size > video size  fit inside
            float ratio = Math.min(leftWidth / (float) oldWidth, leftHeight / (float) oldHeight);
            newWidth = (int) Math.ceil(oldWidth * ratio);
            newHeight = (int) Math.ceil(oldHeight * ratio);
        } else { // video size > screen size  shrink to fit
            // Otherwise it shrinks by the larger ratio: 1200x600 into 1000x1000 uses 1.2 and gives
            // 1000x500.
            float ratio = Math.max(oldWidth / (float) leftWidth, oldHeight / (float) leftHeight);
            newWidth = (int) Math.ceil(oldWidth / ratio);
            newHeight = (int) Math.ceil(oldHeight / ratio);
        }
        int mPercent;
        String screenSize = screenSizeLabels[index];
        // A label with a percent sign scales by its number, so "75%" turns 1600x900 into 1200x675;
        // the label without one takes the wrapper's size instead.
        if (screenSize.indexOf("%") > 0) {
            mPercent = TimeUtils.parseIntSafe(screenSize.substring(0, screenSize.indexOf("%")));
            newWidth = newWidth * mPercent / 100;
            newHeight = newHeight * mPercent / 100;
        } else {
            newWidth = mHeaderWrapper.getWidth();
            newHeight = mHeaderWrapper.getHeight();
        }
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(newWidth, newHeight);
        linearParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return linearParams;
    }
    public ImageView mBtnNoWifiPlay;
    public ImageView playOp;

    /**
     * One listener is shared by every control and dispatches on the view id to the hooks below.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // In full screen the back button leaves full screen instead of leaving the
                // activity.
                case R.id.player_back:
                    if (mCurrentScape == SCREEN_MAX)
                        exitFullScreen();
                    else
                        onBackPressed();
                    break;
                case R.id.btn_no_wifi_play:
                    noWiFiPlayBtnOnClick();
                    break;
                case R.id.iv_pre_play:
                    centerPlayBtnOnClick();
                    break;
                case R.id.screen_size_btn:
                    if (mCurrentScape == SCREEN_MAX) {
                        exitFullScreen();
                    } else {
                        switchToFullScreen();
                    }
                    break;
                case R.id.play_btn:
                    progressPlayBtnOnClick();
                    break;
                // The share buttons on the finish layer and on the share layer both reach the same
                // hook.
                case R.id.finish_share_wechat:
                case R.id.player_share_wechat:
                    sharetoWechatOnClick();
                    break;
                case R.id.player_repeat:
                    rePlayOnClick();
                    break;
                case R.id.finish_share_friends:
                case R.id.player_share_friends:
                    sharetoFriendsOnClick();
                    break;
            }
        }
    };


    /**
     * 视频播放点击暂停或播放的代码
     */
    public void progressPlayBtnOnClick() {
    }

    /**
     * 中部播放按钮的点击事件
     */
    public void centerPlayBtnOnClick() {
    }

    /**
     * 无Wifi播放的点击
     */
    public void noWiFiPlayBtnOnClick() {
    }

    /**
     * 包含分享的分享图层
     */
    public void rePlayOnClick() {
    }

    /**
     * Empty hook for subclasses; both friends share buttons call it.
     */
    public void sharetoFriendsOnClick() {
    }

    /**
     * Empty hook for subclasses; both share buttons of this kind call it.
     */
    public void sharetoWechatOnClick() {
    }


    /**
     * 返回按钮
     */
    public View mPlayerBack;
    /**
     * Ratio layout holding the video; the full-screen switches reset its ratio and layout
     * parameters.
     */
    public RatioRelativeLayout mHeaderWrapper;

    //设置控制按钮和播放信息的显示隐藏
    public void setLayoutVisibility(int visibility, boolean isShow) {
        // Nothing changes before initVideoViews has set the video view.
        if (mVideoView == null) return;
        // While the video is playing but reports no positive duration, the bar and isLayerShown
        // are left as they are.
        if (mVideoView != null && mVideoView.isPlaying() && mVideoView.getDuration() <= 0)
            return;
        // Callers pass View.GONE with false and View.VISIBLE with true, keeping the flag in step
        // with the bar.
        isLayerShown = isShow;
        setBottomProgressVisible(visibility);

    }

    public final void setBottomProgressVisible(int visibility) {
        // Cancelling any pending auto-hide first makes each show restart the 5-second timer and
        // stops a hide from firing just after a new show.
        mHandler.removeMessages(HIDE_VIEW);
        // The stub is inflated here only if initVideoViews has not already set mPlayerProgress.
        if (mPlayerProgress == null) {
            mPlayerProgress = mStubPlayerProgress.inflate();
        }
        if (visibility == View.VISIBLE) {
            // The thin progress bar is hidden while the full bar shows and shown again when the
            // bar hides.
            mPlayProgressBar.setVisibility(View.GONE);
            mPlayerProgress.startAnimation(animBottomIn);
            // The shown bar hides itself after 5 seconds through HIDE_VIEW, which also clears
            // isLayerShown.
            mHandler.sendEmptyMessageDelayed(HIDE_VIEW, 5000);
        } else {
            mPlayProgressBar.setVisibility(View.VISIBLE);
            mPlayerProgress.startAnimation(animBottomOut);
        }
    }

    /**
     * 退出全屏
     */
    public void exitFullScreen() {
        // Errors at any step are printed and leave the remaining steps undone.
        try {
            isMaxView = false;
            screenSizeBtn.setImageResource(R.drawable.p_scale_max);
            ScreenUtils.showSystemBars(this);
            // Returns to portrait, yet the status bar is still hidden below, matching
            // onHelperAttached.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            statusBarHelper.hideBar(BarHide.FLAG_HIDE_STATUS_BAR);
            statusBarHelper.setFullScreen(true);
            statusBarHelper.apply();

            // The wrapper takes the screen width and a 16:9 ratio, so its height follows from the
            // width.
            RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams
                    (ScreenUtils.getScreenWidth(getWindowManager()), ViewGroup.LayoutParams.WRAP_CONTENT);
            mHeaderWrapper.setRatio(RatioDatumMode.DATUM_WIDTH, 16, 9);
            mHeaderWrapper.setLayoutParams(linearParams);
            //如果竖频设置的是高度不需要这个
            if (!isPortraitVideo) {
                // Landscape videos fit inside a 16:9 box of the screen width: a width of 1080
                // gives a height of 607.
                mVideoView.setLayoutParams(getScreenSizeParams(currentScreenSizeFlag,
                        ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenWidth(this) * 9 / 16));
            } else {
                // Portrait videos take the wrapper's current width and height.
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(mHeaderWrapper.getWidth(), mHeaderWrapper.getHeight());
                mVideoView.setLayoutParams(params);
            }
            // Set last, as in switchToFullScreen.
            mCurrentScape = SCREEN_FULL;


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing when the view is missing or the address is empty; otherwise it sets the path
     * and starts, and failures are logged rather than thrown.
     */
    public void playVideoStart(String videoUrl) {
        try {
            if (mVideoView != null && !TextUtils.isEmpty(videoUrl)) {
                if (!TextUtils.isEmpty(videoUrl)) {
                    mVideoView.setVideoPath(videoUrl);
                } else {
                    ToastUtils.show("没有播放地址无法播放");
                }
                mVideoView.start();
            }
        } catch (IllegalArgumentException e) {
            Log.e("mVideoView error", e.getMessage());
        } catch (SecurityException e) {
            Log.e("mVideoView error", e.getMessage());
        } catch (IllegalStateException e) {
            Log.e("mVideoView error", e + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the current source from the player's state, shows the playing icon and hides the
     * finish and share layers.
     */
    public void replay() {
        mVideoView.start();
        playOp.setImageResource(R.drawable.selector_video_stop_btn);
        mPlayerFinish.setVisibility(View.GONE);
        mPlayerShare.setVisibility(View.GONE);
    }

    /**
     * Each call replaces any pending fade, so rapid gesture updates keep the text until one
     * duration after the last call.
     */
    public void showInfo(String text, int duration) {
        mInfo.setVisibility(View.VISIBLE);
        mInfo.setText(text);
        mHandler.removeMessages(FADE_OUT_INFO);
        mHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, duration);
    }

    /**
     * The buffered percent is used directly as secondary progress on the 0 to 100 scale that
     * seekByGesture also uses.
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        skbProgress.setSecondaryProgress(percent);
        mPlayProgressBar.setSecondaryProgress(percent);
    }

    /**
     * Reports every error as not handled here; subclasses may override.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Once prepared, the seek bar is enabled and gesture seeking is allowed.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        isPrepared = true;
        skbProgress.setEnabled(true);
    }

    /**
     * Uses the view's keep-screen-on flag, which applies only while the view is shown.
     */
    public void releaseWakeLock() {
        try {
            if (mVideoView != null) {
                mVideoView.setKeepScreenOn(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void acquireWakeLock() {
        try {
            if (mVideoView != null) {
                mVideoView.setKeepScreenOn(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 亮度调整
     */
    public final void adjustBrightness(float delta) {
        // Works only in full screen and only if no other gesture owns the drag.
        if (mCurrentScape == SCREEN_FULL) return;
        if (gestureMode != 0 && gestureMode != 2) return;
        // The first brightness drag in the activity copies the system brightness into the window
        // so the window has a start value.
        if (needSaveBrightness) saveBrightness();
        // The first move of a drag records the brightness it starts from, as ACTION_DOWN does for
        // the volume.
        if (gestureMode == 0) touchStartBrightness = getWindow().getAttributes().screenBrightness;
        gestureMode = 2;
        // A drag across the whole smaller screen side changes brightness by 0.07; with 1080 px,
        // deltaY -540 adds 0.035, and dragging up brightens.
        delta = -delta / screenMinPixels * 0.07f;
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        // The brightness is measured from its value at the drag's start and kept between 0.01
        // and 1.
        float brightness = Math.min(Math.max(touchStartBrightness + delta, 0.01f), 1);
        lpa.screenBrightness = brightness;
        getWindow().setAttributes(lpa);
        // Shown on a 0 to 15 scale: 0.5 shows as 8.
        int percentage = Math.round(lpa.screenBrightness * 15);
        showInfo(getString(R.string.brightness) + "\u00A0" + percentage, 1000);
    }

    /**
     * The system setting ranges 0 to 255, so it is divided by 255; if it cannot be read, 0.01 is
     * used.
     */
    public final void saveBrightness() {
        float brightness;
        try {
            brightness = android.provider.Settings.System.getInt(
                    getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS) / 255f;
        } catch (Settings.SettingNotFoundException e) {
            brightness = 0.01f;
            e.printStackTrace();
        } catch (Exception e) {
            brightness = 0.01f;
            e.printStackTrace();
        }

        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        lpa.screenBrightness = brightness;
        getWindow().setAttributes(lpa);
        // Cleared after one run, so later drags keep the window's own brightness.
        needSaveBrightness = false;
    }


    /**
     * 进度调整
     */
    public final void seekByGesture(float ratio, float delta, boolean isFingerLeft) {
        Logger.debug(TAG,"doSeekTouch 1111");
        if (mCurrentScape == SCREEN_FULL) return;
        if(!isPrepared)return;
        Logger.debug(TAG,"doSeekTouch 2222");

        // 只处理接近水平方向的滑动
        if (ratio > 0.5 || Math.abs(delta) < 1) return;

        // Seeks only in full screen, once prepared, for mostly horizontal drags of at least 1 cm,
        // and only if no other gesture owns the drag.
        if (gestureMode != 0 && gestureMode != 3) return;
        gestureMode = 3;
        // The control bar is shown so the seek bar can display the preview.
        if (!isLayerShown) {
            setLayoutVisibility(View.VISIBLE, true);
        }

        long duration = mVideoView.getDuration();
        long currentPosition = mVideoView.getCurrentPosition();

        // The step grows with the fourth power of the drag in centimetres plus 3000 ms in its
        // direction: 2 cm gives about 5343 ms and 4 cm gives 40500 ms.
        double signum = Math.signum(delta);

        //可以调整delta大小调值感
        int seekDelta = (int) (signum * (Math.pow(delta / 8, 4) * 600000 + 3000));

        // The step is clamped so the target stays within 0 and the duration: at 50000 of 60000 ms
        // a +40500 step becomes +10000.
        if (seekDelta > 0 && seekDelta + currentPosition > duration)
            seekDelta = (int) (duration - currentPosition);

        if (seekDelta < 0 && seekDelta + currentPosition < 0)
            seekDelta = (int) -currentPosition;
        // Moves only preview the target: the info text, the time label and both progress bars show
        // it as a percent of the duration.
        if (duration > 0) {
            long targetPosition = seekDelta + currentPosition;
            showInfo(String.format("%s (%s)",
                    TimeUtils.formatDuration((int) targetPosition),
                    TimeUtils.formatDuration((int) duration)), 1000);
            isSliding = true;
            playDuration.setText(TimeUtils.formatDuration((int) targetPosition));
            int currProgress = (int) (targetPosition * 100 / duration);
            skbProgress.setProgress(currProgress);
            mPlayProgressBar.setProgress(currProgress);
        }

        // Only lifting the finger commits the seek, from the position read at that moment.
        if (isFingerLeft && duration > 0) {
            isSlide = true;
            isSliding = false;
            mVideoView.seekTo((int) (currentPosition + seekDelta));
        }
    }

    /**
     * Outside full screen, only ACTION_DOWN and events while a tap is pending are handled; other
     * events go to the superclass. Returns true once a gesture has taken the drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TouchTracker.onTouch(this);
        if (!isMaxView && !isTouchPending && event.getAction() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(event);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Computed once, on the first handled touch.
        if (screenMinPixels == 0) {
            screenMinPixels = Math.min(metrics.widthPixels, metrics.heightPixels);
        }
        float deltaY = event.getRawY() - touchStartY;
        float deltaX = event.getRawX() - touchStartX;
        // ratio is vertical over horizontal distance; with no horizontal move it is infinite, or
        // NaN when there is no move at all, which makes both ratio tests false. deltaXcm turns
        // pixels into centimetres through the inch-based xdpi.
        float ratio = Math.abs(deltaY / deltaX);
        // 横向滑动距离换算为厘米
        float deltaXcm = deltaX / metrics.xdpi * 2.54f;
        switch (event.getAction()) {
            // Records the start point, volume and tap timer, and frees gestureMode for a new drag.
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                isTouchPending = true;
                mHandler.postDelayed(singleTapTimeoutTask, 250);
                touchStartY = event.getRawY();
                touchStartVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                gestureMode = 0;
                touchStartX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                // A move of more than 100 px on either axis means the touch is no longer a tap.
                if (Math.abs(lastX - downX) > 100 || Math.abs(lastY - downY) > 100) {
                    isTouchPending = false;
                    mHandler.removeCallbacks(singleTapTimeoutTask);
                }
                // A ratio above 2 is a mostly vertical drag. A start exactly at the screen's
                // middle picks neither side while brightness is on the left.
                if (ratio > 2) {
                    if (!isBrightnessOnLeft || touchStartX > metrics.widthPixels / 2) {
                        adjustVolume(deltaY);
                    }
                    if (isBrightnessOnLeft && touchStartX < metrics.widthPixels / 2) {
                        adjustBrightness(deltaY);
                    }
                }
                // On each move seeking only previews; the commit comes on ACTION_UP.
                seekByGesture(ratio, deltaXcm, false);
                break;
            case MotionEvent.ACTION_UP:
                // The seek is committed before the tap test; a lift within 100 px of the start
                // counts as a tap and returns the superclass's result.
                seekByGesture(ratio, deltaXcm, true);
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                if (Math.abs(lastX - downX) <= 100 && Math.abs(lastY - downY) <= 100) {
                    isTouchPending = false;
                    mHandler.removeCallbacks(singleTapTimeoutTask);
                    onSingleTap(lastX, lastY);
                    return super.onTouchEvent(event);
                }
                isTouchPending = false;
                mHandler.removeCallbacks(singleTapTimeoutTask);
                break;
            // A cancelled touch ends both the tap and any slide preview without seeking.
            case MotionEvent.ACTION_CANCEL:
                isTouchPending = false;
                isSliding = false;
                mHandler.removeCallbacks(singleTapTimeoutTask);
                break;
        }
        return gestureMode != 0;
    }

}
