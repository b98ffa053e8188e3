/*
 * Looks up each TopicHolder view in a row by id and required type, and nulls the fields on unbind.
 * Keeping the holder in target marks the binding as live, and unbind clears it first, so a second
 * unbind throws.
 */
package com.alveza.lxy.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alveza.datasdk.R;

public class TopicAdapter$TopicHolder_ViewBinding implements Unbinder {
    public TopicAdapter$TopicHolder target;

    public TopicAdapter$TopicHolder_ViewBinding(TopicAdapter$TopicHolder target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
        target.tvSource = Utils.findRequiredViewAsType(source, R.id.tv_source, "field 'tvSource'", TextView.class);
        target.tvArrow = Utils.findRequiredViewAsType(source, R.id.tv_arrow, "field 'tvArrow'", TextView.class);
        // Here the layout's ll_item_root must be a RelativeLayout, whereas the large-picture row
        // binds the same id as a LinearLayout.
        target.llItemRoot = Utils.findRequiredViewAsType(source, R.id.ll_item_root, "field 'llItemRoot'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        TopicAdapter$TopicHolder target = this.target;
        // A null target means unbind already ran, so the call fails instead of nulling the fields
        // twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvTitle = null;
        target.ivLogo = null;
        target.tvSource = null;
        target.tvArrow = null;
        target.llItemRoot = null;
    }
}
