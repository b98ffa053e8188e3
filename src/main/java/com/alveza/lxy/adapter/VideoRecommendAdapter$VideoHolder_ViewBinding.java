/*
 * Binds the six view fields of VideoRecommendAdapter.VideoHolder by id and type and clears them on
 * unbind. VideoHolder's constructor calls ButterKnife.bind, which finds this class by the holder's
 * binary name plus _ViewBinding, so renaming or moving either class breaks that lookup. Unbind
 * works once, and a second call throws.
 */
package com.alveza.lxy.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alveza.datasdk.R;

public class VideoRecommendAdapter$VideoHolder_ViewBinding implements Unbinder {
    /**
     * The type is written with a dot for the nested class, while this class's own name uses the $
     * form that the name lookup expects.
     */
    public VideoRecommendAdapter.VideoHolder target;

    public VideoRecommendAdapter$VideoHolder_ViewBinding(VideoRecommendAdapter.VideoHolder target, View source) {
        this.target = target;

        // The views are looked up under the holder's itemView, and each lookup throws if the id is
        // absent or the view has another type.
        target.llShare = Utils.findRequiredViewAsType(source, R.id.ll_share, "field 'llShare'", LinearLayout.class);
        target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", ImageView.class);
        target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
        target.tvDes = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'tvDes'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvPlayCount = Utils.findRequiredViewAsType(source, R.id.tv_play_count, "field 'tvPlayCount'", TextView.class);
    }

    @Override
    public void unbind() {
        VideoRecommendAdapter.VideoHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.llShare = null;
        target.ivPic = null;
        target.tvDuration = null;
        target.tvDes = null;
        target.tvName = null;
        target.tvPlayCount = null;
    }
}
