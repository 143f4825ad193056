/* Stand-in for the Android support library's SwipeRefreshLayout: a container whose content can be pulled down from its top to ask for a refresh; a framework ProgressBar at the top shows while it refreshes. */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {

    /** How far past the touch slop a pull must go to refresh, in dp. */
    private static final int TRIGGER_DP = 64;

    private final ProgressBar mSpinner;
    private final int mTouchSlop;
    private final int mTriggerDistance;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float mDownX;
    private float mDownY;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (TRIGGER_DP * getResources().getDisplayMetrics().density);
        mSpinner = new ProgressBar(context);
        mSpinner.setIndeterminate(true);
        mSpinner.setVisibility(GONE);
        // Drawn above the content, which is added after it.
        mSpinner.setTranslationZ(8 * getResources().getDisplayMetrics().density);
        addView(mSpinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Shows or hides the spinner; the listener is not told.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mSpinner.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mBeingDragged = false;
        }
        if (!isEnabled() || mRefreshing || canContentScrollUp()) {
            mBeingDragged = false;
            return false;
        }
        if (action == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mTouchSlop) {
            mBeingDragged = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mBeingDragged = false;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged && ev.getY() - mDownY > mTouchSlop && !canContentScrollUp()) {
                    mBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The spinner does not follow the finger here, unlike the library's, which moves
                // down with the pull.
                if (mBeingDragged && ev.getY() - mDownY > mTouchSlop + mTriggerDistance) {
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * True when the view under the touch, or a parent of it inside this layout, is scrolled away
     * from its top: the pull then scrolls that view instead.
     */
    private boolean canContentScrollUp() {
        // The library asks only this first content child; this stub also walks down to the view
        // under the touch.
        View view = null;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mSpinner) {
                view = getChildAt(i);
                break;
            }
        }
        float x = mDownX;
        float y = mDownY;
        while (view != null) {
            if (view.canScrollVertically(-1)) {
                return true;
            }
            if (!(view instanceof ViewGroup)) {
                break;
            }
            x = x - view.getLeft() + view.getScrollX();
            y = y - view.getTop() + view.getScrollY();
            ViewGroup group = (ViewGroup) view;
            view = null;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                        && y >= child.getTop() && y < child.getBottom()) {
                    view = child;
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Told when the user pulled the content down far enough.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }
}
