/*
 * Callback that receives an event name together with an integer.
 */
package com.garneren.android.view.webview.js;

public interface AndroidCallback {
     void callback(String event,int number);

}
