/*
 * Turns a list of VideoModel items into recommendation rows showing a picture, title, duration, an
 * optional name and a popularity count. Tapping a row opens the video through VideoLauncher. The
 * share button asks WeixinShareHelper for share data, fills in a missing title or image, and shows
 * a SharePanel. The activity passed to the constructor serves image loading, launching, resources
 * and the panel, and nameMode decides on each bind whether the name line shows.
 */
package com.alveza.lxy.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alveza.datasdk.R;
import com.alveza.datasdk.model.VideoModel;
import com.alveza.lxy.models.ShareParam;
import com.alveza.lxy.models.ShareType;
import com.bumptech.glide.Glide;

import app.share.SharePanel;
import app.util.TextFormatUtils;
import shared.core.common.video.VideoLauncher;
import lib.core.base.image.ImageLoader;
import app.adapter.BaseListAdapter;
import app.share2.ShareCallback;
import app.share2.WeixinShareHelper;

public class VideoRecommendAdapter extends BaseListAdapter<VideoModel> {

    /**
     * Held for the adapter's whole life and used by every bind and every share callback.
     */
    public Activity activity;
    /**
     * Defaults to 0, which shows the name; any other value hides it.
     */
    public int nameMode;

    public VideoRecommendAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video_recommend, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void bindItemHolder(RecyclerView.ViewHolder holder, int position) {
        bindVideoHolder(holder, position);
    }

    public final void bindVideoHolder(RecyclerView.ViewHolder holder, int position) {
        // items comes from BaseListAdapter, and position must lie within its range.
        final VideoModel model = items.get(position);
        // The cast holds because createItemHolder only ever makes VideoHolder instances.
        final VideoHolder videoHolder = (VideoHolder) holder;
        videoHolder.tvDes.setText(model.title);
        videoHolder.tvDuration.setText(model.duration);
        // An empty or null pic skips the image request and clears what a recycled holder showed.
        if (!TextUtils.isEmpty(model.pic)) {
            // The stored pic goes through resolveImageUrl before it is loaded.
            ImageLoader.getInstance().load(activity,
                    TextFormatUtils.resolveImageUrl(model.pic),
                    videoHolder.ivPic);
        } else {
            Glide.with(activity).clear(videoHolder.ivPic);
            videoHolder.ivPic.setImageDrawable(null);
        }

        // Both branches set visibility, so a recycled row never keeps the name state of its
        // previous item.
        if (nameMode == 0) {
            videoHolder.tvName.setText(model.name);
            videoHolder.tvName.setVisibility(View.VISIBLE);
        } else {
            videoHolder.tvName.setVisibility(View.GONE);
        }
        // The formatted hits_total is followed by a fixed text suffix.
        videoHolder.tvPlayCount.setText(TextFormatUtils.formatCountLegacy(model.hits_total) + "人气");

        // Listeners are replaced on every bind and capture this model, so a recycled row acts on
        // the item it now shows.
        videoHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new VideoLauncher().launch(activity, model.vid);
            }
        });

        videoHolder.llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the WeChat share type is used from this adapter.
                shareVideo(model, ShareType.TYPE_WECHAT);
            }
        });
    }

    /**
     * Takes effect only for rows bound afterwards; rows already on screen keep their name state
     * until they are rebound.
     */
    public void setNameMode(int nameMode) {
        this.nameMode = nameMode;
    }

    public static class VideoHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ll_share)
        public LinearLayout llShare;

        @BindView(R.id.iv_pic)
        public ImageView ivPic;

        @BindView(R.id.tv_duration)
        public TextView tvDuration;

        @BindView(R.id.tv_des)
        public TextView tvDes;

        @BindView(R.id.tv_name)
        public TextView tvName;

        @BindView(R.id.tv_play_count)
        public TextView tvPlayCount;

        public VideoHolder(View itemView) {
            super(itemView);
            // Binding in the constructor means every holder has its views filled before
            // bindVideoHolder reads them.
            ButterKnife.bind(this, itemView);
        }
    }

    public final void shareVideo(VideoModel model, ShareType type) {
        // The callback receives whatever ShareParam the helper builds for this vid and may throw.
        WeixinShareHelper.INSTANCE.share(model.vid, new ShareCallback() {
            @Override
            public void share(ShareParam param) throws Exception {
                // A null or empty title falls back to the app name resource.
                if (TextUtils.isEmpty(param.getShareTitle())) {
                    param.setShareTitle(activity.getResources().getString(R.string.app_name));
                }
                // A null or empty image URL falls back to a fixed relative path.
                if (TextUtils.isEmpty(param.getImageUrl())) {
                    param.setImageUrl("/special/db2895b642884e92966fd8c59b5c3172.png");
                }
                // Type and id are set after the fallbacks and overwrite any values the helper put
                // in.
                param.setType(type);
                param.setShareId(model.vid);

                // A new panel is built for each share.
                new SharePanel(activity).applyShareParam(param);
            }
        });
    }

}
