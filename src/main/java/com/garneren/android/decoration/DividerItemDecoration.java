/*
 * Draws one-pixel #e5e5e5 separators between RecyclerView items. getItemOffsets reserves one pixel
 * below each child for LinearLayoutManager.VERTICAL, or to the right of each child for any other
 * orientation value. onDraw then paints that same strip for each attached child, the last one
 * included.
 */
package com.garneren.android.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel grey line after each row (orientation LinearLayoutManager.VERTICAL) or each column.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Compared only with LinearLayoutManager.VERTICAL; any other value is treated as horizontal.
     */
    private final int orientation;
    private final Paint paint = new Paint();

    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        paint.setColor(Color.parseColor("#e5e5e5"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Vertical gives (0, 0, 0, 1), one extra pixel under each item; horizontal gives (0, 0, 1,
        // 0).
        outRect.set(0, 0, orientation == LinearLayoutManager.VERTICAL ? 0 : 1, orientation == LinearLayoutManager.VERTICAL ? 1 : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Spans the child's width from its bottom edge down one pixel, filling the gap
                // reserved in getItemOffsets.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + 1, child.getBottom(), paint);
            }
        }
    }
}
