package com.garneren.android.mall;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.garneren.android.view.webview.BaseWebViewClient;
import com.garneren.android.view.webview.js.AndroidCallback;
import com.garneren.android.view.webview.protocol.Protocol;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

/**
 * Bridge between a page and the app. The page calls the JavaScript object "WVJBInterface":
 * send(message) with {"key":...,"value":...,"callbackId":...} for the WVJBHandler, and
 * callback(values, code) for the AndroidCallback; or it loads a wvjbscheme:// URL, and the bridge
 * fetches the queued messages with window.WebViewJavascriptBridge._fetchQueue(). Answers go back
 * as window.WebViewJavascriptBridge.callback(data[, callbackId]).
 */
public class WVJBWebViewClient extends BaseWebViewClient {
    /** Name of the JavaScript object that the page calls. */
    public static final String INTERFACE_NAME = "WVJBInterface";
    /**
     * Evaluated in the page; its result arrives as JSON text in dispatchQueue.
     */
    private static final String FETCH_QUEUE = "window.WebViewJavascriptBridge._fetchQueue()";
    private static final String CALLBACK = "window.WebViewJavascriptBridge.callback";

    public final JSInterface myInterface;
    private final WebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private WVJBHandler messageHandler;
    private AndroidCallback androidCallback;

    public WVJBWebViewClient(WebView webView) {
        this.webView = webView;
        this.myInterface = new JSInterface();
        webView.getSettings().setJavaScriptEnabled(true);
        // The page must use INTERFACE_NAME exactly; JavaScript is enabled first so the page can
        // reach the object.
        webView.addJavascriptInterface(myInterface, INTERFACE_NAME);
    }

    public void setMessageHandler(WVJBHandler handler) {
        this.messageHandler = handler;
    }

    public void setAndroidCallback(AndroidCallback callback) {
        this.androidCallback = callback;
    }

    /**
     * A wvjbscheme:// URL asks the app to fetch the page's queued messages; other URLs go to
     * BaseWebViewClient (http and https load, tel: dials, js-call:// opens today's coupons).
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(Protocol.MALL_JB + "://")) {
            evaluate(view, FETCH_QUEUE, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    dispatchQueue(value);
                }
            });
            // true stops the WebView from loading the wvjbscheme URL itself.
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Handles what _fetchQueue() gave: a JSON array of messages, or that array as a JSON string.
     */
    private void dispatchQueue(String value) {
        try {
            // evaluateJavascript returns the result as JSON, so a queue returned as a string
            // arrives quoted. Example: "\"[{...}]\"" parses to the string "[{...}]", and parsing
            // again gives the array.
            JsonElement queue = gson.fromJson(value, JsonElement.class);
            if (queue != null && queue.isJsonPrimitive()) {
                queue = gson.fromJson(queue.getAsString(), JsonElement.class);
            }
            // A null result, an object or a number is ignored without calling the handler.
            if (queue == null || !queue.isJsonArray()) {
                return;
            }
            JsonArray messages = queue.getAsJsonArray();
            for (int i = 0; i < messages.size(); i++) {
                // A string element that fails to parse throws out of dispatch, so the rest of this
                // queue is dropped.
                dispatch(messages.get(i));
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns one message into a WebSettings and hands it to the handler on the UI thread.
     */
    private void dispatch(JsonElement message) {
        if (message.isJsonPrimitive()) {
            message = gson.fromJson(message.getAsString(), JsonElement.class);
        }
        if (message == null || !message.isJsonObject()) {
            return;
        }
        JsonObject object = message.getAsJsonObject();
        JsonElement key = object.get("key");
        if (key == null || !key.isJsonPrimitive()) {
            return;
        }
        // A non-string primitive key is used as its text; for example, 5 becomes "5".
        final WebSettings<?> settings = toWebSettings(key.getAsString(), object.get("value"));
        JsonElement id = object.get("callbackId");
        // Without a callbackId, the answer calls the page's callback with data only.
        final String callbackId = id != null && id.isJsonPrimitive() ? id.getAsString() : null;
        final WVJBResponseCallback responseCallback = new WVJBResponseCallback() {
            @Override
            public void callback(Object data) {
                // Example: data {"a":1} and id "cb1" give
                // window.WebViewJavascriptBridge.callback({"a":1},"cb1").
                String script = CALLBACK + "(" + gson.toJson(data)
                        + (callbackId == null ? "" : "," + gson.toJson(callbackId)) + ")";
                myInterface.executeJavascript(webView, script);
            }
        };
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The handler is read on the UI thread. With none set, the message is dropped and
                // the page gets no answer.
                if (messageHandler != null) {
                    messageHandler.request(settings, responseCallback);
                }
            }
        });
    }

    private WebSettings<?> toWebSettings(String key, JsonElement value) {
        // "header" matches in any case. The value may be a JSON string or an object; anything else
        // gives an empty HeadSettings, so the value is never null.
        if ("header".equalsIgnoreCase(key)) {
            HeadSettings head = null;
            if (value != null && value.isJsonPrimitive()) {
                head = gson.fromJson(value.getAsString(), HeadSettings.class);
            } else if (value != null && value.isJsonObject()) {
                head = gson.fromJson(value, HeadSettings.class);
            }
            return new WebSettings<HeadSettings>(key, head != null ? head : new HeadSettings());
        }
        String text = null;
        // Other keys: a primitive gives its text, an object or array its JSON, and null or a
        // missing value gives null.
        if (value != null && value.isJsonPrimitive()) {
            text = value.getAsString();
        } else if (value != null && !value.isJsonNull()) {
            text = value.toString();
        }
        return new WebSettings<String>(key, text);
    }

    private void evaluate(final WebView v, final String script, final ValueCallback<String> callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // WebView calls must run on the UI thread; the callback may be null when the
                // result is not needed.
                v.evaluateJavascript(script, callback);
            }
        });
    }

    /**
     * Runs at once on the UI thread, otherwise posts to it (JavaScript calls come on another thread).
     */
    private void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * The object the page calls as window.WVJBInterface.
     */
    public class JSInterface {

        /**
         * A message from the page: {"key":...,"value":...}, with an optional "callbackId".
         */
        @JavascriptInterface
        public void send(String message) {
            try {
                // Runs on the WebView's JavaScript thread; dispatch moves only the handler call to
                // the UI thread.
                JsonElement element = gson.fromJson(message, JsonElement.class);
                if (element != null) {
                    dispatch(element);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        /**
         * A call from the page to the AndroidCallback.
         */
        @JavascriptInterface
        public void callback(final String values, final int code) {
            // Called on the JavaScript thread, so androidCallback is called on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (androidCallback != null) {
                        androidCallback.callback(values, code);
                    }
                }
            });
        }

        /**
         * Runs the script in the page on the UI thread.
         */
        public void executeJavascript(WebView v, String script) {
            // The script's result is discarded.
            evaluate(v, script, null);
        }
    }

    public interface WVJBHandler {
        /**
         * data is the WebSettings built from the message.
         */
        void request(Object data, WVJBResponseCallback callback);
    }

    public interface WVJBResponseCallback {
        void callback(Object data);
    }
}
