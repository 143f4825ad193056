/*
 * Hosts a web page inside a fragment and bridges it to native screens. initData picks the title
 * and initView finds the title bar and a BaseWebView. initView then installs a WVJBWebViewClient
 * whose callback opens new pages or closes the activity, and whose message handler reacts to
 * "header", "gettoken" and "login" keys from the page. loadData loads the URL from the arguments,
 * or a fixed default, and the reload button retries through reloadUrl. loadUrl and reloadUrl
 * dereference webView, so they need initView to have run first.
 */
package com.garneren.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.activity.BaseWebActivity;
import com.garneren.android.activity.login.LoginActivity;
import com.garneren.android.application.MyApplication;
import com.garneren.android.mall.HeadSettings;
import com.garneren.android.mall.WVJBWebViewClient;
import com.garneren.android.mall.WebSettings;
import com.garneren.android.view.webview.BaseWebView;
import com.garneren.android.view.webview.js.AndroidCallback;
import com.garneren.library.utils.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFragment extends BaseFragment {

    /**
     * Assigned in initView; null before that, as is the value returned by getmBaseWebView.
     */
    BaseWebView webView;
    TextView tv_title;
    /**
     * client is created in initView around webView and installed as its WebViewClient; it carries
     * both the page callback and the message handler.
     */
    WVJBWebViewClient mWebViewClient, client;
    /**
     * Initial title-bar text from initData; later "header" messages change the shown text but not
     * this field.
     */
    String title;
    /**
     * Reset to empty on each "header" message, then set to that header's url when the url is
     * non-empty.
     */
    String jumpUrl;

    public WebView getmBaseWebView() {
        return webView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_web_view, container,
                false);
    }


    @Override
    protected void initData(Bundle params) {
        super.initData(params);
        // Uses the "title" argument only when arguments exist and contain that key; otherwise a
        // fixed default string.
        title = getArguments() != null && getArguments().containsKey("title") ? getArguments().getString("title") : "购物";
    }

    @Override
    protected void initView() {
        // getView is non-null only after onCreateView has returned the inflated layout.
        View view = getView();
        tv_title = (TextView) view.findViewById(R.id.title);

        webView = (BaseWebView) view.findViewById(R.id.wv_web);
        client = new WVJBWebViewClient(webView);

        // The page reports a url string and a type; any type other than 0 or 1 does nothing.
        client.setAndroidCallback(new AndroidCallback() {
            @Override
            public void callback(String url, int type) {
                // type 0: open the given url in a new page, type 1: close the current page
                try {
                    if (type == 0) {
                        // For type 0 the url parameter holds JSON text with a "url" field; a
                        // payload that fails to parse leaves the page as it is.
                        JSONObject jsonObject = new JSONObject(url);
                        Intent intent = new Intent(webView.getContext(), BaseWebActivity.class);
                        url = jsonObject.getString("url");
                        // Appends the app version as a query parameter, e.g. "a/b?x=1" becomes
                        // "a/b?x=1&versionCode=V" and "a/b" becomes "a/b?versionCode=V", where V
                        // is MyApplication.curVerName.
                        if (url.indexOf("?") >= 0) {
                            url = url + "&versionCode=" + MyApplication.curVerName;
                        } else {
                            url = url + "?versionCode=" + MyApplication.curVerName;
                        }
                        Log.e("===", url);
                        intent.putExtra("url", url);
                        // The new page gets an empty title, so its own header text is what the
                        // user sees.
                        intent.putExtra("title", "");
                        webView.getContext().startActivity(intent);
                    } else if (type == 1) {
                        ((Activity) webView.getContext()).finish();
                    }
                } catch (JSONException e) {

                }
            }
        });
        // Dispatches on the message key, lowercased so "Header" and "header" match; unknown keys
        // are ignored.
        client.setMessageHandler(new WVJBWebViewClient.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebViewClient.WVJBResponseCallback jsCallback) {
                try {
                    // Any failure here, including a cast of data that is not
                    // WebSettings<HeadSettings>, is caught below and only printed.
                    WebSettings<HeadSettings> webSettings = (WebSettings<HeadSettings>) data;
                    switch (webSettings.getKey().toLowerCase()) {
                        case "header":
                            HeadSettings headSettings = webSettings.getValue();
                            // Cleared first so a header without a url does not keep the previous
                            // header's url.
                            jumpUrl = "";
                            // An empty text leaves the current title unchanged.
                            if (!TextUtils.isEmpty(headSettings.getText())) {
                                tv_title.setText(headSettings.getText());
                            }
                            if (!TextUtils.isEmpty(headSettings.getUrl())) {
                                jumpUrl = headSettings.getUrl();
                            }
                            break;
                        case "gettoken":
                            // Answers the page with the current user's open id; if the page sent
                            // no callback, nothing is returned.
                            if (jsCallback != null) {
                                jsCallback.callback(getUser().getOpenId());
                            }
                            break;
                        case "login":
                            // Opens the login screen from the hosting activity; this fragment
                            // stays in place behind it.
                            startActivity(new Intent(getBaseActivity(), LoginActivity.class));
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        webView.setWebViewClient(client);
        // Shows the initial title; a later "header" message can replace it.
        tv_title.setText(title);
        // Tapping reload hides the reload view, then retries through reloadUrl, which may show it
        // again if still offline.
        webView.setReloadOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.hideReload();
                reloadUrl();
            }
        });
        // Progress updates only reach the superclass; no progress is shown here.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The "url" argument if present, otherwise a fixed default address.
        String url = getArguments() != null && getArguments().containsKey("url") ? getArguments().getString("url") : "https://shop.example";
        loadUrl(url);
    }

    private void loadUrl(String url) {
        // When offline the reload view is shown, but the load is still issued.
        if (!NetworkUtil.isNetworkConnected(getActivity())) {
            webView.showReload();
        }
        webView.loadUrl(url);
    }

    /**
     * Unlike loadUrl, offline here only shows the reload view; online it reloads the web view's
     * current page rather than the original URL.
     */
    private void reloadUrl() {
        if (!NetworkUtil.isNetworkConnected(getActivity())) {
            webView.showReload();
        } else {
            webView.reload();
        }
    }
}
