/*
 * Pages recommended videos into a list for a given action and target id, with subclasses supplying
 * the header view. search stores the action and target, resets to page 1, picks the adapter's name
 * mode and starts a load. loadNextPage then sends the request and hands the results to
 * onDataLoaded, or calls resetLoading on failure. The adapter must be a VideoRecommendAdapter and
 * the activity a BaseActivity, because both are cast.
 */
package ui.recommend;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BaseListAdapter;

import com.alveza.datasdk.model.VideoModel;
import com.alveza.datasdk.rxutils.CallbackListener;
import com.alveza.datasdk.rxutils.RxCallback;
import com.alveza.datasdk.rxutils.RxHelper;
import com.alveza.datasdk.utils.HashMapFilterNull;
import com.alveza.lxy.adapter.VideoRecommendAdapter;
import com.alveza.lxy.app.BaseActivity;

import paging.PagingLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class VideoRecommendLoader extends PagingLoader<VideoModel> {
    public String action;
    public String targetId;
    public VideoRecommendAdapter adapter;

    public VideoRecommendLoader(Activity activity, RecyclerView recyclerView, BaseListAdapter<VideoModel> adapter) {
        super(activity, recyclerView, adapter);
        this.adapter = (VideoRecommendAdapter) adapter;
    }

    @Override
    public void onScrollStopped() {
        //no-op
    }

    @Override
    public void loadNextPage() {
        // No request is sent until search has set both an action and a target id.
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(targetId)) {
            return;
        }
        loading = true;
        HashMapFilterNull<String, Object> params = new HashMapFilterNull<>();
        params.put("ac", action);
        params.put("page", Integer.toString(page));
        // related_video sends the target as vid and space_video sends it as gcw_uid; any other
        // action sends only ac and page.
        if (TextUtils.equals("related_video", action)) {
            params.put("vid", targetId);
        } else if (TextUtils.equals("space_video", action)) {
            params.put("gcw_uid", targetId);
        }
        RxHelper.getInstance().enqueue((BaseActivity) activity, RxHelper.apiService().getRelatedVideos(params), new RxCallback<ArrayList<VideoModel>>() {
            @Override
            public void onSuccess(ArrayList<VideoModel> relatedVideos, CallbackListener.EntityBody response) {
                onDataLoaded(relatedVideos);
            }

            @Override
            public void onFailure(String msg, int code) {
                resetLoading();
            }
        });
    }

    public List<VideoModel> getItems() {
        return adapter != null ? adapter.getItems() : null;
    }

    /**
     * 手动调用加载视频数据
     */
    public void search(String actionStr, String targetId) {
        if (recyclerView == null)
            throw new NullPointerException("RecyclerView is null,please call setRecyclerView method first!");
        this.action = actionStr;
        this.targetId = targetId;
        page = 1;

        // Mode 0 is used for related videos and 1 for a user's videos; any other action leaves the
        // adapter's mode as it was.
        if (TextUtils.equals("related_video", actionStr)) {
            adapter.setNameMode(0);
        } else if (TextUtils.equals("space_video", action)) {
            adapter.setNameMode(1);
        }

        loadNextPage();
    }
}
