/*
 * Robolectric tests for the hour-spike screen, run against a backend rule whose clock each test
 * sets; they follow where each tap leads, whether sign-in, order, pay, taken, over or none-left
 * screens. Static helpers open the screen and wait for its coupon name, read the period tabs,
 * check which screen was started, and hand a popup's result code back to its caller. That lets a
 * test walk a chain of screens by building each one from the intent the previous one started.
 * Sign-in goes through LoginActivityTest.signedIn, and CardPayService's paid flag is reset after
 * each test so a payment cannot leak into the next.
 */
package com.garneren.android.activity.hourspike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garneren.android.BackendRule;
import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.garneren.android.activity.BaseWebActivity;
import com.garneren.android.activity.login.LoginActivity;
import com.garneren.android.activity.login.LoginActivityTest;
import com.garneren.android.activity.orgin.OrginsChildActivity;
import com.garneren.android.activity.todayticket.TodayTicketActivityTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cardpay.CardPayService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HourSpikeActivityTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets its own backend; tests
     * move its clock with setTime and call stop to make it unreachable.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void unpaid() {
        // Only the card-payment test turns this on; resetting it here keeps payments failing by
        // default in every other test.
        CardPayService.setPaid(false);
    }

    /**
     * Returns the controller rather than the activity so tests can pause, resume or destroy it;
     * waiting for the coupon name means the first load has answered before any assertion runs.
     */
    static ActivityController<HourSpikeActivity> open(String codeName) throws Exception {
        ActivityController<HourSpikeActivity> controller = Robolectric.buildActivity(HourSpikeActivity.class).setup();
        TestUi.waitForText(controller.get(), R.id.hoursspike_codename, codeName);
        return controller;
    }

    /**
     * Waits until the period tabs show these times and states.
     */
    static void tabsAre(final Activity activity, String... tabs) throws Exception {
        // Each tab is read as its first child's text, a space, then its second child's text, e.g.
        // "10:00" and a state become one entry. The poll passes only when the whole list matches
        // in order, so an extra or missing tab keeps it waiting.
        final List<String> expected = Arrays.asList(tabs);
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> shown = new ArrayList<>();
                // Looked up inside the poll so each check sees the strip as the screen last
                // rebuilt it.
                ViewGroup strip = (ViewGroup) activity.findViewById(R.id.hoursspike_period);
                for (int i = 0; i < strip.getChildCount(); i++) {
                    ViewGroup tab = (ViewGroup) strip.getChildAt(i);
                    shown.add(((TextView) tab.getChildAt(0)).getText() + " " + ((TextView) tab.getChildAt(1)).getText());
                }
                return shown.equals(expected);
            }
        });
    }

    /**
     * Waits until the screen starts another and gives its intent.
     */
    static Intent started(final Activity activity, Class<?> screen) throws Exception {
        // Fails at once if the started intent targets any class other than the expected screen.
        Intent intent = TestUi.started(activity);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Gives the answer of the screen, started for result from that intent, to its caller.
     */
    static void answer(Activity activity, Intent request, Activity popup) {
        // Only the popup's result code is passed on; the data intent is null, so the caller must
        // decide from the code and its own request alone.
        shadowOf(activity).receiveResult(request, shadowOf(popup).getResultCode(), null);
    }

    @Test
    public void periodsShowTheirStateAndTheChosenPeriodsCouponAndShops() throws Exception {
        // Half past ten falls inside the 10:00 period, so that tab is open and the three later
        // ones are upcoming.
        backend.backend.setTime("2016-12-12 10:30:00");
        HourSpikeActivity activity = open("老昆明过桥米线10元代金券").get();
        tabsAre(activity, "10:00 已开抢", "12:00 即将开抢", "15:00 即将开抢", "20:00 即将开抢");
        assertEquals("已抢13张", TestUi.text(activity, R.id.hoursspike_codeqty));
        assertEquals("1", TestUi.text(activity, R.id.hoursspike_codeamt));
        assertEquals("距离结束还剩  ", TestUi.text(activity, R.id.hoursspike_time));
        // 29 whole minutes remain, which fits the period closing at 11:00; a later test finds a
        // take at 11:00:30 outside the period.
        assertEquals("29", TestUi.text(activity, R.id.hoursspike_minute));
        assertEquals("2016-12-01——2016-12-31", TestUi.text(activity, R.id.hoursspike_usetime));
        assertEquals("凭券到店消费时出示，抵扣10元。", TestUi.text(activity, R.id.hoursspike_exchangedesc));
        assertEquals(Arrays.asList("老昆明过桥米线"), TestUi.texts(activity.getWindow().getDecorView(), R.id.item_hourspike_organlist_organname));
        assertTrue(activity.findViewById(R.id.hoursspike_okbtn).isEnabled());

        // Location on without a fix: the first shop's page.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled but no position is ever set, so the screen has no fix when the shop list
        // is tapped.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.findViewById(R.id.hoursspike_organs).performClick();
        // Grants the runtime location request; after it the tap falls through to the first shop's
        // web page.
        TestUi.answerPermissions(activity, true);
        Intent page = started(activity, BaseWebActivity.class);
        assertEquals("https://api.spike-shop.example/organ/organ/merchantdetail?organcode=M001", page.getStringExtra("url"));

        // Picking an upcoming period loads its own coupon, with a "to start" countdown and a
        // disabled take button.
        TestUi.click(activity, "15:00");
        TestUi.waitForText(activity, R.id.hoursspike_codename, "滇池百货50元购物券");
        assertEquals("距离开始还剩  ", TestUi.text(activity, R.id.hoursspike_time));
        assertEquals("即将开抢", TestUi.text(activity, R.id.hoursspike_okbtn));
        assertFalse(activity.findViewById(R.id.hoursspike_okbtn).isEnabled());
        assertEquals(Arrays.asList("滇池百货各门店通用"), TestUi.texts(activity.getWindow().getDecorView(), R.id.item_hourspike_organlist_organname));
        // This period's shop entry covers all of a chain's branches, so the tap opens the
        // child-shop list with the parent code instead of a web page.
        activity.findViewById(R.id.hoursspike_organs).performClick();
        assertEquals("M005", started(activity, OrginsChildActivity.class).getStringExtra("parentCode"));
    }

    @Test
    public void userWithoutCardsSeesThePeriodIsRefusedAndTheClockStopsWithTheScreen() throws Exception {
        backend.backend.setTime("2016-12-12 10:30:00");
        // This user has no cards, so the take is refused with a toast.
        LoginActivityTest.signedIn("sunqi", "sunqi2016");
        ActivityController<HourSpikeActivity> controller = open("老昆明过桥米线10元代金券");
        assertEquals("29", TestUi.text(controller.get(), R.id.hoursspike_minute));
        TestUi.click(controller.get(), "立即秒杀");
        assertEquals("抱歉，只有新卡用户才能参与活动", ShadowToast.getTextOfLatestToast());
        // After destroy, the seconds view must stop changing, which shows the countdown is stopped
        // together with the screen.
        controller.pause().stop().destroy();
        TodayTicketActivityTest.clockStands(controller.get(), R.id.hoursspike_second);
    }

    @Test
    public void afterTheLastPeriodItShowsTomorrowsAndAfterTheSaleItIsOver() throws Exception {
        // At 21:30 the 20:00 period is already past, so every tab moves to tomorrow, the time
        // label hides and taking is disabled.
        backend.backend.setTime("2016-12-12 21:30:00");
        HourSpikeActivity activity = open("老昆明过桥米线10元代金券").get();
        tabsAre(activity, "10:00 明日开抢", "12:00 明日开抢", "15:00 明日开抢", "20:00 明日开抢");
        assertEquals(View.GONE, activity.findViewById(R.id.hoursspike_timelable).getVisibility());
        assertFalse(activity.findViewById(R.id.hoursspike_okbtn).isEnabled());

        // A clock past the sale's end makes the screen show its over view instead of periods.
        backend.backend.setTime("2099-12-31 21:30:00");
        // Built directly rather than through open, because open waits for a coupon name before
        // returning.
        final HourSpikeActivity over = Robolectric.buildActivity(HourSpikeActivity.class).setup().get();
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return over.findViewById(R.id.hoursspike_over).isShown();
            }
        });

        // With the backend stopped, the loading view itself shows the network-failure message.
        backend.backend.stop();
        final HourSpikeActivity down = Robolectric.buildActivity(HourSpikeActivity.class).setup().get();
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View message = TestUi.find(down.findViewById(R.id.hoursspike_loadingview), "网络连接失败，请稍后重试");
                return message != null && message.isShown();
            }
        });
    }

    @Test
    public void signedOutUserSignsInTakesTheCouponAndASecondTakeOffersItsPayment() throws Exception {
        backend.backend.setTime("2016-12-12 10:30:00");
        ActivityController<HourSpikeActivity> controller = open("老昆明过桥米线10元代金券");
        HourSpikeActivity activity = controller.get();
        // Signed out, the take starts sign-in for a result instead of asking the server.
        TestUi.click(activity, "立即秒杀");
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Robolectric keeps plain starts and for-result starts in separate queues; this drops the
        // login intent from the plain one so the next started call sees the order screen.
        shadowOf(activity).getNextStartedActivity();
        LoginActivityTest.signedIn("zhangsan", "123456");
        // Signing in first and then delivering RESULT_OK makes the screen retry the take, which
        // now succeeds and opens the order with amount 1.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);

        Intent order = started(activity, SpikeOrderActivity.class);
        assertEquals("秒杀成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", order.getStringExtra("orderAmount"));
        // Pausing and resuming makes the screen reload: the count rises from 13 to 14 and the
        // held-order marker shows.
        controller.pause().resume();
        TestUi.waitForText(activity, R.id.hoursspike_codeqty, "已抢14张");
        assertTrue(activity.findViewById(R.id.hoursspike_takestatus).isShown());

        // The second take goes to the order it holds, without asking the server.
        TestUi.click(activity, "立即秒杀");
        Intent pay = started(activity, SpiketakedPayActivity.class);
        assertEquals(order.getStringExtra("orderNumber"), pay.getStringExtra("orderNumber"));
        // The pay popup is built from the exact intent the spike screen started, so it carries the
        // same order number on to the order screen.
        SpiketakedPayActivity popup = Robolectric.buildActivity(SpiketakedPayActivity.class, pay).setup().get();
        TestUi.click(popup, "去支付");
        Intent again = started(popup, SpikeOrderActivity.class);

        // Past the time to pay, the order screen refuses.
        backend.backend.setTime("2016-12-12 10:46:00");
        final SpikeOrderActivity late = Robolectric.buildActivity(SpikeOrderActivity.class, again).setup().get();
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return late.timeout;
            }
        });
        TestUi.click(late, "确认支付");
        assertEquals("订单超时未支付，请重新秒杀", ShadowToast.getTextOfLatestToast());

        // The expired order gave its coupon back; a take makes a new order.
        controller.pause().resume();
        // The count drops back from 14 to 13, showing the expired order released its coupon.
        TestUi.waitForText(activity, R.id.hoursspike_codeqty, "已抢13张");
        TestUi.click(activity, "立即秒杀");
        started(activity, SpikeOrderActivity.class);
    }

    @Test
    public void orderIsPaidWithTheCardAndAPaidTakeIsRefused() throws Exception {
        // An order number the backend does not know gives a not-found message inside the loading
        // view, even with nobody signed in.
        final SpikeOrderActivity unknown = Robolectric.buildActivity(SpikeOrderActivity.class,
                new Intent().putExtra("orderNumber", "1000").putExtra("orderAmount", "1")).setup().get();
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestUi.find(unknown.findViewById(R.id.spikeorder_loadingview), "订单不存在") != null;
            }
        });

        backend.backend.setTime("2016-12-12 10:30:00");
        LoginActivityTest.signedIn("zhangsan", "123456");
        ActivityController<HourSpikeActivity> controller = open("老昆明过桥米线10元代金券");
        HourSpikeActivity activity = controller.get();
        TestUi.click(activity, "立即秒杀");
        final SpikeOrderActivity order = Robolectric.buildActivity(SpikeOrderActivity.class,
                started(activity, SpikeOrderActivity.class)).setup().get();
        TestUi.waitForText(order, R.id.spikeorder_spikename, "老昆明过桥米线10元代金券");
        assertEquals("1", TestUi.text(order, R.id.spikeorder_orderamount));
        // The order screen shows the signed-in user's card number and its balance.
        assertEquals("6201000000000001", TestUi.text(order, R.id.spikeorder_cardnum));
        assertEquals("128.50", TestUi.text(order, R.id.spikeorder_cardrest));

        // Not paid: the button comes back and nothing more opens.
        TestUi.click(order, "确认支付");
        // With the paid flag still off, payment fails; the button being enabled again marks the
        // end of the attempt.
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return order.findViewById(R.id.spikeorder_okbtn).isEnabled();
            }
        });
        assertNull(shadowOf(order).peekNextStartedActivity());

        // Now payment succeeds and the success screen opens.
        CardPayService.setPaid(true);
        TestUi.click(order, "确认支付");
        Intent success = started(order, SpikeSuccessActivity.class);
        SpikeSuccessActivity done = Robolectric.buildActivity(SpikeSuccessActivity.class, success).setup().get();
        assertEquals("老昆明过桥米线10元代金券", TestUi.text(done, R.id.spikesuccess_codename));
        TestUi.click(done, "查看我的券");
        // The my-coupons page is a web page whose address carries the paying card's number.
        assertEquals("https://api.payment.example/Customer/Customer/Coupons?cardNumber=6201000000000001&couponsType=1&pageIndex=0&pageSize=10",
                started(done, BaseWebActivity.class).getStringExtra("url"));
        TestUi.click(done, "继续秒杀");
        assertTrue(done.isFinishing());
        // The success screen's result goes back to the order screen, which finishes too, leaving
        // the spike screen on top.
        answer(order, success, done);
        assertTrue(order.isFinishing());

        controller.pause().resume();
        final HourSpikeActivity spike = activity;
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Once paid, the order is no longer held, so the held-order marker hides after
                // reload.
                return !spike.findViewById(R.id.hoursspike_takestatus).isShown();
            }
        });
        TestUi.click(activity, "立即秒杀");
        Intent takenIntent = started(activity, SpiketakedActivity.class);
        SpiketakedActivity taken = Robolectric.buildActivity(SpiketakedActivity.class, takenIntent).setup().get();
        // A second take in a period already paid for opens the taken screen with a toast.
        assertEquals("您已抢过本场的券", ShadowToast.getTextOfLatestToast());
        TestUi.click(taken, "明天再来");
        // Its "come back tomorrow" answer makes the spike screen move every tab to tomorrow.
        answer(activity, takenIntent, taken);
        tabsAre(activity, "10:00 明日开抢", "12:00 明日开抢", "15:00 明日开抢", "20:00 明日开抢");
    }

    @Test
    public void oldCardIsRefusedAndALateTakeFindsThePeriodOver() throws Exception {
        backend.backend.setTime("2016-12-12 10:30:00");
        LoginActivityTest.signedIn("wangwu", "wangwu2016");
        HourSpikeActivity activity = open("老昆明过桥米线10元代金券").get();
        TestUi.click(activity, "立即秒杀");
        // This user's card is not new, so the take is refused and no screen starts.
        assertEquals("抱歉，只有新卡用户才能参与活动", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        LoginActivityTest.signedIn("zhangsan", "123456");
        // Signing in an eligible user and moving the clock just past 11:00 makes the same take
        // land on the over screen.
        backend.backend.setTime("2016-12-12 11:00:30");
        TestUi.click(activity, "立即秒杀");
        started(activity, SpikeOverActivity.class);
        assertEquals("不在本场秒杀时间内", ShadowToast.getTextOfLatestToast());

        // Built with no intent; its close button finishes it.
        SpikeNextTimeActivity nextTime = Robolectric.buildActivity(SpikeNextTimeActivity.class).setup().get();
        TestUi.click(nextTime, "关闭");
        assertTrue(nextTime.isFinishing());
    }

    @Test
    public void screenOpenWhileTheLastCouponGoesHearsItsHeldOrderThenNoneLeft() throws Exception {
        // The 12:00 period is open at half past twelve; this screen is opened signed out and keeps
        // showing 19 taken.
        backend.backend.setTime("2016-12-12 12:30:00");
        HourSpikeActivity stale = open("翠湖茶楼20元代金券").get();
        assertEquals("已抢19张", TestUi.text(stale, R.id.hoursspike_codeqty));

        LoginActivityTest.signedIn("lisi", "lisi2016");
        HourSpikeActivity activity = open("翠湖茶楼20元代金券").get();
        TestUi.click(activity, "立即秒杀");
        started(activity, SpikeOrderActivity.class);
        // A screen opened after that take shows 20 taken and sold out, so the one just taken was
        // the last.
        HourSpikeActivity soldOut = open("翠湖茶楼20元代金券").get();
        TestUi.waitForText(soldOut, R.id.hoursspike_okbtn, "已抢光");
        assertFalse(soldOut.findViewById(R.id.hoursspike_okbtn).isEnabled());
        assertEquals("已抢20张", TestUi.text(soldOut, R.id.hoursspike_codeqty));

        // The stale screen still allows a take; for the user holding the last order it opens the
        // pay popup.
        TestUi.click(stale, "立即秒杀");
        started(stale, SpiketakedPayActivity.class);
        assertEquals("您已抢到本场的券，请尽快支付", ShadowToast.getTextOfLatestToast());

        LoginActivityTest.signedIn("zhangsan", "123456");
        TestUi.click(stale, "立即秒杀");
        // For a user without an order, the stale screen's take finds none left and opens the
        // none-left screen.
        Intent noneIntent = started(stale, SpikeHasNoActivity.class);
        SpikeHasNoActivity none = Robolectric.buildActivity(SpikeHasNoActivity.class, noneIntent).setup().get();
        TestUi.click(none, "抢下一场");
        // That screen's "next period" answer moves every tab of the stale screen to tomorrow.
        answer(stale, noneIntent, none);
        tabsAre(stale, "10:00 明日开抢", "12:00 明日开抢", "15:00 明日开抢", "20:00 明日开抢");
    }
}
