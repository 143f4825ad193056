/*
 * Tests the water, electricity and gas bill list screen. It is opened with "type" and "billNumber"
 * extras, loads that number's bills from the fake backend and pays the first listed bill through
 * the card-pay flow. Whether that flow completes is decided by the static CardPayService flag,
 * which the @After method resets. A paid bill drops off the list, and a number without bills or a
 * stopped server shows a reload view.
 */
package com.garneren.android.activity.publicpayment;

import android.content.Intent;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import cardpay.CardPayService;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WegTransactionsActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void unpaid() {
        CardPayService.setPaid(false);
    }

    /**
     * Builds and resumes the bill screen for one type and bill number.
     */
    static WegTransactionsActivity open(String type, String billNumber) {
        return Robolectric.buildActivity(WegTransactionsActivity.class,
                new Intent().putExtra("type", type).putExtra("billNumber", billNumber)).setup().get();
    }

    /**
     * Polls until a view holding the message inside the loading view is shown; a hidden match does
     * not count.
     */
    static void waitForRetry(final WegTransactionsActivity activity, final String message) throws Exception {
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View retry = TestUi.find(activity.findViewById(R.id.wegtransactions_loadingview), message);
                return retry != null && retry.isShown();
            }
        });
    }

    @Test
    public void twoBillsOfANumberAndOneIsPaid() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        final WegTransactionsActivity activity = open("0", "SH0012345");
        assertEquals("缴纳水费", TestUi.text(activity, R.id.toolbar_title));
        // The list fills asynchronously, so the test waits for exactly two amount rows before
        // reading the rows.
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestUi.texts(activity.getWindow().getDecorView(), R.id.chooseweg_item_amount).size() == 2;
            }
        });
        View root = activity.getWindow().getDecorView();
        assertEquals(Arrays.asList("36.80", "42.50"), TestUi.texts(root, R.id.chooseweg_item_amount));
        assertEquals(Arrays.asList("*三丰", "*三丰"), TestUi.texts(root, R.id.chooseweg_item_name));
        assertEquals(Arrays.asList("水户号", "水户号"), TestUi.texts(root, R.id.chooseweg_item_numberlable));
        // Only the first bill carries a late-fee line; the second row's late-fee text is empty.
        assertEquals(Arrays.asList("含1.80元(滞纳金)", ""), TestUi.texts(root, R.id.chooseweg_item_delayamount));

        CardPayService.setPaid(true);
        // "缴费" pays the first listed bill, the one of 36.80, as the result screen's amount
        // confirms.
        TestUi.click(activity, "缴费");
        TransactionResultActivity result = Payments.resultShowsPaid(activity, "1", "0");
        assertEquals("缴纳水费", TestUi.text(result, R.id.toolbar_title));
        assertEquals("昆明自来水集团", TestUi.text(result, R.id.transactiondetails_transactioncomp));
        assertEquals("SH0012345", TestUi.text(result, R.id.transactiondetails_transactionacctnum));
        assertEquals("36.80", TestUi.text(result, R.id.transactiondetails_transactionorderamt));
        // After payment the list reloads to hold only the remaining bill.
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestUi.texts(activity.getWindow().getDecorView(), R.id.chooseweg_item_amount).equals(Collections.singletonList("42.50"));
            }
        });

        // An electricity and a gas bill are paid the same way.
        for (String[] bill : new String[][]{{"1", "DF0012345", "52.30", "昆明供电局"}, {"2", "RQ0012345", "28.00", "昆明燃气"}}) {
            WegTransactionsActivity other = open(bill[0], bill[1]);
            TestUi.waitForText(other, R.id.chooseweg_item_amount, bill[2]);
            TestUi.click(other, "缴费");
            assertEquals(bill[3], TestUi.text(Payments.resultShowsPaid(other, "1", bill[0]), R.id.transactiondetails_transactioncomp));
        }
    }

    @Test
    public void aNumberWithoutBillsAndADeadServerOfferToLoadAgain() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        // "SH0000000" has no bills, so the loading view shows the not-found message with a reload
        // button.
        WegTransactionsActivity activity = open("0", "SH0000000");
        waitForRetry(activity, "未查询到该号码的缴费信息");
        backend.backend.stop();
        TestUi.click(activity, "重新加载");
        waitForRetry(activity, "网络连接失败，请稍后重试");
    }
}
