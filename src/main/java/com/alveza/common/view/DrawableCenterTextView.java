/*
 * The text is kept start-aligned. onDraw then measures the left drawable, its padding and the text
 * as one block and shifts the canvas right by half the leftover width. Without a left drawable the
 * view draws unchanged.
 */
package com.alveza.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that centres its left drawable together with the text, instead of pinning the drawable
 * to the left edge.
 */
public class DrawableCenterTextView extends AppCompatTextView {

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float contentWidth = left.getIntrinsicWidth() + getCompoundDrawablePadding() + textWidth;
            float free = getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth;
            canvas.save();
            // For example, a view 200px wide with 10px padding on each side, a 24px drawable, an
            // 8px gap and 60px of text has 92px of content and 88px free, so it shifts 44px.
            // Content wider than the view is not shifted.
            canvas.translate(Math.max(0, free / 2), 0);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
