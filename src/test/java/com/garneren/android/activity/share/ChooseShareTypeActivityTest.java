/*
 * Tests sharing from the app-sharing screen through the share-type chooser into the WeChat entry
 * screen. Before each test the WeChat API factory is reset and reports WeChat as installed. Tests
 * then set the result the share should report and read back the last request sent. The choose
 * helper opens the chooser from the host, taps a target, hands the chooser's result back and
 * starts the entry screen the host asked for. The tests check the request's scene and page URL,
 * how a reply or its absence sets the entry screen's result, and that a shared entity survives
 * parcelling.
 */
package com.garneren.android.activity.share;

import com.garneren.android.ScreenResults;
import com.garneren.android.TestUi;
import com.garneren.android.activity.about.ShareAppActivity;
import com.garneren.android.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;

import com.garneren.library.core.ActivityRequestAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseShareTypeActivityTest {
    ShareAppActivity host;

    @Before
    public void weChatInstalled() {
        // The reset comes first so that no request or share result from an earlier test carries
        // over.
        WXAPIFactory.reset();
        WXAPIFactory.setWXAppInstalled(true);
        host = Robolectric.buildActivity(ShareAppActivity.class).setup().get();
    }

    /**
     * Picks the target in the chooser and opens the share screen that it leads to.
     */
    ActivityController<WXEntryActivity> choose(String target) {
        ChooseShareTypeActivity chooser = ScreenResults.open(host, ChooseShareTypeActivity.class);
        TestUi.click(chooser, target);
        ScreenResults.answer(host, chooser);
        return ScreenResults.start(host, WXEntryActivity.class);
    }

    @Test
    public void sharedToTheTimelineWhenWeChatSaysSo() {
        WXAPIFactory.setShareResult(BaseResp.ErrCode.ERR_OK);
        ActivityController<WXEntryActivity> entry = choose("微信朋友圈");
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        // Picking the timeline target must produce a timeline-scene request whose web page object
        // carries the envelope link.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("https://api-host.example/promotion/redenvelope/ShareEnvelopeDemo?redEnvelopeAmt=1",
                ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The reply intent the entry screen started is fed back to it as a new intent. With the OK
        // result set, the screen ends with RESULT_OK, and once that is handed back the host
        // finishes.
        entry.newIntent(shadowOf(entry.get()).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(entry.get()).getResultCode());
        ScreenResults.answer(host, entry.get());
        assertTrue(host.isFinishing());
    }

    @Test
    public void anEntityWithAnIconGoesToTheShareScreen() {
        ScreenResults.open(host, ChooseShareTypeActivity.class);
        ChooseShareTypeActivity.ShareEntity entity = new ChooseShareTypeActivity.ShareEntity();
        entity.setUrl("https://app.example/share");
        entity.setIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Calls share with an entity holding an 8x8 bitmap icon and an adapter that overrides
        // nothing.
        ChooseShareTypeActivity.share(host, entity, new ActivityRequestAdapter() {
        });
        Intent intent = choose("微信好友").getIntent();
        // The system writes the intent into a parcel to start the share screen.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent sent = Intent.CREATOR.createFromParcel(parcel);
        // The entity is read back as a Serializable, so the unparcelled intent needs a class
        // loader that can resolve ShareEntity.
        sent.setExtrasClassLoader(getClass().getClassLoader());
        assertEquals("https://app.example/share", ((ChooseShareTypeActivity.ShareEntity) sent.getSerializableExtra("entity")).getUrl());
    }

    @Test
    public void aReplyReachingANewShareScreenEndsIt() {
        WXAPIFactory.setShareResult(BaseResp.ErrCode.ERR_OK);
        ActivityController<WXEntryActivity> entry = choose("微信好友");
        // Here the reply goes to a newly built entry screen instead, which shows the success toast
        // and finishes itself.
        WXEntryActivity reply = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(entry.get()).getNextStartedActivity()).setup().get();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(reply.isFinishing());
    }

    @Test
    public void notSharedWhenComingBackWithoutAReply() {
        ActivityController<WXEntryActivity> entry = choose("微信好友");
        assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.getLastReq()).scene);
        // A pause and resume with no reply in between is taken as a cancelled share.
        entry.pause().resume();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(entry.get()).getResultCode());
        ScreenResults.answer(host, entry.get());
        assertTrue(host.isFinishing());
    }
}
