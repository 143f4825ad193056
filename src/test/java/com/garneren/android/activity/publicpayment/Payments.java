package com.garneren.android.activity.publicpayment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.garneren.android.activity.login.LoginActivityTest;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the payment screens' tests share.
 */
public class Payments {

    /**
     * Checks that the latest screen started for a result is the tip screen with this title and
     * tip.
     */
    static void assertTip(Activity activity, String title, String tip) throws Exception {
        Intent intent = TestUi.startedForResult(activity).intent;
        assertEquals(PaycostTipActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(tip, intent.getStringExtra("tip"));
    }

    /**
     * Waits until the tapped order has been created and the card pay has answered.
     */
    static void waitForPayAnswer() throws Exception {
        // The dialog shown at the tap; the wait ends only when a later dialog has replaced it and
        // has closed.
        final Dialog asking = ShadowDialog.getLatestDialog();
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != asking && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    /**
     * Opens the result screen the paying screen started, waits for the paid order and goes back;
     * hands the result back to the paying screen and returns the result screen.
     */
    static TransactionResultActivity resultShowsPaid(Activity payer, String orderSource, String type) throws Exception {
        ShadowActivity.IntentForResult next = TestUi.startedForResult(payer);
        assertEquals(TransactionResultActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(orderSource, next.intent.getStringExtra("orderSource"));
        assertEquals(type, next.intent.getStringExtra("type"));
        TransactionResultActivity result = Robolectric.buildActivity(TransactionResultActivity.class, next.intent).setup().get();
        TestUi.waitForText(result, R.id.transactiondetails_transactionstatus, "支付成功");
        // Once the paid status is shown, the loading view is gone.
        assertEquals(View.GONE, result.findViewById(R.id.transactiondetails_loaddingview).getVisibility());
        result.onBackOnclick();
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        // The result is handed to the paying screen by hand with no data, as Robolectric does not
        // deliver it.
        shadowOf(payer).receiveResult(next.intent, Activity.RESULT_OK, null);
        return result;
    }
}
