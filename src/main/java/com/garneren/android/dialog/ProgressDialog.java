package com.garneren.android.dialog;

import android.content.Context;

/**
 * The loading dialog that the screens hand to showLoading: a framework ProgressDialog with a title
 * and a message.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context, String title, String msg) {
        super(context);
        setTitle(title);
        setMessage(msg);
        // Back presses and outside taps do not close it, so the screen must dismiss it itself.
        setCancelable(false);
    }
}
