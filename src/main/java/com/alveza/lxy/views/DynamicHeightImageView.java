/*
 * Adds no behaviour to AppCompatImageView; its only constructor takes a context and attributes, as
 * used for XML inflation.
 */
package com.alveza.lxy.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView of the big-picture list rows.
 */
public class DynamicHeightImageView extends AppCompatImageView {

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
