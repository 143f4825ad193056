/*
 * Exercises the settings screen as a signed-in user: logging out through a confirmation dialog,
 * the rows that open other screens, and four card screens refusing a user who has no cards.
 * Screens started from settings are opened and answered through ScreenResults, so a child's result
 * reaches settings as it would on a real return. The last test reuses the typing helpers of the
 * certification and card-password tests and waits on the toast count rather than only the toast
 * text.
 */
package com.garneren.android.activity.settings;

import android.app.Activity;
import android.widget.EditText;

import com.garneren.android.BackendRule;
import com.garneren.android.R;
import com.garneren.android.ScreenResults;
import com.garneren.android.TestUi;
import com.garneren.android.activity.DialogActivity;
import com.garneren.android.activity.login.LoginActivityTest;
import com.garneren.android.model.UserEntity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    SettingsActivity settings;

    /**
     * Runs before each test, so every test starts signed in with a fresh settings screen.
     */
    @Before
    public void open() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void logOutAsksFirstAndCancelKeepsTheUser() {
        TestUi.click(settings, "退出登录");
        DialogActivity dialog = ScreenResults.open(settings, DialogActivity.class);
        TestUi.click(dialog, "取消");
        // Handing back the cancelled dialog's result must leave both the screen and the session
        // untouched.
        ScreenResults.answer(settings, dialog);
        assertFalse(settings.isFinishing());
        assertEquals("oZS0001", settings.getUserEntity().getOpenId());

        TestUi.click(settings, "退出登录");
        dialog = ScreenResults.open(settings, DialogActivity.class);
        assertTrue(TestUi.find(dialog.getWindow().getDecorView(), "您是否要退出登录？") != null);
        TestUi.click(dialog, "退出登录");
        // Confirming finishes settings with RESULT_OK and clears the stored openId to an empty
        // string.
        ScreenResults.answer(settings, dialog);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("", settings.getUserEntity().getOpenId());
    }

    @Test
    public void eachRowOpensItsScreen() {
        TestUi.click(settings, "更换手机号");
        assertEquals(ChangeMobileActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        UserEntity user = settings.getUserEntity();
        // Once the mobile is cleared and saved, the same row shows a toast instead of starting the
        // change screen.
        user.setMobile("");
        settings.saveUser(user);
        TestUi.click(settings, "更换手机号");
        assertEquals("您还未绑定手机号", ShadowToast.getTextOfLatestToast());

        TestUi.click(settings, "免密支付");
        assertEquals(CardNoPwdPayActivity.class.getName(),
                shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The free-payment screen was started for a result; this also drains that start from the
        // plain started-activity queue, so the next lookup sees only the card-password screen.
        shadowOf(settings).getNextStartedActivity();

        // Leaving the card password unchanged keeps the settings open.
        TestUi.click(settings, "修改卡密码");
        ChangeCardPasswordActivity change = ScreenResults.open(settings, ChangeCardPasswordActivity.class);
        change.onBackOnclick();
        ScreenResults.answer(settings, change);
        assertFalse(settings.isFinishing());
    }

    /**
     * Waits for a toast newer than the count taken before the action, so an identical toast from
     * an earlier step cannot satisfy the wait, then checks that it is the unknown-card message.
     */
    static void toldTheCardIsUnknown(final int toastsBefore) throws Exception {
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > toastsBefore;
            }
        });
        assertEquals("卡号不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUserWithoutCardsSubmitsEachCardScreenAndIsToldSo() throws Exception {
        // This account has no cards. It signs in over the user from the @Before step, and each
        // card screen below is built after that.
        LoginActivityTest.signedIn("sunqi", "sunqi2016");
        int toasts = ShadowToast.shownToastCount();
        ChangeCardPasswordActivityTest.type(Robolectric.buildActivity(ChangeCardPasswordActivity.class).setup().get(), "888888", "654321");
        toldTheCardIsUnknown(toasts);

        // Mobile and code are filled in without a code request; confirming alone is expected to
        // report the unknown card.
        ChangeMobileActivity mobile = Robolectric.buildActivity(ChangeMobileActivity.class).setup().get();
        ((EditText) mobile.findViewById(R.id.changemobile_phonenum)).setText("13700000007");
        ((EditText) mobile.findViewById(R.id.changemobile_vercode)).setText("123456");
        toasts = ShadowToast.shownToastCount();
        TestUi.click(mobile, "确定");
        toldTheCardIsUnknown(toasts);

        // The free-payment settings screen gets an amount and a password, and confirming must also
        // report the unknown card.
        CardNoPwdPaySetActivity noPwd = Robolectric.buildActivity(CardNoPwdPaySetActivity.class).setup().get();
        ((EditText) noPwd.findViewById(R.id.cardnopwdpayset_amount)).setText("100");
        ((EditText) noPwd.findViewById(R.id.cardnopwdpayset_pwd)).setText("888888");
        toasts = ShadowToast.shownToastCount();
        TestUi.click(noPwd, "确定");
        toldTheCardIsUnknown(toasts);

        toasts = ShadowToast.shownToastCount();
        CertificationActivityTest.type(Robolectric.buildActivity(CertificationActivity.class).setup().get(), "张三", "11010519491231002X");
        toldTheCardIsUnknown(toasts);
    }
}
