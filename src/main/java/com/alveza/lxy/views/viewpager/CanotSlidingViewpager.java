/*
 * ViewPager that filters touch events by horizontal drag direction before they reach the normal
 * paging logic. isSwipeAllowed stores the down position in startX and judges later move events
 * against it. Both onInterceptTouchEvent and onTouchEvent return false for refused events, so the
 * pager neither intercepts nor handles them. The filter defaults to right and can be changed with
 * setAllowedSwipeDirection.
 */
package com.alveza.lxy.views.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CanotSlidingViewpager extends ViewPager {
    public SwipeDirection allowedSwipeDirection;
    /**
     * x position of the latest down event, which is the reference for every following move.
     */
    public float startX;

    public CanotSlidingViewpager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.allowedSwipeDirection = SwipeDirection.right;
    }

    public final boolean isSwipeAllowed(MotionEvent motionEvent) {
        if (this.allowedSwipeDirection == SwipeDirection.all) {
            return true;
        }
        if (this.allowedSwipeDirection == SwipeDirection.none) {
            return false;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.startX = motionEvent.getX();
            return true;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            try {
                float deltaX = motionEvent.getX() - this.startX;
                new StringBuilder().append("IsSwipeAllowed: ").append(deltaX);
                // With right, a move whose x has grown since the down event is refused: down at
                // 100 and a move at 130 give deltaX 30 and return false. With left, a negative
                // deltaX is refused. A zero delta is allowed in both modes.
                return deltaX <= 0.0f || this.allowedSwipeDirection != SwipeDirection.right ? deltaX >= 0.0f || this.allowedSwipeDirection != SwipeDirection.left : false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Up, cancel and other actions pass through unfiltered.
        return true;
    }

    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return this.isSwipeAllowed(motionEvent) ? super.onInterceptTouchEvent(motionEvent) : false;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        return this.isSwipeAllowed(motionEvent) ? super.onTouchEvent(motionEvent) : false;
    }

    public void setAllowedSwipeDirection(SwipeDirection swipeDirection) {
        this.allowedSwipeDirection = swipeDirection;
    }
}
