package com.garneren.library.views.pull;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.garneren.library.views.pull.layoutmanager.BaseLinearLayoutManager;

/**
 * A list that can be pulled down to refresh and that asks for more rows when it is scrolled to
 * its last row: a SwipeRefreshLayout holding a RecyclerView, and a spinner at the bottom while
 * the next page loads. Both are reported through OnRecyclerRefreshListener until
 * onRefreshCompleted().
 */
public class PullRecycler extends FrameLayout {

    /** Action of a pull from the top. */
    private static final int ACTION_PULL_TO_REFRESH = 1;

    /** Action of a scroll to the last row. */
    private static final int ACTION_LOAD_MORE = 2;

    private SwipeRefreshLayout swipeRefresh;

    private RecyclerView recyclerView;

    private ProgressBar loadMoreBar;

    private BaseLinearLayoutManager layoutManager;

    private OnRecyclerRefreshListener onRefreshListener;

    private RecyclerView.OnScrollListener onScrollListener;

    private boolean loadMoreEnabled;

    /**
     * True from a load-more request until onRefreshCompleted(); while it is true, no further
     * load-more is asked for.
     */
    private boolean loadingMore;

    public PullRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        swipeRefresh = new SwipeRefreshLayout(context);
        swipeRefresh.setEnabled(false);
        recyclerView = new RecyclerView(context);
        swipeRefresh.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefresh, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadMoreBar = new ProgressBar(context);
        loadMoreBar.setVisibility(GONE);
        // Added after the refresh layout, so the FrameLayout draws the spinner over the bottom
        // edge of the list.
        addView(loadMoreBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(ACTION_PULL_TO_REFRESH);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (onScrollListener != null) {
                    onScrollListener.onScrolled(recyclerView, dx, dy);
                }
                // Only scrolls toward the end are checked. RecyclerView's own layout passes report
                // 0, 0 and a scroll back reports negatives, so neither of them asks for more.
                if (dx > 0 || dy > 0) {
                    checkLoadMore();
                }
            }
        });
    }

    /**
     * Asks for more rows once the last row shows, unless a load or a refresh is running.
     */
    private void checkLoadMore() {
        // A running refresh or load blocks another request, and the layout manager is needed to
        // find the last visible row.
        if (!loadMoreEnabled || loadingMore || swipeRefresh.isRefreshing() || onRefreshListener == null
                || layoutManager == null) {
            return;
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        // An empty list has no last row to reach, so it asks for nothing.
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // Fires when the adapter's final position is on screen, even if only partly.
        if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
            loadingMore = true;
            loadMoreBar.setVisibility(VISIBLE);
            onRefreshListener.onRefresh(ACTION_LOAD_MORE);
        }
    }

    /**
     * Whether pulling the list down from its top refreshes it (action 1); off by default.
     */
    public void enablePullToRefresh(boolean enable) {
        swipeRefresh.setEnabled(enable);
    }

    /**
     * Whether scrolling to the last row asks for more (action 2); off by default.
     */
    public void enableLoadMore(boolean enable) {
        loadMoreEnabled = enable;
    }

    /**
     * Only this type is kept for the load-more check; load-more stays idle until one is set.
     */
    public void setLayoutManager(BaseLinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(BaseListAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setOnRefreshListener(OnRecyclerRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Stops the refresh and load-more spinners; the next scroll to the end asks for more again.
     */
    public void onRefreshCompleted() {
        // Must be called after either action. Until then loadingMore stays true and load-more is
        // not asked for again.
        swipeRefresh.setRefreshing(false);
        loadingMore = false;
        loadMoreBar.setVisibility(GONE);
    }

    /**
     * Told when the inner list scrolls.
     */
    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        // Holds one listener at a time; it hears each scroll before the load-more check runs.
        this.onScrollListener = onScrollListener;
    }

    /**
     * Scrolls so that the row at the adapter position is at the top.
     */
    public void setSelection(int position) {
        recyclerView.scrollToPosition(position);
    }

    /**
     * Told when the list wants its rows refreshed or more rows.
     */
    public interface OnRecyclerRefreshListener {
        /**
         * @param action 1 after a pull from the top, 2 when the last row was scrolled into view
         */
        void onRefresh(int action);
    }

    /**
     * Told of a tap on a row.
     */
    public interface OnItemOnclickListner {
        void onItemClick(View v, int position);
    }
}
