/*
 * Shows the owner's report message as a short toast on a background thread; it prepares its own
 * Looper first because a toast needs one on the calling thread.
 */
package com.lanvelix.cbframework.bugreporter;

import android.os.Looper;
import android.widget.Toast;

import com.lanvelix.cbframework.CBFramework;

/**
 * 
 * 对应界面显示线程
 * 
 */
class ToastThread extends Thread {

    /** 对应了错误信息的属主 */
    final ReportNotice owner;

    /**
     * 构造方法
     * 
     */
    ToastThread(ReportNotice owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Looper.prepare();
        Toast.makeText(CBFramework.getApplication().getApplicationContext(),
                this.owner.report.message, Toast.LENGTH_SHORT).show();
        // loop() keeps this thread running its message queue so the toast can be shown and later
        // hidden.
        Looper.loop();
    }
}
