/*
 * Base RecyclerView adapter that shows an optional header row at position 0, then the items, then
 * one load-more row that is always last. The final getItemViewType, onCreateViewHolder and
 * onBindViewHolder handle the header and load-more positions themselves. Only item positions, with
 * the header offset removed, reach the subclass's getItemType, createItemHolder and
 * bindItemHolder. hasMore switches the load-more row between a progress bar and a fixed hint
 * string, and setHasMore redraws that row.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alveza.lxy.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter {
    /**
     * Values returned by getItemType must differ from these two, because onCreateViewHolder checks
     * them before it calls createItemHolder.
     */
    protected final int ITEM_TYPE_LOAD_MORE = 65537;
    private final int ITEM_TYPE_HEADER = 65538;

    public boolean hasMore = true;

    public ArrayList<T> items = new ArrayList<>();

    public View headerView;

    public abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType);

    public abstract void bindItemHolder(RecyclerView.ViewHolder holder, int position);

    public int getItemType(int position) {
        return 0;
    }


    public static class LoadMoreHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public TextView hintText;

        public LoadMoreHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.loadmore_pb);
            hintText = itemView.findViewById(R.id.loadmore_hint_tv);
            // When the parent uses a staggered grid, the load-more row is stretched across every
            // column.
            if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
            }
        }
    }

    public static class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    public BaseListAdapter() {
        getClass().getSimpleName();
    }

    /**
     * Example: with a header and 3 items, the new rows start at adapter position 4, and the
     * load-more row moves down past them.
     */
    public void addItems(ArrayList<T> newItems) {
        int insertPosition = items.size();
        if (headerView != null)
            insertPosition++;
        items.addAll(newItems);
        // notifyItemRangeInserted() receives the start position and the number of items added.
        notifyItemRangeInserted(insertPosition, newItems.size());
    }

    /**
     * Keeps the caller's list itself, so a later addItems call adds to that same list.
     */
    public void setItems(final ArrayList<T> itemsIn) {
        items = itemsIn;
        notifyDataSetChanged();
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemInserted(0);
    }

    public void setHasMore(boolean yes) {
        if (hasMore == yes)
            return;
        hasMore = yes;
        // Adapter position getDataCount() is always the load-more row. If the value has not
        // changed, the method returns before this notify.
        notifyItemChanged(getDataCount());
    }

    @Override
    public final int getItemViewType(int position) {
        // Example: with a header and 3 items, getDataCount() is 4. Position 0 is the header,
        // position 4 is load-more, and positions 1 to 3 reach getItemType as 0 to 2.
        if (headerView != null && position == 0)
            return ITEM_TYPE_HEADER;
        else if (position == getDataCount())
            return ITEM_TYPE_LOAD_MORE;
        else {
            if (headerView != null)
                position--;
            return getItemType(position);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_LOAD_MORE) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_item, parent, false);
            return new LoadMoreHolder(itemView);
        }

        if (viewType == ITEM_TYPE_HEADER) {
            return new FooterHolder(headerView);
        }

        return createItemHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header view comes in already built, so nothing is bound to it.
        if (getItemViewType(position) == ITEM_TYPE_HEADER)
            return;

        if (getItemViewType(position) != ITEM_TYPE_LOAD_MORE) {
            int bindPosition = position;
            if (headerView != null)
                bindPosition--;
            bindItemHolder(holder, bindPosition);
        } else {
            bindLoadMore(holder, position);
        }
    }

    public final void bindLoadMore(RecyclerView.ViewHolder holder, int position) {
        LoadMoreHolder loadMoreHolder = (LoadMoreHolder) holder;
        if (hasMore) {
            // Returning early keeps a progress bar that is already running from being reset each
            // time the row is rebound.
            if (loadMoreHolder.progressBar.getVisibility() == View.VISIBLE)
                return;
            loadMoreHolder.progressBar.setVisibility(View.VISIBLE);
            loadMoreHolder.hintText.setText(R.string.loading);
        } else {
            loadMoreHolder.progressBar.setVisibility(View.GONE);
            loadMoreHolder.hintText.setText("没有更多了");
        }
    }

    public List<T> getItems() {
        return items;
    }

    public int getDataCount() {
        return headerView != null ? items.size() + 1 : items.size();
    }

    @Override
    public final int getItemCount() {
        // The extra 1 is the load-more row, so even an empty adapter with no header reports one
        // row.
        return getDataCount() + 1;
    }
}
