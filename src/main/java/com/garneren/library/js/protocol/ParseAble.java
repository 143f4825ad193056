/*
 * Contract for objects that fill themselves from a URL string, failing with ProtocolException.
 */
package com.garneren.library.js.protocol;

import java.net.ProtocolException;

public interface ParseAble {
    void parse(String url) throws ProtocolException;
}
