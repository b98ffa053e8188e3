/*
 * Scroll listener that tracks the last visible adapter position for linear, grid and staggered
 * layout managers, and turns scroll-state changes into two overridable hooks. onScrolled updates
 * lastVisibleItemPosition on every scroll. onScrollStateChanged compares that stored value with
 * the adapter's item count to decide whether to call onLoadMore, and when scrolling reaches idle
 * it computes the visible range for onVisibleRangeChanged. Both hooks are empty here, so
 * subclasses supply the behavior. The load-more check depends on onScrolled having run first;
 * until then the stored position is still 0.
 */
package com.alveza.lxy.views.recyclerview;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class OnRcvScrollListener extends RecyclerView.OnScrollListener {

    public static enum LAYOUT_MANAGER_TYPE {
        LINEAR,
        GRID,
        STAGGERED_GRID
    }

    /**
     * Decided on the first onScrolled call and kept afterwards, so a later change of layout
     * manager is not picked up.
     */
    public LAYOUT_MANAGER_TYPE layoutManagerType;

    /**
     * Buffer for per-span last positions in staggered mode. It is sized once from the span count
     * on first use and reused by every later scroll.
     */
    public int[] lastPositions;

    /**
     * Highest visible adapter position from the latest onScrolled call; it starts at 0.
     */
    public int lastVisibleItemPosition;

    /**
     * Last state passed to onScrollStateChanged; 0 is RecyclerView.SCROLL_STATE_IDLE.
     */
    public int currentScrollState;

    public OnRcvScrollListener() {
        getClass().getSimpleName();
        currentScrollState = 0;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Any other layout manager makes the first scroll throw a RuntimeException.
        if (layoutManagerType == null) {
            if (layoutManager instanceof LinearLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.LINEAR;
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.GRID;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.STAGGERED_GRID;
            } else {
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        switch (layoutManagerType) {
            case LINEAR:
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

                break;
            case GRID:
                lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();

                break;
            case STAGGERED_GRID:
                StaggeredGridLayoutManager staggeredGridLayoutManager =
                        (StaggeredGridLayoutManager) layoutManager;
                if (lastPositions == null) {
                    lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                // Fills one entry per span, and the largest entry is the last visible item
                // overall.
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                lastVisibleItemPosition = findMax(lastPositions);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        currentScrollState = newState;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        // There are two trigger rules. While settling after a fling, loading starts once the last
        // visible position is within 6 of the end: with 20 items, position 14 gives 14 >= 14. When
        // idle, loading starts only once the final item, position 19, is visible. The child count
        // is checked only in the settling case.
        if (visibleItemCount > 0 && currentScrollState == RecyclerView.SCROLL_STATE_SETTLING
                && lastVisibleItemPosition >= totalItemCount - 6) {
            onLoadMore();
        } else if (currentScrollState == RecyclerView.SCROLL_STATE_IDLE
                && lastVisibleItemPosition >= totalItemCount - 1) {
            onLoadMore();
        }

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            updateVisibleRange(recyclerView);
        }
    }

    /**
     * For staggered grids, start is the smaller of the first two spans' first visible positions,
     * and end is one more than the larger of their last positions. For example, firsts [3, 4] and
     * lasts [10, 11] give 3 and 12, and with fewer than two spans both stay 0. Linear and grid
     * managers report first and last positions directly, without the increment. Any other manager
     * reports 0 and 0.
     */
    public final void updateVisibleRange(RecyclerView recyclerView) {
        int startVisibleItem = 0;
        int endVisibleItem = 0;
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            int[] startVisibleItems =
                    ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(null);
            int[] endItems = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(null);
            if (startVisibleItems.length > 1) {
                startVisibleItem = startVisibleItems[0] > startVisibleItems[1] ? startVisibleItems[1]
                        : startVisibleItems[0];
            }
            if (endItems.length > 1) {
                endVisibleItem =
                        endItems[0] > endItems[1] ? endItems[0] + 1 : endItems[1] + 1;
            }
        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            startVisibleItem =
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            endVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        } else if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            startVisibleItem = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            endVisibleItem = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        }
        onVisibleRangeChanged(startVisibleItem, endVisibleItem);
    }

    /**
     * Requires a non-empty array, because element 0 is read before the loop and an empty array
     * throws.
     */
    public final int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Paging hook that is empty here and meant to be overridden by subclasses.
     */
    public void onLoadMore() {
    }

    /**
     * Receives the range computed by updateVisibleRange each time scrolling becomes idle.
     */
    public void onVisibleRangeChanged(int start, int end) {
    }
}
