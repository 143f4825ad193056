/*
 * Drives the child-shop screen under Robolectric against the server that BackendRule starts, with
 * device location switched off first through a helper from the merchant fragment tests. The first
 * test opens the screen for parent code "M005" and checks its three rows. It then narrows them to
 * one through the filter popup, and runs a search whose answer replaces the list with a single
 * shop. The second test checks that image loading is resumed once a drag on the list comes to
 * rest.
 */
package com.garneren.android.activity.orgin;

import android.content.Intent;
import android.view.View;

import com.garneren.android.BackendRule;
import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.garneren.android.fragment.MerChantFragmentTest;
import com.garneren.library.views.pull.PullRecycler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class OrginsChildActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void shopsOfTheParentLoadWithLocationOffAndSearchLooksEverywhere() throws Exception {
        // Location has to be off before the activity is built, because setup() runs its creation
        // and first load; the location bar is still expected to show.
        MerChantFragmentTest.location(false);
        OrginsChildActivity activity = Robolectric.buildActivity(OrginsChildActivity.class,
                new Intent().putExtra("parentCode", "M005")).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.orginschild_location).getVisibility());
        MerChantFragmentTest.rowsAre(root, "滇池百货一楼服饰", "滇池百货二楼美食", "滇池百货三楼影院");

        TestUi.click(activity, "筛选 ▼");
        // Choosing "新增商户" and confirming filters the three rows down to the third one alone.
        TestUi.clickInPopup("新增商户");
        TestUi.clickInPopup("确定");
        MerChantFragmentTest.rowsAre(root, "滇池百货三楼影院");

        activity.findViewById(R.id.organschild_search).performClick();
        // The answered search lists the matching parent shop itself rather than the children, so
        // the search is not limited to this parent.
        OrginsActivityTest.answerSearch(activity, "滇池");
        MerChantFragmentTest.rowsAre(root, "滇池百货");
    }

    @Test
    public void imagesLoadOnceTheListComesToRest() throws Exception {
        MerChantFragmentTest.location(false);
        OrginsChildActivity activity = Robolectric.buildActivity(OrginsChildActivity.class,
                new Intent().putExtra("parentCode", "M005")).setup().get();
        MerChantFragmentTest.rows(activity.getWindow().getDecorView(), 3);
        MerChantFragmentTest.dragAndRest((PullRecycler) activity.findViewById(R.id.orginschild_listview));
        assertFalse(MerChantFragmentTest.imagesPaused());
    }
}
