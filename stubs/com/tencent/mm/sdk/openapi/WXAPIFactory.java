/*
 * Stand-in for the WeChat open SDK's WXAPIFactory and the WeChat app behind it (pay and share
 * services), which can't be had here. WeChat counts as not installed and a payment or share never
 * comes back unless a test's own call sets them: setWXAppInstalled, setWXAppSupportAPI,
 * setPayResult, setShareResult, reset. When a result is set, sendReq starts the app's
 * <package>.wxapi.WXPayEntryActivity (pay) or WXEntryActivity (share) with the reply, as WeChat
 * does; handleIntent turns that intent into a BaseResp. Without one, nothing comes back (the user
 * returned without paying or sharing). getLastReq gives tests the last request sent. A payment
 * that goes through is reported first to the backend stand-in that garneren.server points at
 * (/wxpay/wxpay/notify with the prepayId), as WeChat tells the merchant's server.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";

    private static boolean installed;
    private static boolean supportAPI;
    private static Integer payErrCode;
    private static String payErrStr;
    private static Integer shareErrCode;
    private static BaseReq lastReq;

    static {
        reset();
    }

    /**
     * appId is ignored; the real factory keeps it for registration and requests.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StubWXAPI(context.getApplicationContext());
    }

    /** For tests: whether WeChat counts as installed (default false). */
    public static void setWXAppInstalled(boolean isInstalled) {
        installed = isInstalled;
    }

    /** For tests: whether the installed WeChat supports the API (default true). */
    public static void setWXAppSupportAPI(boolean isSupported) {
        supportAPI = isSupported;
    }

    /** For tests: the reply that WeChat sends to the next pay requests (BaseResp.ErrCode values). */
    public static void setPayResult(int errCode, String errStr) {
        payErrCode = errCode;
        payErrStr = errStr;
    }

    /** For tests: the reply that WeChat sends to the next share requests (BaseResp.ErrCode values). */
    public static void setShareResult(int errCode) {
        shareErrCode = errCode;
    }

    /** For tests: the last request sent to WeChat, or null. */
    public static BaseReq getLastReq() {
        return lastReq;
    }

    /** For tests: back to not installed, API supported, no pay or share reply, no request sent. */
    public static void reset() {
        installed = false;
        supportAPI = true;
        payErrCode = null;
        payErrStr = null;
        shareErrCode = null;
        lastReq = null;
    }

    private static class StubWXAPI implements IWXAPI {
        private final Context context;

        StubWXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return installed;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_COMMAND_TYPE) || handler == null) {
                return false;
            }
            // Every reply becomes a plain BaseResp and onReq is never called; the real SDK builds
            // the response subclass for the command type.
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            handler.onResp(resp);
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return installed;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return installed && supportAPI;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            boolean pay = req instanceof PayReq;
            // The request's checkArgs is not run here, unlike the real SDK, which refuses requests
            // with invalid arguments.
            if (!installed || !(pay || req instanceof SendMessageToWX.Req)) {
                return false;
            }
            lastReq = req;
            Integer errCode = pay ? payErrCode : shareErrCode;
            if (errCode != null) {
                if (pay && errCode.intValue() == BaseResp.ErrCode.ERR_OK) {
                    reportPaid((PayReq) req);
                }
                Intent reply = new Intent();
                reply.setClassName(context, context.getPackageName() + (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
                reply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                reply.putExtra(EXTRA_COMMAND_TYPE, req.getType());
                reply.putExtra(EXTRA_ERR_CODE, errCode.intValue());
                reply.putExtra(EXTRA_ERR_STR, pay ? payErrStr : null);
                context.startActivity(reply);
            }
            return true;
        }
    }

    private static void reportPaid(PayReq req) {
        try {
            org.json.JSONObject body = new org.json.JSONObject();
            body.put("prepayId", req.prepayId);
            org.json.JSONObject request = new org.json.JSONObject();
            request.put("header", new org.json.JSONObject());
            request.put("body", body);
            new com.squareup.okhttp.OkHttpClient().newCall(new com.squareup.okhttp.Request.Builder()
                    .url(System.getProperty("garneren.server", "") + "/wxpay/wxpay/notify")
                    .post(com.squareup.okhttp.RequestBody.create(com.squareup.okhttp.MediaType.parse("application/json; charset=utf-8"),
                            request.toString()))
                    .build()).execute().body().close();
        } catch (Exception e) {
            // No backend: WeChat still answers the app.
        }
    }
}
