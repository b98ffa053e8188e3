/*
 * Adapts OverScroller to the ScrollerBase interface. It forwards position, fling and finish calls,
 * and passes the overscroll ranges through on fling.
 */
package scroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class OverScrollerAdapter extends ScrollerBase {

    public final OverScroller scroller;

    /**
     * When set, the next {@link #isFlinging()} call first runs one extra
     * offset computation and clears this flag.
     */
    public boolean finishPending = false;

    public OverScrollerAdapter(Context context) {
        scroller = new OverScroller(context);
    }

    @Override
    public boolean isFlinging() {
        // When the flag is set, the offset is computed twice in this call, so the scroll advances
        // one extra step before the running state is reported. Nothing in this class sets the
        // flag, so it is set from outside.
        if (finishPending) {
            // Run the pending offset computation once before the real one
            finishPending = false;
            scroller.computeScrollOffset();
        }
        // True while the fling or its overscroll spring-back is still running; as a side effect it
        // updates getCurrX/getCurrY.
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
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overXRange, int overYRange) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overXRange, overYRange);
    }

    @Override
    public void forceFinished(boolean finished) {
        scroller.forceFinished(finished);
    }

}
