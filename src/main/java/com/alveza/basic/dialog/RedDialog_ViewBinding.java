/*
 * Assigns RedDialog's three annotated views by finding each id under a source view and checking
 * its type, and clears them again on unbind.
 */
package com.alveza.basic.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alveza.common.view.DrawableCenterTextView;
import com.alveza.lxy.R;

public class RedDialog_ViewBinding implements Unbinder {
    public RedDialog target;

    public RedDialog_ViewBinding(RedDialog target, View source) {
        this.target = target;

        target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
        target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
        target.tvReceive = Utils.findRequiredViewAsType(source, R.id.tv_receive, "field 'tvReceive'", DrawableCenterTextView.class);
    }

    @Override
    public void unbind() {
        RedDialog target = this.target;
        // unbind works only once; a second call finds the target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivClose = null;
        target.tvAmount = null;
        target.tvReceive = null;
    }
}
