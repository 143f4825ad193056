/*
 * Tests the site search screen on a site table filled by BusTicketActivityTest.syncSites before
 * each test. open starts the screen as a destination picker and waits until the hot sites have
 * loaded. The tests use the letter index, which scrolls the full list to a letter's header, and
 * the search box, which matches names or letters in a separate list that back hides. A chosen site
 * comes back as the activity's result, and result reads it.
 */
package com.garneren.android.activity.busticekt;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.garneren.android.BackendRule;
import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.garneren.android.model.busticket.SiteEntity;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BusTicketSearchSiteActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void syncedSites() throws Exception {
        // Clears the helper that ORMLite keeps in a static field, so a helper left over from an
        // earlier test is not reused.
        OpenHelperManager.setHelper(null);
        BusTicketActivityTest.syncSites("5301", "安宁");
    }

    static BusTicketSearchSiteActivity open() throws Exception {
        final BusTicketSearchSiteActivity activity = Robolectric.buildActivity(BusTicketSearchSiteActivity.class,
                new Intent().putExtra("isStart", false)).setup().get();
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestUi.texts(activity.findViewById(R.id.searchsite_hotcity), R.id.hotsite_name)
                        .equals(Arrays.asList("大理", "景洪", "丽江", "腾冲"));
            }
        });
        return activity;
    }

    static SiteEntity result(Activity activity) {
        // Checks the result code first, so a screen that has not set a result fails here, not when
        // the extra is read.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return (SiteEntity) shadowOf(activity).getResultIntent().getSerializableExtra("result");
    }

    @Test
    public void letterJumpsTheFullListThenASiteIsChosen() throws Exception {
        BusTicketSearchSiteActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.searchsite_searchcity).getVisibility());
        RecyclerView all = (RecyclerView) activity.findViewById(R.id.searchsite_resultcity);
        // The full list has a header for each of 18 letters and 27 site rows beneath them.
        assertEquals(Arrays.asList("A", "B", "C", "D", "G", "H", "J", "L", "M", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z"),
                TestUi.texts(all, R.id.character));
        assertEquals(27, TestUi.texts(all, R.id.normal).size());

        View letters = activity.findViewById(R.id.searchsite_letter);
        long now = SystemClock.uptimeMillis();
        // The index bar is taken as 26 equal bands, one per letter; 11.5/26 of its height is the
        // middle of band 11 counted from 0, which is L.
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 11.5f / 26, 0));
        TestUi.texts(all, R.id.character);
        // The list's scroll offset must equal the top of the L header.
        assertEquals(TestUi.find(all, "L").getTop(), all.getScrollY());

        TestUi.find(all, "临沧").performClick();
        assertEquals("临沧", result(activity).getName());
        assertEquals("5312", result(activity).getSiteId());
    }

    @Test
    public void searchMatchesNameOrLetterAndBackClosesIt() throws Exception {
        BusTicketSearchSiteActivity activity = open();
        EditText edit = (EditText) activity.findViewById(R.id.searchsite_edit);
        View search = activity.findViewById(R.id.searchsite_searchcity);
        edit.requestFocus();
        // One lowercase letter matches sites whose spelling starts with it, so "l" gives three
        // sites.
        edit.setText("l");
        assertEquals(Arrays.asList("丽江", "临沧", "禄丰"), TestUi.texts(search, R.id.normal));

        // Back with the search open only closes the search; it does not leave the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, search.getVisibility());
        assertFalse(activity.isFinishing());

        edit.requestFocus();
        edit.setText("丽");
        assertEquals(Arrays.asList("丽江"), TestUi.texts(search, R.id.normal));
        TestUi.find(search, "丽江").performClick();
        assertEquals("5311", result(activity).getSiteId());
    }
}
