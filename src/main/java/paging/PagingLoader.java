/*
 * Drives page-by-page loading into a RecyclerView list. The constructor sets up a vertical list
 * with an optional header supplied by the subclass, then registers a scroll listener. When the
 * listener asks for more, loadNextPage is called unless the network is down, a load is in flight,
 * or the last page came back empty. The subclass must deliver results through onDataLoaded, or
 * call resetLoading on failure, to clear the in-flight flag. Results replace the list on page 1
 * and are appended after that.
 */
package paging;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alveza.common.utils.NetWorkHelper;
import com.alveza.lxy.R;
import com.alveza.lxy.views.recyclerview.OnRcvScrollListener;
import com.hjq.toast.ToastUtils;
import app.adapter.BaseListAdapter;

import java.util.ArrayList;

public abstract class PagingLoader<T> {

    public Activity activity;
    public Context appContext;
    public RecyclerView recyclerView;
    public BaseListAdapter adapter;

    /**
     * Next page to request, starting at 1; it is incremented only when a non-empty page arrives.
     */
    public int page = 1;

    /**
     * loading blocks overlapping requests; hasMore becomes false after a null or empty page and
     * true again on the next non-empty one.
     */
    public boolean hasMore = true, loading = false;

    public View headerView;

    public PagingLoader(Activity activity, RecyclerView recyclerView, BaseListAdapter<T> adapter) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        // Both setup calls run inside the constructor, so a subclass's createHeaderView runs
        // before that subclass's own fields are initialised.
        setupRecyclerView();
        addScrollListener();
    }

    public final void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);

        headerView = createHeaderView(recyclerView);
        if (headerView != null) {
            adapter.setHeaderView(headerView);
        }

        recyclerView.setAdapter(adapter);
    }

    public abstract View createHeaderView(RecyclerView recyclerView);

    public void resetLoading() {
        loading = false;
    }

    public final void addScrollListener() {
        recyclerView.addOnScrollListener(new OnRcvScrollListener() {

            @Override
            public void onLoadMore() {
                super.onLoadMore();

                // The network check comes before the loading guard, so scrolling while offline
                // shows the error toast even when a load is running or no pages remain.
                if (NetWorkHelper.isNetworkAvailable(appContext) == false) {
                    ToastUtils.show(appContext.getString(R.string.net_error));
                    return;
                }

                if (loading || !hasMore) return;

                // Set before the call, so further onLoadMore calls during the load are ignored
                // until onDataLoaded or resetLoading clears it.
                loading = true;
                loadNextPage();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onScrollStopped();
                }
            }

        });
    }

    public abstract void loadNextPage();

    public abstract void onScrollStopped();

    public void onDataLoaded(ArrayList<T> itemList) {
        loading = false;

        if (itemList == null || itemList.isEmpty()) {
            hasMore = false;
            adapter.setHasMore(false);
        } else {
            hasMore = true;
            // Page 1 replaces the adapter's items and later pages append; e.g. after pages 1 and 2
            // have loaded, page is 3.
            if (page == 1) {
                adapter.setItems(itemList);
            } else {
                adapter.addItems(itemList);
            }
            page++;
        }
    }

}
