/*
 * Takes a JSON payment order from the launching intent's "body" extra, copies it into a WeChat SDK
 * PayReq and sends it to the WeChat app, then reports the outcome to the caller through setResult.
 * WeChat's reply arrives as an intent, which onNewIntent hands to the SDK, and the SDK then calls
 * onResp. There, only ERR_OK yields RESULT_OK; every other code shows a toast and yields
 * RESULT_CANCELED. The isPayed and isFirst flags let onResume end the activity as cancelled when
 * it is resumed again after the request was sent.
 */
package com.garneren.android.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Created in initData from the order's appId; onNewIntent reuses it to pass WeChat's callback
     * intents to this handler.
     */
    private IWXAPI api;
    /**
     * Set only after sendReq has run; onResume acts on it.
     */
    private boolean isPayed = false;
    /**
     * Cleared at the end of the first onResume, so that first resume never finishes the activity.
     */
    private boolean isFirst = true;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_wxpay);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Every key read below must be present, or getString throws JSONException and the activity
        // closes with a toast; a missing body is read as "null", which takes that path too.
        PayReq request = new PayReq();
        try {
            String body = String.valueOf(getIntent().getStringExtra("body"));
            Log.e("====", body);
            JSONObject object = new JSONObject(body);
            request.appId = object.getString("appId");
            request.partnerId = object.getString("partnerId");
            request.prepayId = object.getString("prepayId");
            request.packageValue = object.getString("package");
            request.nonceStr = object.getString("nonceStr");
            request.timeStamp = object.getString("timeStamp");
            request.sign = object.getString("sign");
            // Both the SDK instance and its registration use the appId read from the order itself.
            api = WXAPIFactory.createWXAPI(this, request.appId);
            api.registerApp(request.appId);
            // Handing the launch intent to the SDK lets a callback carried by it reach onReq or
            // onResp.
            api.handleIntent(getIntent(), this);

            // The checks run in order, installed first and then API support; either failure sets
            // RESULT_CANCELED and finishes before any request is sent.
            if (!api.isWXAppInstalled()) {
                setResult(RESULT_CANCELED);
                Toast.makeText(WXPayEntryActivity.this, "未安装微信或未启动", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                if (!api.isWXAppSupportAPI()) {
                    setResult(RESULT_CANCELED);
                    Toast.makeText(WXPayEntryActivity.this, "微信版本过低，不支持微信支付",
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // The payment result does not come back here; it arrives later through
                    // onNewIntent and onResp.
                    api.sendReq(request);
                    isPayed = true;
                }
            }
        } catch (JSONException e) {
            // No setResult on this path, so the caller gets the activity's default result,
            // RESULT_CANCELED.
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // WeChat delivers its reply as a new intent to this activity; handleIntent turns it into
        // an onReq or onResp call.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Only request type 6 produces a toast; other request types are ignored.
        switch (req.getType()) {
            case 6:
                Toast.makeText(this, "Launch From Weixin", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: sending the request during creation sets isPayed, and the first resume only
        // clears isFirst. The next resume, such as on coming back from WeChat, sets
        // RESULT_CANCELED with a "status" extra of -1 and finishes.
        if (isPayed && !isFirst) {
            try {
                Intent i = new Intent();
                i.putExtra("status", -1);
                setResult(RESULT_CANCELED, i);
                finish();
            } catch (Exception e) {
            }
        }
        isFirst = false;
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only ERR_OK counts as paid; the remaining branches only pick the toast text, and all of
        // them end with RESULT_CANCELED.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } else {
            // ERR_COMM shows the SDK's errStr when there is one, otherwise a generic prompt.
            if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
                if (resp.errStr==null) {
                    Toast.makeText(this, "请检查微信状态", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(this, String.format("微信支付结果：%s", resp.errStr), Toast.LENGTH_SHORT).show();
                }
            } else if (resp.errCode== BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast.makeText(WXPayEntryActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
            } else {
                if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                    Toast.makeText(this, "支付被拒绝", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "支付返回", Toast.LENGTH_SHORT).show();
                }
            }
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
