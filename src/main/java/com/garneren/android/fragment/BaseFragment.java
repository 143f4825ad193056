/*
 * Adds host-activity helpers to the library fragment base. Requests, user data and loading dialogs
 * are forwarded to the enclosing BaseActivity, and the lifecycle hooks are empty defaults for
 * subclasses to fill.
 */
package com.garneren.android.fragment;

import android.app.Dialog;
import android.os.Bundle;

import com.garneren.android.activity.BaseActivity;
import com.garneren.android.model.UserEntity;
import com.garneren.library.http.Request;

public class BaseFragment extends com.garneren.library.core.BaseFragment {

    @Override
    protected void initView() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }


    @Override
    protected void loadData() {

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void cancelRequest(Request request) {
        getBaseActivity().cancelRequest(request);
    }

    public BaseActivity getBaseActivity() {
        // Null when the fragment is detached or its host is some other activity type.
        return getActivity() instanceof BaseActivity ? ((BaseActivity) getActivity()) : null;
    }

    public UserEntity getUser() {
        // Falls back to a fresh empty UserEntity, and saveUser then does nothing. cancelRequest,
        // showLoading and dismissLoading call the host directly, so they need a BaseActivity host.
        return getBaseActivity() != null ? getBaseActivity().getUserEntity() : new UserEntity();
    }

    public void saveUser(UserEntity userEntity) {
        if (getBaseActivity() != null) {
            getBaseActivity().saveUser(userEntity);
        }
    }

    /**
     * 打开加载进度提示
     */
    protected void showLoading(Dialog loadingDialog) {
        getBaseActivity().showLoading(loadingDialog);
    }

    /**
     * 取消加载提示
     */
    protected void dismissLoading() {
        getBaseActivity().dismissLoading();
    }

}
