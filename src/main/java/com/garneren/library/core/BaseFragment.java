/*
 * Fragment counterpart of BaseActivity. Each onViewCreated calls initData, then initView (only for
 * the first view this instance creates), then loadData. Activity and permission results are routed
 * to listeners stored by request code. Unlike the activity version, a cancelled activity result
 * calls the no-argument onResultCancel, and the activity request counter has no wrap-around.
 */
package com.garneren.library.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 所有<code>Fragment</code>代表的父类
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set after the first initView, so a recreated view, as when returning from the back stack,
     * skips initView while initData and loadData run again.
     */
    boolean isLoadView;
    private Map<Integer, OnPermissionRequestListener> mOnPermissionListeners;
    private Map<Integer, OnActivityRequestListener> mOnActivityRequestListeners;
    private int permissionRequestCode = 0;
    private int activityRequestCode = 0;
    /**
     * Counts how often the settings page has been opened from onRequestPermissionsResult.
     */
    int requestCount = 0;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both maps are replaced on every onViewCreated, so listeners stored before the view was
        // recreated are no longer found.
        mOnPermissionListeners = new HashMap<>();
        mOnActivityRequestListeners = new HashMap<>();
        initData(savedInstanceState);
        if (!isLoadView) {
            initView();
            isLoadView = true;
        }
        loadData();
    }
    protected abstract void initView();

    protected abstract void loadData();

    protected abstract void initData(Bundle savedInstanceState);

    protected BaseActivity getBaseActivity() {
        // Returns null when the fragment is detached or the host is not a library BaseActivity.
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            activity = (BaseActivity) activity;
        } else {
            activity = null;
        }
        return (BaseActivity) activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A listener is removed when its result arrives; a code with no stored listener is
        // ignored.
        OnActivityRequestListener onActivityRequestListener = mOnActivityRequestListeners.remove(requestCode);
        if (onActivityRequestListener!=null) {
            if (resultCode== Activity.RESULT_OK) {
                onActivityRequestListener.onResultOk(data);
            }else {
                // Non-OK results call the data-less onResultCancel, so the result Intent is not
                // passed on.
                onActivityRequestListener.onResultCancel();
            }
        }
    }

    /**
     * 监听活动请求结果
     */
    public void requestActivityResult(Intent intent, OnActivityRequestListener onActivityRequestListener) {
        // Codes start at 1 and rise by one per request.
        activityRequestCode++;
        if (onActivityRequestListener!=null) {
            mOnActivityRequestListeners.put(activityRequestCode,onActivityRequestListener);
        }
        startActivityForResult(intent,activityRequestCode);
    }

    /**
     * 权限请求结果
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same flow as BaseActivity: the listener is taken out once, and on the settings path it
        // moves to the retry callback instead of being called.
        final OnPermissionRequestListener listener = mOnPermissionListeners.remove(requestCode);
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i]);
                if (!showRationale && requestCode == 0) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                  // Any non-OK return from the settings page repeats the request with the same
                  // listener and permissions.
                  requestActivityResult(intent, new ActivityRequestAdapter() {
                      @Override
                      public void onResultCancel() {
                          requestPermissions(listener,permissions);
                      }
                  });
                    requestCount++;
                    return;
                }
            }

        }
        if (listener != null) {
            listener.onResult(permissions, grantResults);
        }
    }

    /**
     * 请求权限
     *
     * @param onPermissionListener 请求结果监听
     * @param permissions          请求权限（可多个）
     */
    public final void requestPermissions(OnPermissionRequestListener onPermissionListener, String... permissions) {
        permissionRequestCode++;
        mOnPermissionListeners.put(permissionRequestCode, onPermissionListener);
        // Calls Fragment.requestPermissions(String[], int), so the answer comes back to this
        // fragment's onRequestPermissionsResult.
        requestPermissions(permissions, permissionRequestCode);
    }

}
