/*
 * Checked exception for an unsupported protocol, offering the no-message, message, and
 * message-with-cause constructors of Exception.
 */
package com.garneren.android.view.webview.exception;

public class ProcotolNotSupportException extends Exception {
    public ProcotolNotSupportException() {
    }

    public ProcotolNotSupportException(String detailMessage) {
        super(detailMessage);
    }

    public ProcotolNotSupportException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
