/*
 * Base for popup screens: a subclass sets popupView, then calls startPopupView to slide that view
 * into place over 300 ms.
 */
package com.garneren.android.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Popup screen whose body slides up from the bottom.
 */
public abstract class PopupActivty extends BaseActivity {
    protected View popupView;

    protected void startPopupView() {
        // Y moves from one full view height below its layout position to zero.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        popupView.startAnimation(animation);
    }
}
