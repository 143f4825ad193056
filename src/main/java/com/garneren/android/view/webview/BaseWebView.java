/*
 * Adds a full-size white reload overlay as a child of the WebView. Both constructors build it the
 * same way, and it starts hidden. showReload() reveals it and brings it in front of the page's
 * other children, and hideReload() hides it again. One listener, set through
 * setReloadOnclickListener, handles taps on the overlay itself and on its button.
 */
package com.garneren.android.view.webview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * WebView with a "network error, tap to reload" overlay that covers the page while it is shown.
 */
public class BaseWebView extends WebView {
    private LinearLayout reloadView;
    private Button reloadButton;

    public BaseWebView(Context context) {
        super(context);
        initReloadView();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initReloadView();
    }

    private void initReloadView() {
        Context context = getContext();
        reloadView = new LinearLayout(context);
        reloadView.setOrientation(LinearLayout.VERTICAL);
        reloadView.setGravity(Gravity.CENTER);
        reloadView.setBackgroundColor(Color.WHITE);
        // Clickable so that taps on the overlay do not reach the page below.
        reloadView.setClickable(true);

        TextView message = new TextView(context);
        message.setText("网络异常，点击重新加载");
        message.setGravity(Gravity.CENTER);
        reloadView.addView(message, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        reloadButton = new Button(context);
        reloadButton.setText("重新加载");
        reloadView.addView(reloadButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        reloadView.setVisibility(GONE);
        // WebView lays out its children as an AbsoluteLayout, so the overlay takes match-parent
        // size at offset 0,0 to cover the whole view.
        addView(reloadView, new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
    }

    /**
     * The listener runs when the overlay or its button is tapped.
     */
    public void setReloadOnclickListener(OnClickListener listener) {
        reloadView.setOnClickListener(listener);
        // The button consumes its own taps, so it needs the listener too; the overlay's listener
        // covers taps elsewhere on it.
        reloadButton.setOnClickListener(listener);
    }

    public void showReload() {
        reloadView.setVisibility(VISIBLE);
        // Brought to front on each show so that children added after it do not draw over it.
        reloadView.bringToFront();
    }

    public void hideReload() {
        reloadView.setVisibility(GONE);
    }
}
