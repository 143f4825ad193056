/*
 * Hosts a web page in a BaseWebView and connects its JavaScript to native actions. initData reads
 * the page url and title from the launching intent, initView builds the view and its
 * WVJBWebViewClient, and loadData loads the url. Page scripts reach native code in two ways:
 * numbered codes through an AndroidCallback, and keyed messages through a WVJBHandler. A "header"
 * message sets jumpUrl and finish, which back() reads to choose between closing, jumping to a URL
 * or going back in history, and each finished page load clears both. Watch rules registered by
 * code 2 stop matching navigations and show a blocking dialog instead.
 */
package com.garneren.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.garneren.android.R;
import com.garneren.android.activity.login.LoginActivity;
import com.garneren.android.activity.orgin.OrginsChildActivity;
import com.garneren.android.application.MyApplication;
import com.garneren.android.mall.HeadSettings;
import com.garneren.android.mall.WVJBWebViewClient;
import com.garneren.android.mall.WatchEntity;
import com.garneren.android.mall.WebSettings;
import com.garneren.android.view.webview.BaseWebView;
import com.garneren.android.view.webview.js.AndroidCallback;
import com.garneren.android.wxapi.WXPayEntryActivity;
import com.garneren.library.core.ActivityRequestAdapter;
import com.garneren.library.utils.NetworkUtil;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWebActivity extends BaseActivity {
    /**
     * Assigned in initView, so it is null before initView runs.
     */
    protected BaseWebView webView;
    private String url;
    private String title;
    /**
     * URL that back() loads instead of going back in history; set by a "header" message and reset
     * to empty whenever a page finishes loading.
     */
    String jumpUrl;
    /**
     * When true, back() closes the activity at once; it is set by "header" and cleared whenever a
     * page finishes loading.
     */
    boolean finish;
    /**
     * Most recent watch dialog, kept so that a second matching navigation does not open another
     * dialog while this one is still showing.
     */
    AlertDialog alertDialog;
    /**
     * Watch rules added by bridge code 2; the shown code only adds entries and never removes them
     * while the activity lives.
     */
    Set<WatchEntity> watchEntityList = new HashSet<>();

    @Override
    protected void initView() {
        super.initView();
        this.setContentView(R.layout.activity_web);
        // Uses title as read by initData, so the title must already be set when initView runs.
        this.initToolbar(this.title, -1, MODE_BACK);
        this.webView = (BaseWebView)this.findViewById(R.id.webview);
        // Remote debugging of web contents follows the debuggable flag in the manifest, so only
        // debuggable builds turn it on.
        boolean debuggingEnabled = (this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        BaseWebView.setWebContentsDebuggingEnabled(debuggingEnabled);
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        // With no cache, every load and reload fetches the page again.
        this.webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        final WVJBWebViewClient client = new WVJBWebViewClient(this.webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Tests each watch rule as a URL prefix. The first match cancels the navigation by
                // returning true, even when a dialog is already showing. For example, a rule
                // watching "pay/" blocks "pay/done?id=1", and the dialog's only button loads that
                // rule's return URL. The dialog cannot be cancelled, so the user has to press the
                // button.
                Iterator<WatchEntity> iterator = BaseWebActivity.this.watchEntityList.iterator();

                while(iterator.hasNext()) {
                    final WatchEntity watchEntity = iterator.next();
                    if(url.startsWith(watchEntity.getWatchUrl())) {
                        if(BaseWebActivity.this.alertDialog == null || !BaseWebActivity.this.alertDialog.isShowing()) {
                            BaseWebActivity.this.alertDialog = (new AlertDialog.Builder(BaseWebActivity.this)).setMessage(watchEntity.getMsg()).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BaseWebActivity.this.loadUrl(watchEntity.getReturnUrl());
                                }
                            }).show();
                        }

                        return true;
                    }
                }

                // No rule matched, so the bridge client's own handling decides.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Header settings belong to the page that sent them, so each finished load clears
                // them and the next page must send its own "header" to change Back.
                BaseWebActivity.this.jumpUrl = "";
                BaseWebActivity.this.finish = false;
                super.onPageFinished(view, url);
            }
        };
        client.setAndroidCallback(new AndroidCallback() {
            @Override
            public void callback(String values, int code) {
                try {
                    if(code == 0) {
                        // Code 0 needs a JSON object with a "url" string. Bad JSON or a missing
                        // key throws a JSONException, which the catch below swallows, so nothing
                        // opens.
                        JSONObject json = new JSONObject(values);
                        Intent intent = new Intent(BaseWebActivity.this.webView.getContext(), BaseWebActivity.class);
                        String url = json.getString("url");
                        // Adds the version name as a query parameter: "a?b=1" becomes
                        // "a?b=1&versionCode=<name>" and "a" becomes "a?versionCode=<name>".
                        if(url.indexOf("?") >= 0) {
                            url = url + "&versionCode=" + MyApplication.curVerName;
                        } else {
                            url = url + "?versionCode=" + MyApplication.curVerName;
                        }

                        intent.putExtra("url", url);
                        // The new page starts with an empty title, which a later "header" message
                        // can replace.
                        intent.putExtra("title", "");
                        BaseWebActivity.this.webView.getContext().startActivity(intent);
                    } else if(code == 1) {
                        ((Activity)BaseWebActivity.this.webView.getContext()).finish();
                    } else if(code == 2) {
                        // The payload must be JSON whose fields map onto WatchEntity.
                        BaseWebActivity.this.watchEntityList.add(new Gson().fromJson(values, WatchEntity.class));
                    } else if(code == 3) {
                        // Passes the raw payload to WXPayEntryActivity as "body", then reports the
                        // result to the page through window.WebViewJavascriptBridge.callback.
                        Intent intent = new Intent(BaseWebActivity.this, WXPayEntryActivity.class);
                        intent.putExtra("body", values);
                        BaseWebActivity.this.requestActivityResult(intent, new ActivityRequestAdapter() {
                            @Override
                            public void onResultOk(Intent data) {
                                // A successful result always reports code 0 with an empty error.
                                String result = "{\'code\':\'0\',\'error\':\'\'}";
                                client.myInterface.executeJavascript(BaseWebActivity.this.webView, " window.WebViewJavascriptBridge.callback(" + result + ")");
                            }

                            @Override
                            public void onResultCancel(Intent data) {
                                String result = "{\'code\':\'1\',\'error\':\'支付失败\'}";

                                try {
                                    // The reported code is the result's "status" extra, or 1 when
                                    // it is absent. If data is null the call throws, and the catch
                                    // keeps the preset code 1.
                                    int status = data.getIntExtra("status", 1);
                                    result = "{\'code\':\'" + status + "\',\'error\':\'支付失败\'}";
                                } catch (Exception e) {
                                }

                                client.myInterface.executeJavascript(BaseWebActivity.this.webView, " window.WebViewJavascriptBridge.callback(" + result + ")");
                            }
                        });
                    } else if(code == 4) {
                        // The version name is embedded as a quoted JavaScript string literal.
                        client.myInterface.executeJavascript(BaseWebActivity.this.webView, " window.WebViewJavascriptBridge.callback('" + MyApplication.curVerName + "')");
                    } else if(code == 5) {
                        Intent intent = new Intent();
                        intent.putExtra("parentCode", values);
                        intent.setClass(BaseWebActivity.this.getApplicationContext(), OrginsChildActivity.class);
                        BaseWebActivity.this.startActivity(intent);
                    }

                } catch (JSONException e) {
                }
            }
        });
        client.setMessageHandler(new WVJBWebViewClient.WVJBHandler() {
            @Override
            public void request(Object data, final WVJBWebViewClient.WVJBResponseCallback callback) {
                try {
                    WebSettings webSettings = (WebSettings)data;
                    String key = webSettings.getKey().toLowerCase();

                    switch(key) {
                        case "login":
                            // Replies with an empty string only when login succeeds, so a
                            // cancelled login gets no reply.
                            BaseWebActivity.this.requestActivityResult(new Intent(BaseWebActivity.this, LoginActivity.class), new ActivityRequestAdapter() {
                                @Override
                                public void onResultOk(Intent data) {
                                    if(callback != null) {
                                        callback.callback("");
                                    }

                                }
                            });
                            break;
                        case "getversioncode":
                            if(callback != null) {
                                callback.callback(MyApplication.curVerName);
                            }
                            break;
                        case "gettoken":
                            if(callback != null) {
                                // Answers with the openId of the current user entity.
                                callback.callback(BaseWebActivity.this.getUserEntity().getOpenId());
                            }
                            break;
                        case "header":
                            HeadSettings value = (HeadSettings)webSettings.getValue();
                            // jumpUrl is cleared first, so a header without a url also removes any
                            // earlier jump target. Empty text leaves the title as it was.
                            BaseWebActivity.this.jumpUrl = "";
                            if(!TextUtils.isEmpty(value.getText())) {
                                BaseWebActivity.this.setTitle(value.getText());
                            }

                            if(!TextUtils.isEmpty(value.getUrl())) {
                                BaseWebActivity.this.jumpUrl = value.getUrl();
                            }

                            // Each header overwrites finish, so the latest header decides.
                            BaseWebActivity.this.finish = value.isFinish();
                            break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
        this.webView.setWebViewClient(client);
        // The reload button hides itself and reloads the current page, checking the network again
        // first.
        this.webView.setReloadOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseWebActivity.this.webView.hideReload();
                BaseWebActivity.this.reloadUrl();
            }
        });
    }

    @Override
    public void onBackOnclick() {
        // The toolbar back button and the hardware Back key both go through back().
        this.back();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        Intent intent = this.getIntent();
        // Both values come from intent extras; loadData loads this url.
        this.url = intent.getStringExtra("url");
        this.title = intent.getStringExtra("title");
    }

    @Override
    protected void loadData() {
        this.loadUrl(this.url);
    }

    private void loadUrl(String url) {
        // When offline, the reload view is shown and the load is still attempted.
        if(!NetworkUtil.isNetworkConnected(this)) {
            this.webView.showReload();
        }

        this.webView.loadUrl(url);
    }

    private void reloadUrl() {
        if(!NetworkUtil.isNetworkConnected(this)) {
            this.webView.showReload();
        }

        this.webView.reload();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key is always consumed here, so the default handling never runs for it.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            this.back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void back() {
        // Checks in priority order: the finish flag, then jumpUrl, then WebView history, then
        // closing the activity. For example, after a header with url "x", Back loads
        // "x?versionCode=<name>" and skips history.
        if(this.finish) {
            this.finish();
        } else if(!"".equals(this.jumpUrl) && this.jumpUrl != null) {
            if(this.jumpUrl.indexOf("?") >= 0) {
                // The suffix is written into jumpUrl itself, which the next finished page load
                // then clears.
                this.jumpUrl = this.jumpUrl + "&versionCode=" + MyApplication.curVerName;
            } else {
                this.jumpUrl = this.jumpUrl + "?versionCode=" + MyApplication.curVerName;
            }

            this.loadUrl(this.jumpUrl);
        } else if(this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            this.finish();
        }

    }
}
