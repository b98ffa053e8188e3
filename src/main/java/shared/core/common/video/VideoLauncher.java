package shared.core.common.video;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the player (com.alveza.lxy.player.DancePlayActivity) on a video id, which the player reads
 * from the "mid" extra.
 */
public class VideoLauncher {

    public static final String PLAYER_CLASS = "com.alveza.lxy.player.DancePlayActivity";

    public void launch(Activity activity, String vid) {
        Intent intent = new Intent();
        intent.setClassName(activity, PLAYER_CLASS);
        intent.putExtra("mid", vid);
        activity.startActivity(intent);
    }
}
