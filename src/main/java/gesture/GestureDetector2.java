package gesture;

import android.view.MotionEvent;

/**
 * Common contract for the touch detectors. onTouchEvent returns whether the event was consumed.
 */
public interface GestureDetector2 {

    void setListener(OnGestureListener listener);

    /**
     * 触屏事件处理
     *
     * @param ev  事件
     * @return  是否消耗
     */
    boolean onTouchEvent(MotionEvent ev);

    boolean isFlinging();

    boolean isDragging();

}
