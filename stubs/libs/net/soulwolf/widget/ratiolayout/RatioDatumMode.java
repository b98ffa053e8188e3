/*
 * Stand-in for RatioLayout's RatioDatumMode (net.soulwolf.widget:ratiolayout is not served by Maven
 * Central): which side of a ratio layout is measured first, the other side follows the ratio.
 */
package net.soulwolf.widget.ratiolayout;

import android.view.View;

public enum RatioDatumMode {
    DATUM_WIDTH,
    DATUM_HEIGHT;

    /**
     * The measure specs of a layout whose datum side keeps its spec and whose other side is
     * datum * ratioOther / ratioDatum; with no ratio set (a 0) the specs stay as they are.
     */
    public static int[] measure(RatioDatumMode mode, float ratioWidth, float ratioHeight, int widthMeasureSpec, int heightMeasureSpec) {
        if (mode == null || ratioWidth <= 0 || ratioHeight <= 0) {
            return new int[]{widthMeasureSpec, heightMeasureSpec};
        }
        if (mode == DATUM_WIDTH) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = Math.round(width * ratioHeight / ratioWidth);
            return new int[]{View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
        }
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int width = Math.round(height * ratioWidth / ratioHeight);
        return new int[]{View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
    }
}
