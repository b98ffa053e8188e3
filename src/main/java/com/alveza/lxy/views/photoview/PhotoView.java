/*
 * Shows a drawable through one image matrix built from two parts: baseMatrix fits the image into
 * the padded view, and userMatrix holds the user's zoom and pan on top of it. Taps and double taps
 * go to a platform GestureDetector, while drags, pinches and flings arrive through the onScroll,
 * onScale and onFling callbacks, each of which edits userMatrix. Every edit ends in applyMatrix,
 * which combines the two matrices into drawMatrix, shifts userMatrix so the image stays in bounds,
 * and hands drawMatrix to the ImageView. A new drawable or a size change rebuilds baseMatrix and
 * discards any zoom and pan.
 */
package com.alveza.lxy.views.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

import gesture.GestureDetector2;
import gesture.GestureDetectorFactory;
import gesture.OnGestureListener;
import scroller.ModernScroller;
import scroller.ScrollerBase;

/**
 * ImageView that shows the whole image and lets the user zoom it (pinch, double tap) and move it
 * (drag, fling). Drags and pinches come from gesture/, flings run on scroller/.
 */
public class PhotoView extends AppCompatImageView implements OnGestureListener {

    /**
     * Zoom factors relative to the fitted image, where 1 is fit size; a double tap switches
     * between fit size and DOUBLE_TAP_SCALE.
     */
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Fits the image in the view; the user's zoom and moves go on top of it.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * userMatrix only receives uniform scales and translations, so its MSCALE_X entry is the zoom
     * that getScale reads.
     */
    private final Matrix userMatrix = new Matrix();
    /**
     * Scratch objects reused on every call: getDisplayRect overwrites drawMatrix and displayRect,
     * and getScale overwrites values, so a returned rect holds only until the next call.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];

    private final GestureDetector2 dragDetector;
    private final GestureDetector tapDetector;
    private final ScrollerBase scroller;
    /**
     * Last scroller position already applied to userMatrix during a fling; each frame translates
     * by the difference from it.
     */
    private int flingX;
    private int flingY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the ImageView draw with the matrix passed to setImageMatrix
        // instead of fitting the image itself.
        super.setScaleType(ScaleType.MATRIX);
        dragDetector = GestureDetectorFactory.create(context, this);
        scroller = new ModernScroller(context);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 0.01 margin absorbs float drift: at zoom 1 the target is 2 (factor 2); at
                // 1.995 or 3 it goes back to 1 (factor about 0.5 or 1/3), scaling around the
                // tapped point.
                float target = getScale() < DOUBLE_TAP_SCALE - 0.01f ? DOUBLE_TAP_SCALE : 1f;
                float factor = target / getScale();
                userMatrix.postScale(factor, factor, e.getX(), e.getY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor sets an XML src before this class's fields exist.
        if (baseMatrix != null) {
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view's size, so a resize refits the image.
        updateBaseMatrix();
    }

    private int viewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int viewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        // The user zoom and pan are reset too, so a new image or a new size starts at fit size.
        userMatrix.reset();
        // A drawable without an intrinsic size keeps an identity base matrix. Example fit: a
        // 2000×1000 image in a 1000×1000 view is scaled by 0.5 to 1000×500 and centred with 250 px
        // above and below.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth(), viewHeight());
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * The user's zoom relative to the fitted image.
     */
    public float getScale() {
        userMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        // Base first, then user, so the user's scales and translations act in view coordinates on
        // the fitted image.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the drawable's bounds to where they land in the view; the result is the shared
        // displayRect, not a copy.
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /**
     * Keeps the image on screen (centred along an axis where it is smaller than the view), then
     * shows the result.
     */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            // The correction goes into userMatrix itself, so it carries over into later gestures.
            userMatrix.postTranslate(boundsDelta(rect.left, rect.right, viewWidth()), boundsDelta(rect.top, rect.bottom, viewHeight()));
            // Called again only to rebuild drawMatrix and displayRect from the corrected
            // userMatrix before it is shown.
            getDisplayRect();
        } else {
            // With no drawable an identity matrix is shown.
            drawMatrix.reset();
        }
        setImageMatrix(drawMatrix);
    }

    /**
     * Offset along one axis. Example with a 1000 px view: a 600 px image at 100 moves by 100 to
     * 200, centred; a 1500 px image starting at 50 moves by -50 so its edge meets the view's; one
     * spanning -600 to 900 moves by 100 so its end meets 1000.
     */
    private static float boundsDelta(float start, float end, int size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a drawable the default ImageView touch handling applies.
        if (getDrawable() == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scroller.forceFinished(true);
            // A zoomed image keeps the drag; at fit size a parent may scroll instead.
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(getScale() > 1.01f);
            }
        }
        // Both detectors see every event; returning true keeps the rest of the gesture coming to
        // this view.
        tapDetector.onTouchEvent(ev);
        dragDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onScroll(float dx, float dy) {
        // dx and dy are applied as they are, in view pixels, and applyMatrix then pulls the image
        // back into bounds.
        userMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    /**
     * A pinch step: the scale factor and its focus point. The zoom stays between 1 and
     * {@link #MAX_SCALE}.
     */
    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * scaleFactor));
        // Example: zoom 2.5 with factor 1.5 would give 3.75, which is clamped to 3, so the matrix
        // is scaled by 1.2 around the focus point.
        userMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    /**
     * The velocities come with their sign flipped, as the scroller moves a window over the image.
     */
    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        // The scroller's coordinate is the view's window offset into the image, minus the image's
        // left and top. Example: a 1500 px wide image at left -200 in a 1000 px view starts at 200
        // and may run from 0 to 500; a 600 px image centred at left 200 starts at -200 with both
        // bounds -200, so it cannot move sideways.
        flingX = Math.round(-rect.left);
        flingY = Math.round(-rect.top);
        int maxX = Math.max(flingX, Math.round(rect.width() - viewWidth()));
        int maxY = Math.max(flingY, Math.round(rect.height() - viewHeight()));
        int minX = Math.min(flingX, 0);
        int minY = Math.min(flingY, 0);
        scroller.fling(flingX, flingY, (int) velocityX, (int) velocityY, minX, maxX, minY, maxY, 0, 0);
        // Each frame of the fling runs in flingStep, which reposts itself.
        postOnAnimation(flingStep);
    }

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            // Rescheduling stops once the scroller reports the fling has ended, including when a
            // new touch has force-finished it.
            if (scroller.isFinished() || !scroller.isFlinging()) {
                return;
            }
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            // The window moved from flingX to x, so the image moves the opposite way; for example,
            // 200 to 230 translates it by -30.
            userMatrix.postTranslate(flingX - x, flingY - y);
            applyMatrix();
            flingX = x;
            flingY = y;
            postOnAnimation(this);
        }
    };
}
