/*
 * Stand-in for RatioLayout's RatioRelativeLayout (net.soulwolf.widget:ratiolayout is not served by
 * Maven Central): a RelativeLayout that keeps a width:height ratio set in code.
 */
package net.soulwolf.widget.ratiolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;

public class RatioRelativeLayout extends RelativeLayout {

    private RatioDatumMode datumMode;
    private float ratioWidth;
    private float ratioHeight;

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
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
