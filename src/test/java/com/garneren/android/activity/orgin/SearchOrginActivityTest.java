/*
 * Exercises the search screen's keyword result, its saved history and its cancel path. The static
 * search helper builds a fresh activity, types a word and taps "搜索". History outlives each
 * activity, so the calls within a test build on one another: three searches for "火锅", "茶楼" and
 * "火锅" leave a two-entry history with the repeated word listed once. Typing filters that history,
 * clicking a row returns its word, and a blank keyword keeps the screen open.
 */
package com.garneren.android.activity.orgin;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.garneren.android.R;
import com.garneren.android.TestUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchOrginActivityTest {

    /**
     * Each call builds a new activity, so only the saved history links one call to the next; the
     * returned activity lets the caller read its finishing state and result.
     */
    static SearchOrginActivity search(String text) {
        SearchOrginActivity activity = Robolectric.buildActivity(SearchOrginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.searchorgin_edit)).setText(text);
        TestUi.click(activity, "搜索");
        return activity;
    }

    @Test
    public void searchReturnsTheKeywordAndKeepsItInHistory() {
        // The spaces around the word are trimmed before it goes back as the "content" extra.
        SearchOrginActivity first = search("  火锅 ");
        assertTrue(first.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        assertEquals("火锅", shadowOf(first).getResultIntent().getStringExtra("content"));
        search("茶楼");
        search("火锅");

        SearchOrginActivity activity = Robolectric.buildActivity(SearchOrginActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals(Arrays.asList("茶楼", "火锅"), TestUi.texts(root, R.id.item_search_history));
        ((EditText) activity.findViewById(R.id.searchorgin_edit)).setText("火");
        assertEquals(Collections.singletonList("火锅"), TestUi.texts(root, R.id.item_search_history));
        assertEquals("搜索结果", TestUi.texts(root, R.id.searchorgin_historytext).get(0));
        ((EditText) activity.findViewById(R.id.searchorgin_edit)).setText("米线");
        assertEquals(View.GONE, activity.findViewById(R.id.searchorgin_historylable).getVisibility());
        activity.findViewById(R.id.searchorgin_deleteimg).performClick();
        assertEquals("搜索历史", TestUi.texts(root, R.id.searchorgin_historytext).get(0));

        ListView history = (ListView) activity.findViewById(R.id.searchorgin_historylist);
        // With the field cleared the full history shows again, so row 1 is "火锅" and clicking it
        // returns that word.
        history.performItemClick(history.getChildAt(1), 1, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("火锅", shadowOf(activity).getResultIntent().getStringExtra("content"));
    }

    @Test
    public void typingClosesTheCursorOfTheListItReplaces() {
        search("火锅");
        SearchOrginActivity activity = Robolectric.buildActivity(SearchOrginActivity.class).setup().get();
        ListView history = (ListView) activity.findViewById(R.id.searchorgin_historylist);
        // The cursor is taken before typing so the test can check that the filtered list closes
        // the one it replaces.
        Cursor shown = ((CursorAdapter) history.getAdapter()).getCursor();
        ((EditText) activity.findViewById(R.id.searchorgin_edit)).setText("火");
        assertTrue(shown.isClosed());
    }

    @Test
    public void blankKeywordStaysAndBackCancelsAndHistoryClears() {
        search("烧烤");
        // A keyword of only blanks counts as none, so the screen stays open; the earlier "烧烤"
        // search gives the clear button some history to remove.
        SearchOrginActivity activity = search("   ");
        assertFalse(activity.isFinishing());
        TestUi.click(activity, "清除搜索历史");
        assertEquals(View.GONE, activity.findViewById(R.id.searchorgin_historylable).getVisibility());
        // Back finishes the screen with RESULT_CANCELED, unlike a search or a history click.
        activity.findViewById(R.id.searchorgin_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
