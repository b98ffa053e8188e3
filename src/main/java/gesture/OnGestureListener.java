/*
 * Receives scroll deltas, flings and scale changes from a gesture detector.
 */
package gesture;

public interface OnGestureListener {

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onScroll(float dx, float dy);

}
