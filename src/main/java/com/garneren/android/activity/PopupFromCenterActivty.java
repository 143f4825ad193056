/*
 * Base for popup screens: a subclass sets popupView, then calls startPopupView to grow that view
 * to full size over 300 ms.
 */
package com.garneren.android.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Popup screen whose body grows from the centre.
 */
public abstract class PopupFromCenterActivty extends BaseActivity {
    protected View popupView;

    protected void startPopupView() {
        // Both axes scale from 0 to 1 about the view's own centre (0.5, 0.5).
        Animation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        popupView.startAnimation(animation);
    }
}
