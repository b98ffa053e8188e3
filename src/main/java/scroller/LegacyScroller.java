/*
 * Adapts the platform Scroller to the ScrollerBase interface, passing each call straight through.
 */
package scroller;

import android.content.Context;
import android.widget.Scroller;

public class LegacyScroller extends ScrollerBase {

    public final Scroller scroller;

    public LegacyScroller(Context context) {
        scroller = new Scroller(context);
    }

    @Override
    public boolean isFlinging() {
        // Advances the animation and reports whether it is still running, so each call also moves
        // the current position forward.
        return scroller.computeScrollOffset();
    }

    @Override
    public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return scroller.getCurrY();
    }

    @Override
    public boolean isFinished() {
        return scroller.isFinished();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        // The overscroll ranges are dropped because Scroller's fling takes no overscroll
        // arguments.
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    @Override
    public void forceFinished(boolean finished) {
        scroller.forceFinished(finished);
    }

}
