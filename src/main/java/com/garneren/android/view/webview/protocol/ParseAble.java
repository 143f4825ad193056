/*
 * Interface for objects that fill themselves from a URL string and throw ProtocolException when it
 * cannot be parsed.
 */
package com.garneren.android.view.webview.protocol;

import java.net.ProtocolException;

public interface ParseAble {
     void parse(String url) throws ProtocolException;

}
