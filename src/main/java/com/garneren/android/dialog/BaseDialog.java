/*
 * Shows a confirm dialog built from the view_dialog layout, with a title, a message, and OK and
 * cancel buttons. Every constructor runs init, which binds the four text views. It also wires both
 * buttons to call an optional caller listener and then dismiss. Callers chain the setters, each of
 * which returns this. createDialog gives a variant with the cancel button hidden until
 * setCancelText shows it.
 */
package com.garneren.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garneren.android.R;

public class BaseDialog extends Dialog {
    TextView okTv, cancelTv, titleTv, msgtv;
    private View.OnClickListener okOnclickListener, cancelOnclickListener;

    public BaseDialog(Context context) {
        super(context);
        init(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    public static BaseDialog createDialog(Context context, String tile, String msg) {
        BaseDialog dialog = new BaseDialog(context);
        dialog.msgtv.setText(msg);
        dialog.titleTv.setText(tile);
        dialog.cancelTv.setVisibility(View.GONE);
        return dialog;
    }

    private void init(Context context) {
        // requestWindowFeature must come before setContentView, or Android throws. The zero-colour
        // drawable makes the window background transparent, so only the layout's own shape shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        win.setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.view_dialog);
        okTv = (TextView) findViewById(R.id.dialog_ok);
        cancelTv = (TextView) findViewById(R.id.dialog_cancel);
        titleTv = (TextView) findViewById(R.id.dialog_title);
        msgtv = (TextView) findViewById(R.id.dialog_msg);

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first and dismiss follows whether or not one was set, so a
                // listener cannot keep the dialog open.
                if (okOnclickListener != null) {
                    okOnclickListener.onClick(v);
                }
                dismiss();
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelOnclickListener != null) {
                    cancelOnclickListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    public BaseDialog setOkText(String okText) {
        okTv.setText(okText);
        return this;
    }

    /**
     * Also makes the button visible, undoing the GONE set by createDialog.
     */
    public BaseDialog setCancelText(String cancelText) {
        cancelTv.setText(cancelText);
        cancelTv.setVisibility(View.VISIBLE);
        return this;
    }

    public BaseDialog setOkOnclickListener(View.OnClickListener onclickListener) {
        this.okOnclickListener = onclickListener;
        return this;
    }

    public BaseDialog setCancelOnclickListener(View.OnClickListener onclickListener) {
        this.cancelOnclickListener = onclickListener;
        return this;
    }
}
