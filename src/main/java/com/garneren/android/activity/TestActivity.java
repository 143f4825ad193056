/*
 * Hooks a WebViewWatcher to the inherited webView and answers calls made from the page. For the
 * "script" and "http" schemes, it shows the call's parameters in a long toast and replies with
 * success, passing the call's authority as a JSON string. Calls with any other scheme get no
 * reply.
 */
package com.garneren.android.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.garneren.android.view.webview.ICall;
import com.garneren.library.js.WebViewWatcher;
import com.garneren.android.view.webview.protocol.Protocol;

import org.json.JSONObject;

public class TestActivity extends BaseWebActivity {
    WebViewWatcher webViewWatcher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	webViewWatcher = new WebViewWatcher();
    	webViewWatcher.setICall(new ICall() {
			@Override
			public void call(Protocol protocol) {
				if("script".equals(protocol.getScheme())){
					Toast.makeText(getApplicationContext(), protocol.getParams().toString(), Toast.LENGTH_LONG).show();
					// JSONObject.quote turns the authority into a quoted, escaped string literal.
					// For example, abc becomes "abc" with the quotes included, so the page
					// receives a valid string value.
					webViewWatcher.success(protocol, JSONObject.quote(protocol.getAuthority()));
				}else if("http".equals(protocol.getScheme())){
					Toast.makeText(getApplicationContext(), protocol.getParams().toString(), Toast.LENGTH_LONG).show();
					webViewWatcher.success(protocol, JSONObject.quote(protocol.getAuthority()));
				}
			}    		
    	});
    	// The watcher is configured with its ICall before it is attached to webView.
    	webViewWatcher.watch(webView);
    }
}
