package com.garneren.library.views.pull;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of one list row; it binds itself from the adapter's data by data index.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * itemView is the row's root view; RecyclerView.ViewHolder keeps it as itemView for the
     * adapter.
     */
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Fills the row from the item at the data index (a header row is not counted).
     */
    public abstract void onBindViewHolder(int position);
}
