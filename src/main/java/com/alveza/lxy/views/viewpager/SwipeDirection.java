/*
 * Swipe filter modes that CanotSlidingViewpager reads from its allowedSwipeDirection field.
 */
package com.alveza.lxy.views.viewpager;

public enum SwipeDirection {
    all,
    left,
    right,
    none;

    private SwipeDirection() {
    }
}
