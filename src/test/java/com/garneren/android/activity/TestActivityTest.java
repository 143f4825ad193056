/*
 * Checks, under Robolectric, how the web view client of TestActivity routes links. A script-scheme
 * link is handled in the app and answered by loading a JavaScript call back into the page, while
 * an ordinary http link is left to the web view; both show their parsed query in a toast. A second
 * watcher built on the same view then shows the error answer.
 */
package com.garneren.android.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.garneren.android.R;
import com.garneren.library.js.WebViewWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void watcherReportsTheParsedProtocol() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class,
                new Intent().putExtra("url", "https://app.example/demo").putExtra("title", "测试")).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(webView);

        // A true result means the client consumed the link. The toast shows the query parsed into
        // a map, and the reply names the path "/getName", the success callback and the host "demo"
        // as a quoted argument.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "script://demo/getName?id=7"));
        assertEquals("{id=7}", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:APP.__JSCALL('/getName',success,\"demo\")", page.getLastLoadedUrl());

        // False leaves the http link for the web view to load, yet its query is still parsed and
        // toasted.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(webView, "http://app.example/list?page=2"));
        assertEquals("{page=2}", ShadowToast.getTextOfLatestToast());

        // A watcher with nothing to call answers a script link with an error the page can read.
        new WebViewWatcher(webView);
        // From here the view's client answers the same link with the error callback and a quoted
        // message in place of success and the host.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "script://demo/getName?id=7"));
        assertEquals("javascript:APP.__JSCALL('/getName',error,'方法未找到')", page.getLastLoadedUrl());
    }
}
