/* Stand-in for the Android support library's LinearLayoutManager: tells the RecyclerView stand-in to stack its rows in one column (or one row) and answers which rows show. */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int mOrientation;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    /**
     * reverseLayout is not supported: every caller passes false.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
    }

    /** Adapter position of the first row that shows at least partly, or NO_POSITION. */
    public int findFirstVisibleItemPosition() {
        return mRecyclerView == null ? RecyclerView.NO_POSITION : mRecyclerView.findVisiblePosition(true);
    }

    /** Adapter position of the last row that shows at least partly, or NO_POSITION. */
    public int findLastVisibleItemPosition() {
        return mRecyclerView == null ? RecyclerView.NO_POSITION : mRecyclerView.findVisiblePosition(false);
    }

    /** Scrolls so that the item starts offset pixels below the list's top padding. */
    public void scrollToPositionWithOffset(int position, int offset) {
        if (mRecyclerView != null) {
            mRecyclerView.jumpToPosition(position, offset);
        }
    }

    @Override
    boolean isVertical() {
        return mOrientation == VERTICAL;
    }
}
