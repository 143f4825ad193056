/*
 * A LinearLayoutManager subclass that PullRecycler takes as its layout manager; it adds no
 * behaviour, and each constructor passes its arguments unchanged to LinearLayoutManager.
 */
package com.garneren.library.views.pull.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Linear layout manager used by the pull lists.
 */
public class BaseLinearLayoutManager extends LinearLayoutManager {

    public BaseLinearLayoutManager(Context context) {
        super(context);
    }

    public BaseLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
