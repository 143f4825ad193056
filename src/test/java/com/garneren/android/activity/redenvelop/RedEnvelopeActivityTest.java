/*
 * Tests the red-envelope popup, its result screen and sharing through WeChat, against a fake
 * backend whose clock a test sets to place a grab inside or outside the envelope's time window.
 * The popup is opened with "status", "redEnvelopeId" and "nextTime" extras, and grab taps "开" and
 * waits for a started screen, the not-yet panel or a toast. The WXAPIFactory test hooks decide
 * whether WeChat counts as installed and what a share returns; the @After method resets them.
 */
package com.garneren.android.activity.redenvelop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.garneren.android.BackendRule;
import com.garneren.android.R;
import com.garneren.android.ScreenResults;
import com.garneren.android.TestUi;
import com.garneren.android.activity.BaseWebActivity;
import com.garneren.android.activity.login.LoginActivity;
import com.garneren.android.activity.login.LoginActivityTest;
import com.garneren.android.activity.share.ChooseShareTypeActivity;
import com.garneren.android.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Resets the WeChat hooks, so the installed flag and share result of one test do not carry
     * into the next.
     */
    @After
    public void noWeChat() {
        WXAPIFactory.reset();
    }

    /**
     * The envelope id is always "RE01", which is the id part of the share key the backend records.
     */
    static RedEnvelopeActivity open(String status, String nextTime) {
        return Robolectric.buildActivity(RedEnvelopeActivity.class, new Intent().putExtra("status", status)
                .putExtra("redEnvelopeId", "RE01").putExtra("nextTime", nextTime)).setup().get();
    }

    /**
     * Taps "开" and waits for the screen that the server's answer opens, or for the popup to show
     * the not-yet panel.
     */
    static Intent grab(final RedEnvelopeActivity popup) throws Exception {
        TestUi.click(popup, "开");
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any of the three signals ends the wait; only a started screen gives a non-null
                // intent back.
                return shadowOf(popup).peekNextStartedActivity() != null || popup.findViewById(R.id.redenvelope_nored).isShown()
                        || ShadowToast.getLatestToast() != null;
            }
        });
        // Takes and returns the started intent, or null when the popup showed its panel or a toast
        // instead.
        return shadowOf(popup).getNextStartedActivity();
    }

    /**
     * Compares the first hour and minute texts with the expected pair, polling because the
     * countdown changes them over time.
     */
    static void clockShows(final Activity popup, final String... time) throws Exception {
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View root = popup.getWindow().getDecorView();
                return Arrays.asList(time).equals(Arrays.asList(TestUi.texts(root, R.id.redenvelope_hour).get(0),
                        TestUi.texts(root, R.id.redenvelope_minute).get(0)));
            }
        });
    }

    /**
     * Shares to the WeChat timeline through the chooser, WeChat saying it was shared.
     */
    static void share(RedenvelopeResultActivity result, String text) {
        // The share label opens the chooser for a result, whose answer is passed back to the
        // result screen before that screen starts the WeChat entry screen.
        TestUi.click(result, text);
        ChooseShareTypeActivity chooser = ScreenResults.open(result, ChooseShareTypeActivity.class);
        TestUi.click(chooser, "微信朋友圈");
        ScreenResults.answer(result, chooser);
        ActivityController<WXEntryActivity> entry = ScreenResults.start(result, WXEntryActivity.class);
        // The intent the entry screen itself started is handed back to it through onNewIntent, so
        // it handles the answer before its own result is passed to the result screen.
        entry.newIntent(shadowOf(entry.get()).getNextStartedActivity());
        ScreenResults.answer(result, entry.get());
    }

    @Test
    public void signedOutUserSignsInGrabsAndShares() throws Exception {
        // The backend clock is set to midday so the grab falls inside the envelope's window.
        backend.backend.setTime("2016-12-12 12:00:00");
        final RedEnvelopeActivity popup = open("0", "0");
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both images must be loaded before the test taps "开".
                return ((ImageView) popup.findViewById(R.id.redenvelope_redbg)).getDrawable() != null
                        && ((ImageView) popup.findViewById(R.id.redenvelope_openimg)).getDrawable() != null;
            }
        });
        TestUi.click(popup, "开");
        // A signed-out tap only opens the login screen; after signing in, grab taps again.
        assertEquals(LoginActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        LoginActivityTest.signedIn("zhangsan", "123456");
        // A successful grab finishes the popup and passes the amount to the result screen in the
        // "redEnvelopeAmt" extra.
        Intent started = grab(popup);
        assertTrue(popup.isFinishing());
        assertEquals("1.88", started.getStringExtra("redEnvelopeAmt"));

        final RedenvelopeResultActivity result = Robolectric.buildActivity(RedenvelopeResultActivity.class, started).setup().get();
        View root = result.getWindow().getDecorView();
        assertEquals("1.88", TestUi.texts(root, R.id.redenvelope_result_amount).get(0));
        assertEquals("今日首次抢到红包", TestUi.texts(root, R.id.redenvelope_result_times).get(0));
        TestUi.click(result, "查看收益记录");
        Intent record = shadowOf(result).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), record.getComponent().getClassName());
        // The record link is built from the account's openId and card number plus fixed earn type
        // and paging parameters.
        assertEquals("https://appapi.service.example/Customer/Customer/Earnhistory?openId=oZS0001&cardNumber=6201000000000001"
                + "&earnType=E&pageIndex=0&pageSize=10", record.getStringExtra("url"));

        WXAPIFactory.setWXAppInstalled(true);
        WXAPIFactory.setShareResult(BaseResp.ErrCode.ERR_OK);
        // The label is matched with its padding spaces, as the result screen shows it.
        share(result, "   分享喜悦   ");
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The backend records each share as openId and envelope id joined by '/'.
                return backend.backend.redEnvelopeShares.contains("oZS0001/RE01");
            }
        });
        // A second report of the same envelope is refused, and the screen says so.
        share(result, "   分享喜悦   ");
        // A second report of the same envelope makes the backend refuse it, and the screen shows
        // that refusal as a toast.
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "您已分享过该红包".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void userWithoutCardsGrabsAndSeesTheRecord() throws Exception {
        backend.backend.setTime("2016-12-12 12:00:00");
        LoginActivityTest.signedIn("sunqi", "sunqi2016");
        // The grab flow is the same for an account without cards.
        Intent started = grab(open("0", "0"));
        assertEquals("1.88", started.getStringExtra("redEnvelopeAmt"));
        RedenvelopeResultActivity result = Robolectric.buildActivity(RedenvelopeResultActivity.class, started).setup().get();
        TestUi.click(result, "查看收益记录");
        // Without a card the cardNumber parameter is empty, while the other parameters are
        // unchanged.
        assertEquals("https://appapi.service.example/Customer/Customer/Earnhistory?openId=oSQ0005&cardNumber="
                + "&earnType=E&pageIndex=0&pageSize=10", shadowOf(result).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void notYetAndFinishedPanelsCountDownToTheEnvelope() throws Exception {
        // Status "1" with nextTime 3725 shows the not-yet panel; 3725 seconds is 1 h 2 min 5 s, so
        // the clock reads "01" and "02".
        RedEnvelopeActivity notYet = open("1", "3725");
        assertTrue(notYet.findViewById(R.id.redenvelope_nored).isShown());
        assertFalse(notYet.findViewById(R.id.redenvelope_red).isShown());
        clockShows(notYet, "01", "02");
        // Status "3" shows the never panel at once.
        assertTrue(open("3", "0").findViewById(R.id.redenvelope_neverred).isShown());
        // Status "2" with one second left switches to the red panel once its countdown runs out,
        // which the test polls for.
        final RedEnvelopeActivity finished = open("2", "1");
        TestUi.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return finished.findViewById(R.id.redenvelope_red).isShown() && !finished.findViewById(R.id.redenvelope_nored).isShown();
            }
        });

        // The server's answers: before the start, then after the end with tomorrow's start.
        LoginActivityTest.signedIn("zhangsan", "123456");
        // With the clock before the window the server's answer shows the not-yet panel, so grab
        // returns null and the clock shows the time left until the start.
        backend.backend.setTime("2016-12-12 08:30:00");
        RedEnvelopeActivity early = open("0", "0");
        assertEquals(null, grab(early));
        assertFalse(early.findViewById(R.id.redenvelope_red).isShown());
        clockShows(early, "01", "29");
        // After the window has ended the answer counts down to the next day's start, here "13"
        // hours and "29" minutes.
        backend.backend.setTime("2016-12-12 20:30:00");
        RedEnvelopeActivity late = open("0", "0");
        assertEquals(null, grab(late));
        clockShows(late, "13", "29");
    }

    @Test
    public void secondGrabAnswersTheFirstAmountAndDeadServer() throws Exception {
        backend.backend.setTime("2016-12-12 12:00:00");
        LoginActivityTest.signedIn("zhangsan", "123456");
        // The "times" extra is "0" on the first grab of the day and "1" on a second grab.
        assertEquals("0", grab(open("0", "0")).getStringExtra("times"));
        Intent again = grab(open("0", "0"));
        assertEquals("1", again.getStringExtra("times"));
        // A second grab shows the first amount, no first-grab line and the share-to-grab-again
        // label.
        RedenvelopeResultActivity result = Robolectric.buildActivity(RedenvelopeResultActivity.class, again).setup().get();
        View root = result.getWindow().getDecorView();
        assertEquals("1.88", TestUi.texts(root, R.id.redenvelope_result_amount).get(0));
        assertTrue(TestUi.texts(root, R.id.redenvelope_result_times).isEmpty());
        assertEquals("   分享给好友，再抢一次   ", TestUi.texts(root, R.id.redenvelope_result_share).get(0));

        // With the server stopped the grab shows a network toast and the popup stays open.
        backend.backend.stop();
        RedEnvelopeActivity popup = open("0", "0");
        assertEquals(null, grab(popup));
        assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isFinishing());
    }
}
