/*
 * Draws adapter texts in a vertical column turned by a pixel offset, position, and treats the row
 * nearest the middle as the current item. moveTo clamps the offset to the item range and is the
 * only place currentItem changes, so it is also where change listeners are called. A drag calls
 * moveTo directly; on release a Scroller either flings or, through settle, snaps the row to the
 * middle, and computeScroll feeds each Scroller step back into moveTo until the wheel rests on an
 * item. The view measures itself as five rows tall and wide enough for its longest text.
 */
package com.valrarix.custom.widget.picker.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import core.picker.custom.widget.wheel.view.adapter.StringWheelAdapter;
import core.picker.custom.widget.wheel.view.listener.OnWheelChangedListener;

/**
 * A vertical wheel of texts. The item in the middle is the current one; a drag or fling turns the
 * wheel, which then settles on an item. Listeners hear of every change of the current item.
 */
public class WheelView extends View {

    /**
     * Rows shown at once; onMeasure makes the view this many row heights tall.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int minFlingVelocity;
    /**
     * Obtained on the first touch event of a gesture and recycled at its end, on up or cancel.
     */
    private VelocityTracker velocityTracker;

    private StringWheelAdapter adapter;
    /**
     * Defaults are rows 40 dp high, 16 sp text and 18 sp for the current item, converted to pixels
     * in the constructor.
     */
    private int itemHeight;
    private int itemColor = Color.GRAY;
    private int selectedColor = Color.BLACK;
    private int itemSize;
    private int selectedItemSize;

    private int currentItem;
    /**
     * How far the wheel is turned, in pixels: item i is in the middle at i * itemHeight.
     */
    private float position;
    /**
     * Y of the previous touch event, so each move turns the wheel by the finger's travel since
     * then.
     */
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        itemSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        selectedItemSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void setWheelItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        // Keeps the same item in the middle under the new row height; listeners are not called
        // because currentItem does not change.
        position = currentItem * itemHeight;
        requestLayout();
        invalidate();
    }

    public void setWheelItemColor(int color) {
        itemColor = color;
        invalidate();
    }

    public void setWheelSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    /**
     * @param size text size in pixels
     */
    public void setWheelItemSize(int size) {
        itemSize = size;
        requestLayout();
        invalidate();
    }

    /**
     * @param size text size of the current item in pixels
     */
    public void setWheelSelectedItemSize(int size) {
        selectedItemSize = size;
        requestLayout();
        invalidate();
    }

    /**
     * Sets the items; call again after the adapter's items changed. The current item is kept
     * where the new items allow.
     */
    public void setViewAdapter(StringWheelAdapter adapter) {
        this.adapter = adapter;
        // moveTo clamps the old position to the new item count. Example: on index 30 with a new
        // list of 30 items, the position clamps to 29 rows and listeners hear 30 to 29.
        moveTo(currentItem * itemHeight);
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Stops any fling or settle so computeScroll does not move the wheel away again. An
        // out-of-range index is clamped: 50 on a 41-item wheel gives 40, and a negative one gives
        // 0.
        scroller.forceFinished(true);
        moveTo(index * itemHeight);
    }

    private int count() {
        // Without an adapter the count is 0, and moveTo pins position to 0.
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void moveTo(float newPosition) {
        // Valid offsets run from 0 to (count - 1) rows; with no items the maximum is 0.
        float max = Math.max(0, (count() - 1) * itemHeight);
        position = Math.max(0, Math.min(max, newPosition));
        // Rounding picks the nearest row: with 40 px rows, position 62 gives item 2 and 59 gives
        // item 1. The itemHeight check avoids dividing by zero.
        int item = itemHeight > 0 ? Math.round(position / itemHeight) : 0;
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            // Iterates over a copy so a listener may add or remove listeners during the callback.
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, item);
            }
        }
        invalidate();
    }

    /**
     * Turns the wheel so that the current item is exactly in the middle.
     */
    private void settle() {
        int target = currentItem * itemHeight;
        // Animates from the rounded position to the current row's offset; nothing starts when the
        // two already match.
        if (Math.round(position) != target) {
            scroller.startScroll(0, Math.round(position), 0, target - Math.round(position));
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is false when no animation runs, so this does nothing between
        // gestures.
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrY());
            // A fling may stop between rows, so settle snaps it; when the settle scroll ends
            // aligned, settle starts nothing and the loop ends.
            if (scroller.isFinished()) {
                settle();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a scrolling parent from taking over the vertical drag once it has
                    // started on the wheel.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up (smaller y) raises position and brings later items to the
                // middle.
                moveTo(position + lastY - event.getY());
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // 1000 gives pixels per second. The velocity is negated because a downward finger
                // (positive velocity) must lower position, and the fling bounds are the same 0 to
                // (count - 1) rows that moveTo uses.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                if (Math.abs(velocity) > minFlingVelocity) {
                    scroller.fling(0, Math.round(position), 0, (int) -velocity, 0, 0, 0, Math.max(0, (count() - 1) * itemHeight));
                    postInvalidateOnAnimation();
                } else {
                    settle();
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                settle();
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        // Every event is consumed so the rest of the gesture comes to this view.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Texts are measured at the larger of the two sizes, so the current item's text fits too.
        paint.setTextSize(Math.max(itemSize, selectedItemSize));
        float widest = 0;
        for (int i = 0; i < count(); i++) {
            widest = Math.max(widest, paint.measureText(adapter.getItemText(i)));
        }
        // One row height is added to the widest text as room at the sides.
        int width = (int) widest + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps these sizes within what the parent's specs allow.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        int count = count();
        // Only rows within half the view height of the middle are drawn. Example: a 200 px tall
        // view, 40 px rows and position 80 give first = floor(-20 / 40) = -1, raised to 0, and
        // last = ceil(180 / 40) = 5, lowered to count - 1; with no items last is -1 and nothing is
        // drawn.
        int first = Math.max(0, (int) Math.floor((position - centerY) / itemHeight));
        int last = Math.min(count - 1, (int) Math.ceil((position + centerY) / itemHeight));
        for (int i = first; i <= last; i++) {
            boolean current = i == currentItem;
            paint.setTextSize(current ? selectedItemSize : itemSize);
            paint.setColor(current ? selectedColor : itemColor);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Row i's centre lies i rows below the middle, less the turn; subtracting half of
            // ascent plus descent puts the text's visual centre on that line.
            float y = centerY + i * itemHeight - position;
            canvas.drawText(adapter.getItemText(i), centerX, y - (metrics.ascent + metrics.descent) / 2, paint);
        }
        // Lines above and below the middle item.
        paint.setColor(itemColor);
        // They sit half a row either side of centerY, framing one row, in itemColor.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
    }
}
