/*
 * Tests the petrol card top-up screen. Typing a card number sets its issuer at once from the
 * number, then shows the holder's masked name from the backend. The amount is picked from four
 * fixed buttons before "确认充值". As in the bill tests, CardPayService's paid flag decides the card
 * payment and is reset after each test. The first test covers a missing amount, an unpaid attempt,
 * a paid one that opens the result and clears the card field, and the instructions screen; the
 * second covers an unknown card and a stopped server.
 */
package com.garneren.android.activity.publicpayment;

import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cardpay.CardPayService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PetrolCardChargeActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void unpaid() {
        CardPayService.setPaid(false);
    }

    @Test
    public void cardShowsItsHolderAndAPaidTopUpShowsTheResult() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        PetrolCardChargeActivity activity = Robolectric.buildActivity(PetrolCardChargeActivity.class).setup().get();
        EditText card = (EditText) activity.findViewById(R.id.petrol_card);
        card.setText("1000113200000000001");
        // The issuer label is checked without waiting, while the holder's name comes from the
        // backend and needs waitForText.
        assertEquals("中石油", TestUi.text(activity, R.id.petrol_number_type));
        TestUi.waitForText(activity, R.id.petrol_number_tip, "张*");
        assertEquals(Arrays.asList("100元", "200元", "500元", "1000元"),
                TestUi.texts(activity.getWindow().getDecorView(), R.id.charge_button));
        TestUi.click(activity, "确认充值");
        // No amount has been chosen yet, so the toast asks for one and no payment starts.
        assertEquals("请选择充值金额！", ShadowToast.getTextOfLatestToast());

        // Not paid: the screen stays as it was.
        TestUi.click(activity, "200元");
        TestUi.click(activity, "确认充值");
        Payments.waitForPayAnswer();
        TestUi.texts(activity.getWindow().getDecorView(), R.id.charge_button);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("1000113200000000001", card.getText().toString());

        CardPayService.setPaid(true);
        // The card's 128.50 is short of the top-up.
        backend.backend.cards.getAsJsonObject("6201000000000001").addProperty("cardBalance", "500.00");
        TestUi.click(activity, "确认充值");
        // A paid top-up opens the result with order source "8" and type "3", showing the card
        // number and the chosen 200.
        TransactionResultActivity result = Payments.resultShowsPaid(activity, "8", "3");
        assertEquals("加油卡充值", TestUi.text(result, R.id.toolbar_title));
        assertEquals("加油卡号", TestUi.text(result, R.id.transactiondetails_transactionacctlable));
        assertEquals("1000113200000000001", TestUi.text(result, R.id.transactiondetails_transactionacctnum));
        assertEquals("200", TestUi.text(result, R.id.transactiondetails_transactionorderamt));
        // The paid top-up clears the card field, so the next tap fails the card-number check with
        // its own toast.
        assertEquals("", card.getText().toString());
        TestUi.click(activity, "确认充值");
        assertEquals("请输入正确的加油卡卡号！", ShadowToast.getTextOfLatestToast());

        // The instructions screen is started plainly, not for a result, so it is read with
        // getNextStartedActivity.
        TestUi.click(activity, "充值说明");
        PetrolTipsActivity tips = Robolectric.buildActivity(PetrolTipsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("加油卡充值说明", TestUi.text(tips, R.id.toolbar_title));
    }

    @Test
    public void unknownCardOrDeadServerIsRefused() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        PetrolCardChargeActivity activity = Robolectric.buildActivity(PetrolCardChargeActivity.class).setup().get();
        EditText card = (EditText) activity.findViewById(R.id.petrol_card);
        card.setText("9000000000000099");
        assertEquals("中石化", TestUi.text(activity, R.id.petrol_number_type));
        // An unknown card opens the tip screen, and paying afterwards is refused until a new
        // number is entered.
        Payments.assertTip(activity, "加油卡充值", "加油卡号不存在");
        TestUi.click(activity, "确认充值");
        assertEquals("请重新输入加油卡号后重试！", ShadowToast.getTextOfLatestToast());

        card.setText("9000000000000001");
        TestUi.waitForText(activity, R.id.petrol_number_tip, "李*");
        // With a known card looked up, stopping the server makes the payment itself fail, reported
        // on the same tip screen as a lookup error.
        backend.backend.stop();
        TestUi.click(activity, "500元");
        TestUi.click(activity, "确认充值");
        Payments.assertTip(activity, "加油卡充值", "网络连接失败，请稍后重试");
    }
}
