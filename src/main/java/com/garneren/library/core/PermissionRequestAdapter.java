/*
 * No-op OnPermissionRequestListener, so callers can subclass it and override onResult only when
 * needed.
 */
package com.garneren.library.core;

import android.support.annotation.NonNull;

/**
 * 授权请求结果监听 省去不用null 的时候空实现的麻烦
 */
public abstract class PermissionRequestAdapter implements OnPermissionRequestListener {
    @Override
    public void onResult(@NonNull String[] permission, int[] granteds) {

    }
}
