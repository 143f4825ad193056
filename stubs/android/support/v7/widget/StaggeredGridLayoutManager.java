/* Stand-in for the Android support library's StaggeredGridLayoutManager: a grid of equal spans filled line by line (each line as tall as its tallest cell), not staggered. */
package android.support.v7.widget;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {

    private final int mSpanCount;
    private final int mOrientation;

    /**
     * orientation 1 is vertical (spans are columns), 0 horizontal (spans are rows).
     */
    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        mSpanCount = spanCount;
        // Orientations other than 0 and 1 pass unchecked here; the library throws.
        mOrientation = orientation;
    }

    @Override
    boolean isVertical() {
        return mOrientation == 1;
    }

    @Override
    int getSpanCount() {
        return mSpanCount;
    }
}
