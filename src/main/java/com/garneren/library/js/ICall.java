/*
 * Abstract handler that is given a parsed Protocol to act on.
 */
package com.garneren.library.js;

import com.garneren.library.js.protocol.Protocol;

public abstract class ICall {
    public abstract void call(Protocol protocol);
}
