package gesture;

/**
 * Receives scroll deltas and fling starts. The base detector measures velocities in pixels per
 * second.
 */
public interface OnGestureListener {

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onHold(float startX, float startY, float velocityX);

    void onScroll(float dx, float dy);

}
