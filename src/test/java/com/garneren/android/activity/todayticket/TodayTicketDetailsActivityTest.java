/*
 * Tests the coupon details screen and the popups it leads to: signing in to take a coupon, refusal
 * for having no card or too old a card, a sold-out coupon, one taken by someone else in the
 * meantime, an ended plan and a dead server. Details screens are usually reached by tapping a list
 * row, which starts them for a result. The tests build the screen from that intent, act on it, and
 * hand results back to the list by hand with receiveResult. The take helper clears the
 * started-activity queue first, so the intent it returns comes from that one tap.
 */
package com.garneren.android.activity.todayticket;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garneren.android.BackendRule;
import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.garneren.android.activity.BaseWebActivity;
import com.garneren.android.activity.login.LoginActivity;
import com.garneren.android.activity.login.LoginActivityTest;
import com.garneren.android.fragment.MerChantFragmentTest;
import com.garneren.android.model.TodayTicketEntity;
import com.garneren.android.model.UserEntity;
import com.google.gson.Gson;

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
public class TodayTicketDetailsActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Taps the coupon's row in the list, as a user picks it.
     */
    static ShadowActivity.IntentForResult tapRow(TodayTicketActivity list, String name) {
        TestUi.click(list, name);
        return shadowOf(list).getNextStartedActivityForResult();
    }

    /**
     * The details screen of the intent, once it shows its coupon.
     */
    static TodayTicketDetailsActivity details(Intent intent) throws Exception {
        final TodayTicketDetailsActivity activity = Robolectric.buildActivity(TodayTicketDetailsActivity.class, intent).setup().get();
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen counts as ready once its loading view is hidden.
                return !activity.findViewById(R.id.todayticketdetails_loadingview).isShown();
            }
        });
        return activity;
    }

    /**
     * Returns the text of the first view with this id anywhere in the window.
     */
    static String text(Activity activity, int id) {
        return TestUi.texts(activity.getWindow().getDecorView(), id).get(0);
    }

    static Intent take(TodayTicketDetailsActivity details) throws Exception {
        shadowOf(details).clearNextStartedActivities();
        TestUi.click(details, "立即抢券");
        return TestUi.started(details);
    }

    @Test
    public void signedOutUserSignsInTakesOneCouponAndNoSecond() throws Exception {
        MerChantFragmentTest.location(false);
        TodayTicketActivity list = TodayTicketActivityTest.open();
        ShadowActivity.IntentForResult row = tapRow(list, "过桥米线10元券");
        TodayTicketDetailsActivity details = details(row.intent);
        assertEquals("券详情", text(details, R.id.toolbar_title));
        assertEquals("￥10", text(details, R.id.todayticketdetails_codeamount1));
        assertEquals("剩余5张", text(details, R.id.todayticketdetails_surplusqty));
        assertEquals("满50元可用\n每桌限用一张", text(details, R.id.todayticketdetails_conditiondesc));
        assertEquals("10:00:00——22:00:00", text(details, R.id.todayticketdetails_servicetime));
        assertFalse(details.findViewById(R.id.todayticketdetails_organrangelable).isShown());
        TestUi.click(details, "商户详情");
        // The merchant link carries the coupon's organ code as a query parameter.
        assertEquals("https://api.shop.example/organ/organ/merchantdetail?organcode=M001",
                shadowOf(details).getNextStartedActivity().getStringExtra("url"));

        // While signed out, taking the coupon starts the login screen for a result instead of
        // asking the server.
        TestUi.click(details, "立即抢券");
        ShadowActivity.IntentForResult login = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        LoginActivityTest.signedIn("zhangsan", "123456");
        // Queued starts are cleared first so that the intent read next is the one sent after the
        // login result arrives. RESULT_OK makes the screen go on to take the coupon.
        shadowOf(details).clearNextStartedActivities();
        shadowOf(details).receiveResult(login.intent, Activity.RESULT_OK, null);
        Intent taken = TestUi.started(details);
        assertEquals("抢到了", ShadowToast.getTextOfLatestToast());
        // The taken popup is built from the started intent and shows the coupon's name.
        TodayTicketTakedActivity popup = Robolectric.buildActivity(TodayTicketTakedActivity.class, taken).setup().get();
        assertEquals("过桥米线10元券", text(popup, R.id.todaytickettaked_cont));
        TestUi.click(popup, "查看我的券");
        Intent coupons = shadowOf(popup).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), coupons.getComponent().getClassName());
        // The my-coupons page opens in the web screen for the signed-in user's card, first page of
        // ten.
        assertEquals("https://api.shop.example/Customer/Customer/Coupons?cardNumber=6201000000000001&couponsType=1&pageIndex=0&pageSize=10",
                coupons.getStringExtra("url"));

        // A second take opens the same popup, now saying the coupon was already taken today.
        Intent again = take(details);
        assertEquals(TodayTicketTakedActivity.class.getName(), again.getComponent().getClassName());
        popup = Robolectric.buildActivity(TodayTicketTakedActivity.class, again).setup().get();
        assertEquals("您已抢过，明日再战！", text(popup, R.id.todaytickettaked_cont));

        // Back in the list the coupon shows its lowered stock.
        shadowOf(list).receiveResult(row.intent, Activity.RESULT_CANCELED, null);
        final View root = list.getWindow().getDecorView();
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ten rows is a full first page, so the stock check reads a reloaded list.
                return TestUi.texts(root, R.id.item_todayticket_ticketrest).size() == 10
                        && "剩余4张".equals(TestUi.texts(root, R.id.item_todayticket_ticketrest).get(0));
            }
        });
    }

    @Test
    public void userWithoutCardsIsRefused() throws Exception {
        LoginActivityTest.signedIn("sunqi", "sunqi2016");
        // A coupon built from only its show id, with period status 0, is enough for the details
        // screen to load and offer the take button.
        TodayTicketEntity coupon = new Gson().fromJson("{\"showId\":\"T01\"}", TodayTicketEntity.class);
        TestUi.click(details(new Intent().putExtra("todayTicketEntity", coupon).putExtra("periodStatus", "0")), "立即抢券");
        assertEquals("抱歉，只有新卡用户才能参与活动", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soldOutEndedPlanOldCardAndDeadServer() throws Exception {
        TodayTicketActivity list = TodayTicketActivityTest.open();
        // A sold-out coupon shows a disabled button, so this screen cannot take it at all.
        TodayTicketDetailsActivity soldOut = details(tapRow(list, "翠湖茶楼20元券").intent);
        assertEquals("抢光了", text(soldOut, R.id.todayticketdetails_button));
        assertFalse(soldOut.findViewById(R.id.todayticketdetails_button).isEnabled());

        // Another user takes the last one while this screen still offers it.
        ShadowActivity.IntentForResult row = tapRow(list, "金马坊购物中心30元券");
        // Both details screens come from the same row intent; the other user's take happens on the
        // second, freshly built screen.
        TodayTicketDetailsActivity mine = details(row.intent);
        LoginActivityTest.signedIn("lisi", "lisi2016");
        assertEquals(TodayTicketTakedActivity.class.getName(), take(details(row.intent)).getComponent().getClassName());
        LoginActivityTest.signedIn("zhangsan", "123456");
        // Back as the first user, the stale screen's take is refused by the server with the
        // sold-out toast and opens the no-coupons popup.
        TestUi.click(mine, "立即抢券");
        final ShadowActivity shadowMine = shadowOf(mine);
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "今日的券已抢光".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ShadowActivity.IntentForResult hasNo = shadowMine.getNextStartedActivityForResult();
        // Recorded starts with no component are skipped until one names a screen class.
        while (hasNo.intent.getComponent() == null) {
            hasNo = shadowMine.getNextStartedActivityForResult();
        }
        assertEquals(TodayTicketHasNoActivity.class.getName(), hasNo.intent.getComponent().getClassName());
        TodayTicketHasNoActivity popup = Robolectric.buildActivity(TodayTicketHasNoActivity.class, hasNo.intent).setup().get();
        // The go-to-tomorrow choice answers OK. Passing it on finishes the details screen, and the
        // OK handed to the list switches it to tomorrow's coupons.
        TestUi.click(popup, "去抢明日的券");
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        shadowMine.receiveResult(hasNo.intent, Activity.RESULT_OK, null);
        assertTrue(mine.isFinishing());
        shadowOf(list).receiveResult(row.intent, Activity.RESULT_OK, null);
        TodayTicketActivityTest.rowsAre(list.getWindow().getDecorView(), "过桥米线明日20元券");

        // A coupon whose plan has ended opens the over screen with its title.
        TodayTicketEntity ended = new Gson().fromJson("{\"showId\":\"T04\"}", TodayTicketEntity.class);
        // With period status 0, taking this ended coupon opens the over screen, whose title says
        // today has ended.
        TodayTicketDetailsActivity details = details(new Intent().putExtra("todayTicketEntity", ended).putExtra("periodStatus", "0"));
        TodayTicketOverActivity over = Robolectric.buildActivity(TodayTicketOverActivity.class, take(details)).setup().get();
        assertEquals("今日已结束", text(over, R.id.toolbar_title));

        // A card older than the newest allowed is refused without asking the server.
        details.saveUser(new Gson().fromJson("{\"openId\":\"oZS0001\",\"cards\":[\"6201000000000001\"],"
                + "\"minCardNumber\":\"6201000000000002\"}", UserEntity.class));
        TestUi.click(details, "立即抢券");
        assertEquals("抱歉，只有新卡用户才能参与活动", ShadowToast.getTextOfLatestToast());

        // With the server stopped and no period status given, the details load fails and the
        // loading view shows the retry message instead of the coupon.
        backend.backend.stop();
        final TodayTicketDetailsActivity dead = Robolectric.buildActivity(TodayTicketDetailsActivity.class,
                new Intent().putExtra("todayTicketEntity", ended)).setup().get();
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View message = TestUi.find(dead.findViewById(R.id.todayticketdetails_loadingview), "网络连接失败，请稍后重试");
                return message != null && message.isShown();
            }
        });
    }
}
