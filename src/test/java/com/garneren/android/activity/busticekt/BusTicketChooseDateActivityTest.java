/*
 * Checks the date picker. From today it offers nine choosable days, split across this month's grid
 * and the next, and the previous-month arrow takes taps only on the next month. Day cells are
 * sampled by click state: a cell with a click listener can be chosen. Comparing listeners with
 * clickability shows that cells the shown month cannot choose take no tap, even when the grid
 * reuses them.
 */
package com.garneren.android.activity.busticekt;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.garneren.android.utils.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BusTicketChooseDateActivityTest {

    /**
     * The grid positions of the days that pass the test: a tap chooses them
     * (View::hasOnClickListeners), or they take a tap at all (View::isClickable).
     */
    static List<Integer> positions(RecyclerView days, Predicate<View> test) {
        // Only the children the RecyclerView has laid out are visited, so positions are indexes
        // among those children.
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < days.getChildCount(); i++) {
            if (test.test(days.getChildAt(i))) {
                positions.add(i);
            }
        }
        return positions;
    }

    @Test
    public void todayToEightDaysAheadAcrossMonths() {
        BusTicketChooseDateActivity activity = Robolectric.buildActivity(BusTicketChooseDateActivity.class).setup().get();
        View pre = activity.findViewById(R.id.calendar_predate);
        RecyclerView days = (RecyclerView) activity.findViewById(R.id.calendar_rv);
        assertFalse(pre.isClickable());
        assertTrue(TestUi.texts(days, R.id.calendar_item_tiptv).contains("今日"));
        int thisMonth = positions(days, View::hasOnClickListeners).size();

        activity.findViewById(R.id.calendar_nextdate).performClick();
        assertTrue(pre.isClickable());
        assertFalse(TestUi.texts(days, R.id.calendar_item_tiptv).contains("今日"));
        // Today plus eight days makes nine. This month's count plus the next month's must be nine
        // on any day the test runs; for example, on the 28th of a 30-day month that is 3 here and
        // 6 next.
        assertEquals(9, thisMonth + positions(days, View::hasOnClickListeners).size());
        // The cells that this month cannot choose take no tap, whatever they held before.
        assertEquals(positions(days, View::hasOnClickListeners), positions(days, View::isClickable));

        // Going back to this month disables the arrow again, and the grid is re-sampled.
        pre.performClick();
        assertFalse(pre.isClickable());
        List<Integer> positions = positions(days, View::hasOnClickListeners);
        // Taking the last position from the list means the test does not rely on where the month's
        // first day sits in the grid.
        days.getChildAt(positions.get(positions.size() - 1)).performClick();
        // This month offers thisMonth days starting today, so the last one is today plus thisMonth
        // - 1; for example, 3 days from the 28th ends on the 30th.
        Date last = DateUtil.getNextDate(new Date(), thisMonth - 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Comparing in date2Normal form keeps the time of day inside the returned Date out of the
        // check.
        assertEquals(DateUtil.date2Normal(last), DateUtil.date2Normal((Date) shadowOf(activity).getResultIntent().getSerializableExtra("date")));
    }
}
