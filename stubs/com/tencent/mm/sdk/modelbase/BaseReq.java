/*
 * Stand-in for the WeChat open SDK's BaseReq (the base of requests sent to WeChat), which can't be
 * had here. Only what WXPayEntryActivity and WXEntryActivity use.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** The kind of request (pay is 5). */
    public abstract int getType();
}
