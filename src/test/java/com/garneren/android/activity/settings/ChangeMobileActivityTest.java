/*
 * Tests replacing the bound mobile number. The screen shows the current number and requests a code
 * for the new one. When the code the backend recorded is entered and confirmed, the screen
 * finishes and the stored user holds the new number.
 */
package com.garneren.android.activity.settings;

import android.widget.EditText;
import android.widget.TextView;

import com.garneren.android.BackendRule;
import com.garneren.android.activity.login.LoginActivityTest;
import com.garneren.android.R;
import com.garneren.android.TestUi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChangeMobileActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void theNewNumberIsSavedWithItsCode() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        final ChangeMobileActivity activity = Robolectric.buildActivity(ChangeMobileActivity.class).setup().get();
        assertEquals("当前手机号：13800000001", ((TextView) activity.findViewById(R.id.changemobile_oldmobile)).getText().toString());
        ((EditText) activity.findViewById(R.id.changemobile_phonenum)).setText("13700000007");
        TestUi.click(activity, "获取验证码");
        // The countdown label reading 60 seconds marks a successful code request, after which the
        // backend holds a code for that number.
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "60秒".equals(((TextView) activity.findViewById(R.id.changemobile_timeout)).getText().toString());
            }
        });
        ((EditText) activity.findViewById(R.id.changemobile_vercode)).setText(backend.backend.codes.get("13700000007"));
        // The code comes from the backend's map keyed by number rather than being typed by hand,
        // so it matches what the server issued.
        TestUi.click(activity, "确定");
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // The number is checked on the user the activity stores, not on the screen's labels.
        assertEquals("13700000007", activity.getUserEntity().getMobile());
    }
}
