/*
 * Checks the transaction details and result screens against the fake backend. phoneOrder creates a
 * real unpaid phone top-up through OrderRequest, and the details screen is then opened with that
 * order number and must show the fields as the backend stores them. Other tests check the title
 * chosen from the "type" and "orderSource" extras, and the retry view shown for an unknown order
 * or a stopped server. phoneOrder and waitForRetry are static and package-visible.
 */
package com.garneren.android.activity.publicpayment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garneren.android.BackendRule;
import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.garneren.android.request.OrderRequest;
import com.garneren.library.http.listener.JsonRequestListener;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransactionDetailsActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Creates an unpaid phone top-up the way the top-up screen asks for it.
     */
    static String phoneOrder() throws Exception {
        // A one-element array lets the anonymous listener, which may only capture final locals,
        // hand the order number back to this method.
        final String[] orderNumber = new String[1];
        OrderRequest request = new OrderRequest("https://api.example/order/phonechargeorder/createorder");
        // Fixed test account, card, number and amount; the backend answers with a JSON body
        // holding orderNumber.
        request.setEntity(request.createCreateFbcOrder("oZS0001", "50", "4", "4", "13800000001", "0", "YD01", "6201000000000001"));
        request.setIRequestListener(new JsonRequestListener() {
            @Override
            public void onSuccess(Object o) {
                orderNumber[0] = ((JSONObject) o).optJSONObject("body").optString("orderNumber");
            }

            @Override
            public void onFilure(Exception e) {
            }
        });
        request.execute();
        // The request answers asynchronously through the listener, so the method polls until the
        // slot is filled.
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return orderNumber[0] != null;
            }
        });
        return orderNumber[0];
    }

    @Test
    public void detailsShowTheOrderAsTheBackendHoldsIt() throws Exception {
        String orderNumber = phoneOrder();
        // orderSource "4" and type "3" are the pair that the phone top-up test's result screen is
        // checked against.
        Intent intent = new Intent().putExtra("orderSource", "4").putExtra("orderNumber", orderNumber).putExtra("type", "3");
        TransactionDetailsActivity activity = Robolectric.buildActivity(TransactionDetailsActivity.class, intent).setup().get();
        // Waiting on the status text makes sure the load has finished before the other fields are
        // read.
        TestUi.waitForText(activity, R.id.transactiondetails_transactionstatus, "创建待支付");
        assertEquals("充值话费", TestUi.text(activity, R.id.toolbar_title));
        // The amount is shown with a "- " prefix; the backend holds "50".
        assertEquals("- 50", TestUi.text(activity, R.id.transactiondetails_transactionamount));
        assertEquals("中国移动", TestUi.text(activity, R.id.transactiondetails_transactioncomp));
        assertEquals("话费充值", TestUi.text(activity, R.id.transactiondetails_transactiontype));
        assertEquals("13800000001", TestUi.text(activity, R.id.transactiondetails_transactionacctnum));
        assertEquals(orderNumber, TestUi.text(activity, R.id.transactiondetails_transactionordernum));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.transactiondetails_transactiontip).getVisibility());
        TestUi.click(activity, "完成");
        // "完成" finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aGasBillHasItsTitle() {
        // One intent, type "2" with source "1", gives both the result and the details screen the
        // same title.
        Intent intent = new Intent().putExtra("orderSource", "1").putExtra("orderNumber", "1000").putExtra("type", "2");
        assertEquals("缴纳燃气费", TestUi.text(Robolectric.buildActivity(TransactionResultActivity.class, intent).setup().get(), R.id.toolbar_title));
        assertEquals("缴纳燃气费", TestUi.text(Robolectric.buildActivity(TransactionDetailsActivity.class, intent).setup().get(), R.id.toolbar_title));
    }

    @Test
    public void unknownOrderOrDeadServerOffersARetry() throws Exception {
        // Order number "8000" is unknown to the backend, which gives "订单不存在" in the retry view;
        // after the server stops, reloading gives the network message instead.
        Intent intent = new Intent().putExtra("orderSource", "8").putExtra("orderNumber", "8000").putExtra("type", "3");
        TransactionResultActivity activity = Robolectric.buildActivity(TransactionResultActivity.class, intent).setup().get();
        waitForRetry(activity, "订单不存在");
        backend.backend.stop();
        TestUi.click(activity, "重新加载");
        waitForRetry(activity, "网络连接失败，请稍后重试");
    }

    /**
     * Finds a view holding the message inside the loading view and polls until it is shown, since
     * a matching view that exists but is hidden does not count.
     */
    static void waitForRetry(final Activity activity, final String message) throws Exception {
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View retry = TestUi.find(activity.findViewById(R.id.transactiondetails_loaddingview), message);
                return retry != null && retry.isShown();
            }
        });
    }
}
