/*
 * Supplies a recommendation-list header showing a user's name, avatar, headline, achievement and a
 * video-count line. createHeaderView inflates the layout and looks up the views; setUser then
 * stores the user and fills them in, so the header must exist before setUser is called. Tapping
 * the name four times within one second shows the current version in a toast.
 */
package ui.recommend;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BaseListAdapter;
import app.config2.AppConstants;
import lib.core.base.image.ImageLoader;
import app.util.TextFormatUtils;
import com.hjq.toast.ToastUtils;
import ui.callback.DoubleClickListener;

import com.alveza.datasdk.R;
import com.alveza.datasdk.model.UserModel;
import com.alveza.datasdk.model.VideoModel;
import com.alveza.lxy.views.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户详情
 */
public class UserHeaderHolder extends VideoRecommendLoader {
    public TextView nameView;
    public TextView headView;
    public TextView achievementView;
    public TextView videoCountView;
    public CircleImageView avatarView;
    public UserModel user;

    public UserHeaderHolder(Activity activity, RecyclerView recyclerView, BaseListAdapter<VideoModel> adapter) {
        super(activity, recyclerView, adapter);
    }

    public void setUser(UserModel user) {
        this.user = user;
        bindUser();
    }

    /**
     * The view updates inside run only for a non-null user, but the name listener below is
     * attached on every call, replacing any earlier one.
     */
    public final void bindUser() {
        if (user != null) {
            nameView.setText(user.name);

            // An empty avatar leaves whatever image the view already had.
            if (!TextUtils.isEmpty(user.avatar)) {
                ImageLoader.getInstance().load(activity, TextFormatUtils.resolveImageUrl(user.avatar), avatarView);
            }

            // An empty headline or achievement hides its view with GONE, so it takes no space in
            // the layout.
            if (!TextUtils.isEmpty(user.head)) {
                headView.setVisibility(View.VISIBLE);
                headView.setText(user.head);
            } else {
                headView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(user.achievement)) {
                achievementView.setVisibility(View.VISIBLE);
                achievementView.setText(user.achievement);
            } else {
                achievementView.setVisibility(View.GONE);
            }

            // The count line fills the user_video_count format with the video number and the
            // formatted hit count.
            String hitsString = TextFormatUtils.formatCountLegacy(user.user_hits);
            videoCountView.setText(String.format(activity.getResources().getString(R.string.user_video_count), user.video_num + "", hitsString));
            videoCountView.setVisibility(View.VISIBLE);

            List<String> keywords = new ArrayList<>();
            keywords.add(user.video_num + "");
            if (!TextUtils.isEmpty(hitsString)) {
                // A trailing 万 is cut from the hit count before highlighting, so a count formatted
                // as 1.2万 adds the keyword 1.2.
                keywords.add(hitsString.endsWith("万") ? hitsString.substring(0, hitsString.length() - 1) : hitsString);
            }
            TextFormatUtils.highlightKeywords(videoCountView, keywords, R.color.text_highlight, "", 0);
        }

        // A count of 4 means the last four taps must fit within one second.
        nameView.setOnClickListener(new DoubleClickListener(4, new DoubleClickListener.DoubleClickCallback() {
            @Override
            public void onDoubleClick() {
                ToastUtils.show("当前版本：" + AppConstants.currentVersion);
            }
        }));
    }

    @Override
    public View createHeaderView(RecyclerView recyclerView) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.video_recommend_user, recyclerView, false);
        bindViews(layout);
        return layout;
    }

    public final void bindViews(View layout) {
        nameView = layout.findViewById(R.id.vru_name);
        headView = layout.findViewById(R.id.vru_head_line);
        achievementView = layout.findViewById(R.id.vru_achievement);
        videoCountView = layout.findViewById(R.id.vru_video_count);
        avatarView = layout.findViewById(R.id.vru_avatar);
    }
}
