/*
 * Interface for an action whose invork method returns a string.
 */
package com.garneren.android.view.webview.method;

public interface IMethod {
    String invork();

}
