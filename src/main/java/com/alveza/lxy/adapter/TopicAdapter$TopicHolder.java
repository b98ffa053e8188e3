/*
 * Holds the views of one topic row: title, logo, source, an arrow text and a RelativeLayout root.
 * TopicAdapter$TopicHolder_ViewBinding sets and clears these fields.
 */
package com.alveza.lxy.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alveza.datasdk.R;

public class TopicAdapter$TopicHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tv_title)
    public TextView tvTitle;

    @BindView(R.id.iv_logo)
    public ImageView ivLogo;

    @BindView(R.id.tv_source)
    public TextView tvSource;

    @BindView(R.id.tv_arrow)
    public TextView tvArrow;

    /**
     * Typed as RelativeLayout, and the binding casts the view to that type.
     */
    @BindView(R.id.ll_item_root)
    public RelativeLayout llItemRoot;

    protected TopicAdapter$TopicHolder(View itemView) {
        super(itemView);
    }

}
