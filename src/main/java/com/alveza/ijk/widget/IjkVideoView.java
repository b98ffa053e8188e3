/*
 * Plays one video path on a framework-backed IMediaPlayer and draws it on a SurfaceView child that
 * it creates on demand. currentState follows what the player has reached and targetState what the
 * caller last asked for, so a start() or seekTo() during preparation is carried out in the
 * prepared callback. Each new path releases the old player and builds a new one. Private listeners
 * update this state first and then forward to the caller's listeners.
 */
package com.alveza.ijk.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.alveza.ijk.widget.services.MediaPlayerService;

import java.io.IOException;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Video view: plays a path on an IMediaPlayer and shows the picture on a SurfaceView child.
 * start() before the player is prepared plays as soon as it is; a seek before then is kept
 * until it is.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {

    /**
     * The values of currentState and targetState. PREPARED, PLAYING, PAUSED and COMPLETED are the
     * states in which the player accepts commands.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    /**
     * With this aspect ratio the picture fits inside the view keeping its proportions; with any
     * other it fills the view.
     */
    public static final int AR_ASPECT_FIT_PARENT = 0;

    /**
     * Kept after release, so resume() can reopen the same video.
     */
    private Uri uri;
    private IMediaPlayer player;
    private int currentState = STATE_IDLE;
    /**
     * Differs from currentState while preparing: start() then sets it to PLAYING, and onPrepared
     * starts playback.
     */
    private int targetState = STATE_IDLE;
    /**
     * A pending seek in milliseconds, where 0 means none. A pending seek to 0 is dropped, since
     * playback begins there anyway.
     */
    private long seekWhenPrepared;
    private int bufferPercentage;
    /**
     * 0 until the player reports a size; while either is 0, onMeasure leaves the surface filling
     * the view.
     */
    private int videoWidth;
    private int videoHeight;
    private int aspectRatio = AR_ASPECT_FIT_PARENT;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    /**
     * The caller's listeners, one of each kind; a later setter call replaces the earlier one.
     */
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void setVideoPath(String path) {
        uri = Uri.parse(path);
        // A seek requested for the previous path does not carry over to the new one.
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        // false keeps targetState, so a start() issued before this path still plays it once it is
        // prepared.
        release(false);
        attachSurface();
        player = new AndroidMediaPlayer();
        // The listeners are set before prepareAsync, so the prepared or error callback reaches
        // this view.
        player.setOnPreparedListener(preparedListener);
        player.setOnVideoSizeChangedListener(sizeChangedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnInfoListener(infoListener);
        player.setOnBufferingUpdateListener(bufferingUpdateListener);
        bufferPercentage = 0;
        try {
            player.setDataSource(getContext(), uri);
            // If the surface does not exist yet, surfaceCreated attaches it later, so it does not
            // matter whether the surface or the player comes first.
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.prepareAsync();
            // Set only after prepareAsync returns, so if prepareAsync throws, the catch leaves the
            // state at ERROR.
            currentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            // Goes through the same path as player errors, so the caller's OnErrorListener gets
            // MEDIA_ERROR_UNKNOWN with extra 0. The player stays non-null but is not in a playback
            // state.
            errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * The surface is added again after a caller removed the children.
     */
    private void attachSurface() {
        // The check is getParent() == this, not just non-null, so a surface that now belongs to
        // another parent is also replaced.
        if (surfaceView != null && surfaceView.getParent() == this) {
            return;
        }
        surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (player != null) {
                    // Hands the new surface to a player that was opened before the surface
                    // existed.
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (player != null) {
                    // Detaches the player, so it stops drawing into a surface that is gone.
                    player.setDisplay(null);
                }
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the surface at full size first; the code below then re-measures only the
        // surface.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio != AR_ASPECT_FIT_PARENT || videoWidth <= 0 || videoHeight <= 0
                || surfaceView == null || surfaceView.getParent() != this) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Compares the aspect ratios by cross-multiplying in long, which avoids int overflow. For
        // a 1080x1920 view and a 1920x1080 video, 3,686,400 > 1,166,400, so height becomes
        // 1080*1080/1920 = 607 and the surface is 1080x607, centred by its gravity.
        if ((long) videoWidth * height > (long) width * videoHeight) {
            height = (int) ((long) width * videoHeight / videoWidth);
        } else {
            // Here the video is relatively taller: a 1080x600 view and a 1080x1920 video give
            // width 600*1080/1920 = 337.
            width = (int) ((long) height * videoWidth / videoHeight);
        }
        surfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private boolean isInPlaybackState() {
        return player != null && currentState != STATE_ERROR && currentState != STATE_IDLE && currentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        // Starts at once when the player is ready. targetState is set either way, so onPrepared
        // starts a player that is still preparing.
        if (isInPlaybackState()) {
            player.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // Only a playing player is paused; PAUSED as the target also keeps onPrepared from
        // starting playback.
        if (isInPlaybackState() && player.isPlaying()) {
            player.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    /**
     * Plays on after a pause; after the player was released, the video is opened again.
     */
    public void resume() {
        // Reopens only after release() or stopPlayback() cleared the player and a path has been
        // set. start() then sets PLAYING as the target, so the reopened video plays once it is
        // prepared.
        if (player == null && uri != null) {
            openVideo();
        }
        start();
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && player.isPlaying();
    }

    @Override
    public int getDuration() {
        // -1 when the player is not ready; its long milliseconds are cast to int.
        return isInPlaybackState() ? (int) player.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int position) {
        // Seeks at once when ready and clears any pending seek; otherwise the position is kept,
        // e.g. seekTo(30000) while preparing is carried out by onPrepared.
        if (isInPlaybackState()) {
            player.seekTo(position);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = position;
        }
    }

    @Override
    public int getBufferPercentage() {
        return player != null ? bufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        // All three return true, so a MediaController shows pause and both seek buttons.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    public IMediaPlayer getIMediaPlayer() {
        return player;
    }

    public void stopPlayback() {
        if (player != null) {
            // Stops before releasing. Both states go back to IDLE but uri stays, so resume() can
            // reopen. Does nothing without a player.
            player.stop();
            player.release();
            player = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
        }
    }

    /**
     * Frees the player; with clearTargetState a later start() no longer plays on its own.
     */
    public void release(boolean clearTargetState) {
        if (player != null) {
            // Resets before releasing. targetState survives unless clearTargetState is set, which
            // openVideo relies on.
            player.reset();
            player.release();
            player = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    /**
     * Frees a player that was left playing in the background service.
     */
    public void stopBackgroundPlay() {
        // Only passes null to MediaPlayerService; this view's own player is not touched.
        MediaPlayerService.setMediaPlayer(null);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // PREPARED is set first, so the seekTo and start calls below see a player in a
            // playback state.
            currentState = STATE_PREPARED;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            requestLayout();
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            if (seekWhenPrepared != 0) {
                // Now that the player is prepared, seekTo seeks directly and clears the pending
                // position.
                seekTo((int) seekWhenPrepared);
            }
            if (targetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
            if (onVideoSizeChangedListener != null) {
                onVideoSizeChangedListener.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
            }
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Both states become COMPLETED, so the target no longer asks for playback. COMPLETED
            // still counts as a playback state, so seekTo and start keep working.
            currentState = STATE_COMPLETED;
            targetState = STATE_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            // Returns true (handled) when no caller listener is set, and the caller's answer
            // otherwise.
            return onErrorListener == null || onErrorListener.onError(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            return onInfoListener == null || onInfoListener.onInfo(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Stored for getBufferPercentage, which returns it while a player exists.
            bufferPercentage = percent;
            if (onBufferingUpdateListener != null) {
                onBufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    };
}
