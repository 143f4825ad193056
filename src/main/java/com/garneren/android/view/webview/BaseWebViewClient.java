/*
 * Decides, for each link a WebView is about to load, whether the page loads it or the app handles
 * it, by parsing the URL into a Protocol and branching on its scheme. Only http and https fall
 * through to the default WebViewClient behavior. tel links open the dialer with the parsed
 * authority as the number, js-call links start TodayTicketActivity, and every other link stays
 * blocked.
 */
package com.garneren.android.view.webview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garneren.android.activity.todayticket.TodayTicketActivity;
import com.garneren.android.view.webview.protocol.Protocol;

import java.net.ProtocolException;

public abstract class BaseWebViewClient extends WebViewClient {
    private ICall iCall;
    private WebView target;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // true tells the WebView not to load the URL; it stays true for script, wvjbscheme and
        // unparseable links.
        boolean result = true;
        try {
            Protocol protocol = Protocol.getInstance(url);
            if (protocol.getScheme().equals(Protocol.TEL)) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + protocol.getAuthority()));
                view.getContext().startActivity(intent);
            } else if (protocol.getScheme().equals(Protocol.HTTP)) {
                result = super.shouldOverrideUrlLoading(view, url);
            } else if (protocol.getScheme().equals(Protocol.HTTPS)) {
                result = super.shouldOverrideUrlLoading(view, url);
            } else if (protocol.getScheme().equals(Protocol.SCRIPT)) {
                // script links are swallowed without any action
            } else if (protocol.getScheme().equals(Protocol.JS_CALL)) {
                Intent intent = new Intent(view.getContext(), TodayTicketActivity.class);
                view.getContext().startActivity(intent);
            }
        } catch (ProtocolException e) {
        }

        return result;
    }


}
