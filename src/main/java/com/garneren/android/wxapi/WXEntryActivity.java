/*
 * Has two roles. When started with a share entity, it builds a WeChat webpage message and sends
 * it. When WeChat delivers its reply in an intent, handleIntent routes it to onResp, which sets
 * the result and closes the screen. isShared and isFirst together detect a return from WeChat that
 * brought no reply. RESULT_OK is set here only after an ERR_OK reply; no other path sets a result
 * here.
 */
package com.garneren.android.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.garneren.android.activity.BaseActivity;
import com.garneren.android.activity.share.ChooseShareTypeActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares the web page of the "entity" extra through WeChat, to the timeline when its isToFriend is
 * set, else to a chat, and turns the reply into an activity result: RESULT_OK only when shared.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /** The app's WeChat id, a placeholder. */
    public static final String APP_ID = "wx0000000000000000";

    private IWXAPI api;
    private boolean isShared = false;
    private boolean isFirst = true;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        ChooseShareTypeActivity.ShareEntity entity = (ChooseShareTypeActivity.ShareEntity) getIntent().getSerializableExtra("entity");
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.registerApp(APP_ID);
        // When this launch carries WeChat's reply, handleIntent hands it to onResp and nothing is
        // sent again.
        if (api.handleIntent(getIntent(), this)) {
            return;
        }

        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "未安装微信或未启动", Toast.LENGTH_SHORT).show();
            finish();
        } else if (!api.isWXAppSupportAPI()) {
            Toast.makeText(this, "微信版本过低，不支持微信分享", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = entity.getUrl();
            WXMediaMessage message = new WXMediaMessage(webpage);
            message.title = entity.getTitle();
            message.description = entity.getDescription();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = message;
            req.scene = entity.isToFriend() ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
            // Records that a send happened, so onResume can tell the later return from the first
            // resume.
            isShared = true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replies that arrive while this activity is still open come as a new intent and reach
        // onResp here.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from WeChat without a reply counts as not shared.
        if (isShared && !isFirst) {
            finish();
        }
        // The first resume follows initData, before WeChat opens, so only later resumes count as
        // returns.
        isFirst = false;
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
        }
        // Every reply closes the screen, whatever its code.
        finish();
    }
}
