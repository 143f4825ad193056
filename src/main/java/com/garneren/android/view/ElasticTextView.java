/*
 * Collapsible text block: a vertical layout holding a text view clipped to a line limit with a
 * trailing ellipsis, and below it a right-aligned row with an arrow icon and a "更多" label.
 * Clicking the label toggles between the limit and unlimited lines, swaps the arrow and requests a
 * new layout. The toggle state lives in the click listener itself.
 */
package com.garneren.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garneren.android.R;

public class ElasticTextView extends LinearLayout {
    private TextView mTextView;
    /**
     * Collapsed line limit, 2 unless setmMaxlines changes it; it is also the value restored when
     * collapsing.
     */
    private int mMaxlines = 2;
    private float mScale;

    public ElasticTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ElasticTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ElasticTextView(Context context) {
        super(context);
        init(context, null);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }


    /**
     * Applies the new limit at once, whether or not the text is expanded; the listener's toggle
     * flag is left unchanged.
     */
    public void setmMaxlines(int maxlines) {
        this.mMaxlines = maxlines;
        mTextView.setMaxLines(maxlines);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    public void setTextSize(float size) {
        mTextView.setTextSize(size);
    }

    private void init(Context context, AttributeSet attrs) {
        // Screen density, used to turn 20 dp into pixels for the arrow's maximum height.
        this.mScale = context.getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL);
        // The text view is added first, so it sits above the show-more row in the vertical layout.
        createTextView(context);
        createShowMore(context);
    }

    private void createTextView(Context context) {
        this.mTextView = new TextView(context);
        this.mTextView.setEllipsize(TextUtils.TruncateAt.END);
        this.mTextView.setMaxLines(this.mMaxlines);
        addView(this.mTextView);
    }

    private void createShowMore(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        final ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setMaxHeight((int) (20.0F * this.mScale));
        imageView.setImageResource(R.mipmap.lastictext_allow_down);
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setText("更多");
        textView.setPadding(5, 5, 5, 5);
        textView.setClickable(true);
        textView.setOnClickListener(new OnClickListener() {
            // Starts false because the text begins collapsed; flipped after every click.
            boolean showMore = false;

            public void onClick(View v) {
                if (this.showMore) {
                    ElasticTextView.this.mTextView.setMaxLines(ElasticTextView.this.mMaxlines);
                    imageView.setImageResource(R.mipmap.lastictext_allow_down);
                } else {
                    // Integer.MAX_VALUE lifts the line cap so the full text shows.
                    ElasticTextView.this.mTextView.setMaxLines(Integer.MAX_VALUE);
                    imageView.setImageResource(R.mipmap.lastictext_allow_up);
                }

                ElasticTextView.this.requestLayout();
                this.showMore = !this.showMore;
            }
        });
        linearLayout.addView(imageView);
        linearLayout.addView(textView);
        addView(linearLayout);
    }

}
