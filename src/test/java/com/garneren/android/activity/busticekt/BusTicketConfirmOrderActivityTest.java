/*
 * Tests the confirm screen: per-passenger prices with insurance and fee, the free-child counter,
 * the ticket taker, submitting while CardPayService is set unpaid or paid, the pay result screen,
 * and insurance that is not sold or is refused. The helper is cleared before each test, so the
 * remembered destination starts empty, and the paid setting is cleared after each. Orders are
 * built with BusOrders.confirm and sent with BusOrders.submit, which picks the taker.
 */
package com.garneren.android.activity.busticekt;

import android.app.Activity;
import android.content.Intent;

import com.garneren.android.BackendRule;
import com.garneren.android.activity.login.LoginActivityTest;
import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.garneren.android.db.DataBaseHelper;
import com.garneren.android.model.OrderDetailsEntity;
import com.garneren.android.model.SystemStatusEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import cardpay.CardPayService;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BusTicketConfirmOrderActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void freshDatabase() {
        OpenHelperManager.setHelper(null);
    }

    @After
    public void unpaid() {
        // setPaid is called on the class, so its setting would outlive this test without this
        // reset.
        CardPayService.setPaid(false);
    }

    static String rememberedDestination() throws Exception {
        // Reads the siteName row of systemStatus with raw SQL. The first column of the first row
        // is the remembered destination id.
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DataBaseHelper.class).getDao(SystemStatusEntity.class)
                .queryRaw("select statusValue from systemStatus where statusName = 'siteName'").getFirstResult()[0];
    }

    /**
     * Waits for the payment result screen that the confirm screen starts and opens it.
     */
    static BusTicketPayResultActivity payResult(Activity confirm) throws Exception {
        // The class check fails the test at once if the confirm screen started some other screen.
        Intent intent = TestUi.started(confirm);
        assertEquals(BusTicketPayResultActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BusTicketPayResultActivity.class, intent).setup().get();
    }

    @Test
    public void insuredChildrenTakerThenUnpaidAndSubmittedOnce() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        BusTicketConfirmOrderActivity confirm = BusOrders.confirm("1", "08:00", "张三", "李四");
        // The plans load after the screen opens, so the default plan's label is awaited before the
        // prices are read.
        TestUi.waitForText(confirm, R.id.busticket_confirmorder_insurance, "3.0元");
        // Each row is ticket 138.5, insurance 3.0 and fee 5.00, which is 146.50 a passenger; two
        // passengers make 293.00.
        assertEquals(Arrays.asList("￥138.5+3.0+5.00", "￥138.5+3.0+5.00"), TestUi.texts(confirm.getWindow().getDecorView(), R.id.confirmorder_passenger_amount));
        assertEquals("￥293.00", TestUi.text(confirm, R.id.busticket_confirmorder_totelamount));

        // One passenger goes uninsured; then another plan insures everyone again.
        confirm.findViewById(R.id.confirmorder_passenger_radio).performClick();
        // The first row's radio button drops that passenger's 3.0 insurance: 293.00 - 3.00 =
        // 290.00.
        assertEquals("￥290.00", TestUi.text(confirm, R.id.busticket_confirmorder_totelamount));
        TestUi.click(confirm, "保险");
        ShadowActivity.IntentForResult request = TestUi.startedForResult(confirm);
        BusTicketChooseInsuranceActivity plans = Robolectric.buildActivity(BusTicketChooseInsuranceActivity.class, request.intent).setup().get();
        TestUi.click(plans, "5.0元");
        TestUi.click(plans, "确定");
        shadowOf(confirm).receiveResult(request.intent, shadowOf(plans).getResultCode(), shadowOf(plans).getResultIntent());
        assertEquals("5.0元", TestUi.text(confirm, R.id.busticket_confirmorder_insurance));
        // With the 5.0 plan for both passengers: 2 × (138.5 + 5.0 + 5.00) = 297.00.
        assertEquals("￥297.00", TestUi.text(confirm, R.id.busticket_confirmorder_totelamount));

        // Free children: at most the run's two and the passengers' count.
        for (int i = 0; i < 3; i++) {
            TestUi.click(confirm, "+");
        }
        // The third tap of + is ignored at 2 with two passengers, and one tap of - brings it to 1.
        assertEquals("2", TestUi.text(confirm, R.id.busticket_confirmorder_child));
        TestUi.click(confirm, "-");
        assertEquals("1", TestUi.text(confirm, R.id.busticket_confirmorder_child));

        TestUi.click(confirm, "提交订单");
        // Without a taker the submit is refused, and nothing has been remembered yet.
        assertEquals("请选择取票人", BusTicketActivityTest.dialogMessage());
        assertEquals("", rememberedDestination());
        BusOrders.submit(confirm, "李四");
        // The taker label shows the passenger picked in the taker list.
        assertEquals("李四", TestUi.text(confirm, R.id.busticket_confirmorder_takername));

        // The card pay is not paid: the screen stays, with the destination remembered; the order
        // was submitted, so a second submit is refused.
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The destination is written after the submit answers, so it is awaited. 5306 is
                // the destination id BusOrders opens the order screens for.
                return "5306".equals(rememberedDestination());
            }
        });
        TestUi.click(confirm, "提交订单");
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "订单不存在或已提交".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Neither the unpaid submit nor the refused second one started the pay result screen.
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void paidThenTheResultAndBackToTheSearchForm() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        CardPayService.setPaid(true);
        // The card's 128.50 is short of a ticket; the payment is timed by the stand-in's clock.
        backend.backend.cards.getAsJsonObject("6201000000000001").addProperty("cardBalance", "500.00");
        backend.backend.setTime("2016-12-12 10:30:00");
        BusTicketConfirmOrderActivity confirm = BusOrders.confirm("1", "08:00", "张三");
        // One passenger with the default plan: 138.5 + 3.0 + 5.00 = 146.50.
        TestUi.waitForText(confirm, R.id.busticket_confirmorder_totelamount, "￥146.50");
        BusOrders.submit(confirm, "张三");
        BusTicketPayResultActivity result = payResult(confirm);
        // The order number comes from the intent the result screen got and is then awaited on
        // screen, because the details fill in after loading.
        String orderNumber = ((OrderDetailsEntity) result.getIntent().getSerializableExtra("order")).getOrderNumber();
        TestUi.waitForText(result, R.id.busticket_payresult_ordernum, orderNumber);
        assertEquals("昆明大理", TestUi.text(result, R.id.busticket_payresult_busline));
        // The whole 146.50 total is shown as a debit.
        assertEquals("-146.50", TestUi.text(result, R.id.busticket_payresult_ticketamount));
        assertEquals("1", TestUi.text(result, R.id.busticket_payresult_seatnumber));
        // The order time begins with the backend's set time, to the minute.
        assertTrue(TestUi.text(result, R.id.busticket_payresult_ordertime).startsWith("2016-12-12 10:30"));
        assertTrue(TestUi.text(result, R.id.busticket_payresult_ticketpassword).matches("[0-9]{6}"));

        // Leaving goes back to the search form under the order screens, closing them.
        TestUi.click(result, "完成");
        Intent search = shadowOf(result).getNextStartedActivity();
        assertEquals(BusTicketActivity.class.getName(), search.getComponent().getClassName());
        // Masking the flags checks that FLAG_ACTIVITY_CLEAR_TOP is set, whatever other flags are
        // set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, search.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void notInsuredWhereNoPlanIsSoldAndRefusedInsuranceStillPays() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        CardPayService.setPaid(true);
        backend.backend.cards.getAsJsonObject("6201000000000001").addProperty("cardBalance", "500.00");
        // Waiting for insuranceEntities makes the plan list load before 保险 is tapped.
        final BusTicketConfirmOrderActivity confirm = BusOrders.confirm("2", "09:30", "张三");
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return confirm.insuranceEntities != null;
            }
        });
        TestUi.click(confirm, "保险");
        ShadowActivity.IntentForResult request = TestUi.startedForResult(confirm);
        BusTicketChooseInsuranceActivity plans = Robolectric.buildActivity(BusTicketChooseInsuranceActivity.class, request.intent).setup().get();
        TestUi.click(plans, "确定");
        shadowOf(confirm).receiveResult(request.intent, shadowOf(plans).getResultCode(), shadowOf(plans).getResultIntent());
        // Confirming the plan list with no plan chosen leaves the insurance label empty.
        assertEquals("", TestUi.text(confirm, R.id.busticket_confirmorder_insurance));
        assertEquals("￥133.00", TestUi.text(confirm, R.id.busticket_confirmorder_totelamount));
        BusOrders.submit(confirm, "张三");
        // With no insurance, the 133.00 total is exactly what the result screen debits.
        TestUi.waitForText(payResult(confirm), R.id.busticket_payresult_ticketamount, "-133.00");

        // The insurer takes no one past 70: the order goes on without insurance once confirmed.
        BusTicketConfirmOrderActivity old = BusOrders.confirm("1", "08:00", "王大爷");
        // The 146.50 total still includes the 3.0 plan, because the insurance is refused only
        // during payment.
        TestUi.waitForText(old, R.id.busticket_confirmorder_totelamount, "￥146.50");
        BusOrders.submit(old, "王大爷");
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The null checks keep the wait from failing while no dialog, or a dialog without
                // a message view, is the latest.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg) != null
                        && "购买保险失败，是否继续支付".equals(BusTicketActivityTest.dialogMessage());
            }
        });
        // Pressing OK continues without insurance, so the debit is 146.50 less the 3.0 plan,
        // 143.50.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        TestUi.waitForText(payResult(old), R.id.busticket_payresult_ticketamount, "-143.50");
    }
}
