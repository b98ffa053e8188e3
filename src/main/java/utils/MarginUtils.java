/*
 * Builds wrap-content layout params with density-scaled margins.
 */
package utils;

import android.content.Context;
import android.view.ViewGroup;

public class MarginUtils {

    public static ViewGroup.MarginLayoutParams createDefaultMargins(Context context) {
        final float density = context.getResources().getDisplayMetrics().density;
        // At density 2.0, 24 dp gives 48 px for the top and 8 dp gives 16 px for left, right and
        // bottom; Math.round copes with fractional densities such as 1.5.
        final int verticalMarginPx = Math.round(density * 24.0F);
        final int horizontalMarginPx = Math.round(8.0F * density);

        ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        margins.setMargins(horizontalMarginPx, verticalMarginPx, horizontalMarginPx, horizontalMarginPx);
        return margins;
    }

}
