package com.garneren.library.views.pull;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter for list rows bound by their holders, with an optional header view in front of them.
 * With the header shown, adapter position 0 is the header and the holders get data indices.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /** View type of the header row; far from the small types that subclasses use. */
    private static final int VIEW_TYPE_HEADER = 100;

    protected Context context;

    protected LayoutInflater inflater;

    private boolean showHeader;

    private View headerView;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Number of data rows, the header not counted.
     */
    protected abstract int getDataCount();

    /**
     * Makes the holder of a data row of the view type that getDataViewType gave.
     */
    protected abstract BaseViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType);

    /**
     * View type of the data row at the data index; 0 unless overridden.
     */
    protected int getDataViewType(int position) {
        return 0;
    }

    /**
     * Whether the header view (when one is set) is shown in front of the rows.
     */
    public void setShowHeader(boolean showHeader) {
        // Neither setter notifies the adapter, so the caller must refresh the list after a change.
        this.showHeader = showHeader;
    }

    /**
     * The header row; it shows while setShowHeader(true) is on.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    private boolean hasHeader() {
        return showHeader && headerView != null;
    }

    @Override
    public int getItemCount() {
        // A header counts only when it is both set and shown.
        return getDataCount() + (hasHeader() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader()) {
            // The data index is the adapter position minus one: position 3 asks for the type of
            // data row 2.
            return position == 0 ? VIEW_TYPE_HEADER : getDataViewType(position - 1);
        }
        return getDataViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The type alone is not trusted. A subclass type of 100 while no header shows goes to
        // onCreateNormalViewHolder.
        if (viewType == VIEW_TYPE_HEADER && hasHeader()) {
            // The single header view can have only one parent, and addView refuses a view that
            // already has one. Detach it before wrapping it again.
            if (headerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            return new HeaderViewHolder(headerView);
        }
        return onCreateNormalViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The header is bound with -1 and ignores it; data rows get their data index.
        holder.onBindViewHolder(hasHeader() ? position - 1 : position);
    }

    /**
     * Holds the header view, which binds nothing.
     */
    private static class HeaderViewHolder extends BaseViewHolder {

        HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindViewHolder(int position) {
        }
    }
}
