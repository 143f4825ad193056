/*
 * Drives the identity-verification screen under Robolectric against the test backend. A signed-in
 * user submits a name and ID number: a badly formed name and a wrong check digit are rejected with
 * toasts, and a valid pair closes the screen and leaves the user's card marked under review with
 * that name. The static type helper is reused by the settings tests.
 */
package com.garneren.android.activity.settings;

import android.widget.EditText;

import com.garneren.android.BackendRule;
import com.garneren.android.activity.login.LoginActivityTest;
import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CertificationActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Fills both fields and taps the submit button; the outcome is read afterwards from the latest
     * toast.
     */
    static void type(CertificationActivity activity, String name, String idNumber) {
        ((EditText) activity.findViewById(R.id.certification_name)).setText(name);
        ((EditText) activity.findViewById(R.id.certification_idnumber)).setText(idNumber);
        TestUi.click(activity, "提交");
    }

    @Test
    public void nameAndIdAreCheckedThenTheCardIsInReview() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        final CertificationActivity activity = Robolectric.buildActivity(CertificationActivity.class).setup().get();
        type(activity, "xyz", "11010519491231002X");
        assertEquals("请输入正确的姓名", ShadowToast.getTextOfLatestToast());
        // This ID matches the valid one below except for its last character, so only the
        // check-digit rule can reject it.
        type(activity, "张三", "110105194912310020");
        assertEquals("身份证校验位错误！", ShadowToast.getTextOfLatestToast());

        type(activity, "张三", "11010519491231002X");
        // Submission is asynchronous, and the screen finishing is the sign that the server
        // accepted it.
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The backend's card record shows the result: status 1 and the submitted person name.
        JsonObject card = backend.backend.cards.getAsJsonObject("6201000000000001");
        assertEquals("1", card.get("certStatus").getAsString());
        assertEquals("张三", card.get("personName").getAsString());
    }
}
