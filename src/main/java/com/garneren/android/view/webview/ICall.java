/*
 * Abstract callback that receives a parsed Protocol through its single call method.
 */
package com.garneren.android.view.webview;

import com.garneren.android.view.webview.protocol.Protocol;

public abstract class ICall {
    public abstract void call(Protocol protocol);
}
