/*
 * Shows a vertical seek bar by drawing a horizontal AbsSeekBar rotated by -90 degrees. onMeasure
 * records the height, onDraw uses it to shift the rotated canvas back into view, and onSizeChanged
 * passes the superclass swapped width and height so its track runs along the long side.
 * updateProgress turns a touch's y position into progress, and D-pad keys are remapped to match
 * the rotation. An optional TrackingListener is told when a drag starts and stops.
 */
package com.alveza.lxy.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;

public class VerticalSeekBar extends AbsSeekBar {

    /**
     * May be null, in which case the start and stop of tracking are not reported.
     */
    public TrackingListener seekBarListener;

    public VerticalSeekBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Disallows the parent to intercept touch events.
     */
    public final void disallowParentIntercept()
    {
        // Called on ACTION_MOVE so a scrolling parent does not take over the drag once the finger
        // moves.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    public void startTrackingTouch()
    {
        if (seekBarListener != null) {
            seekBarListener.onStartTrackingTouch(this);
        }
    }

    public void stopTrackingTouch()
    {
        if (seekBarListener != null) {
            seekBarListener.onStopTrackingTouch(this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only ACTION_DOWN events are handled; each is re-dispatched to this view as a fresh down
        // event, and every other action returns false.
        boolean rv = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            KeyEvent e;
            switch (event.getKeyCode()) {
                // remap the D-pad keys to match the rotated bar
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up becomes right, which the horizontal bar treats as a step toward higher
                    // progress.
                    e  =  new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    e  =  new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    e  =  new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    e  =  new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
                    break;

                default:
                    e  =  new KeyEvent(KeyEvent.ACTION_DOWN, event.getKeyCode());
            }
            rv = e.dispatch(this);
        }
        return rv;
    }

    @Override
    public void onDraw(Canvas c)
    {
        // After rotate(-90) and translate(-measuredHeight, 0), a local point (x, y) lands at (y,
        // measuredHeight - x), so local x = 0 is drawn at the bottom and the track runs upward.
        c.rotate(-90);
        c.translate(-measuredHeight, 0);

        super.onDraw(c);
    }

    public int measuredHeight;
    public int measuredWidth;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Takes the spec sizes whatever their mode, so with wrap_content the bar fills the full
        // size the parent offers.
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // width and height are passed swapped because the bar is drawn rotated
        super.onSizeChanged(h, w, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled()) {
            return false;
        }

        // Returns true for any action, so once the bar gets a down event it keeps receiving the
        // rest of the gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                startTrackingTouch();
                updateProgress(event);
                break;

            case MotionEvent.ACTION_MOVE:
                updateProgress(event);
                disallowParentIntercept();
                break;

            case MotionEvent.ACTION_UP:
                updateProgress(event);
                stopTrackingTouch();
                setPressed(false);
                break;

            // Cancel does not update progress, so the value from the last move stays.
            case MotionEvent.ACTION_CANCEL:
                stopTrackingTouch();
                setPressed(false);
                break;
        }
        return true;
    }

    public final void updateProgress(MotionEvent event)
    {
        int height = getHeight();
        int mPaddingBottom = this.getPaddingBottom();
        int mPaddingTop = this.getPaddingTop();

        final float mScale;
        // Example: height 200 with 10 px padding top and bottom gives availableHeight 180; a touch
        // at y = 100 gives (200 - 10 - 100) / 180 = 0.5, which is progress 50 when max is 100.
        final int availableHeight = height - mPaddingBottom - mPaddingTop;

        int y = (int)event.getY();
        // Touches below the bottom padding clamp to 0 and touches above the top padding clamp to
        // 1.
        if (y > height - mPaddingBottom) {
            mScale = 0.0f;
        } else if (y < mPaddingTop) {
            mScale = 1.0f;
        } else {
            mScale = (float)(height - mPaddingBottom - y) / (float)availableHeight;
        }

        // The cast truncates, so progress reaches max only when mScale is exactly 1, such as a
        // touch at or above the top padding edge.
        final int progress = (int) (mScale * getMax());
        setProgress(progress);
    }

    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public void setOnSeekBarChangeListener( TrackingListener l)
    {
        this.seekBarListener = l;
    }

    @Override
    public void setThumb(Drawable thumb)
    {
        super.setThumb(thumb);
    }

    /**
     * Reports only the start and stop of touch tracking; progress changes are not sent through it.
     */
    public interface TrackingListener {

        void onStartTrackingTouch(VerticalSeekBar seekBar);

        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }

}
