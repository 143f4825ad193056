package com.garneren.android.adapter.listview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Row of a CommonAdapter: its root view and the views found in it, kept in the root's tag.
 */
public class ViewHolder {

    /**
     * Views by id, filled on first lookup, so findViewById runs once per id per row.
     */
    private final SparseArray<View> mViews = new SparseArray<View>();

    private final View mContentView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mContentView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag lets get() recover this holder when the row is recycled.
        mContentView.setTag(this);
    }

    /**
     * The holder of a recycled row, or of a newly inflated one.
     */
    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A convertView without a ViewHolder tag is not reused; a new row is inflated instead of
        // failing a cast.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            return (ViewHolder) convertView.getTag();
        }
        return new ViewHolder(context, parent, layoutId);
    }

    /**
     * The view with the id inside the row.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        // A missing id caches null and is searched again on every call.
        if (view == null) {
            view = mContentView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked: if the caller's type does not match the view, the ClassCastException is
        // raised at the caller.
        return (V) view;
    }

    /**
     * Sets the text of the TextView with the id.
     */
    public ViewHolder setText(int viewId, String text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    /**
     * The row's root view.
     */
    public View getmContentView() {
        return mContentView;
    }
}
