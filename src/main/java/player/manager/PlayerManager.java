/*
 * Keeps one shared, lazily created instance holding the current MediaWrapperView and an active
 * flag that other code reads and sets. The static release stops that view's player and drops it,
 * leaving the active flag unchanged.
 */
package player.manager;

import com.alveza.lxy.player.views.MediaWrapperView;

/**
 * 播放器管理类
 */
public class PlayerManager {

    /**
     * 缓存MediaWrapperView实例
     */
    public MediaWrapperView mediaWrapper;
    /**
     * 标识当前播放器是否处于活跃状态
     */
    public boolean active = false;

    public static PlayerManager instance;

    /**
     * The lock and the second null check stop two threads that both saw null from each creating an
     * instance.
     */
    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null)
                    instance = new PlayerManager();
            }
        }
        return instance;
    }

    public MediaWrapperView getMediaWrapper() {
        return mediaWrapper;
    }

    public void setMediaWrapper(MediaWrapperView mediaWrapper) {
        this.mediaWrapper = mediaWrapper;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public static void release() {
        if (PlayerManager.getInstance().getMediaWrapper() != null) {
            PlayerManager.getInstance().getMediaWrapper().releasePlayer();
            PlayerManager.getInstance().setMediaWrapper(null);
        }
    }
}
