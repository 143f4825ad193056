/* Stand-in for the Android support library's RecyclerView: a plain list container that creates and binds one row view for every item (no recycling), lays the rows out in a column, a row or a grid as its layout manager says, and scrolls with scrollBy/scrollTo or a finger drag. */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolls by moving its own scroll offset over children placed once in content coordinates, so
 * getScrollX, getScrollY and scrollTo work here. The support RecyclerView instead keeps those at
 * zero, moves the children and ignores scrollTo.
 */
public class RecyclerView extends ViewGroup {

    /** The list is not being moved. */
    public static final int SCROLL_STATE_IDLE = 0;
    /** A finger is dragging the list. */
    public static final int SCROLL_STATE_DRAGGING = 1;
    /** No item, or no such position. */
    public static final int NO_POSITION = -1;

    private Adapter mAdapter;
    private LayoutManager mLayout;
    /** One holder per adapter position, in the order of the child views. */
    private final List<ViewHolder> mHolders = new ArrayList<ViewHolder>();
    private final List<ItemDecoration> mDecorations = new ArrayList<ItemDecoration>();
    private final List<OnScrollListener> mScrollListeners = new ArrayList<OnScrollListener>();
    private final List<OnItemTouchListener> mItemTouchListeners = new ArrayList<OnItemTouchListener>();
    private final State mState = new State();
    private final Rect mTmpRect = new Rect();
    private final int mTouchSlop;

