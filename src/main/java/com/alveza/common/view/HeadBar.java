/*
 * Builds a fixed-height title bar in code: a single-line title centred over the whole bar, a
 * square icon at the start and a horizontal container at the end, all one bar height tall. The
 * icon and the container's first image stay hidden until their setter gives them a drawable and a
 * listener. Callers may add more views to the right container through getRightContainer.
 */
package com.alveza.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Title bar of the base activity: a centred title, an icon on the left and a container on the right.
 */
public class HeadBar extends FrameLayout {

    private final TextView titleView;
    private final ImageView leftIcon;
    private final LinearLayout rightContainer;
    private final ImageView rightImage;

    public HeadBar(Context context) {
        this(context, null);
    }

    public HeadBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48dp in pixels, e.g. 96 px at density 2.0; it is the height of every child and the side
        // of both square images.
        int barHeight = dp(48);
        setMinimumHeight(barHeight);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        // The title box is the full bar height and centred in the whole bar, and the text gravity
        // below centres the text vertically inside that box.
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight, Gravity.CENTER));
        titleView.setGravity(Gravity.CENTER);

        leftIcon = new ImageView(context);
        leftIcon.setScaleType(ImageView.ScaleType.CENTER);
        leftIcon.setVisibility(GONE);
        addView(leftIcon, new LayoutParams(barHeight, barHeight, Gravity.START | Gravity.CENTER_VERTICAL));

        rightContainer = new LinearLayout(context);
        rightContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(rightContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight, Gravity.END | Gravity.CENTER_VERTICAL));
        rightImage = new ImageView(context);
        rightImage.setScaleType(ImageView.ScaleType.CENTER);
        rightImage.setVisibility(GONE);
        rightContainer.addView(rightImage, new LinearLayout.LayoutParams(barHeight, barHeight));
    }

    private int dp(int value) {
        // The cast truncates rather than rounds, so a fractional pixel is dropped.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * @param colorRes a colour resource id
     */
    public void setTitleColor(int colorRes) {
        titleView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setLeftIcon(int drawableRes, View.OnClickListener listener) {
        leftIcon.setImageResource(drawableRes);
        leftIcon.setOnClickListener(listener);
        // A second call replaces both the drawable and the listener; the icon stays visible from
        // the first call on.
        leftIcon.setVisibility(VISIBLE);
    }

    public void setRightImage(int drawableRes, View.OnClickListener listener) {
        rightImage.setImageResource(drawableRes);
        rightImage.setOnClickListener(listener);
        rightImage.setVisibility(VISIBLE);
    }

    public View getRightContainer() {
        return rightContainer;
    }
}
