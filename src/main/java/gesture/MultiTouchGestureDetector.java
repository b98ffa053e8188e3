/*
 * Extends the base detector so the scroll follows one tracked pointer while several fingers are
 * down. Before each event reaches the base logic, the active pointer id is updated and resolved to
 * an index in that event. The overridden getX/getY then read that index instead of the first
 * pointer.
 */
package gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class MultiTouchGestureDetector extends BaseGestureDetector {

    private static final int INVALID_POINTER_ID = -1;
    /**
     * Id of the followed pointer, or INVALID_POINTER_ID between gestures; activePointerIndex is
     * that id's index within the current event.
     */
    public int activePointerId = INVALID_POINTER_ID;
    public int activePointerIndex = 0;

    public MultiTouchGestureDetector(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Masking strips the pointer-index bits, so ACTION_POINTER_UP is recognised whichever
        // pointer it names.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = ev.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = lib.main.ui.widget.motion.PointerCompat.getPointerIndex(ev.getAction());
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // When the followed pointer lifts, the other of the first two pointers takes
                    // over and lastX/lastY jump to it, so the next move does not report the gap
                    // between fingers as a scroll.
                    activePointerId = ev.getPointerId(newPointerIndex);
                    lastX = ev.getX(newPointerIndex);
                    lastY = ev.getY(newPointerIndex);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                activePointerId = INVALID_POINTER_ID;
                break;
            }
        }

        // With no active pointer (after up or cancel), pointer id 0 is looked up instead;
        // findPointerIndex gives -1 when the id is not in this event.
        activePointerIndex = ev.findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId : 0);
        try {
            // An IllegalArgumentException from the base handling is swallowed, and the event still
            // counts as consumed.
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    @Override
    public float getX(MotionEvent e) {
        try {
            // If the indexed read throws any exception, the first pointer's coordinate is used.
            return e.getX(activePointerIndex);
        } catch (Exception ex) {
            return e.getX();
        }
    }

    @Override
    public float getY(MotionEvent e) {
        try {
            return e.getY(activePointerIndex);
        } catch (Exception ex) {
            return e.getY();
        }
    }

}
