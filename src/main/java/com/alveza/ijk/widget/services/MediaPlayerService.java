/*
 * Keeps one media player for the whole process in a static field, next to a service that only gets
 * started and never bound. Swapping in a different player first stops the old one if it is
 * playing, then releases it.
 */
package com.alveza.ijk.widget.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerService extends Service {

    public static IMediaPlayer mediaPlayer;

    public static void start(Context context){
        context.startService(createIntent(context));
    }

    public static Intent createIntent(Context context){
        return new Intent(context,MediaPlayerService.class);
    }

    public static void setMediaPlayer(IMediaPlayer mediaPlayer) {
        // Passing the same instance again, or setting into an empty slot, skips the release.
        // Passing null releases the current player and leaves the slot empty.
        if(MediaPlayerService.mediaPlayer != null && MediaPlayerService.mediaPlayer != mediaPlayer){
            if(MediaPlayerService.mediaPlayer.isPlaying()){
                MediaPlayerService.mediaPlayer.stop();
            }
            MediaPlayerService.mediaPlayer.release();
            MediaPlayerService.mediaPlayer = null;
        }
        MediaPlayerService.mediaPlayer = mediaPlayer;
    }

    public static IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
