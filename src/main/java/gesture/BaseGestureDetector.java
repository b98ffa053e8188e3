/*
 * Turns single-pointer touch events into scroll and fling callbacks on an OnGestureListener. A
 * down event resets the drag state and starts a VelocityTracker. Moves become scrolls only once
 * the travel from the down point reaches the touch slop; after that, each move reports its delta
 * since the previous move. An up after a drag computes velocity and may report a fling. getX/getY
 * are the single place coordinates are read, so a subclass can redirect them to another pointer.
 * setListener must be called before a drag, because onScroll and onFling are called on the
 * listener without a null check.
 */
package gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class BaseGestureDetector implements GestureDetector2 {

    public OnGestureListener listener;

    /**
     * Reference point for deltas: the down point until dragging starts, then the position of the
     * last move passed to onScroll.
     */
    public float lastX;
    public float lastY;

    /**
     * Both come from ViewConfiguration at construction and are scaled to the device density:
     * touchSlop in pixels, minFlingVelocity in pixels per second.
     */
    public final float touchSlop;
    public final float minFlingVelocity;

    public boolean dragging;

    /**
     * Set only between a down and the matching up or cancel, and null otherwise; every use checks
     * for null.
     */
    public VelocityTracker velocityTracker;

    public BaseGestureDetector(Context context) {
        final ViewConfiguration config = ViewConfiguration.get(context);
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        touchSlop = config.getScaledTouchSlop();
    }

    @Override
    public void setListener(OnGestureListener listener) {
        this.listener = listener;
    }

    public float getX(MotionEvent e) {
        return e.getX();
    }

    public float getY(MotionEvent e) {
        return e.getY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new tracker is obtained for each gesture and is recycled on up or cancel.
                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(e);
                }
                lastX = getX(e);
                lastY = getY(e);
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                final float x = getX(e);
                final float y = getY(e);

                // Before dragging, this is the offset from the down point; e.g. a move of (3, 4)
                // gives a length of 5, which starts a drag when touchSlop is 5 or less.
                final float dx = x - lastX;
                final float dy = y - lastY;
                if (!dragging) {
                    // Use Pythagoras to see if drag length reaches the touch slop
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }
                if (dragging) {
                    // Once dragging, every move is reported and the reference point advances, so
                    // dx and dy are per-move deltas; moves below the slop are not added to the
                    // tracker.
                    listener.onScroll(dx, dy);
                    lastX = x;
                    lastY = y;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(e);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (velocityTracker != null) {
                        lastX = getX(e);
                        lastY = getY(e);

                        // Compute velocity in pixels per second
                        velocityTracker.addMovement(e);
                        // A unit of 1000 gives pixels per second, the same unit as
                        // minFlingVelocity.
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();

                        // If the velocity reaches minFlingVelocity, perform a fling
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // Velocity is negated for the listener, so a finger moving right
                            // (positive vX) gives a negative fling velocity; the fling starts at
                            // the up position.
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }
                // Recycled on every up, whether or not a drag happened.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }

        // Every event is reported as consumed, including actions the switch ignores.
        return true;
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public boolean isFlinging() {
        // This detector never reports a fling in progress.
        return false;
    }

}
