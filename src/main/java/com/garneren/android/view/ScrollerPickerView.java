/*
 * A vertical ScrollView that stacks rows made by an adapter inside one inner LinearLayout. It
 * draws two horizontal lines around a band in the middle of the view as the selection marker. Rows
 * are built when an adapter is set, so the inner layout created in onFinishInflate must already
 * exist.
 */
package com.garneren.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class ScrollerPickerView extends ScrollView {
    private Paint mPaint;
    private ScrollListener mScrollListener;

    private float startY1;
    private float startY2;
    private PickerAdapter adapter;
    /**
     * Gap in pixels between the two marker lines, which are centred vertically.
     */
    private float selectorWidth = 30f;
    LinearLayout mLayout;

    public ScrollerPickerView(Context context) {
        super(context);
        init();
    }

    public ScrollerPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollerPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
    }

    /**
     * Only runs when the view is inflated from XML; the inner layout the rows go into is created
     * only here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLayout = new LinearLayout(getContext());
        mLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mLayout);
        int h = getHeight();
        setPadding(0, h / 2, 0, h / 2);
    }

    /**
     * Calls getView with no convertView for each position and appends the result. Existing rows
     * are kept, so each call adds the full set again.
     */
    public void freshView() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View view = adapter.getView(i, null, this);
                mLayout.addView(view);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // two horizontal lines framing the selection band in the middle
        startY1 = (getHeight() - selectorWidth) / 2f;
        startY2 = (getHeight() + selectorWidth) / 2f;

        canvas.drawLine(0, startY1, getWidth(), startY1, mPaint);
        canvas.drawLine(0, startY2, getWidth(), startY2, mPaint);
    }


    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public PickerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Builds the rows straight away, so it relies on onFinishInflate having already run.
     */
    public void setAdapter(PickerAdapter adapter) {
        this.adapter = adapter;
        freshView();
    }

    public interface ScrollListener {
        void crollEnd(int position, View v);
    }

    /**
     * Adds no members; subclasses supply the usual BaseAdapter methods.
     */
    public abstract static class PickerAdapter extends BaseAdapter {

    }

    public ScrollListener getmScrollListener() {
        return mScrollListener;
    }

    public void setmScrollListener(ScrollListener mScrollListener) {
        this.mScrollListener = mScrollListener;
    }

}
