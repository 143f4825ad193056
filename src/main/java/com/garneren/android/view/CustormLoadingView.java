package com.garneren.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Overlay that covers a screen while its data loads: a spinner while loading, a message with a
 * "重新加载" button after a failure, or nothing once dismissed. It starts in the loading state.
 */
public class CustormLoadingView extends FrameLayout {

    private ProgressBar progressBar;

    private LinearLayout retryGroup;

    private TextView retryText;

    private Button retryButton;

    /**
     * Only the XML constructor exists. The spinner and retry children are built here, not
     * inflated.
     */
    public CustormLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(Color.WHITE);
        // Taps on the overlay do not reach the screen below.
        setClickable(true);

        // The spinner and the retry group share the center. showLoading and showRetry keep exactly
        // one of them visible while the overlay shows.
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        retryGroup = new LinearLayout(context);
        retryGroup.setOrientation(LinearLayout.VERTICAL);
        retryGroup.setGravity(Gravity.CENTER_HORIZONTAL);
        retryText = new TextView(context);
        retryText.setGravity(Gravity.CENTER);
        retryText.setTextColor(Color.parseColor("#808080"));
        retryGroup.addView(retryText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        retryButton = new Button(context);
        retryButton.setText("重新加载");
        retryGroup.addView(retryButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts hidden, so a new overlay shows only the spinner.
        retryGroup.setVisibility(GONE);
        addView(retryGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Shows the overlay with the spinner.
     */
    public void showLoading() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        retryGroup.setVisibility(GONE);
    }

    /**
     * Same as showLoading().
     */
    public void show() {
        showLoading();
    }

    /**
     * Shows the overlay with the retry message and button.
     */
    public void showRetry() {
        // The message is whatever setRetryMessage last set, and it stays empty until then.
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        retryGroup.setVisibility(VISIBLE);
    }

    /**
     * Can be called before or after showRetry. The text persists across later loading cycles.
     */
    public void setRetryMessage(String message) {
        retryText.setText(message);
    }

    /**
     * Told when the "重新加载" button is tapped.
     */
    public void setRetryOnclickListener(OnClickListener listener) {
        // Replaces any earlier listener. A tap does not switch back to the spinner by itself; the
        // listener has to call showLoading.
        retryButton.setOnClickListener(listener);
    }

    /**
     * Hides the overlay.
     */
    public void dismiss() {
        // Leaves the inner spinner or retry state as it is. The next showLoading or showRetry
        // resets it.
        setVisibility(GONE);
    }
}
