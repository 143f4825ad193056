/*
 * Checked exception for an unsupported protocol, whose three constructors pass message and cause
 * to Exception.
 */
package com.garneren.library.js.exception;

public class ProcotolNotSupportException extends Exception {

    public ProcotolNotSupportException() {
        super();
    }

    public ProcotolNotSupportException(String detailMessage) {
        super(detailMessage);
    }

    public ProcotolNotSupportException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
