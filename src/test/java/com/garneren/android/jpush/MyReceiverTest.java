/*
 * Checks which screen opens when the user taps a push notification. The outcome depends on the
 * messageType and linkType in the notification's extra JSON and on whether a user is signed in.
 * open broadcasts the notification-opened action to the application, runs the main looper so the
 * receiver handles it, and returns the next activity started from the application, or null. isWeb
 * and isAssets then assert on that intent.
 */
package com.garneren.android.jpush;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garneren.android.BackendRule;
import com.garneren.android.TestUi;
import com.garneren.android.activity.BaseWebActivity;
import com.garneren.android.activity.login.LoginActivity;
import com.garneren.android.activity.login.LoginActivityTest;
import com.garneren.android.activity.message.MessageAssetsActivity;
import com.garneren.android.application.MyApplication;
import com.garneren.android.model.message.MessageCategoryEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Sends what the push service sends when the user opens a notification with this message,
     * and gives the screen that opened.
     */
    static Intent open(String messageType, String linkType) {
        Application application = RuntimeEnvironment.getApplication();
        // Only messageType and linkType vary, and linkUrl is fixed so isWeb can compare it.
        String message = "{\"messageType\":\"" + messageType + "\",\"linkType\":\"" + linkType
                + "\",\"linkUrl\":\"https://app.example/m\"}";
        application.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, message));
        // Broadcasts are delivered through the main looper, so without idling nothing would have
        // started yet.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(application).getNextStartedActivity();
        // Starting an activity from the application context, outside any activity, needs
        // FLAG_ACTIVITY_NEW_TASK, so any screen started here must carry it.
        if (started != null) {
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return started;
    }

    static void isWeb(Intent started, String title) {
        assertEquals(BaseWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://app.example/m", started.getStringExtra("url"));
        assertEquals(title, started.getStringExtra("title"));
    }

    static void isAssets(Intent started, int categoryId) {
        assertEquals(MessageAssetsActivity.class.getName(), started.getComponent().getClassName());
        // The category arrives as the Serializable extra entity. In the test below its id matches
        // the messageType sent, 2 or 3.
        assertEquals(categoryId, ((MessageCategoryEntity) started.getSerializableExtra("entity")).getAppMessageCategoryId());
    }

    @Test
    public void openedNotificationOpensItsPageOrSignIn() throws Exception {
        // Signed out, type 1 with link 2 still opens its web page, while types 2 and 3 send the
        // user to sign in.
        isWeb(open("1", "2"), "活动详情");
        assertEquals(LoginActivity.class.getName(), open("2", "0").getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), open("3", "0").getComponent().getClassName());

        LoginActivityTest.signedIn("zhangsan", "123456");
        // The app restarted: only the saved user is left.
        ((MyApplication) RuntimeEnvironment.getApplication()).userEntity = null;
        // Signed in, type 2 opens the web page for link 2 and its asset category for link 1. Type
        // 3 opens category 3, and type 1 with link 0 opens nothing.
        isWeb(open("2", "2"), "券详情");
        isAssets(open("2", "1"), 2);
        isAssets(open("3", "0"), 3);
        assertNull(open("1", "0"));
    }
}