    private OnItemTouchListener mActiveTouchListener;
    private int mScrollState = SCROLL_STATE_IDLE;
    private int mContentWidth;
    private int mContentHeight;
    private boolean mLaidOut;
    private int mPendingPosition = NO_POSITION;
    private int mPendingOffset;
    private boolean mBinding;
    private boolean mBindAgain;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Shows the items of the adapter, replacing those of the previous one.
     */
    public void setAdapter(Adapter adapter) {
        // Unlike the support RecyclerView, the previous adapter gets no onDetachedFromRecyclerView
        // call, since this stub's Adapter has no such method.
        if (mAdapter != null) {
            ((Adapter<?>) mAdapter).mRecyclerViews.remove(this);
        }
        removeAllViews();
        mHolders.clear();
        mAdapter = adapter;
        if (adapter != null) {
            ((Adapter<?>) adapter).mRecyclerViews.add(this);
            adapter.onAttachedToRecyclerView(this);
        }
        // Binds right away, inside setAdapter, whereas the support RecyclerView binds during its
        // next layout pass and only for the rows it shows.
        bindAll();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * Sets how the rows are arranged: a column, a row or a grid.
     */
    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) {
            mLayout.mRecyclerView = null;
        }
        mLayout = layout;
        if (layout != null) {
            // The support RecyclerView throws IllegalArgumentException when the manager is already
            // attached to another list, but here it is simply taken over.
            layout.mRecyclerView = this;
        }
        requestLayout();
    }

    public void addItemDecoration(ItemDecoration decoration) {
        mDecorations.add(decoration);
        setWillNotDraw(false);
        requestLayout();
        invalidate();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        mItemTouchListeners.add(listener);
    }

    /**
     * Scrolls so that the item at the position starts at the top (or left) edge.
     */
    public void scrollToPosition(int position) {
        // Always aligns the item with the start edge, whereas the support LinearLayoutManager's
        // scrollToPosition scrolls only as far as needed to make the item visible.
        jumpToPosition(position, 0);
    }

    /**
     * The holder of a row view of this list.
     */
    public ViewHolder getChildViewHolder(View child) {
        if (child.getParent() != this) {
            throw new IllegalArgumentException("View " + child + " is not a direct child of " + this);
        }
        for (ViewHolder holder : mHolders) {
            if (holder.itemView == child) {
                return holder;
            }
        }
        return null;
    }

    /**
     * The topmost row view under the point (in this view's coordinates), or null.
     */
    public View findChildViewUnder(float x, float y) {
        float contentX = x + getScrollX();
        float contentY = y + getScrollY();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float tx = child.getTranslationX();
            float ty = child.getTranslationY();
            if (contentX >= child.getLeft() + tx && contentX <= child.getRight() + tx
                    && contentY >= child.getTop() + ty && contentY <= child.getBottom() + ty) {
                return child;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- binding

    /** Called by the adapter when its data changed: every row is bound again. */
    void onDataSetChanged() {
        bindAll();
    }

    /**
     * Creates or reuses a holder for every position and binds it. A change reported while binding
     * runs the whole pass again afterwards.
     */
    private void bindAll() {
        // A change reported from inside a bind queues another full pass. The support RecyclerView
        // instead throws IllegalStateException when notified while it is computing a layout, which
        // is when it binds.
        if (mBinding) {
            mBindAgain = true;
            return;
        }
        mBinding = true;
        try {
            do {
                mBindAgain = false;
                bindPass();
            } while (mBindAgain);
        } finally {
            mBinding = false;
        }
    }

    @SuppressWarnings("unchecked")
    private void bindPass() {
        List<ViewHolder> old = new ArrayList<ViewHolder>(mHolders);
        mHolders.clear();
        removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            int type = mAdapter.getItemViewType(i);
            ViewHolder holder = takeHolder(old, i, type);
            if (holder == null) {
                holder = mAdapter.onCreateViewHolder(this, type);
                holder.mItemViewType = type;
            }
            mAdapter.onBindViewHolder(holder, i);
            mHolders.add(holder);
            ViewParent parent = holder.itemView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(holder.itemView);
            }
            addView(holder.itemView);
        }
        mLaidOut = false;
    }

    /** An old holder of the type, preferably the one that was at the same position. */
    private static ViewHolder takeHolder(List<ViewHolder> old, int position, int type) {
        if (position < old.size() && old.get(position) != null && old.get(position).mItemViewType == type) {
            return old.set(position, null);
        }
        for (int i = 0; i < old.size(); i++) {
            if (old.get(i) != null && old.get(i).mItemViewType == type) {
                return old.set(i, null);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- layout

    private boolean isVertical() {
        return mLayout == null || mLayout.isVertical();
    }

    private int getSpanCount() {
        return mLayout == null ? 1 : Math.max(1, mLayout.getSpanCount());
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean vertical = isVertical();
        int span = getSpanCount();
        int crossSpec = vertical ? widthSpec : heightSpec;
        int mainSpec = vertical ? heightSpec : widthSpec;
        int crossPadding = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int mainPadding = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int crossMode = MeasureSpec.getMode(crossSpec);
        int crossSpace = Math.max(0, MeasureSpec.getSize(crossSpec) - crossPadding);
        int mainMode = MeasureSpec.getMode(mainSpec);
        int mainSpace = Math.max(0, MeasureSpec.getSize(mainSpec) - mainPadding);
        // With more than one span every cell gets an equal share of the cross size.
        int cell = span > 1 && crossMode != MeasureSpec.UNSPECIFIED ? crossSpace / span : 0;

        int crossStart = vertical ? getPaddingLeft() : getPaddingTop();
        int mainPos = vertical ? getPaddingTop() : getPaddingLeft();
        int widest = 0;
        int count = getChildCount();
        for (int first = 0; first < count; first += span) {
            int lineSize = 0;
            int crossPos = crossStart;
            for (int i = first; i < Math.min(count, first + span); i++) {
                View child = getChildAt(i);
                ItemParams lp = (ItemParams) child.getLayoutParams();
                if (child.getVisibility() == GONE) {
                    crossPos += cell;
                    continue;
                }
                collectInsets(child, lp);
                int horizontal = lp.leftMargin + lp.rightMargin + lp.insets.left + lp.insets.right;
                int verticalExtra = lp.topMargin + lp.bottomMargin + lp.insets.top + lp.insets.bottom;
                int crossExtra = vertical ? horizontal : verticalExtra;
                int mainExtra = vertical ? verticalExtra : horizontal;
                int crossParent;
                if (crossMode == MeasureSpec.UNSPECIFIED) {
                    crossParent = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                } else if (span > 1) {
                    crossParent = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
                } else {
                    crossParent = MeasureSpec.makeMeasureSpec(crossSpace, crossMode);
                }
                int crossChildSpec = getChildMeasureSpec(crossParent, crossExtra, vertical ? lp.width : lp.height);
                int mainChildSpec = mainChildSpec(vertical ? lp.height : lp.width, mainMode, mainSpace - mainExtra);
                if (vertical) {
                    child.measure(crossChildSpec, mainChildSpec);
                } else {
                    child.measure(mainChildSpec, crossChildSpec);
                }
                int childMain = vertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
                int childCross = vertical ? child.getMeasuredWidth() : child.getMeasuredHeight();
                lp.mainPos = mainPos + (vertical ? lp.topMargin + lp.insets.top : lp.leftMargin + lp.insets.left);
                lp.crossPos = crossPos + (vertical ? lp.leftMargin + lp.insets.left : lp.topMargin + lp.insets.top);
                lineSize = Math.max(lineSize, childMain + mainExtra);
                crossPos += cell > 0 ? cell : childCross + crossExtra;
            }
            widest = Math.max(widest, crossPos - crossStart);
            mainPos += lineSize;
        }
        int contentMain = mainPos + (vertical ? getPaddingBottom() : getPaddingRight());
        int contentCross = (cell > 0 ? crossSpace : widest) + crossPadding;
        mContentWidth = vertical ? contentCross : contentMain;
        mContentHeight = vertical ? contentMain : contentCross;
        setMeasuredDimension(resolveSize(mContentWidth, widthSpec), resolveSize(mContentHeight, heightSpec));
    }

    /** Measure spec along the scrolling direction: rows take their own size there. */
    private static int mainChildSpec(int size, int parentMode, int space) {
        if (size >= 0) {
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        if (size == LayoutParams.MATCH_PARENT && parentMode != MeasureSpec.UNSPECIFIED) {
            // Here match_parent along the scroll direction always gets the space EXACTLY, even
            // under AT_MOST. The support layout manager passes the parent's own mode on.
            return MeasureSpec.makeMeasureSpec(Math.max(0, space), MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    private void collectInsets(View child, ItemParams lp) {
        lp.insets.setEmpty();
        for (ItemDecoration decoration : mDecorations) {
            mTmpRect.setEmpty();
            decoration.getItemOffsets(mTmpRect, child, this, mState);
            lp.insets.left += mTmpRect.left;
            lp.insets.top += mTmpRect.top;
            lp.insets.right += mTmpRect.right;
            lp.insets.bottom += mTmpRect.bottom;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = isVertical();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ItemParams lp = (ItemParams) child.getLayoutParams();
            int left = vertical ? lp.crossPos : lp.mainPos;
            int top = vertical ? lp.mainPos : lp.crossPos;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        mLaidOut = true;
        // Keeps the scroll inside the content after it shrank.
        scrollTo(getScrollX(), getScrollY());
        if (mPendingPosition != NO_POSITION) {
            int position = mPendingPosition;
            mPendingPosition = NO_POSITION;
            applyJump(position, mPendingOffset);
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration decoration : mDecorations) {
            decoration.onDraw(c, this, mState);
        }
    }

    /** Scrolls so that the item starts offset pixels after the start padding; waits for layout. */
    void jumpToPosition(int position, int offset) {
        if (!mLaidOut || isLayoutRequested()) {
            mPendingPosition = position;
            mPendingOffset = offset;
            requestLayout();
            return;
        }
        applyJump(position, offset);
    }

    private void applyJump(int position, int offset) {
        if (position < 0 || position >= mHolders.size()) {
            return;
        }
        View child = mHolders.get(position).itemView;
        ItemParams lp = (ItemParams) child.getLayoutParams();
        if (isVertical()) {
            scrollTo(getScrollX(), child.getTop() - lp.topMargin - lp.insets.top - getPaddingTop() - offset);
        } else {
            scrollTo(child.getLeft() - lp.leftMargin - lp.insets.left - getPaddingLeft() - offset, getScrollY());
        }
    }

    /** Adapter position of the first (or last) row that shows at least partly, or NO_POSITION. */
    int findVisiblePosition(boolean first) {
        boolean vertical = isVertical();
        int start = vertical ? getScrollY() : getScrollX();
        int end = start + (vertical ? getHeight() : getWidth());
        int count = mHolders.size();
        for (int n = 0; n < count; n++) {
            int i = first ? n : count - 1 - n;
            View child = mHolders.get(i).itemView;
            if (child.getVisibility() == GONE || child.getParent() != this) {
                continue;
            }
            int childStart = vertical ? child.getTop() : child.getLeft();
            int childEnd = vertical ? child.getBottom() : child.getRight();
            if (childEnd > start && childStart < end) {
                return i;
            }
        }
        return NO_POSITION;
    }

    // ---------------------------------------------------------------- scrolling

    /** Scrolls within the content only, and only along the layout's direction. */
    @Override
    public void scrollTo(int x, int y) {
        boolean vertical = isVertical();
        int maxX = vertical ? 0 : Math.max(0, mContentWidth - getWidth());
        int maxY = vertical ? Math.max(0, mContentHeight - getHeight()) : 0;
        super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollListener listener : new ArrayList<OnScrollListener>(mScrollListeners)) {
            // Fires only when the scroll offset really changes. The support RecyclerView also
            // calls onScrolled with 0, 0 after a layout that changes the visible range.
            listener.onScrolled(this, l - oldl, t - oldt);
        }
    }

    private void setScrollState(int state) {
        if (state == mScrollState) {
            return;
        }
        mScrollState = state;
        for (OnScrollListener listener : new ArrayList<OnScrollListener>(mScrollListeners)) {
            listener.onScrollStateChanged(this, state);
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        return isVertical() ? Math.max(mContentHeight, getHeight()) : super.computeVerticalScrollRange();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return isVertical() ? super.computeHorizontalScrollRange() : Math.max(mContentWidth, getWidth());
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mActiveTouchListener = null;
        }
        for (OnItemTouchListener listener : new ArrayList<OnItemTouchListener>(mItemTouchListeners)) {
            if (listener.onInterceptTouchEvent(this, e) && action != MotionEvent.ACTION_CANCEL) {
                mActiveTouchListener = listener;
                return true;
            }
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = mLastX = e.getX();
            mDownY = mLastY = e.getY();
            mDragging = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            startDragIfMoved(e);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (mActiveTouchListener != null) {
            mActiveTouchListener.onTouchEvent(this, e);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mActiveTouchListener = null;
            }
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = e.getX();
                mDownY = mLastY = e.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(e);
                if (mDragging) {
                    int dx = isVertical() ? 0 : (int) (mLastX - e.getX());
                    int dy = isVertical() ? (int) (mLastY - e.getY()) : 0;
                    mLastX -= dx;
                    mLastY -= dy;
                    scrollBy(dx, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Goes straight from dragging to idle with no fling. The support RecyclerView
                // flings on release with the finger's velocity, passing through its settling state
                // (2).
                setScrollState(SCROLL_STATE_IDLE);
                break;
            default:
                break;
        }
        return true;
    }

    /** Starts a drag once the finger moved past the touch slop towards content that is there. */
    private void startDragIfMoved(MotionEvent e) {
        if (mDragging) {
            return;
        }
        float delta = isVertical() ? mDownY - e.getY() : mDownX - e.getX();
        int direction = delta > 0 ? 1 : -1;
        boolean canScroll = isVertical() ? canScrollVertically(direction) : canScrollHorizontally(direction);
        // Needs content to scroll towards. The support RecyclerView starts a drag past the slop
        // whenever its layout manager scrolls along that axis, even at an edge, so a parent sees
        // such pulls here.
        if (Math.abs(delta) > mTouchSlop && canScroll) {
            mDragging = true;
            mLastX = e.getX();
            mLastY = e.getY();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            setScrollState(SCROLL_STATE_DRAGGING);
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        for (OnItemTouchListener listener : new ArrayList<OnItemTouchListener>(mItemTouchListeners)) {
            listener.onRequestDisallowInterceptTouchEvent(disallowIntercept);
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    // ---------------------------------------------------------------- layout params

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return isVertical() ? new ItemParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                : new ItemParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ItemParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new ItemParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof ItemParams;
    }

    /** Row layout params: margins plus the decorations' insets and the row's place in the content. */
    private static class ItemParams extends MarginLayoutParams {
        final Rect insets = new Rect();
        int mainPos;
        int crossPos;

        ItemParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        ItemParams(int width, int height) {
            super(width, height);
        }

        ItemParams(LayoutParams source) {
            super(source);
            if (source instanceof MarginLayoutParams) {
                MarginLayoutParams m = (MarginLayoutParams) source;
                setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
        }
    }

    // ---------------------------------------------------------------- nested types

    /**
     * Makes a holder for each view type and binds it to a position.
     */
    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> mRecyclerViews = new ArrayList<RecyclerView>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /** Binds every row of the lists showing this adapter again. */
        public final void notifyDataSetChanged() {
            for (RecyclerView recyclerView : new ArrayList<RecyclerView>(mRecyclerViews)) {
                recyclerView.onDataSetChanged();
            }
        }

        /** Called when a list starts showing this adapter. */
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }
    }

    /**
     * The row view of one item.
     */
    public abstract static class ViewHolder {
        public final View itemView;
        int mItemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    /**
     * Arranges the rows; see LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager.
     */
    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        boolean isVertical() {
            return true;
        }

        int getSpanCount() {
            return 1;
        }
    }

    /**
     * Adds space around rows and draws under them.
     */
    public abstract static class ItemDecoration {

        /** Space to leave around the row view, set into outRect; none by default. */
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }

        /** Draws under the rows, in content coordinates. */
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }
    }

    /**
     * Handed to decorations; this stand-in keeps nothing in it.
     */
    public static class State {
    }

    /**
     * Told when the list scrolls and when a drag starts or ends.
     */
    public abstract static class OnScrollListener {

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /**
     * Sees touch events before the rows; one that intercepts gets the rest of the gesture.
     */
    public interface OnItemTouchListener {

        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }
}
