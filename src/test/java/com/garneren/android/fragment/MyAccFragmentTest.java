/*
 * Checks the account tab of MainAcativity, reached as the third child of R.id.main_tabs, for a
 * signed-out visitor, a signed-in card holder, users without a card, and a certified card with no
 * mobile number. Sign-in state is set through LoginActivityTest.signedIn, either before the
 * activity is built or between a login request and its result, to mimic a user logging in on the
 * login screen. Gated links start LoginActivity for a result and open their page only after
 * RESULT_OK comes back. ScreenResults carries results from one screen down to the one below it.
 */
package com.garneren.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garneren.android.BackendRule;
import com.garneren.android.R;
import com.garneren.android.ScreenResults;
import com.garneren.android.TestUi;
import com.garneren.android.activity.DialogActivity;
import com.garneren.android.activity.BaseWebActivity;
import com.garneren.android.activity.MainAcativity;
import com.garneren.android.activity.login.LoginActivity;
import com.garneren.android.activity.login.LoginActivityTest;
import com.garneren.android.activity.message.MessageCategoryActivity;
import com.garneren.android.activity.pay.CardChargeActivity;
import com.garneren.android.activity.settings.BindMobileActivity;
import com.garneren.android.activity.settings.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAccFragmentTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Reads the resource id that Robolectric's bitmap shadow recorded when the image was decoded,
     * so the result compares directly with R.mipmap ids. It throws ClassCastException if the view
     * holds anything other than a BitmapDrawable.
     */
    static int image(Activity activity, int id) {
        return shadowOf(((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap()).getCreatedFromResId();
    }

    @Test
    public void signedOutTheGatedLinkSignsInFirstAndGoesOn() throws Exception {
        MainAcativity main = Robolectric.buildActivity(MainAcativity.class).setup().get();
        // Permissions are declined, and the account tab must still work without them.
        TestUi.answerPermissions(main, false);
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(2).performClick();
        assertTrue(main.findViewById(R.id.myacc_unlogin).isShown());
        assertFalse(main.findViewById(R.id.myacc_islogin).isShown());
        // Signed out, the figures still show zero coupons and no bill record.
        assertEquals("0张优惠券", ((TextView) main.findViewById(R.id.myacc_myticketamount)).getText().toString());
        assertEquals("没有账单记录", ((TextView) main.findViewById(R.id.myacc_chargerecordamount)).getText().toString());

        TestUi.click(main, "我的券");
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Robolectric also lists a for-result start among started activities. Draining that copy
        // here keeps the later assertNull about starts made after the result only.
        shadowOf(main).getNextStartedActivity();
        // Back without signing in: nothing opens.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());

        TestUi.click(main, "我的券");
        login = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        // Signing in between the request and RESULT_OK mimics a user who logs in on the login
        // screen, after which the pending link opens its page.
        LoginActivityTest.signedIn("zhangsan", "123456");
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("我的券", page.getStringExtra("title"));
        // The coupons URL carries the signed-in card number and asks for page 0 with ten items.
        assertTrue(page.getStringExtra("url").endsWith("/Customer/Customer/Coupons?cardNumber=6201000000000001&couponsType=1&pageIndex=0&pageSize=10"));
    }

    @Test
    public void signedInTheTabShowsTheCardAndItsFiguresUntilLogOut() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        // The controller is kept so that the activity can be paused and resumed after logging out.
        final ActivityController<MainAcativity> controller = Robolectric.buildActivity(MainAcativity.class).setup();
        final MainAcativity main = controller.get();
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(2).performClick();
        assertTrue(main.findViewById(R.id.myacc_islogin).isShown());
        // waitForText is used where a figure is filled in after the tab is shown, so reading it at
        // once could see the old text.
        TestUi.waitForText(main, R.id.myacc_cardbalance, "128.50");
        assertEquals("6201000000000001", ((TextView) main.findViewById(R.id.myacc_cardnum)).getText().toString());
        assertEquals("13800000001", ((TextView) main.findViewById(R.id.myacc_telephone)).getText().toString());
        // certification_no is the icon shown for this card, which is not certified.
        assertEquals(R.mipmap.certification_no, image(main, R.id.myacc_certificationimg));
        TestUi.waitForText(main, R.id.myacc_earnexplain, "本月抢红包所得");
        assertEquals("0.00", ((TextView) main.findViewById(R.id.myacc_earn)).getText().toString());
        assertEquals("没有账单记录", ((TextView) main.findViewById(R.id.myacc_chargerecordamount)).getText().toString());
        // No message seen yet: every one counts as unread.
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image(main, R.id.myacc_message) == R.mipmap.myacc_hasmessage;
            }
        });
        main.findViewById(R.id.myacc_message).performClick();
        Intent messages = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageCategoryActivity.class.getName(), messages.getComponent().getClassName());
        // Unread counts reach the message screen as one int per category, here twelve, three and
        // zero.
        assertArrayEquals(new int[]{12, 3, 0}, messages.getIntArrayExtra("notReadCount"));

        TestUi.click(main, "设置");
        // open builds the screen that was just started, and answer hands its result back to the
        // screen below. The logout confirmation therefore travels from the dialog to settings and
        // then to main.
        SettingsActivity settings = ScreenResults.open(main, SettingsActivity.class);
        TestUi.click(settings, "退出登录");
        DialogActivity dialog = ScreenResults.open(settings, DialogActivity.class);
        TestUi.click(dialog, "退出登录");
        ScreenResults.answer(settings, dialog);
        ScreenResults.answer(main, settings);
        // Pausing and resuming runs onResume again, where the tab must switch to its signed-out
        // layout.
        controller.pause().resume();
        assertTrue(main.findViewById(R.id.myacc_unlogin).isShown());
        assertEquals("0.00", ((TextView) main.findViewById(R.id.myacc_earn)).getText().toString());
    }

    @Test
    public void aUserWithoutCardsSeesTheTab() throws Exception {
        LoginActivityTest.signedIn("sunqi", "sunqi2016");
        MainAcativity main = Robolectric.buildActivity(MainAcativity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(2).performClick();
        // A signed-in user without any card still gets the signed-in layout rather than the
        // sign-in prompt.
        assertTrue(main.findViewById(R.id.myacc_islogin).isShown());
    }

    @Test
    public void aUserWithoutCardsOpensTheLinks() throws Exception {
        MainAcativity main = Robolectric.buildActivity(MainAcativity.class).setup().get();
        TestUi.answerPermissions(main, false);
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(2).performClick();
        // Signed out, the earnings link first starts LoginActivity for a result.
        main.findViewById(R.id.myacc_earn_click).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        LoginActivityTest.signedIn("sunqi", "sunqi2016");
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        // For a user without a card, the earnings URL keeps the cardNumber parameter but leaves it
        // empty.
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").contains("&cardNumber=&earnType=E&"));
        // Signed in now, each link opens its page at once.
        for (int id : new int[]{R.id.myacc_earn_click, R.id.myacc_save_click, R.id.myacc_myticket, R.id.myacc_chargerecord}) {
            main.findViewById(id).performClick();
            assertEquals(BaseWebActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.myacc_cardcharge).performClick();
        // The card charge screen is built from the intent the button started, and its card number
        // field stays empty for a user without a card.
        CardChargeActivity charge = Robolectric.buildActivity(CardChargeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("", TestUi.text(charge, R.id.cardcharge_cardnum));
    }

    @Test
    public void aCertifiedCardWithoutMobileOpensTheBinding() throws Exception {
        LoginActivityTest.signedIn("zhaoliu", "zhaoliu2016");
        MainAcativity main = Robolectric.buildActivity(MainAcativity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(2).performClick();
        // The phone field shows the unbound text when the card has no mobile number.
        TestUi.waitForText(main, R.id.myacc_telephone, "未绑定   >");
        assertEquals("赵六", ((TextView) main.findViewById(R.id.myacc_name)).getText().toString());
        // certification_success marks the certified card.
        assertEquals(R.mipmap.certification_success, image(main, R.id.myacc_certificationimg));
        main.findViewById(R.id.myacc_telephone).performClick();
        // Tapping the unbound phone field opens BindMobileActivity.
        assertEquals(BindMobileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
