/*
 * Holds the views of one large-picture list row: title, duration, source, read count, a picture
 * with a play icon inside a frame, and the root layout. The matching _ViewBinding class fills and
 * clears these fields, and the constructor only hands the row view to RecyclerView.ViewHolder.
 */
package com.alveza.lxy.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alveza.datasdk.R;
import com.alveza.lxy.views.DynamicHeightImageView;

public class HomeListAdapter$PicBigViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tv_title)
    public TextView tvTitle;

    @BindView(R.id.tv_duration)
    public TextView tvDuration;

    @BindView(R.id.iv_pic)
    public DynamicHeightImageView ivPic;

    @BindView(R.id.iv_play)
    public ImageView ivPlay;

    @BindView(R.id.tv_source)
    public TextView tvSource;

    @BindView(R.id.fl_pic)
    public FrameLayout flPic;

    @BindView(R.id.tv_read_count)
    public TextView tvReadCount;

    @BindView(R.id.ll_item_root)
    public LinearLayout llItemRoot;

    /**
     * Protected, so only this package or subclasses can create it.
     */
    protected HomeListAdapter$PicBigViewHolder(View itemView) {
        super(itemView);
    }
}
