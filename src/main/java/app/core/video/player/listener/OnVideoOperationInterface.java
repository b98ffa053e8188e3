package app.core.video.player.listener;

/**
 * What a screen that hosts an inline player (MediaWrapperView) is told of the player's operations;
 * the app's screens need no callback yet.
 */
public interface OnVideoOperationInterface {
}
