/*
 * Gives empty bodies for OnActivityRequestListener; the Intent-taking cancel forwards to the
 * no-argument onResultCancel.
 */
package com.garneren.library.core;

import android.content.Intent;

public abstract class ActivityRequestAdapter implements OnActivityRequestListener {

    public void onResultOk(Intent data) {
    }

    public void onResultCancel() {
    }

    @Override
    public void onResultCancel(Intent data) {
        onResultCancel();
    }
}
