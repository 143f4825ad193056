/*
 * Callback interface declaring one method, OnButtonOnclick, which takes a View.
 */
package com.garneren.library.listener;

import android.view.View;

public interface IFragmentListener {

    void OnButtonOnclick(View view);

}
