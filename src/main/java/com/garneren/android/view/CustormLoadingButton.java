package com.garneren.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The button of the forms that send a request: a plain Button whose text and background the
 * screens set by state.
 */
public class CustormLoadingButton extends Button {

    /**
     * Only the XML constructor exists, so the button is made from layouts.
     */
    public CustormLoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
