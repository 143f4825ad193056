/*
 * Tests the card no-password-pay setting. Switching it on runs through a protocol screen and a
 * limit screen, each started for a result, and the test passes their results back with
 * ScreenResults.answer, innermost first. Switching off clears the setting on the backend, and a
 * stopped server leaves the toggle on. The @Before method signs in, opens the screen and waits for
 * its loading dialog, and it leaves the activity and toggle in fields for the tests.
 */
package com.garneren.android.activity.settings;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garneren.android.BackendRule;
import com.garneren.android.activity.login.LoginActivityTest;
import com.garneren.android.R;
import com.garneren.android.ScreenResults;
import com.garneren.android.TestUi;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardNoPwdPayActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    CardNoPwdPayActivity activity;
    ToggleButton toggle;

    @Before
    public void open() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        activity = Robolectric.buildActivity(CardNoPwdPayActivity.class).setup().get();
        toggle = (ToggleButton) activity.findViewById(R.id.cardnopwdpay_mTogBtn);
        // Waits for the latest dialog to close so the first reads see the loaded card data.
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    /**
     * Polls the limit label until it equals the given text, such as "100元/笔" or the empty text
     * after switching off.
     */
    void waitFor(final String limit) throws Exception {
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return limit.equals(((TextView) activity.findViewById(R.id.cardnopwdpay_amount)).getText().toString());
            }
        });
    }

    @Test
    public void onThroughTheProtocolAndTheLimitThenOff() throws Exception {
        assertEquals("6201000000000001", ((TextView) activity.findViewById(R.id.cardnopwdpay_cardnum)).getText().toString());
        // Tapping the toggle while it is off opens the protocol screen instead of switching at
        // once.
        toggle.performClick();
        CardNoPwdPayProtocolActivity protocol = ScreenResults.open(activity, CardNoPwdPayProtocolActivity.class);
        // "下一步" stays disabled until the checkbox is ticked.
        assertFalse(protocol.findViewById(R.id.cardnopwdpay_protocol_next).isEnabled());
        protocol.findViewById(R.id.cardnopwdpay_protocol_checkbox).performClick();
        TestUi.click(protocol, "下一步");
        final CardNoPwdPaySetActivity set = ScreenResults.open(protocol, CardNoPwdPaySetActivity.class);
        ((EditText) set.findViewById(R.id.cardnopwdpayset_amount)).setText("100");
        ((EditText) set.findViewById(R.id.cardnopwdpayset_pwd)).setText("111111");
        // The backend refuses "111111" with a card-password toast; the screen stays open for a
        // retry.
        TestUi.click(set, "确定");
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "卡密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ((EditText) set.findViewById(R.id.cardnopwdpayset_pwd)).setText("888888");
        TestUi.click(set, "确定");
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return set.isFinishing();
            }
        });
        // The results go innermost first: the limit screen's to the protocol, then the protocol's
        // to the main screen, which then reloads and shows the limit.
        ScreenResults.answer(protocol, set);
        ScreenResults.answer(activity, protocol);
        waitFor("100元/笔");
        assertTrue(toggle.isChecked());

        // The limit row opens the limit screen with the current limit.
        activity.findViewById(R.id.cardnopwdpay_nopwdpaylable).performClick();
        // The limit screen opens prefilled with "100", taken from the current limit.
        CardNoPwdPaySetActivity change = ScreenResults.open(activity, CardNoPwdPaySetActivity.class);
        assertEquals("100", ((EditText) change.findViewById(R.id.cardnopwdpayset_amount)).getText().toString());

        // Switching off needs no extra screen: the label empties, the limit row is hidden and the
        // backend card's noPwdPay becomes "0".
        toggle.performClick();
        waitFor("");
        assertFalse(toggle.isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.cardnopwdpay_nopwdpaylable).getVisibility());
        assertEquals("0", backend.backend.cards.getAsJsonObject("6201000000000001").get("noPwdPay").getAsString());
    }

    @Test
    public void switchingOffWithTheServerDownLeavesItOn() throws Exception {
        // The card is turned on with a limit of 200 on the backend, and the screen is reopened
        // because the one from @Before loaded the old state.
        backend.backend.cards.getAsJsonObject("6201000000000001").addProperty("noPwdPay", "1");
        backend.backend.cards.getAsJsonObject("6201000000000001").addProperty("noPwdPayAmt", "200");
        activity = Robolectric.buildActivity(CardNoPwdPayActivity.class).setup().get();
        toggle = (ToggleButton) activity.findViewById(R.id.cardnopwdpay_mTogBtn);
        waitFor("200元/笔");
        // Stopping the server makes the switch-off request fail, so the toggle must stay checked
        // after the network toast.
        backend.backend.stop();
        toggle.performClick();
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(toggle.isChecked());
    }

    @Test
    public void leavingTheProtocolByTheArrowTurnsTheToggleBack() throws Exception {
        toggle.performClick();
        CardNoPwdPayProtocolActivity protocol = ScreenResults.open(activity, CardNoPwdPayProtocolActivity.class);
        // The back arrow returns RESULT_OK, yet the main screen turns the toggle back off, which
        // the test polls for.
        protocol.onBackOnclick();
        assertEquals(Activity.RESULT_OK, shadowOf(protocol).getResultCode());
        ScreenResults.answer(activity, protocol);
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !toggle.isChecked();
            }
        });
    }
}
