/*
 * Drives WXPayEntryActivity, which reads a prepay JSON from its body extra, checks it and WeChat's
 * presence, starts the WeChat request and finishes with a result for its caller. Each test sets
 * WXAPIFactory to say whether WeChat is installed and which pay result it returns. The intent the
 * activity starts is then fed back through newIntent, which is how the reply reaches it. Coming
 * back with no reply, lacking WeChat or passing a bad body all end cancelled.
 */
package com.garneren.android.wxapi;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    /**
     * BODY holds every prepay field the request needs, while the bad body below carries appId
     * only.
     */
    static final String BODY = "{\"appId\":\"wx1\",\"partnerId\":\"p1\",\"prepayId\":\"pp1\",\"package\":\"Sign=WXPay\","
            + "\"nonceStr\":\"n1\",\"timeStamp\":\"1481500000\",\"sign\":\"s1\"}";

    @Before
    public void unpaid() {
        // Resetting before each test clears the installed flag and the pay result, so a test that
        // sets neither sees WeChat as absent.
        WXAPIFactory.reset();
    }

    static ActivityController<WXPayEntryActivity> pay(String body) {
        // setup runs create, start and resume, so the checks and the WeChat request have happened
        // by the time the controller returns.
        return Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtra("body", body)).setup();
    }

    @Test
    public void paidOnlyWhenWeChatSaysSo() {
        WXAPIFactory.setWXAppInstalled(true);
        WXAPIFactory.setPayResult(BaseResp.ErrCode.ERR_OK, null);
        ActivityController<WXPayEntryActivity> controller = pay(BODY);
        // The started intent is handed back through newIntent as WeChat's reply, and with ERR_OK
        // the activity finishes with RESULT_OK.
        Intent reply = shadowOf(controller.get()).getNextStartedActivity();
        controller.newIntent(reply);
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());

        // A user cancel shows the cancel toast and leaves RESULT_CANCELED.
        WXAPIFactory.setPayResult(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        controller = pay(BODY);
        controller.newIntent(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void comingBackWithoutAReplyIsCancelledWithStatus() {
        WXAPIFactory.setWXAppInstalled(true);
        ActivityController<WXPayEntryActivity> controller = pay(BODY);
        // Without a reply the activity waits. A pause and resume means the user came back with no
        // answer, so it finishes cancelled with status -1 in its result intent.
        assertFalse(controller.get().isFinishing());
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        assertEquals(-1, shadowOf(controller.get()).getResultIntent().getIntExtra("status", 0));
    }

    @Test
    public void noWeChatOrBadBodyEndsAtOnce() {
        // After the reset WeChat counts as not installed, so the activity shows a toast and
        // finishes at once.
        WXPayEntryActivity activity = pay(BODY).get();
        assertEquals("未安装微信或未启动", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        WXAPIFactory.setWXAppInstalled(true);
        // A body with only appId, or no body extra at all, is rejected with the parameter-error
        // toast.
        activity = pay("{\"appId\":\"wx1\"}").get();
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        activity = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
