/*
 * Takes over a RecyclerView's touches to slide one row sideways with scrollTo, between 0 and the
 * range the callback gives for that row's holder. onInterceptTouchEvent picks the row on
 * ACTION_DOWN and claims the gesture once a move passes the touch slop and is more horizontal than
 * vertical. onTouchEvent then follows the finger and, on release, snaps the row fully open or
 * closed. The open row stays in target between gestures, so a later down elsewhere can close it.
 */
package com.garneren.android.view.indexrecycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Slides a list row sideways by a finger drag to show the actions hidden at its right end, as far
 * as the callback's range; a touch elsewhere while a row is open closes it.
 */
public class ItemSlideHelper implements RecyclerView.OnItemTouchListener {
    private final Callback callback;
    private final int touchSlop;
    private View target;
    private int range;
    private float downX, downY, lastX;
    private boolean sliding;

    public ItemSlideHelper(Context context, Callback callback) {
        this.callback = callback;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = y;
                sliding = false;
                View under = callback.findTargetView(x, y);
                // A down outside the open row closes it and claims the whole gesture; with sliding
                // false, onTouchEvent ignores the rest, so that tap does nothing else.
                if (target != null && target.getScrollX() != 0 && under != target) {
                    target.scrollTo(0, 0);
                    target = null;
                    return true;
                }
                target = under;
                // The range is fetched once per gesture; a row whose range is 0 can never start
                // sliding.
                range = target == null ? 0 : callback.getHorizontalRange(callback.getChildViewHolder(target));
                return false;
            case MotionEvent.ACTION_MOVE:
                // Example: with a slop of 8, a drag from x 100 to 112 while y moves 3 starts
                // sliding; lastX is reset here so the row does not jump by the slop.
                if (target != null && range > 0 && Math.abs(x - downX) > touchSlop && Math.abs(x - downX) > Math.abs(y - downY)) {
                    sliding = true;
                    lastX = x;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (!sliding || target == null) {
            return;
        }
        float x = e.getX();
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Moving the finger left raises scrollX: lastX 200 to x 180 adds 20, then the value is
            // clamped into 0..range.
            int scroll = (int) (target.getScrollX() + lastX - x);
            target.scrollTo(Math.max(0, Math.min(range, scroll)), 0);
            lastX = x;
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // Snaps at half the range: with range 240, a row left at 130 opens fully and one left
            // at 100 closes.
            target.scrollTo(target.getScrollX() > range / 2 ? range : 0, 0);
            sliding = false;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface Callback {
        int getHorizontalRange(RecyclerView.ViewHolder holder);

        RecyclerView.ViewHolder getChildViewHolder(View childView);

        View findTargetView(float x, float y);
    }
}
