/*
 * Covers the embedded web page in two hosts: the shop tab of MainAcativity, reached as the second
 * child of R.id.main_tabs, and WebViewActivity started with url, title and nativeBack extras.
 * BaseWebActivityTest.bridge gives the web view's JavaScript bridge, so a test can send messages
 * and callbacks as the page would. The test then observes the title bar, the JavaScript evaluated
 * back into the page and the activities started.
 */
package com.garneren.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garneren.android.BackendRule;
import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.garneren.android.activity.BaseWebActivity;
import com.garneren.android.activity.BaseWebActivityTest;
import com.garneren.android.activity.MainAcativity;
import com.garneren.android.activity.WebViewActivity;
import com.garneren.android.activity.login.LoginActivity;
import com.garneren.android.mall.WVJBWebViewClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void shopTabShowsTheShopAndTalksToThePage() {
        // Location is switched off before MainAcativity is built, as the merchant tests in the
        // same activity do.
        MerChantFragmentTest.location(false);
        MainAcativity main = Robolectric.buildActivity(MainAcativity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(1).performClick();
        View shop = main.findViewById(R.id.wv_web);
        assertTrue(shop.isShown());
        assertEquals("https://shop.example", shadowOf((WebView) shop).getLastLoadedUrl());
        // The title is looked up across the whole decor view, and the first match belongs to the
        // shop tab.
        assertEquals("购物", TestUi.texts(main.getWindow().getDecorView(), R.id.title).get(0));

        WVJBWebViewClient.JSInterface bridge = BaseWebActivityTest.bridge(main, R.id.wv_web);
        // A header message with a text value replaces the title shown above the page.
        bridge.send("{\"key\":\"header\",\"value\":{\"text\":\"积分商城\"}}");
        assertEquals("积分商城", TestUi.texts(main.getWindow().getDecorView(), R.id.title).get(0));
        // Signed out, gettoken answers its callbackId "t" with an empty token through
        // WebViewJavascriptBridge.callback.
        bridge.send("{\"key\":\"gettoken\",\"callbackId\":\"t\"}");
        assertEquals("window.WebViewJavascriptBridge.callback(\"\",\"t\")", shadowOf((WebView) shop).getLastEvaluatedJavascript());
        bridge.send("{\"key\":\"login\"}");
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A callback carrying a url opens it in BaseWebActivity with versionCode appended, so
        // ...Goods?id=A1 becomes ...Goods?id=A1&versionCode=1.0.
        bridge.callback("{\"url\":\"http://shop.example/Goods?id=A1\"}", 0);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://shop.example/Goods?id=A1&versionCode=1.0", page.getStringExtra("url"));
    }

    @Test
    public void hostShowsThePageItWasGiven() {
        Intent intent = new Intent().putExtra("url", "http://shop.example/Goods?id=A2").putExtra("title", "商品").putExtra("nativeBack", true);
        Activity host = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("http://shop.example/Goods?id=A2", shadowOf((WebView) host.findViewById(R.id.wv_web)).getLastLoadedUrl());
        assertEquals("商品", TestUi.texts(host.getWindow().getDecorView(), R.id.title).get(0));
        // Calling back with an empty body and 1 makes the host activity finish.
        BaseWebActivityTest.bridge(host, R.id.wv_web).callback("", 1);
        assertTrue(host.isFinishing());
    }
}
