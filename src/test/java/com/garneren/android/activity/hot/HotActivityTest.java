/*
 * Tests the promotion screen, which lists a promotion's merchants, against the backend from
 * BackendRule. open builds the screen with a title and a parameter list holding the promotion id,
 * with location turned off first, and the tests count rows through MerChantFragmentTest.rows. The
 * tests cover the first page and the next page loaded at the end, reloads from the banner and from
 * a pull-down, images resuming once a drag comes to rest, and the retry view for an unknown
 * promotion or a stopped server. waitForRetry waits until that view shows a given message.
 */
package com.garneren.android.activity.hot;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.garneren.android.BackendRule;
import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.garneren.android.fragment.MerChantFragmentTest;
import com.garneren.android.model.ParamListEntity;
import com.garneren.library.views.pull.PullRecycler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class HotActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    static HotActivity open(String activityId) {
        // Location is turned off before the screen starts, so it loads without a position.
        MerChantFragmentTest.location(false);
        // Builds the parameter list from JSON, giving one entry whose value is the promotion id.
        ArrayList<ParamListEntity> params = new Gson().fromJson("[{\"value\":\"" + activityId + "\"}]",
                new TypeToken<ArrayList<ParamListEntity>>() {
                }.getType());
        Intent intent = new Intent().putExtra("title", "年终狂欢").putExtra("paramList", (Serializable) params);
        return Robolectric.buildActivity(HotActivity.class, intent).setup().get();
    }

    static void waitForRetry(final HotActivity activity, final String message) throws Exception {
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Looks the message up again on each check, since the view may not exist yet; a
                // null means not yet.
                return TestUi.find(activity.findViewById(R.id.hot_loadingview), message) != null
                        && TestUi.find(activity.findViewById(R.id.hot_loadingview), message).isShown();
            }
        });
    }

    @Test
    public void promotionShowsItsMerchantsPagesAndRefreshes() throws Exception {
        HotActivity activity = open("A01");
        View root = activity.getWindow().getDecorView();
        // The first page holds 10 merchants; scrolling to the end loads 2 more, making 12.
        assertEquals("老昆明过桥米线", MerChantFragmentTest.rows(root, 10).get(0));
        assertEquals("年终狂欢", TestUi.texts(root, R.id.toolbar_title).get(0));
        assertEquals("2016-12-01至2016-12-31", TestUi.texts(root, R.id.hot_time).get(0));
        assertEquals(View.GONE, activity.findViewById(R.id.hot_loadingview).getVisibility());
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.hot_refresh);
        assertFalse(refresh.isRefreshing());

        TestUi.scrollToEnd((PullRecycler) activity.findViewById(R.id.hot_listview));
        assertEquals("便民理发店", MerChantFragmentTest.rows(root, 12).get(11));
        // The banner asks for the page again; its merchants are the first page.
        activity.findViewById(R.id.hot_location).performClick();
        // After the banner's reload the list is back to the first 10.
        MerChantFragmentTest.rows(root, 10);

        TestUi.scrollToEnd((PullRecycler) activity.findViewById(R.id.hot_listview));
        MerChantFragmentTest.rows(root, 12);
        // The list is scrolled to the top first, since the pull-down refreshes only from there.
        TestUi.list((PullRecycler) activity.findViewById(R.id.hot_listview)).scrollTo(0, 0);
        TestUi.pullDown(refresh);
        MerChantFragmentTest.rows(root, 10);
        // Once the refresh is done the spinner stops and the list holds the first page again.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void imagesLoadOnceTheListComesToRest() throws Exception {
        HotActivity activity = open("A01");
        MerChantFragmentTest.rows(activity.getWindow().getDecorView(), 10);
        MerChantFragmentTest.dragAndRest((PullRecycler) activity.findViewById(R.id.hot_listview));
        // Image loading must not stay paused once the list comes to rest after a drag.
        assertFalse(MerChantFragmentTest.imagesPaused());
    }

    @Test
    public void unknownPromotionOrDownServerShowsRetry() throws Exception {
        HotActivity activity = open("A99");
        // An unknown promotion id shows the retry view with the server's message.
        waitForRetry(activity, "活动不存在");
        backend.backend.stop();
        TestUi.click(activity, "重新加载");
        // After the failed retry the refresh spinner must not be left running.
        waitForRetry(activity, "网络连接失败，请稍后重试");
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.hot_refresh)).isRefreshing());
    }
}
