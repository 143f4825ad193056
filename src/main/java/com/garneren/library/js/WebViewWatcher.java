/*
 * Installs a WebViewClient that intercepts each URL the page navigates to. It parses the URL into
 * a Protocol and hands it to the ICall handler. success and error send results back to the page by
 * loading javascript: URLs that call APP.__JSCALL with the protocol's path. watch, directly or
 * through the one-argument constructor, must run before success or error, because both use target.
 */
package com.garneren.library.js;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garneren.android.view.webview.ICall;
import com.garneren.android.view.webview.protocol.Protocol;

import java.net.ProtocolException;

public class WebViewWatcher {

    private WebView target;
    private ICall iCall;

    public WebViewWatcher() {

    }

    public WebViewWatcher(WebView v) {
        this();
        watch(v);
    }

    public void watch(WebView target) {
        this.target = target;
        target.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // true tells the WebView not to load the URL itself. Only http and https URLs,
                // after the handler runs, may fall through to the default.
                boolean result = true;
                Protocol protocol = null;
                try {
                    protocol = Protocol.getInstance(url);
                } catch (ProtocolException e) {
                    error(protocol, "方法未找到");
                    return result;
                }
                // With no handler, a script URL gets an error callback, and the load is still
                // suppressed.
                if (iCall == null) {
                    error(protocol, "方法未找到");
                } else {
                    iCall.call(protocol);

                    if (Protocol.HTTP.equals(protocol.getScheme())
                            || Protocol.HTTPS.equals(protocol.getScheme())) {
                        // The default WebViewClient implementation returns false, letting the
                        // WebView load the page normally.
                        result = super.shouldOverrideUrlLoading(view, url);
                    }
                }
                return result;
            }
        });
    }

    /**
     * Only script URLs get a reply. jsonString is inserted unquoted as a script expression, so
     * path /getUser with {"id":1} yields APP.__JSCALL('/getUser',success,{"id":1}).
     */
    public void success(Protocol protocol, String jsonString) {
        if (protocol.getScheme().equals(Protocol.SCRIPT)) {
            target.loadUrl("javascript:APP.__JSCALL('" + protocol.getPath() + "',success," + jsonString + ")");
        }
    }

    /**
     * Unlike success, a null protocol is tolerated. The error text is wrapped in single quotes.
     */
    public void error(Protocol protocol, String error) {
        if (protocol != null && Protocol.SCRIPT.equals(protocol.getScheme())) {
            target.loadUrl("javascript:APP.__JSCALL('" + protocol.getPath() + "',error,'" + error + "')");
        }
    }

    public void setICall(ICall iCall) {
        this.iCall = iCall;
    }
}
