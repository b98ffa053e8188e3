/*
 * A plain View adding no behaviour; its only constructor takes a context and attributes.
 */
package com.alveza.lxy.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * View held by app.util.HighlightState.
 */
public class HighlightView extends View {

    public HighlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
