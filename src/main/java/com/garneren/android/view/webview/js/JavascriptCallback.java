/*
 * Callback that receives a single string value.
 */
package com.garneren.android.view.webview.js;

public interface JavascriptCallback {
    void onReceiveValue(String value);
}
