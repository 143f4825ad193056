/*
 * Tests changing the card password from the settings screen: the length rule, a wrong old
 * password, and a successful change that is stored in the backend and closes settings with
 * RESULT_OK. The change screen is opened through settings so that its result can be handed back
 * with ScreenResults.answer. The type helper is reused by the settings tests.
 */
package com.garneren.android.activity.settings;

import android.app.Activity;
import android.widget.EditText;

import com.garneren.android.BackendRule;
import com.garneren.android.activity.login.LoginActivityTest;
import com.garneren.android.R;
import com.garneren.android.ScreenResults;
import com.garneren.android.TestUi;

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
public class ChangeCardPasswordActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    static void type(Activity activity, String oldPwd, String newPwd) {
        ((EditText) activity.findViewById(R.id.changecardpwd_old)).setText(oldPwd);
        ((EditText) activity.findViewById(R.id.changecardpwd_new)).setText(newPwd);
        TestUi.click(activity, "确定");
    }

    @Test
    public void newPasswordIsTakenWithTheRightOldOneAndSettingsClose() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestUi.click(settings, "修改卡密码");
        final ChangeCardPasswordActivity change = ScreenResults.open(settings, ChangeCardPasswordActivity.class);

        // A five-character new password fails the 6-16 length rule on the screen itself, before
        // any server call.
        type(change, "888888", "12345");
        assertEquals("密码为6-16位", ShadowToast.getTextOfLatestToast());
        type(change, "111111", "654321");
        // A wrong old password is only caught by the server, so the test waits for that toast and
        // then checks that the screen stayed open.
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "原卡密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(change.isFinishing());

        // The correct old password lets the change through, and the screen finishes once the
        // backend has stored the new password.
        type(change, "888888", "654321");
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return change.isFinishing();
            }
        });
        assertEquals("654321", backend.backend.cards.getAsJsonObject("6201000000000001").get("cardPwd").getAsString());
        // Delivering the change screen's result makes settings itself finish with RESULT_OK; the
        // settings test shows that backing out instead leaves settings open.
        ScreenResults.answer(settings, change);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }
}
