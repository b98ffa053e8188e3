package scroller;

/**
 * Common face of the fling scrollers (Scroller or OverScroller underneath).
 */
public abstract class ScrollerBase {

    /**
     * Advances the fling; false once it has ended.
     */
    public abstract boolean isFlinging();

    public abstract int getCurrX();

    public abstract int getCurrY();

    public abstract boolean isFinished();

    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);
}
