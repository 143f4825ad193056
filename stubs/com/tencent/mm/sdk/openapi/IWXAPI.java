/*
 * Stand-in for the WeChat open SDK's IWXAPI (the app's handle on WeChat), which can't be had here.
 * WXAPIFactory gives the stand-in behind it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /**
     * Passes a reply that WeChat sent in the intent to the handler; false if the intent holds none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
