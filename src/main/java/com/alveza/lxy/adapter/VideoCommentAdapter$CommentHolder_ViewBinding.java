/*
 * Sets the single comment-name field of a CommentHolder from its row view and nulls it on unbind.
 * Unbind is single-use and throws on a second call.
 */
package com.alveza.lxy.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alveza.datasdk.R;

public class VideoCommentAdapter$CommentHolder_ViewBinding implements Unbinder {
    public VideoCommentAdapter$CommentHolder target;

    public VideoCommentAdapter$CommentHolder_ViewBinding(VideoCommentAdapter$CommentHolder target, View source) {
        this.target = target;

        // Throws when tv_comment_name is missing from the row or is not a TextView.
        target.tvCommentName = Utils.findRequiredViewAsType(source, R.id.tv_comment_name, "field 'tvCommentName'", TextView.class);
    }

    @Override
    public void unbind() {
        VideoCommentAdapter$CommentHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvCommentName = null;
    }
}
