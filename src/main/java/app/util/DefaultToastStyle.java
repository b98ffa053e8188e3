/*
 * Fixed toast appearance for the toast library's IToastStyle: centered with no offset, an opaque
 * light background, semi-transparent black text of size 16, up to three lines, and a corner radius
 * of 4. Padding is 15 at the sides and 14 at the top and bottom.
 */
package app.util;

import android.view.Gravity;

import com.hjq.toast.IToastStyle;

public class DefaultToastStyle implements IToastStyle {
    @Override
    public int getZ() {
        return 0;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    @Override
    public int getCornerRadius() {
        return 4;
    }

    @Override
    public float getTextSize() {
        return 16;
    }

    @Override
    public int getMaxLines() {
        return 3;
    }

    @Override
    public int getBackgroundColor() {
        return 0xffeaeaea;
    }

    @Override
    public int getTextColor() {
        // The 0xbb alpha byte makes the black text partly transparent, while the background's 0xff
        // alpha is fully opaque.
        return 0xbb000000;
    }

    @Override
    public int getPaddingEnd() {
        // Follows getPaddingStart(), so changing getPaddingStart() changes both.
        return getPaddingStart();
    }

    @Override
    public int getPaddingStart() {
        return 15;
    }

    @Override
    public int getPaddingTop() {
        return 14;
    }

    @Override
    public int getPaddingBottom() {
        // Bottom padding follows top padding in the same way that end padding follows start
        // padding.
        return getPaddingTop();
    }
}
