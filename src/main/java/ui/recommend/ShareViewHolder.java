/*
 * Supplies a recommendation-list header that shows a video's description and three share buttons,
 * then builds share parameters for the chosen channel. createHeaderView inflates the layout, looks
 * up its views and wires the buttons; setVideoInfo stores the video and fills in the description.
 * Each button routes to shareVideo with its ShareType. shareVideo asks WeixinShareHelper for share
 * data by video id and, in the callback, fills in defaults before opening a SharePanel.
 */
package ui.recommend;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BaseListAdapter;
import app.share.SharePanel;
import app.share2.ShareCallback;
import app.share2.WeixinShareHelper;

import com.alveza.datasdk.R;
import com.alveza.datasdk.model.VideoInfo;
import com.alveza.datasdk.model.VideoModel;
import com.alveza.lxy.models.ShareParam;
import com.alveza.lxy.models.ShareType;

/**
 * 视频分享
 */
public class ShareViewHolder extends VideoRecommendLoader {
    public VideoInfo videoInfo;
    public TextView descriptionView;
    public LinearLayout wechatFriendButton;
    public LinearLayout wechatButton;
    public LinearLayout qqButton;

    public ShareViewHolder(Activity activity, RecyclerView recyclerView, BaseListAdapter<VideoModel> adapter) {
        super(activity, recyclerView, adapter);
    }

    /**
     * Both sides are null-checked, so setVideoInfo may be called before or after the header is
     * inflated; if it is called before, the description stays unset until this runs again.
     */
    public final void bindDescription() {
        if (videoInfo != null && descriptionView != null) {
            descriptionView.setText(videoInfo.getDescription());
        }
    }

    /**
     * Needs bindViews to have run first, since each button is used without a null check.
     */
    public final void bindClicks() {
        wechatFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWechatFriend();
            }
        });
        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWechat();
            }
        });
        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToQq();
            }
        });
    }

    public void shareToWechatFriend() {
        shareVideo(ShareType.TYPE_WECHAT_FRIEND);
    }

    public void shareToQq() {
        shareVideo(ShareType.TYPE_QQ);
    }

    public void shareToWechat() {
        shareVideo(ShareType.TYPE_WECHAT);
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        bindDescription();
    }

    @Override
    public View createHeaderView(RecyclerView recyclerView) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.video_recommend_share, recyclerView, false);
        bindViews(layout);
        bindClicks();
        return layout;
    }

    public final void bindViews(View layout) {
        descriptionView = layout.findViewById(R.id.vrs_description);
        wechatFriendButton = layout.findViewById(R.id.vrs_share_wechat_friend);
        wechatButton = layout.findViewById(R.id.vrs_share_wechat);
        qqButton = layout.findViewById(R.id.vrs_share_qq);
    }


    /**
     * Does nothing until setVideoInfo has supplied a video.
     */
    public final void shareVideo(final ShareType shareType) {
        if (null == videoInfo) {
            return;
        }
        // The callback may run later, so the video asked for is kept for it.
        final String vid = videoInfo.getVid();
        WeixinShareHelper.INSTANCE.share(vid, new ShareCallback() {
            @Override
            public void share(ShareParam shareParam) throws Exception {
                // A missing title falls back to the app name and a missing image to a fixed path,
                // so the panel always receives both.
                if (TextUtils.isEmpty(shareParam.getShareTitle()))
                    shareParam.setShareTitle(activity.getResources().getString(R.string.app_name));
                if (TextUtils.isEmpty(shareParam.getImageUrl()))
                    shareParam.setImageUrl("/special/db2895b642884e92966fd8c59b5c3172.png");
                // The share id and channel are set on the returned parameters regardless of what
                // the helper filled in.
                shareParam.setShareId(vid);
                shareParam.setType(shareType);
                SharePanel panelShare = new SharePanel(activity);
                panelShare.applyShareParam(shareParam);
            }
        });
    }
}
