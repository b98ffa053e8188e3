/*
 * Row holder for a comment list item that adds only the comment-name text to what
 * PlaceholderHolder provides.
 */
package com.alveza.lxy.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.alveza.datasdk.R;

import app.adapter.PlaceholderHolder;

public class VideoCommentAdapter$CommentHolder extends PlaceholderHolder {

    @BindView(R.id.tv_comment_name)
    public TextView tvCommentName;

    /**
     * Public, unlike the protected constructors of the other holders in this package.
     */
    public VideoCommentAdapter$CommentHolder(View itemView) {
        super(itemView);
    }

}
