package com.garneren.library.core;

import android.support.annotation.NonNull;

/**
 * 权限请求结果
 */
public interface OnPermissionRequestListener {
    /**
     * 窗口请求结果监听
     *
     * @param permission 权限
     * @param grantResults 请求是否允许
     */
    void onResult(@NonNull String[] permission, @NonNull int[] grantResults);
}
