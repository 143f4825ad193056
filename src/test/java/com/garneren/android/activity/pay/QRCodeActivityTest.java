/*
 * Tests the payment-code screen. The screen shows a code image once the backend answers, swaps in
 * a new code on tap and links to the help page. When a merchant consumes the shown code on the
 * backend, it opens the transaction result by itself, through the polling its timer drives. The
 * first test follows that order into its details screen and the account tab. The second signs in a
 * user without cards, expects a "卡号不存在" toast after a refresh, and cancels the timer in a finally
 * block so the polling stops whatever fails.
 */
package com.garneren.android.activity.pay;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garneren.android.BackendRule;
import com.garneren.android.activity.login.LoginActivityTest;
import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.garneren.android.activity.BaseWebActivity;
import com.garneren.android.activity.MainAcativity;
import com.garneren.android.activity.publicpayment.Payments;
import com.garneren.android.activity.publicpayment.TransactionDetailsActivity;
import com.garneren.android.activity.publicpayment.TransactionResultActivity;
import com.garneren.android.fragment.MyAccFragmentTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void theCodeChangesOnTapAndReportsWhenAMerchantTakesIt() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        ActivityController<QRCodeActivity> controller = Robolectric.buildActivity(QRCodeActivity.class).setup();
        final QRCodeActivity activity = controller.get();
        final ImageView qr = (ImageView) activity.findViewById(R.id.qrcode_qr);
        // The first code arrives asynchronously, so the test waits for a drawable before it
        // records the code and the image.
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return qr.getDrawable() != null;
            }
        });
        // featurecode is read straight from the activity, both to tell the codes apart and to hand
        // the shown one to the backend.
        final String first = activity.featurecode;
        Drawable shown = qr.getDrawable();

        activity.findViewById(R.id.qrcode_updatelable).performClick();
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The refresh is done once featurecode changes; the image must then be a different
                // drawable object, not the old one reused.
                return !first.equals(activity.featurecode);
            }
        });
        assertNotSame(shown, qr.getDrawable());

        TestUi.click(activity, "常见问题");
        Intent help = TestUi.startedForResult(activity).intent;
        assertEquals(BaseWebActivity.class.getName(), help.getComponent().getClassName());
        // The help link opens the web screen for a result, with a URL ending in the
        // common-questions path.
        assertTrue(help.getStringExtra("url").endsWith("/About/About/CommonQuestion"));

        // A merchant's scanner takes the code the screen shows; the next poll reports it paid.
        String orderNumber = backend.backend.consume(activity.featurecode, "昆明百货大楼", "25.00");
        // No tap comes between the consume and this check: the result screen is started by the
        // code screen and carries the backend's order number and order source "2".
        Intent next = TestUi.startedForResult(activity).intent;
        assertEquals(TransactionResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(orderNumber, next.getStringExtra("orderNumber"));
        assertEquals("2", next.getStringExtra("orderSource"));
        TransactionResultActivity result = Robolectric.buildActivity(TransactionResultActivity.class, next).setup().get();
        TestUi.waitForText(result, R.id.transactiondetails_transactionstatus, "支付成功");
        assertEquals("昆明百货大楼", TestUi.text(result, R.id.transactiondetails_transactioncomp));
        controller.destroy();

        // Its details show what the card paid; the account tab counts no saving on a plain purchase.
        TransactionDetailsActivity details = Robolectric.buildActivity(TransactionDetailsActivity.class, next).setup().get();
        TestUi.waitForText(details, R.id.transactiondetails_transactionamount, "- 25.00");
        MainAcativity main = Robolectric.buildActivity(MainAcativity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(2).performClick();
        TestUi.waitForText(main, R.id.myacc_savexeplain, "本月用券所省");
        assertEquals("0.00", TestUi.text(main, R.id.myacc_save));
    }

    @Test
    public void aUserWithoutCardsIsToldTheCardIsUnknown() throws Exception {
        LoginActivityTest.signedIn("sunqi", "sunqi2016");
        ActivityController<QRCodeActivity> controller = Robolectric.buildActivity(QRCodeActivity.class);
        try {
            controller.setup().get().findViewById(R.id.qrcode_updatelable).performClick();
            TestUi.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The wait counts two toasts, and only the text of the latest one is checked.
                    return ShadowToast.shownToastCount() >= 2;
                }
            });
            assertEquals("卡号不存在", ShadowToast.getTextOfLatestToast());
            controller.destroy();
        } finally {
            // Stops the polls also when the screen failed, so none reaches a later test.
            controller.get().timer.cancel();
        }
    }
}
