/*
 * Tests the card top-up screen paying through WeChat, under Robolectric with BackendRule's server
 * and a signed-in user. payWithWeChat taps pay and builds the WeChat entry screen from the intent
 * it started. It feeds that screen WeChat's reply if one was queued, or a pause and resume if not,
 * then passes the screen's result back to the top-up screen by the original request code. The test
 * shows that a zero amount is refused with a toast, an unanswered payment leaves the screen open,
 * and an answered one finishes it and opens the order's details. After each test the WeChat
 * factory is reset so its installed flag and pay result do not carry over.
 */
package com.garneren.android.activity.pay;

import android.content.Intent;
import android.widget.EditText;

import com.garneren.android.BackendRule;
import com.garneren.android.activity.login.LoginActivityTest;
import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.garneren.android.activity.publicpayment.CardChargeTransactionDetailsActivity;
import com.garneren.android.activity.publicpayment.Payments;
import com.garneren.android.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardChargeActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void noWeChat() {
        WXAPIFactory.reset();
    }

    /**
     * Taps pay and answers the WeChat screen it opens: WeChat replies when the stand-in is set to,
     * else the user comes back without paying.
     */
    static void payWithWeChat(CardChargeActivity activity) throws Exception {
        TestUi.click(activity, "微信支付");
        ShadowActivity.IntentForResult next = TestUi.startedForResult(activity);
        assertEquals(WXPayEntryActivity.class.getName(), next.intent.getComponent().getClassName());
        ActivityController<WXPayEntryActivity> weChat = Robolectric.buildActivity(WXPayEntryActivity.class, next.intent).setup();
        // The entry screen starts a reply intent only when a pay result has been set; that reply
        // is removed from the started-for-result queue too, then delivered back to the same screen
        // through newIntent.
        Intent reply = shadowOf(weChat.get()).getNextStartedActivity();
        if (reply != null) {
            shadowOf(weChat.get()).getNextStartedActivityForResult();
            weChat.newIntent(reply);
        } else {
            // With no reply, a pause and resume stands for the user returning from WeChat without
            // paying.
            weChat.pause().resume();
        }
        // WeChat's reply names the same screen, so the result goes back by its request code.
        shadowOf(activity).callOnActivityResult(next.requestCode, shadowOf(weChat.get()).getResultCode(), shadowOf(weChat.get()).getResultIntent());
    }

    @Test
    public void topUpStaysUnpaidUntilWeChatPaysThenShowsItsDetails() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        WXAPIFactory.setWXAppInstalled(true);
        CardChargeActivity activity = Robolectric.buildActivity(CardChargeActivity.class).setup().get();
        // Balance and card number arrive from the backend after setup, so the test waits for the
        // balance before reading the card number.
        TestUi.waitForText(activity, R.id.cardcharge_balance, "128.50");
        assertEquals("6201000000000001", TestUi.text(activity, R.id.cardcharge_cardnum));

        EditText amount = (EditText) activity.findViewById(R.id.cardcharge_amount);
        // An amount of "0" fails the check before any WeChat screen opens; the toast may come
        // later, hence the wait.
        amount.setText("0");
        TestUi.click(activity, "微信支付");
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "充值金额有误".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        amount.setText("50");
        payWithWeChat(activity);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Queues a successful reply for the next payWithWeChat call; the call before it had none,
        // so the screen stayed open and started nothing.
        WXAPIFactory.setPayResult(BaseResp.ErrCode.ERR_OK, null);
        payWithWeChat(activity);
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The details screen is opened with order source "3" and the order number, and it must
        // show the same number, the "+ 50" amount and WeChat as the payer.
        assertEquals("3", next.getStringExtra("orderSource"));
        CardChargeTransactionDetailsActivity details = Robolectric.buildActivity(CardChargeTransactionDetailsActivity.class, next).setup().get();
        TestUi.waitForText(details, R.id.cardcharge_transactiondetails_chargestatus, "支付成功");
        assertEquals("+ 50", TestUi.text(details, R.id.cardcharge_transactiondetails_chargeamount));
        assertEquals("微信支付", TestUi.text(details, R.id.cardcharge_transactiondetails_paybank));
        assertEquals(next.getStringExtra("orderNumber"), TestUi.text(details, R.id.cardcharge_transactiondetails_ordernum));
    }
}
