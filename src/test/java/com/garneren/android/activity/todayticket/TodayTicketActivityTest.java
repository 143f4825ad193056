/*
 * Tests the today's-coupons list screen against the test backend. It covers paging, the today and
 * tomorrow tabs, the countdown stopping with the screen, page links that open the list or dial,
 * and recovery after the server was down. The static helpers rowsAre, clockStands and open are
 * shared with the details test, which opens the list the same way and checks rows by name. Waits
 * go through TestUi.until, so asynchronous loads are polled rather than assumed to be done.
 */
package com.garneren.android.activity.todayticket;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.garneren.android.BackendRule;
import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.garneren.android.activity.BaseWebActivity;
import com.garneren.library.views.pull.PullRecycler;
import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TodayTicketActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Waits until the list shows just these coupons, in this order.
     */
    static void rowsAre(final View screen, String... names) throws Exception {
        // Compares the whole ordered list of names, so an extra or missing row keeps the wait
        // going.
        final List<String> expected = Arrays.asList(names);
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestUi.texts(screen, R.id.item_todayticket_name).equals(expected);
            }
        });
    }

    /**
     * A screen that is gone: its clock shows the same after two seconds and a half.
     */
    public static void clockStands(Activity activity, int id) throws Exception {
        // The first sleep and idle run any work already due so that the baseline reading settles.
        // A countdown still running would change the field during the 2.5-second wait.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        String shown = TestUi.text(activity, id);
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, TestUi.text(activity, id));
    }

    /**
     * Today's coupons as a page link opens them, once the first page shows.
     */
    static TodayTicketActivity open() throws Exception {
        final TodayTicketActivity activity = Robolectric.buildActivity(TodayTicketActivity.class).setup().get();
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first page holds ten rows, so reaching that count means the first load has
                // finished.
                return TestUi.texts(activity.getWindow().getDecorView(), R.id.item_todayticket_name).size() == 10;
            }
        });
        return activity;
    }

    @Test
    public void todayPagesItsCouponsAndTomorrowShowsItsOwn() throws Exception {
        TodayTicketActivity activity = open();
        final View root = activity.getWindow().getDecorView();
        assertEquals("今日好券", TestUi.texts(root, R.id.toolbar_title).get(0));
        assertEquals("距结束还剩", TestUi.texts(root, R.id.todayticket_timelable).get(0));
        // Only the shape of the hours field is checked, two digits, because its value depends on
        // the current time.
        assertTrue(TestUi.texts(root, R.id.todayticket_hours).get(0).matches("\\d\\d"));
        assertTrue(activity.findViewById(R.id.todayticket_tip).isShown());
        assertEquals("过桥米线10元券", TestUi.texts(root, R.id.item_todayticket_name).get(0));
        // The second row is sold out, which its stock label also shows as zero left.
        assertEquals(Arrays.asList("立即抢券", "抢光了", "立即抢券"), TestUi.texts(root, R.id.item_todayticket_button).subList(0, 3));
        assertEquals("剩余0张", TestUi.texts(root, R.id.item_todayticket_ticketrest).get(1));
        assertEquals(1, TestUi.texts(root, R.id.item_todayticket_takeover).size());

        // Scrolling to the end loads the next page, which adds one row for eleven in all.
        TestUi.scrollToEnd((PullRecycler) activity.findViewById(R.id.todayticket_listview));
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestUi.texts(root, R.id.item_todayticket_name).size() == 11;
            }
        });

        // Tomorrow's tab lists its own single coupon, not yet open: the button reads as coming
        // soon, the label counts down to the start, and the tip is hidden.
        TestUi.click(activity, "明日");
        rowsAre(root, "过桥米线明日20元券");
        assertEquals("即将开抢", TestUi.texts(root, R.id.item_todayticket_button).get(0));
        assertEquals("距开始还剩", TestUi.texts(root, R.id.todayticket_timelable).get(0));
        assertFalse(activity.findViewById(R.id.todayticket_tip).isShown());
    }

    @Test
    public void tomorrowsTabComesBackOnceItsPeriodIsSetUp() throws Exception {
        // Removes the second period, which this test treats as tomorrow's. The tab stays hidden
        // until the period is put back and the today tab is tapped to reload.
        JsonElement tomorrow = backend.backend.everydayPeriods.remove(1);
        final TodayTicketActivity activity = open();
        assertFalse(activity.findViewById(R.id.todayticket_tomorrow).isShown());
        backend.backend.everydayPeriods.add(tomorrow);
        TestUi.click(activity, "今日");
        // Both conditions are awaited together because the tab reappears only after the reload,
        // which also refills the ten rows.
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.todayticket_tomorrow).isShown()
                        && TestUi.texts(activity.getWindow().getDecorView(), R.id.item_todayticket_name).size() == 10;
            }
        });
        TestUi.click(activity, "明日");
        rowsAre(activity.getWindow().getDecorView(), "过桥米线明日20元券");
    }

    @Test
    public void theClockStopsWithTheScreen() throws Exception {
        ActivityController<TodayTicketActivity> controller = Robolectric.buildActivity(TodayTicketActivity.class).setup();
        // Waiting for the end-of-period label makes sure the countdown has started before the
        // screen is torn down.
        TestUi.waitForText(controller.get(), R.id.todayticket_timelable, "距结束还剩");
        controller.pause().stop().destroy();
        clockStands(controller.get(), R.id.todayticket_second);
    }

    @Test
    public void pageLinksOpenTodaysCouponsAndDial() {
        Intent intent = new Intent().putExtra("url", "https://app.example/home").putExtra("title", "首页");
        BaseWebActivity page = Robolectric.buildActivity(BaseWebActivity.class, intent).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);

        // Each link is consumed by the web client: the app's own scheme opens this list, and a tel
        // link starts a dialer intent with the same number.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "js-call://todayticket"));
        assertEquals(TodayTicketActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:0871-60001000"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0871-60001000", dial.getDataString());
        // A mailto link is consumed too but starts no activity.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:service@company.example"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void deadServerShowsRetryAndTheTabsStillAnswer() throws Exception {
        // The backend stops before the screen is built, so the first load fails and shows the
        // retry message.
        backend.backend.stop();
        final TodayTicketActivity activity = Robolectric.buildActivity(TodayTicketActivity.class).setup().get();
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View message = TestUi.find(activity.findViewById(R.id.todayticket_loadingview), "网络连接失败，请稍后重试");
                return message != null && message.isShown();
            }
        });
        // A fresh backend replaces the stopped one, and its URL goes under the garneren.server
        // property, so the tab tap that follows can load from it.
        backend.backend = new Backend(0);
        System.setProperty("garneren.server", backend.backend.getUrl());
        TestUi.click(activity, "明日");
        rowsAre(activity.getWindow().getDecorView(), "过桥米线明日20元券");
    }
}
