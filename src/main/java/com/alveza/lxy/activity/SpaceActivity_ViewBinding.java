/*
 * Binds SpaceActivity's annotated views from an inflated layout and routes clicks on its three
 * clickable views to onViewClick. The constructor looks up each required view, casts it to the
 * field's type and keeps the clickable ones in fields so that unbind can detach their listeners.
 * unbind clears the activity's view fields and listeners, and any later call throws.
 */
package com.alveza.lxy.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alveza.datasdk.R;

public class SpaceActivity_ViewBinding implements Unbinder {
    public SpaceActivity target;

    public View view2131296511;
    public View view2131296459;
    public View view2131296458;

    public SpaceActivity_ViewBinding(final SpaceActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the given description if the id is missing from the layout,
        // so all six views must exist.
        view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClick'");
        target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
        view2131296511 = view;
        // The debouncing listener drops repeated clicks that come before it re-enables itself on
        // the main thread, and forwards the rest to onViewClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.flShareWechat, "field 'flShareWechat' and method 'onViewClick'");
        target.flShareWechat = Utils.castView(view, R.id.flShareWechat, "field 'flShareWechat'", FrameLayout.class);
        view2131296459 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.flShareFriends, "field 'flShareFriends' and method 'onViewClick'");
        target.flShareFriends = Utils.castView(view, R.id.flShareFriends, "field 'flShareFriends'", FrameLayout.class);
        view2131296458 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        // The remaining views have no click handler, so they are assigned without being kept here.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.vPointWechat = Utils.findRequiredView(source, R.id.vPointWechat, "field 'vPointWechat'");
        target.vPointFriends = Utils.findRequiredView(source, R.id.vPointFriends, "field 'vPointFriends'");
    }

    @Override
    public void unbind() {
        SpaceActivity target = this.target;
        // A second call finds target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.flShareWechat = null;
        target.flShareFriends = null;
        target.recyclerView = null;
        target.vPointWechat = null;
        target.vPointFriends = null;

        // Listeners are detached so the views no longer hold a reference into the activity.
        view2131296511.setOnClickListener(null);
        view2131296511 = null;
        view2131296459.setOnClickListener(null);
        view2131296459 = null;
        view2131296458.setOnClickListener(null);
        view2131296458 = null;
    }
}
