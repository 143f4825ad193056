/*
 * Tests the merchant list screen: category and area filters from popups, the flag filter with its
 * reset, image loading after scrolling, keyword search and a failed load. Each screen is opened
 * with a type and label, and the row checks and location switch come from MerChantFragmentTest.
 * Searches go out as for-result starts of SearchOrginActivity; answerSearch stands in for that
 * screen by answering the request itself.
 */
package com.garneren.android.activity.orgin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.garneren.android.BackendRule;
import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.garneren.android.fragment.MerChantFragmentTest;
import com.garneren.library.views.pull.PullRecycler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrginsActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Runs before each test, so every list loads with location turned off.
     */
    @Before
    public void locationOff() {
        MerChantFragmentTest.location(false);
    }

    static OrginsActivity open(String type, String lable) {
        // The label becomes the category button text; type "0" with no label opens the keyword
        // search first.
        Intent intent = new Intent().putExtra("type", type).putExtra("lable", lable);
        return Robolectric.buildActivity(OrginsActivity.class, intent).setup().get();
    }

    /**
     * Answers the keyword search the screen opened, as SearchOrginActivity does.
     */
    static void answerSearch(Activity activity, String content) {
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchOrginActivity.class.getName(), search.intent.getComponent().getClassName());
        // A null content stands for the user backing out of the search; otherwise the keyword goes
        // back in the "content" extra.
        if (content == null) {
            shadowOf(activity).receiveResult(search.intent, Activity.RESULT_CANCELED, null);
        } else {
            shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("content", content));
        }
    }

    @Test
    public void categoryAndAreaFiltersNarrowTheList() throws Exception {
        OrginsActivity activity = open("1", "餐饮");
        MerChantFragmentTest.rowsAre(activity.getWindow().getDecorView(), "老昆明过桥米线", "翠湖茶楼", "南屏火锅城", "北京路烧烤");
        // The bar shows the label with a down arrow as its category button.
        assertEquals("餐饮 ▼", ((android.widget.TextView) activity.findViewById(R.id.merchant_second)).getText().toString());

        TestUi.click(activity, "全部区域 ▼");
        // The area popup has two levels: a district, then a street inside it whose entry carries a
        // count.
        TestUi.clickInPopup("五华区");
        TestUi.clickInPopup("南屏街(4)");
        MerChantFragmentTest.rowsAre(activity.getWindow().getDecorView(), "老昆明过桥米线", "南屏火锅城");

        // After the choice the area button reads the street name, so the test taps it by that
        // text.
        TestUi.click(activity, "南屏街 ▼");
        TestUi.clickInPopup("附近");
        TestUi.clickInPopup("不限");
        TestUi.click(activity, "餐饮 ▼");
        TestUi.clickInPopup("娱乐");
        // The area is reset to no limit before switching category, so only the category narrows
        // this list.
        MerChantFragmentTest.rowsAre(activity.getWindow().getDecorView(), "星光影城", "翠湖KTV");
    }

    @Test
    public void flagTogglesFollowWhatTheyShow() throws Exception {
        OrginsActivity activity = open("1", "新增商户");
        MerChantFragmentTest.rows(activity.getWindow().getDecorView(), 6);

        TestUi.click(activity, "筛选 ▼");
        TestUi.clickInPopup("折扣");
        // Flags are applied only when the popup is confirmed.
        TestUi.clickInPopup("确定");
        MerChantFragmentTest.rowsAre(activity.getWindow().getDecorView(), "北京路烧烤", "翠湖KTV");

        // The new-merchant box shows checked, so a tap clears it.
        TestUi.click(activity, "筛选 ▼");
        TestUi.clickInPopup("新增商户");
        TestUi.clickInPopup("确定");
        MerChantFragmentTest.rows(activity.getWindow().getDecorView(), 6);

        TestUi.click(activity, "筛选 ▼");
        // Reset clears all flags before a single one is picked, so only the coupon flag applies.
        TestUi.clickInPopup("重置");
        TestUi.clickInPopup("优惠券");
        TestUi.clickInPopup("确定");
        MerChantFragmentTest.rowsAre(activity.getWindow().getDecorView(), "翠湖茶楼", "滇池百货", "星光影城", "便民理发店");
    }

    @Test
    public void imagesLoadOnceTheListComesToRest() throws Exception {
        OrginsActivity activity = open("1", "新增商户");
        MerChantFragmentTest.rows(activity.getWindow().getDecorView(), 6);
        MerChantFragmentTest.dragAndRest((PullRecycler) activity.findViewById(R.id.orgins_listview));
        // After a drag that comes to rest, image loading must not be left paused.
        assertFalse(MerChantFragmentTest.imagesPaused());
    }

    @Test
    public void keywordSearchClearsTheFiltersAndTheBar() throws Exception {
        final OrginsActivity activity = open("1", "娱乐");
        MerChantFragmentTest.rows(activity.getWindow().getDecorView(), 2);
        activity.findViewById(R.id.organs_search).performClick();
        answerSearch(activity, "火锅");
        // A keyword search ignores the category the screen opened with, so a dining match shows in
        // the entertainment list.
        MerChantFragmentTest.rowsAre(activity.getWindow().getDecorView(), "南屏火锅城");
        assertEquals("火锅", ((android.widget.TextView) activity.findViewById(R.id.organs_searchkey)).getText().toString());
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.organs_pullmenu);
        // The filter bar shrinks to a single category button, reset to all categories.
        assertEquals(1, bar.getChildCount());
        assertEquals("全部分类 ▼", ((android.widget.TextView) bar.findViewById(R.id.merchant_second)).getText().toString());

        activity.findViewById(R.id.organs_search).performClick();
        answerSearch(activity, "没有这家");
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.orgins_noresult).getVisibility() == View.VISIBLE;
            }
        });
        // With no match the no-result view shows and the list hides.
        assertEquals(View.GONE, activity.findViewById(R.id.orgins_listview).getVisibility());
    }

    @Test
    public void searchFirstLoadsWhatWasAskedOrLeaves() throws Exception {
        // Opened with type "0", the screen starts the search before any list, and loads the rows
        // for the answered keyword.
        OrginsActivity activity = open("0", null);
        answerSearch(activity, "翠湖");
        MerChantFragmentTest.rowsAre(activity.getWindow().getDecorView(), "翠湖茶楼", "翠湖KTV");

        OrginsActivity cancelled = open("0", null);
        answerSearch(cancelled, null);
        // Backing out of that first search finishes the screen, since it has nothing to show.
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void serverDownShowsTheToast() throws Exception {
        backend.backend.stop();
        open("1", "医药");
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled because the failure toast appears only after the request fails.
                return "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
