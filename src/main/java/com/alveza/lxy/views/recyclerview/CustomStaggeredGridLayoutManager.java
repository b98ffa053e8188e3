/*
 * Extends StaggeredGridLayoutManager only to make child layout tolerant of
 * IndexOutOfBoundsException. The superclass layout pass runs inside a try block, and such an
 * exception is logged under this class's tag instead of propagating.
 */
package com.alveza.lxy.views.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.util.Logger;

public class CustomStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public CustomStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught, so any other exception from the layout pass
        // still reaches the caller.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.error("CustomStaggeredGridLayoutManager", "meet a IOOBE in RecyclerView");
        }
    }
}
