/*
 * Tests the message screens: the category list with unread badges, the hot-message and asset lists
 * with paging and detail links, the hot-message details, and empty or failed loads. Helpers build
 * a screen from a category entity, wait until a row count shows with the loading dialog closed,
 * collect visible badge texts and check which screen a tap opened. The backend rule supplies the
 * messages, and the list tests also check the latest message id each list saves in shared
 * preferences.
 */
package com.garneren.android.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.garneren.android.BackendRule;
import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.garneren.android.activity.BaseWebActivity;
import com.garneren.android.activity.login.LoginActivityTest;
import com.garneren.android.model.message.MessageCategoryEntity;
import com.garneren.android.model.message.MessageEntity;
import com.garneren.android.view.BadgeView;
import com.garneren.library.utils.SharedPreferencesUtil;
import com.garneren.library.views.pull.PullRecycler;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * The screens read their category from the serializable "entity" extra; only the id and name
     * are set here.
     */
    static <T extends Activity> T open(Class<T> screen, int categoryId, String name) {
        MessageCategoryEntity entity = new MessageCategoryEntity();
        entity.setAppMessageCategoryId(categoryId);
        entity.setCategoryName(name);
        return Robolectric.buildActivity(screen, new Intent().putExtra("entity", entity)).setup().get();
    }

    /**
     * Waits until the screen shows this many rows of the id and gives their texts.
     */
    static List<String> rows(final Activity activity, final int id, final int count) throws Exception {
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both parts are needed: a count of 0 is already true before loading, so it only
                // passes once the loading dialog is no longer showing.
                return TestUi.texts(activity.getWindow().getDecorView(), id).size() == count
                        && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return TestUi.texts(activity.getWindow().getDecorView(), id);
    }

    /**
     * Walks the view tree depth-first and keeps the text of each BadgeView that is shown, in tree
     * order, so hidden badges do not count.
     */
    static List<String> badges(View view) {
        List<String> badges = new ArrayList<>();
        if (view instanceof BadgeView && view.isShown()) {
            badges.add(((BadgeView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                badges.addAll(badges(((ViewGroup) view).getChildAt(i)));
            }
        }
        return badges;
    }

    static void opened(Activity activity, Class<?> screen, int categoryId) {
        // Takes the next started intent off the queue, so repeated calls see successive taps.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(categoryId, ((MessageCategoryEntity) intent.getSerializableExtra("entity")).getAppMessageCategoryId());
    }

    @Test
    public void categoriesShowTheirUnreadCountsAndATapOpensTheList() throws Exception {
        // Unread counts are per category in list order; a count of 0 shows no badge, so only "12"
        // and "3" appear.
        Intent intent = new Intent().putExtra("notReadCount", new int[]{12, 3, 0});
        MessageCategoryActivity activity = Robolectric.buildActivity(MessageCategoryActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("热门活动", "我的资产", "通知公告"), rows(activity, R.id.messagecategory_title, 3));
        View root = activity.getWindow().getDecorView();
        assertEquals(Arrays.asList("年终狂欢购物节", "积分兑换成功", ""), TestUi.texts(root, R.id.messagecategory_content));
        assertEquals(Arrays.asList("12", "3"), badges(root));

        TestUi.click(activity, "热门活动");
        opened(activity, MessageHotActivity.class, 1);
        // Opening a category clears its own badge, leaving the other one.
        assertEquals(Arrays.asList("3"), badges(root));
        TestUi.click(activity, "我的资产");
        opened(activity, MessageAssetsActivity.class, 2);
        TestUi.click(activity, "通知公告");
        // Notices (id 3) open the same assets screen as category 2, with a different id.
        opened(activity, MessageAssetsActivity.class, 3);
        assertEquals(0, badges(root).size());
    }

    @Test
    public void aSignedInUserWithoutCardsSeesTheCategories() throws Exception {
        LoginActivityTest.signedIn("sunqi", "sunqi2016");
        Intent intent = new Intent().putExtra("notReadCount", new int[]{0, 0, 0});
        MessageCategoryActivity activity = Robolectric.buildActivity(MessageCategoryActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("热门活动", "我的资产", "通知公告"), rows(activity, R.id.messagecategory_title, 3));
    }

    @Test
    public void hotMessagesPageOnAndOpenTheirPage() throws Exception {
        MessageHotActivity activity = open(MessageHotActivity.class, 1, "热门活动");
        View root = activity.getWindow().getDecorView();
        assertEquals("热门活动", TestUi.texts(root, R.id.toolbar_title).get(0));
        assertEquals("年终狂欢购物节", rows(activity, R.id.message_title, 10).get(0));
        // The hot list saves the id of its newest message, 112, the same id the details test
        // loads.
        assertEquals(112, SharedPreferencesUtil.getSharedPreference(activity, "messageType1", -1));

        PullRecycler pull = (PullRecycler) activity.findViewById(R.id.messageassets_pull);
        // The first page shows 10 rows; scrolling to the end loads a second page of 2, giving 12.
        TestUi.scrollToEnd(pull);
        List<String> titles = rows(activity, R.id.message_title, 12);
        assertEquals("年终狂欢购物节", titles.get(0));
        assertEquals("新年公交卡充值送好礼", titles.get(11));
        // A third page is empty: the rows stay and the empty image does not show.
        TestUi.scrollToEnd(pull);
        rows(activity, R.id.message_title, 12);
        assertEquals(View.GONE, activity.findViewById(R.id.message_hasno).getVisibility());

        TestUi.click(activity, "查看详情");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), page.getComponent().getClassName());
        // Details open a web page whose title is passed separately from the address.
        assertEquals("https://app.example/activity/112", page.getStringExtra("url"));
        assertEquals("活动详情", page.getStringExtra("title"));
    }

    @Test
    public void assetsShowDetailsOnlyForCouponLinks() throws Exception {
        MessageAssetsActivity activity = open(MessageAssetsActivity.class, 2, "我的资产");
        View root = activity.getWindow().getDecorView();
        assertEquals("我的资产", TestUi.texts(root, R.id.toolbar_title).get(0));
        assertEquals(Arrays.asList("积分兑换成功", "卡内余额变动", "优惠券到账"), rows(activity, R.id.messageassets_title, 3));
        assertEquals(203, SharedPreferencesUtil.getSharedPreference(activity, "messageType2", -1));
        ViewGroup list = TestUi.list((PullRecycler) activity.findViewById(R.id.messageassets_pull));
        for (int i = 0; i < 3; i++) {
            // Only the third row, a coupon message, shows its details link.
            assertEquals(i == 2, list.getChildAt(i).findViewById(R.id.message_details).isShown());
        }

        list.getChildAt(2).findViewById(R.id.message_details).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://app.example/coupon/201", page.getStringExtra("url"));
        assertEquals("优惠券", page.getStringExtra("title"));
    }

    @Test
    public void hotDetailsShowTheMessage() throws Exception {
        // Built from JSON since the details screen needs only the ids to load the rest.
        MessageEntity message = new Gson().fromJson("{\"apiId\":112,\"messageId\":112}", MessageEntity.class);
        final MessageHotDetailsActivity activity = Robolectric.buildActivity(MessageHotDetailsActivity.class,
                new Intent().putExtra("entity", message)).setup().get();
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checked inside the poll because the name view exists before the server answer
                // fills it.
                return "年终狂欢购物节".equals(TestUi.texts(activity.getWindow().getDecorView(), R.id.messagedetails_name).get(0));
            }
        });
        View root = activity.getWindow().getDecorView();
        assertEquals("2016-12-21 10:00", TestUi.texts(root, R.id.messagedetails_time).get(0));
        assertEquals("年终狂欢购物节，活动详情见活动页面。", TestUi.texts(root, R.id.messagedetails_desc).get(0));
    }

    @Test
    public void emptyCategoryShowsTheEmptyImageAndADeadServerNoRows() throws Exception {
        MessageAssetsActivity notices = open(MessageAssetsActivity.class, 3, "通知公告");
        assertEquals("通知公告", TestUi.texts(notices.getWindow().getDecorView(), R.id.toolbar_title).get(0));
        rows(notices, R.id.messageassets_title, 0);
        // An empty category shows the empty image, and with no messages nothing is saved, so the
        // default -1 comes back.
        assertEquals(View.VISIBLE, notices.findViewById(R.id.message_hasno).getVisibility());
        assertEquals(-1, SharedPreferencesUtil.getSharedPreference(notices, "messageType3", -1));

        // With the backend stopped the category screen still shows its loading dialog first.
        backend.backend.stop();
        Intent intent = new Intent().putExtra("notReadCount", new int[]{1, 0, 0});
        MessageCategoryActivity activity = Robolectric.buildActivity(MessageCategoryActivity.class, intent).setup().get();
        // The loading dialog goes away and no rows show.
        rows(activity, R.id.messagecategory_title, 0);
    }
}
