/*
 * Callback for an activity result: one method for RESULT_OK, plus cancel with and without data.
 */
package com.garneren.library.core;

import android.content.Intent;

/**
 * 活动结果请求监听
 */
public interface OnActivityRequestListener {

    void onResultOk(Intent data);

    void onResultCancel();

    void onResultCancel(Intent data);

}
