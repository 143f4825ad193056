/*
 * Tests the ticket list and the ticket details screen against the backend that BackendRule
 * supplies, with each test signing a user in first. The list tests go through the status filters,
 * loading more rows, and cancel, pay and refund from the rows. The details tests check the fields
 * and buttons a ticket shows in each state. The static helpers read texts from the window, or pass
 * a condition to TestUi.until so the test can wait for answers that arrive later. The list and the
 * details are separate Robolectric activities, so a details screen is built from the intent the
 * list started.
 */
package com.garneren.android.activity.busticekt;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.garneren.android.BackendRule;
import com.garneren.android.activity.login.LoginActivityTest;
import com.garneren.android.R;
import com.garneren.android.TestUi;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import cardpay.CardPayService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BusTicketMyTicketActivityTest {
    /**
     * Supplies the backend for each test; tests stop it, or change a card's balance in it, through
     * backend.backend.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Tests that pay call CardPayService.setPaid(true), which is static, so it is set back to
     * false here so the next test does not start paid.
     */
    @After
    public void unpaid() {
        CardPayService.setPaid(false);
    }

    static List<String> statuses(Activity activity) {
        // Gives the status text of each list row in the order the rows appear, so an empty list
        // gives an empty list.
        return TestUi.texts(activity.getWindow().getDecorView(), R.id.busticket_ticket_status);
    }

    /**
     * The equals check passes only when the statuses match exactly in count, order and text, so a
     * half-loaded page does not match.
     */
    static void statusesAre(final Activity activity, final List<String> statuses) throws Exception {
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return statuses(activity).equals(statuses);
            }
        });
    }

    static void toast(final String text) throws Exception {
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * The dialog and its message view are checked for null before the message is read, so the
     * condition stays false while no dialog with a message is showing.
     */
    static void dialog(final String message) throws Exception {
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg) != null
                        && message.equals(BusTicketActivityTest.dialogMessage());
            }
        });
    }

    /**
     * The buttons the details show.
     */
    static List<String> buttons(Activity details) {
        List<String> shown = new ArrayList<>();
        // Collects texts in the order cancel, pay, refund, so a screen with only a refund button
        // gives just its text.
        for (int id : new int[]{R.id.busticket_ticketdetails_cancel, R.id.busticket_ticketdetails_pay, R.id.busticket_ticketdetails_refund}) {
            shown.addAll(TestUi.texts(details.getWindow().getDecorView(), id));
        }
        return shown;
    }

    /**
     * Taps the button in the list's row at the position.
     */
    static void tap(BusTicketMyTicketActivity activity, int position, int id) {
        // The position is a child index of the list's layout, so it counts only the rows that are
        // laid out.
        TestUi.list(activity.ticketPr).getChildAt(position).findViewById(id).performClick();
    }

    /**
     * An unpaid order of one ticket, submitted and left unpaid at the card pay.
     */
    static void unpaidOrder() throws Exception {
        BusTicketConfirmOrderActivity confirm = BusOrders.confirm("2", "09:30", "张三");
        TestUi.click(confirm, "取票人");
        BusOrders.pick(confirm, "张三");
        // Keeps the dialog that is open before submitting, so the wait below can tell it apart
        // from the dialog that submitting opens.
        final Dialog asking = ShadowDialog.getLatestDialog();
        TestUi.click(confirm, "提交订单");
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ends once a newer dialog has appeared and then closed, that is, once the submit
                // request has come back and the order is left unpaid.
                return ShadowDialog.getLatestDialog() != asking && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    @Test
    public void eachFilterLoadMoreAndDetailsOfADepartedTicket() throws Exception {
        LoginActivityTest.signedIn("wangwu", "wangwu2016");
        BusTicketMyTicketActivity activity = Robolectric.buildActivity(BusTicketMyTicketActivity.class).setup().get();
        List<String> issued = Collections.nCopies(9, "已出票");
        // The first page holds ten rows, and scrolling to the end loads one more, making eleven.
        statusesAre(activity, Arrays.asList("已出票", "已出票", "已出票", "已取消", "已出票", "已出票", "已出票", "已取消", "已出票", "已出票"));
        TestUi.scrollToEnd(activity.ticketPr);
        statusesAre(activity, Arrays.asList("已出票", "已出票", "已出票", "已取消", "已出票", "已出票", "已出票", "已取消", "已出票", "已出票", "已出票"));

        TestUi.click(activity, "已退款");
        statusesAre(activity, Collections.<String>emptyList());
        // A filter with no orders shows the empty-list image, and the next filter that has rows
        // hides it again.
        assertEquals(View.VISIBLE, activity.noOrderIv.getVisibility());
        TestUi.click(activity, "已取票");
        statusesAre(activity, issued);
        assertEquals(View.GONE, activity.noOrderIv.getVisibility());

        // The details of the newest; its bus has left, so it is not refunded.
        TestUi.click(activity, "2016-05-22");
        // The details screen is built from the intent the list started when the row was clicked,
        // because Robolectric does not open it by itself.
        BusTicketMyTicketDetailsActivity details = Robolectric.buildActivity(BusTicketMyTicketDetailsActivity.class, TestUi.started(activity)).setup().get();
        TestUi.waitForText(details, R.id.busticket_ticketdetails_time, "09:00");
        assertEquals("昆明西部客运站", TestUi.text(details, R.id.busticket_ticketdetails_stationname));
        assertEquals("455749", TestUi.text(details, R.id.busticket_ticketdetails_password));
        assertEquals(Arrays.asList("530102198503151234"), TestUi.texts(details.getWindow().getDecorView(), R.id.item_passenger_certv));
        TestUi.click(details, "退票");
        toast("已过发车时间，不能退票");

        TestUi.click(activity, "已退票");
        statusesAre(activity, Arrays.asList("已取消", "已取消"));

        // With the server gone, a filter shows no rows of the one before.
        backend.backend.stop();
        TestUi.click(activity, "全部");
        toast("网络连接失败，请稍后重试");
        assertEquals(Collections.emptyList(), statuses(activity));
    }

    @Test
    public void cancelPayAndRefundFromTheList() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        unpaidOrder();
        unpaidOrder();
        // Two unpaid orders hold seats, leaving 10; cancelling one gives a seat back (11), and the
        // refund later gives back another (12).
        BusOrders.seatsLeft("2", "10张");
        BusTicketMyTicketActivity activity = Robolectric.buildActivity(BusTicketMyTicketActivity.class).setup().get();
        statusesAre(activity, Arrays.asList("待支付", "待支付"));
        tap(activity, 0, R.id.busticket_cancel);
        toast("取消订单成功");
        BusOrders.seatsLeft("2", "11张");
        // The list still shows it unpaid; its details show the answer's status.
        TestUi.click(activity, "待支付");
        BusTicketMyTicketDetailsActivity cancelled = Robolectric.buildActivity(BusTicketMyTicketDetailsActivity.class, TestUi.started(activity)).setup().get();
        TestUi.waitForText(cancelled, R.id.busticket_ticketdetails_status, "已取消");
        assertEquals(Collections.emptyList(), buttons(cancelled));

        // Card payment succeeds only once it is set as paid and the backend card has a balance
        // large enough for the ticket.
        CardPayService.setPaid(true);
        // The card's 128.50 is short of a ticket.
        backend.backend.cards.getAsJsonObject("6201000000000001").addProperty("cardBalance", "500.00");
        tap(activity, 1, R.id.busticket_pay);
        BusTicketMyTicketDetailsActivity details = Robolectric.buildActivity(BusTicketMyTicketDetailsActivity.class, TestUi.started(activity)).setup().get();
        TestUi.waitForText(details, R.id.busticket_ticketdetails_status, "已出票");

        TestUi.click(activity, "全部");
        // Under the filter that shows everything, the cancelled order comes first, so index 1 is
        // the paid ticket that gets refunded.
        statusesAre(activity, Arrays.asList("已取消", "已出票"));
        tap(activity, 1, R.id.busticket_refund);
        dialog("退票将收取5.0元手续费，您确定要退票吗？");
        // Confirming the fee dialog sends the refund, and the dialog that follows carries the
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        dialog("退款成功");
        BusOrders.seatsLeft("2", "12张");
        TestUi.click(activity, "已退款");
        statusesAre(activity, Arrays.asList("已退款"));
    }

    @Test
    public void detailsOfAnUnpaidOrderThenPaid() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        unpaidOrder();
        BusTicketMyTicketActivity activity = Robolectric.buildActivity(BusTicketMyTicketActivity.class).setup().get();
        statusesAre(activity, Arrays.asList("待支付"));
        TestUi.click(activity, "待支付");
        BusTicketMyTicketDetailsActivity details = Robolectric.buildActivity(BusTicketMyTicketDetailsActivity.class, TestUi.started(activity)).setup().get();
        TestUi.waitForText(details, R.id.busticket_ticketdetails_takername, "张三");
        assertEquals("待支付", TestUi.text(details, R.id.busticket_ticketdetails_status));
        assertEquals("09:30", TestUi.text(details, R.id.busticket_ticketdetails_time));
        // The amount is checked as the text the screen shows, with two decimals.
        assertEquals("133.00", TestUi.text(details, R.id.busticket_ticketdetails_amount));
        assertEquals("5.00元/张", TestUi.text(details, R.id.busticket_ticketdetails_fee));

        // Paid, the order opens again, issued.
        CardPayService.setPaid(true);
        backend.backend.cards.getAsJsonObject("6201000000000001").addProperty("cardBalance", "500.00");
        TestUi.click(details, "支付");
        // Paying from the details starts a fresh details screen, which is built here from the
        // intent the first details screen started.
        BusTicketMyTicketDetailsActivity paid = Robolectric.buildActivity(BusTicketMyTicketDetailsActivity.class, TestUi.started(details)).setup().get();
        TestUi.waitForText(paid, R.id.busticket_ticketdetails_status, "已出票");
        assertEquals(Arrays.asList("退票"), buttons(paid));
        // An issued ticket shows its password group and offers refund as its only button.
        assertTrue(paid.findViewById(R.id.busticket_ticketdetails_passwordgroup).isShown());
    }
}
