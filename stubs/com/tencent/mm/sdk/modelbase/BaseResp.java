/*
 * Stand-in for the WeChat open SDK's BaseResp (WeChat's reply to a request), which can't be had
 * here. Only what WXPayEntryActivity and WXEntryActivity use.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Abstract in the real SDK, with getType.
 */
public class BaseResp {
    public int errCode;
    public String errStr;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
