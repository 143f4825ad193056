package com.garneren.library.views.pull.layoutmanager;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Grid layout manager used by the grid lists.
 */
public class BaseStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    /**
     * spanCount counts columns when vertical and rows when horizontal.
     */
    public BaseStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
