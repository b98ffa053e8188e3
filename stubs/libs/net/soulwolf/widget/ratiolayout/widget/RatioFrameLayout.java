/*
 * Stand-in for RatioLayout's RatioFrameLayout (net.soulwolf.widget:ratiolayout is not served by
 * Maven Central): a FrameLayout that keeps a width:height ratio set in code.
 */
package net.soulwolf.widget.ratiolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;

public class RatioFrameLayout extends FrameLayout {

    private RatioDatumMode datumMode;
    private float ratioWidth;
    private float ratioHeight;

    /**
     * Unlike the library, this layout reads no ratio from XML attributes; only setRatio sets one.
     */
    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRatio(RatioDatumMode datumMode, float ratioWidth, float ratioHeight) {
        this.datumMode = datumMode;
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = RatioDatumMode.measure(datumMode, ratioWidth, ratioHeight, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }
}
