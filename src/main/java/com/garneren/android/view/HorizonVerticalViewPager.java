/*
 * ListView that jumps to an item by position, scrolling by multiples of one child's height and
 * remembering the position reached.
 */
package com.garneren.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class HorizonVerticalViewPager extends ListView {
    private int currentItem;

    public HorizonVerticalViewPager(Context context) {
        super(context);
    }

    public HorizonVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizonVerticalViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCurrentItem(int position) {
        if (this.getChildCount() != 0) {
            // Position wraps over the attached children: with 3 children, 5 becomes 2 and the list
            // scrolls to twice that child's height; with no children nothing changes.
            position %= this.getChildCount();
            this.scrollTo(0, this.getChildAt(position).getHeight() * position);
            this.currentItem = position;
        }

    }

    public int getCurrentItem() {
        return this.currentItem;
    }
}
