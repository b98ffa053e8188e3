/*
 * Stand-in for SmartPullableLayout (com.handmark.pulltorefresh.library.smartpull, not served by
 * Maven Central): a small pull-to-refresh layout written from its callers. It wraps one content
 * view (a list); pulling the content down past a threshold at its top starts a refresh, pulling it
 * up at its bottom (when enabled) a load; the layout holds the pulled position until finishPull().
 */
package com.handmark.pulltorefresh.library.smartpull;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SmartPullableLayout extends FrameLayout {

    public interface OnPullListener {
        /**
         * The content was pulled up at its bottom and released: load more.
         */
        void onPullUp();

        /**
         * The content was pulled down at its top and released: refresh.
         */
        void onPullDown();
    }

    private final TextView header;
    private final TextView footer;
    private final int threshold;
    private final int touchSlop;
    private OnPullListener listener;
    private boolean pullUpEnabled = true;

    private float downY;
    private boolean dragging;
    private boolean pullingDown;
    private boolean busy;
    /**
     * How far the content is moved: positive when pulled down, negative when pulled up.
     */
    private float offset;
    private ValueAnimator animator;

    public SmartPullableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = indicator(context, Gravity.TOP);
        footer = indicator(context, Gravity.BOTTOM);
        applyOffset(0);
    }

    private TextView indicator(Context context, int gravity) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, threshold, gravity));
        return view;
    }

    public void setOnPullListener(OnPullListener listener) {
        this.listener = listener;
    }

    public void setPullUpEnabled(boolean enabled) {
        this.pullUpEnabled = enabled;
    }

    /**
     * Ends a refresh or load: the content goes back to its place.
     */
    public void finishPull() {
        busy = false;
        settle(0);
    }

    private View content() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    /**
     * Whether a drag of dy from the touch-down point starts a pull.
     */
    private boolean startsPull(float dy) {
        View content = content();
        if (busy || content == null) {
            return false;
        }
        pullingDown = dy > 0;
        if (dy > touchSlop) {
            return !content.canScrollVertically(-1);
        }
        return dy < -touchSlop && pullUpEnabled && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = startsPull(ev.getY() - downY);
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging) {
                    dragging = startsPull(dy);
                }
                if (dragging) {
                    // The content follows the finger at half speed, only in the direction the
                    // pull started in.
                    applyOffset(pullingDown ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void release() {
        if (Math.abs(offset) < threshold || listener == null) {
            settle(0);
            return;
        }
        busy = true;
        boolean down = offset > 0;
        settle(down ? threshold : -threshold);
        if (down) {
            header.setText("正在刷新…");
            listener.onPullDown();
        } else {
            footer.setText("正在加载…");
            listener.onPullUp();
        }
    }

    private void settle(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void applyOffset(float value) {
        offset = value;
        View content = content();
        if (content != null) {
            content.setTranslationY(value);
        }
        header.setTranslationY(value - threshold);
        footer.setTranslationY(value + threshold);
        if (!busy) {
            boolean ready = Math.abs(value) >= threshold;
            header.setText(ready ? "释放刷新" : "下拉刷新");
            footer.setText(ready ? "释放加载" : "上拉加载");
        }
    }
}
