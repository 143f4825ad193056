/*
 * Tests the sign-in screen against the backend rule. signIn fills both fields and taps the button
 * without waiting; signedIn also waits until the screen finishes, and other tests use it to sign a
 * user in before opening their screens. The tests cover a saved user surviving a restart, the
 * server's error message, local input checks and a cancelled back press.
 */
package com.garneren.android.activity.login;

import android.app.Activity;
import android.widget.EditText;

import com.garneren.android.BackendRule;
import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.garneren.android.activity.MainAcativity;
import com.garneren.android.application.MyApplication;
import com.garneren.android.model.UserEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Types the name and password into the sign-in screen and taps the button.
     */
    public static LoginActivity signIn(String userName, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_username)).setText(userName);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        TestUi.click(activity, "登 录");
        return activity;
    }

    /**
     * Signs in and waits until the sign-in screen closes with the user saved.
     */
    public static void signedIn(String userName, String password) throws Exception {
        // Waits only for the screen to finish, not for its result code, so it relies on the
        // credentials being accepted.
        final LoginActivity login = signIn(userName, password);
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    static void waitForToast() throws Exception {
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Robolectric clears toasts between tests, so a non-null toast here came from this
                // test.
                return ShadowToast.getLatestToast() != null;
            }
        });
    }

    @Test
    public void rightPasswordSignsInAndTheUserStays() throws Exception {
        final LoginActivity activity = signIn("zhangsan", "123456");
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // A successful sign-in returns RESULT_OK, which callers such as the spike screen use to
        // retry their action.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        UserEntity user = activity.getUserEntity();
        assertEquals("oZS0001", user.getOpenId());
        assertEquals("6201000000000001", user.getCards().iterator().next());
        assertEquals("13800000001", user.getMobile());
        assertEquals("6201000000000001", user.getMinCardNumber());

        // A restart leaves only what was saved.
        ((MyApplication) RuntimeEnvironment.getApplication()).userEntity = null;
        MainAcativity main = Robolectric.buildActivity(MainAcativity.class).setup().get();
        assertEquals("oZS0001", main.getUserEntity().getOpenId());
        main.removeUser();
        // After removeUser the open id is an empty string, not null.
        assertEquals("", main.getUserEntity().getOpenId());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        LoginActivity activity = signIn("zhangsan", "1234567");
        waitForToast();
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("", activity.getUserEntity().getOpenId());
    }

    @Test
    public void badNameOrPasswordIsRefusedWithoutARequest() {
        LoginActivity activity = signIn("", "123456");
        // Empty and one-letter names both fail the 2 to 11 length rule before the pattern rule is
        // checked.
        assertEquals("用户名为2-11位", ShadowToast.getTextOfLatestToast());
        signIn("z", "123456");
        assertEquals("用户名为2-11位", ShadowToast.getTextOfLatestToast());
        signIn("9zhangsan", "123456");
        // A name starting with a digit passes the length rule but fails the first-letter rule.
        assertEquals("用户名必须是字母、数字、英文下划线,首个必须为字母", ShadowToast.getTextOfLatestToast());
        signIn("zhangsan", "12345");
        assertEquals("密码为6-16位", ShadowToast.getTextOfLatestToast());
        // No dialog was ever shown, which shows none of these inputs got as far as loading.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backLeavesItCancelled() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.onBackOnclick();
        assertTrue(activity.isFinishing());
        // Back finishes with RESULT_CANCELED, so a caller waiting on sign-in sees it as a cancel.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
