package com.garneren.android.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.garneren.android.application.MyApplication;
import com.garneren.android.model.UserEntity;
import com.garneren.library.http.Request;
import com.garneren.library.utils.SharedPreferencesUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: the signed-in user, the loading dialog and the requests that end
 * with the screen.
 */
public abstract class BaseActivity extends com.garneren.library.core.BaseActivity {
    /**
     * Preference key holding the signed-in user as Gson JSON.
     */
    private static final String USER = "user";
    private Dialog loadingDialog;
    private List<Request> requests = new ArrayList<>();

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
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request registered through cancelRequest, then empties the list.
        for (Request request : requests) {
            request.cancel();
        }
        requests.clear();
    }

    /**
     * The signed-in user; a signed-out user has openId "".
     */
    public UserEntity getUserEntity() {
        return getUserEntity(this);
    }

    /**
     * The same from any context, such as a receiver's when the app was not running.
     */
    public static UserEntity getUserEntity(Context context) {
        MyApplication application = (MyApplication) context.getApplicationContext();
        // The user is read from preferences only while the cached field is null. removeUser sets
        // it to null, so the next call reads preferences again.
        if (application.userEntity == null) {
            String json = (String) SharedPreferencesUtil.getSharedPreference(context, USER, "");
            // An empty stored string gives a new UserEntity, so this never returns null.
            application.userEntity = "".equals(json) ? new UserEntity() : new Gson().fromJson(json, UserEntity.class);
        }
        return application.userEntity;
    }

    public void saveUser(UserEntity userEntity) {
        // Preferences are written before the cache, so both hold the same user.
        SharedPreferencesUtil.setSharedPreference(this, USER, new Gson().toJson(userEntity));
        ((MyApplication) getApplication()).userEntity = userEntity;
    }

    public void removeUser() {
        SharedPreferencesUtil.removeSharedPreference(this, USER);
        ((MyApplication) getApplication()).userEntity = null;
    }

    public void showLoading(Dialog dialog) {
        // Any earlier dialog is dismissed first, so only one loading dialog is tracked.
        dismissLoading();
        loadingDialog = dialog;
        // ProgressDialog.show already shows its dialog; this check keeps it from being shown
        // twice.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void showLoading(String msg) {
        showLoading("", msg);
    }

    public void showLoading(String title, String msg) {
        showLoading(ProgressDialog.show(this, title, msg));
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing.
        loadingDialog = null;
    }

    /**
     * Keeps the request to cancel it when the screen is destroyed.
     */
    public void cancelRequest(Request request) {
        // Only records the request; the cancel happens in onDestroy.
        requests.add(request);
    }

    /**
     * Lets the screen draw under the status bar.
     */
    public void statusBarCoverActivity() {
        setTranslucentStatus();
    }

    public void setTitle(String title) {
        setUpTitle(title);
    }
}
