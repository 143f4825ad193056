package com.garneren.android.activity.settings;

import android.app.Activity;

import com.garneren.android.BackendRule;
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


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    SettingsActivity settings;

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
        ScreenResults.answer(settings, dialog);
        assertFalse(settings.isFinishing());
        assertEquals("oZS0001", settings.getUser_2().getOpenId());

        TestUi.click(settings, "退出登录");
        dialog = ScreenResults.open(settings, DialogActivity.class);
        assertTrue(TestUi.find(dialog.getWindow().getDecorView(), "您是否要退出登录？") != null);
        TestUi.click(dialog, "退出登录");
        ScreenResults.answer(settings, dialog);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("", settings.getUser_2().getOpenId());
    }

    @Test
    public void eachRowOpensItsScreen() {
        TestUi.click(settings, "更换手机号");
        assertEquals(ChangeMobileActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        UserEntity user = settings.getUser_2();
        user.setMobile("");
        settings.saveUser(user);
        TestUi.click(settings, "更换手机号");
        assertEquals("您还未绑定手机号", ShadowToast.getTextOfLatestToast());

        TestUi.click(settings, "免密支付");
        assertEquals(CardNoPwdPayActivity.class.getName(),
                shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());
        shadowOf(settings).getNextStartedActivity();

        // Leaving the card password unchanged keeps the settings open.
        TestUi.click(settings, "修改卡密码");
        ChangeCardPasswordActivity change = ScreenResults.open(settings, ChangeCardPasswordActivity.class);
        change.onBackOnclick();
        ScreenResults.answer(settings, change);
        assertFalse(settings.isFinishing());
    }
}
