/*
 * Fills each field of a PicBigViewHolder from a row view, looking up each view by id and checking
 * its type, and clears the fields again on unbind. The binding keeps the holder in target between
 * the two calls, and unbind may run only once.
 */
package com.alveza.lxy.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alveza.datasdk.R;
import com.alveza.lxy.views.DynamicHeightImageView;

public class HomeListAdapter$PicBigViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null afterwards marks the binding as spent.
     */
    public HomeListAdapter$PicBigViewHolder target;

    public HomeListAdapter$PicBigViewHolder_ViewBinding(HomeListAdapter$PicBigViewHolder target, View source) {
        this.target = target;

        // Each lookup throws when the id is missing from source or the view has another type, and
        // the quoted field name goes into that error message, so a layout mismatch fails at bind
        // time instead of leaving a null field.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
        // Typed as DynamicHeightImageView, so the iv_pic view in the layout must be of that type.
        target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", DynamicHeightImageView.class);
        target.ivPlay = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'ivPlay'", ImageView.class);
        target.tvSource = Utils.findRequiredViewAsType(source, R.id.tv_source, "field 'tvSource'", TextView.class);
        target.flPic = Utils.findRequiredViewAsType(source, R.id.fl_pic, "field 'flPic'", FrameLayout.class);
        target.tvReadCount = Utils.findRequiredViewAsType(source, R.id.tv_read_count, "field 'tvReadCount'", TextView.class);
        target.llItemRoot = Utils.findRequiredViewAsType(source, R.id.ll_item_root, "field 'llItemRoot'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        HomeListAdapter$PicBigViewHolder target = this.target;
        // A second unbind reaches this check and throws rather than doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The binding drops its holder first, and the nulling below leaves the holder with no
        // references to the row's views.
        this.target = null;

        target.tvTitle = null;
        target.tvDuration = null;
        target.ivPic = null;
        target.ivPlay = null;
        target.tvSource = null;
        target.flPic = null;
        target.tvReadCount = null;
        target.llItemRoot = null;
    }
}
