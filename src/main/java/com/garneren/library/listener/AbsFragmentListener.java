/*
 * Base listener whose OnButtonOnclick does nothing, so subclasses override only the callbacks they
 * need.
 */
package com.garneren.library.listener;

import android.view.View;

/**
 * 默认实现回调方法抽象类
 *
 */
public abstract class AbsFragmentListener implements IFragmentListener {

    @Override
    public void OnButtonOnclick(View view) {
        // 未实现
    }

}
