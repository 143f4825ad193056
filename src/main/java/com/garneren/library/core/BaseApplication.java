/*
 * Base Application holding the shared-preferences name constant; onCreate only calls the
 * superclass.
 */
package com.garneren.library.core;

import android.app.Application;

/**
 * 所有程序Application 必须继承该类
 */
public abstract class BaseApplication extends Application {
    /**
     * 本软件的sp共享名称
     */
    public static final String SHARE_NAME = "garneren";

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
