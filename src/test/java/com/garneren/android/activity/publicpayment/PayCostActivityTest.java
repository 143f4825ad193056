/*
 * Tests the bill payment screen for three bill types given as the "type" extra: "4" for fixed
 * line, "6" for cable TV and "5" for broadband, each setting its own title and number label. The
 * helpers open the screen, and they enter a number by focusing the number field, typing and moving
 * focus to the amount field, which starts the bill lookup. They pay by typing an amount and
 * tapping "确认支付". The card payment is decided by CardPayService's paid flag, which tests set and
 * which is reset after each one. The tests cover choosing another company, the minimum and
 * whole-number amount rules, unknown numbers, a slow company list and a stopped server.
 */
package com.garneren.android.activity.publicpayment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cardpay.CardPayService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayCostActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void unpaid() {
        CardPayService.setPaid(false);
    }

    static PayCostActivity open(String type) {
        return Robolectric.buildActivity(PayCostActivity.class, new Intent().putExtra("type", type)).setup().get();
    }

    /**
     * Types the number and leaves the field, which looks up its bill.
     */
    static void enterNumber(PayCostActivity activity, String number) {
        // Focus goes to the number field before typing so that moving it to the amount field
        // afterwards counts as leaving the field, which is what starts the lookup.
        activity.findViewById(R.id.paycost_numberedit).requestFocus();
        ((EditText) activity.findViewById(R.id.paycost_numberedit)).setText(number);
        activity.findViewById(R.id.paycost_amountedit).requestFocus();
    }

    static void pay(PayCostActivity activity, String amount) {
        ((EditText) activity.findViewById(R.id.paycost_amountedit)).setText(amount);
        TestUi.click(activity, "确认支付");
    }

    @Test
    public void fixedLineBillOfAChosenCompanyIsPaid() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        PayCostActivity activity = open("4");
        TestUi.waitForText(activity, R.id.paycost_company_text, "中国电信昆明分公司");
        assertEquals("固定电话", TestUi.text(activity, R.id.toolbar_title));
        assertEquals("电话号码", TestUi.text(activity, R.id.paycost_numbername));

        TestUi.click(activity, "中国电信昆明分公司");
        ShadowActivity.IntentForResult choose = TestUi.startedForResult(activity);
        // The chooser runs as its own activity from the started intent, and its result is handed
        // back to the bill screen with receiveResult.
        ChooseCompanyActivity chooser = Robolectric.buildActivity(ChooseCompanyActivity.class, choose.intent).setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.choosecompany_list);
        TestUi.texts(list, R.id.choosecompany_item_name);
        // Clicking row 1 picks the second company in the list, whose name then replaces the
        // default on the bill screen.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(activity).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("中国联通昆明分公司", TestUi.text(activity, R.id.paycost_company_text));

        enterNumber(activity, "0871-7654321");
        TestUi.waitForText(activity, R.id.paycost_amountowe, "未欠费");
        assertEquals("李*", TestUi.text(activity, R.id.paycost_name));
        assertTrue(activity.findViewById(R.id.paycost_loadingbutton).isEnabled());
        // "5" is below the fixed-line minimum of 10, so the tip screen opens with that rule and
        // nothing is paid.
        pay(activity, "5");
        Payments.assertTip(activity, "固定电话", "请输入不小于10的整数");

        // Not paid: the screen stays as it was.
        pay(activity, "20");
        // With the paid flag false the card payment is refused, so no screen starts and the
        // entered number is kept.
        Payments.waitForPayAnswer();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("0871-7654321", TestUi.text(activity, R.id.paycost_numberedit));

        CardPayService.setPaid(true);
        pay(activity, "20");
        // A paid answer opens the result with order source "4" and type "4", and the bill screen
        // empties both of its fields.
        TransactionResultActivity result = Payments.resultShowsPaid(activity, "4", "4");
        assertEquals("充值固话费", TestUi.text(result, R.id.toolbar_title));
        assertEquals("中国联通昆明分公司", TestUi.text(result, R.id.transactiondetails_transactioncomp));
        assertEquals("0871-7654321", TestUi.text(result, R.id.transactiondetails_transactionacctnum));
        assertEquals("", TestUi.text(activity, R.id.paycost_numberedit));
        assertEquals("", TestUi.text(activity, R.id.paycost_amountedit));
    }

    @Test
    public void aNumberLeftBeforeTheCompaniesCameAndAnAmountWithCents() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        PayCostActivity activity;
        // The server is slow: the number is left before the companies come.
        synchronized (backend.backend) {
            activity = open("4");
            enterNumber(activity, "0871-1234567");
        }
        TestUi.waitForText(activity, R.id.paycost_company_text, "中国电信昆明分公司");
        // Entering the number again once the companies show is what brings up the bill owed.
        enterNumber(activity, "0871-1234567");
        TestUi.waitForText(activity, R.id.paycost_amountowe, "欠费 35.50元");
        // "35.50" matches the amount owed but has cents, so it fails the whole-number rule with
        // the same tip as a too-small amount.
        pay(activity, "35.50");
        Payments.assertTip(activity, "固定电话", "请输入不小于10的整数");
    }

    @Test
    public void tvBillChecksItsMinimumAndItsNumberAndADeadServerClosesTheDialog() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        PayCostActivity activity = open("6");
        TestUi.waitForText(activity, R.id.paycost_company_text, "昆明广电网络");
        enterNumber(activity, "8000999999");
        // An unknown cable number opens the tip screen and leaves the pay button disabled.
        Payments.assertTip(activity, "有线电视", "未查询到该号码的缴费信息");
        assertFalse(activity.findViewById(R.id.paycost_loadingbutton).isEnabled());

        enterNumber(activity, "8000123456");
        TestUi.waitForText(activity, R.id.paycost_amountowe, "余额 45.00元");
        assertEquals("钱**", TestUi.text(activity, R.id.paycost_name));
        pay(activity, "50");
        // Cable TV has a minimum of 100, so 50 is refused with its own tip.
        Payments.assertTip(activity, "有线电视", "请输入不小于100的整数");

        // Stopping the server makes the next payment fail on the network; once the toast shows,
        // the progress dialog must be closed rather than left on screen.
        backend.backend.stop();
        pay(activity, "100");
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deadServerOffersToLoadTheCompaniesAgain() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        // With the server stopped before the screen opens, the company load fails and the loading
        // view shows a visible retry message.
        backend.backend.stop();
        final PayCostActivity activity = open("5");
        assertEquals("宽带缴费", TestUi.text(activity, R.id.toolbar_title));
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View retry = TestUi.find(activity.findViewById(R.id.paycost_loadingview), "网络连接失败，请稍后重试");
                return retry != null && retry.isShown();
            }
        });
    }
}
