/*
 * Robolectric tests of BaseWebActivity, the screen that shows a page in a WebView from its url and
 * title extras. open builds it on a coupon page, page reaches the ShadowWebView, and bridge
 * fetches the JSInterface object the client registered under INTERFACE_NAME. Through that object
 * the tests call send and callback as the page's script would, then read the reply through
 * getLastEvaluatedJavascript or the intents the screen starts. setOnline switches the active
 * network in the shadow ConnectivityManager. The tests cover the offline overlay and reload,
 * bridge messages, callback codes 0 to 5, back handling and web debugging.
 */
package com.garneren.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.garneren.android.activity.login.LoginActivity;
import com.garneren.android.activity.orgin.OrginsChildActivity;
import com.garneren.android.mall.WVJBWebViewClient;
import com.garneren.android.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseWebActivityTest {
    /**
     * The page handed to the screen; the first test expects it to be loaded exactly as given, with
     * nothing appended.
     */
    static final String COUPONS = "https://app.example/Customer/Customer/Coupons?cardNumber=C01";

    static BaseWebActivity open() {
        Intent intent = new Intent().putExtra("url", COUPONS).putExtra("title", "优惠券");
        return Robolectric.buildActivity(BaseWebActivity.class, intent).setup().get();
    }

    /**
     * The shadow records loaded URLs, evaluated scripts, reloads and goBack calls, and these feed
     * the assertions.
     */
    static ShadowWebView page(Activity activity, int id) {
        return shadowOf((WebView) activity.findViewById(id));
    }

    /**
     * The bridge object that the client registers on the page, as the page's script reaches it.
     */
    public static WVJBWebViewClient.JSInterface bridge(Activity activity, int id) {
        // The cast passes null through when nothing is registered under that name, and the tests
        // then fail on their first call.
        return (WVJBWebViewClient.JSInterface) page(activity, id).getJavascriptInterface(WVJBWebViewClient.INTERFACE_NAME);
    }

    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            // A null active network makes the device look offline to any code that asks
            // ConnectivityManager.
            shadowOf(manager).setActiveNetworkInfo(null);
        } else {
            // A connected Wi-Fi network with subtype 0, marked available.
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
    }

    @Test
    public void pageLoadsWithItsTitleAndReloadsAfterNetworkLoss() {
        // The network is cut before open(), so the first load already finds no connection and
        // shows the reload overlay.
        setOnline(false);
        BaseWebActivity activity = open();
        assertEquals(COUPONS, page(activity, R.id.webview).getLastLoadedUrl());
        // The page must bypass the cache and always load from the network.
        assertEquals(android.webkit.WebSettings.LOAD_NO_CACHE, ((WebView) activity.findViewById(R.id.webview)).getSettings().getCacheMode());
        assertEquals("优惠券", TestUi.texts(activity.getWindow().getDecorView(), R.id.toolbar_title).get(0));
        // The reload button is found inside the WebView, and its parent is taken as the overlay
        // covering the page.
        View reload = TestUi.find(activity.findViewById(R.id.webview), "重新加载");
        View overlay = (View) reload.getParent();
        assertEquals(View.VISIBLE, overlay.getVisibility());

        setOnline(true);
        // Tapping reload once the device is online hides the overlay and calls reload exactly
        // once.
        reload.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(1, page(activity, R.id.webview).getReloadInvocations());
    }

    @Test
    public void pageMessagesGetAnswers() {
        BaseWebActivity activity = open();
        WVJBWebViewClient.JSInterface bridge = bridge(activity, R.id.webview);
        ShadowWebView page = page(activity, R.id.webview);

        // send takes one JSON message; a callbackId makes the screen answer by evaluating
        // callback(value, id), here with version 1.0 for id v.
        bridge.send("{\"key\":\"getversioncode\",\"callbackId\":\"v\"}");
        assertEquals("window.WebViewJavascriptBridge.callback(\"1.0\",\"v\")", page.getLastEvaluatedJavascript());
        bridge.send("{\"key\":\"gettoken\",\"callbackId\":\"t\"}");
        // With no one signed in, the token comes back as an empty string.
        assertEquals("window.WebViewJavascriptBridge.callback(\"\",\"t\")", page.getLastEvaluatedJavascript());
        // A header message that carries a text replaces the toolbar title.
        bridge.send("{\"key\":\"header\",\"value\":{\"text\":\"我的券\"}}");
        assertEquals("我的券", TestUi.texts(activity.getWindow().getDecorView(), R.id.toolbar_title).get(0));

        // Unknown keys and broken messages are ignored.
        bridge.send("{\"key\":\"share\",\"callbackId\":\"s\"}");
        bridge.send("{\"key\":");
        // The last script is still the token answer, which shows that neither the unknown key nor
        // the cut-off JSON produced a reply.
        assertEquals("window.WebViewJavascriptBridge.callback(\"\",\"t\")", page.getLastEvaluatedJavascript());

        // A page that asks to sign in hears back only after the user has.
        page.getWebViewClient().shouldOverrideUrlLoading((WebView) activity.findViewById(R.id.webview), "wvjbscheme://__WVJB_QUEUE_MESSAGE__");
        assertEquals("window.WebViewJavascriptBridge._fetchQueue()", page.getLastEvaluatedJavascript());
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("[{\"key\":\"login\",\"callbackId\":\"l\"}]");
        // A login message starts LoginActivity for a result instead of answering at once.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // A cancelled sign-in sends nothing back, so the last script is still the fetch call.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("window.WebViewJavascriptBridge._fetchQueue()", page.getLastEvaluatedJavascript());
        bridge.send("{\"key\":\"login\",\"callbackId\":\"l\"}");
        login = shadowOf(activity).getNextStartedActivityForResult();
        // Only a RESULT_OK sign-in answers the page, with an empty value for callback id l.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals("window.WebViewJavascriptBridge.callback(\"\",\"l\")", page.getLastEvaluatedJavascript());
        // An ordinary https link returns false, so the WebView loads it itself.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading((WebView) activity.findViewById(R.id.webview), "https://app.example/next"));
    }

    @Test
    public void pageCallsOpenPagesShopsPayAndWatchUrls() {
        BaseWebActivity activity = open();
        WVJBWebViewClient.JSInterface bridge = bridge(activity, R.id.webview);
        ShadowWebView page = page(activity, R.id.webview);
        WebView webView = (WebView) activity.findViewById(R.id.webview);

        // Code 0 opens a new web screen on the given url; versionCode=1.0 is joined with & because
        // the url already has a query.
        bridge.callback("{\"url\":\"https://app.example/Customer/Customer/Earnhistory?openId=oZS0001\"}", 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://app.example/Customer/Customer/Earnhistory?openId=oZS0001&versionCode=1.0", next.getStringExtra("url"));
        // Broken JSON starts no screen.
        bridge.callback("{\"url\":", 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Code 5 passes the raw text on as parentCode to the shop list screen.
        bridge.callback("M005", 5);
        Intent shops = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrginsChildActivity.class.getName(), shops.getComponent().getClassName());
        assertEquals("M005", shops.getStringExtra("parentCode"));

        // Code 4 answers with the version through a single-argument callback.
        bridge.callback("", 4);
        assertEquals(" window.WebViewJavascriptBridge.callback('1.0')", page.getLastEvaluatedJavascript());

        // Code 3 hands the whole JSON body to the pay screen, started for a result.
        bridge.callback("{\"appId\":\"wx1\"}", 3);
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WXPayEntryActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals("{\"appId\":\"wx1\"}", pay.intent.getStringExtra("body"));
        // A cancel with status -1 is reported as code -1 with an error text, while the RESULT_OK
        // below reports code 0 and an empty error.
        shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_CANCELED, new Intent().putExtra("status", -1));
        assertEquals(" window.WebViewJavascriptBridge.callback({'code':'-1','error':'支付失败'})", page.getLastEvaluatedJavascript());
        bridge.callback("{\"appId\":\"wx1\"}", 3);
        pay = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_OK, null);
        assertEquals(" window.WebViewJavascriptBridge.callback({'code':'0','error':''})", page.getLastEvaluatedJavascript());

        // Code 2 sets a url prefix to watch, a url to return to and a message to show.
        bridge.callback("{\"watchUrl\":\"https://app.example/pay\",\"returnUrl\":\"https://app.example/home\",\"msg\":\"请先绑定手机\"}", 2);
        // Two passes show that the watch stays active after its first hit: each matching url is
        // blocked, a dialog shows the message, and its positive button loads the return url.
        for (int i = 0; i < 2; i++) {
            assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "https://app.example/pay?id=" + i));
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertEquals("请先绑定手机", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work that the button posted, so the return url has loaded before the check.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("https://app.example/home", page.getLastLoadedUrl());
        }

        // Code 1 closes the screen.
        bridge.callback("", 1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFollowsWhatThePageSet() {
        BaseWebActivity activity = open();
        WVJBWebViewClient.JSInterface bridge = bridge(activity, R.id.webview);
        ShadowWebView page = page(activity, R.id.webview);

        // A header url makes back load that page, with versionCode appended, instead of going
        // back.
        bridge.send("{\"key\":\"header\",\"value\":{\"url\":\"https://app.example/list?p=1\"}}");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("https://app.example/list?p=1&versionCode=1.0", page.getLastLoadedUrl());

        // After onPageFinished, and with history in the WebView, the back button goes back one
        // page and the screen stays open.
        page.getWebViewClient().onPageFinished((WebView) activity.findViewById(R.id.webview), COUPONS);
        page.setCanGoBack(true);
        activity.onBackOnclick();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // A header with finish set to true makes back close the screen even though the WebView can
        // still go back.
        bridge.send("{\"key\":\"header\",\"value\":{\"finish\":true}}");
        activity.onBackOnclick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Records each setting of WebView debugging.
     */
    @Implements(WebView.class)
    public static class DebuggingWebView extends ShadowWebView {
        /**
         * Static, so it collects calls from the whole run, including any made before the test body
         * starts.
         */
        static final List<Boolean> settings = new ArrayList<>();

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            settings.add(enabled);
        }
    }

    @Test
    @Config(shadows = DebuggingWebView.class)
    public void webDebuggingStaysOffInAReleaseBuild() {
        // One false is already recorded before any screen opens, and opening the web screen
        // records a second false.
        assertEquals("[false]", DebuggingWebView.settings.toString());
        open();
        assertEquals("[false, false]", DebuggingWebView.settings.toString());
    }
}
