package com.alveza.ijk.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video view of the inline (list cell) player.
 */
public class ListIjkVideoView extends IjkVideoView {

    public ListIjkVideoView(Context context) {
        super(context);
    }

    public ListIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
