/*
 * Tests binding a mobile number: requesting a code, a wrong code refused with a toast and the
 * right code accepted and stored on the user. The fake backend keeps each code it sends in its
 * codes map, keyed by number, which lets the test type both a wrong code and the right one.
 */
package com.garneren.android.activity.settings;

import android.graphics.drawable.GradientDrawable;
import android.widget.Button;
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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BindMobileActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Reads the fill colour of a button whose background is a GradientDrawable; a background of
     * any other type makes the cast throw.
     */
    static int colour(TextView view) {
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void bindsWithTheCodeSentToTheNumber() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        final BindMobileActivity activity = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
        final Button codeButton = (Button) activity.findViewById(R.id.bindmobile_vercode_btn);
        Button okButton = (Button) activity.findViewById(R.id.bindmobile_okbtn);
        ((EditText) activity.findViewById(R.id.bindmobile_phonenum)).setText("13900000009");
        // The code button looks as enabled as it is; the bind button still looks disabled.
        assertTrue(codeButton.isEnabled());
        // With a number typed only the code button takes the enabled colour; the bind button keeps
        // the grey one until a code is entered.
        assertEquals(0xffeb5544, colour(codeButton));
        assertFalse(okButton.isEnabled());
        assertEquals(0xffb0b0b0, colour(okButton));

        codeButton.performClick();
        // The label changes once the send request answers, and the button is then disabled.
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已 发 送".equals(codeButton.getText().toString());
            }
        });
        assertFalse(codeButton.isEnabled());
        // The wrong code is chosen to differ from the one sent: "111111" when the backend sent
        // "000000", "000000" otherwise.
        String code = backend.backend.codes.get("13900000009");
        ((EditText) activity.findViewById(R.id.bindmobile_vercode)).setText(code.equals("000000") ? "111111" : "000000");
        TestUi.click(activity, "绑定");
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        ((EditText) activity.findViewById(R.id.bindmobile_vercode)).setText(code);
        TestUi.click(activity, "绑定");
        // A right code finishes the screen; the toast and the stored mobile are checked after
        // that.
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000009", activity.getUserEntity().getMobile());
    }
}
