/*
 * Sign-in screen. The button handler checks the user name and then the password with PatternUtil,
 * shows the first error as a toast, and sends the login request only when both pass. On a success
 * reply, the body is stored as the signed-in user through saveUser and the screen closes with
 * RESULT_OK. Any other reply code shows the server's desc text and keeps the form open.
 */
package com.garneren.android.activity.login;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.application.MyApplication;
import com.garneren.android.model.UserEntity;
import com.garneren.android.request.CustomerRequest;
import com.garneren.library.http.listener.JsonRequestListener;
import com.garneren.library.utils.PatternUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in: checks the user name and password, asks the server, saves the user it answers with
 * and ends with RESULT_OK.
 */
public class LoginActivity extends BaseActivity {
    EditText userNameEdit;
    EditText passwordEdit;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        initToolbar("登录", -1, MODE_BACK);
        userNameEdit = (EditText) findViewById(R.id.login_username);
        passwordEdit = (EditText) findViewById(R.id.login_password);
    }

    /**
     * Bound from the layout. The user name is checked first, so a bad user name hides any password
     * error until it is corrected.
     */
    public void loginOnclick(View view) {
        PatternUtil.UserName userName = new PatternUtil.UserName(userNameEdit.getText().toString());
        PatternUtil.PassWord password = new PatternUtil.PassWord(passwordEdit.getText().toString());
        if (!userName.isvalid()) {
            Toast.makeText(this, userName.getErrMsg(), Toast.LENGTH_SHORT).show();
        } else if (!password.isvalid()) {
            Toast.makeText(this, password.getErrMsg(), Toast.LENGTH_SHORT).show();
        } else {
            try {
                // A JSONException here comes from building the request parameters; it is only
                // printed, and the user gets no message.
                loginRequest(userName.getUserName(), password.getPassword());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The loading dialog shown here is dismissed in both callbacks. The request is registered with
     * cancelRequest after execute, so destroying the screen cancels it.
     */
    private void loginRequest(String userName, String password) throws JSONException {
        showLoading("正在登录...");
        CustomerRequest request = new CustomerRequest(MyApplication.HOST_APP + "/customer/customer/login");
        request.setEntity(request.createLoginParams(userName, password));
        request.setIRequestListener(new JsonRequestListener() {
            @Override
            public void onFilure(Exception e) {
                dismissLoading();
                Toast.makeText(LoginActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Object o) {
                dismissLoading();
                JSONObject json = (JSONObject) o;
                try {
                    // Code "0000" marks success; for any other code, header.desc carries the
                    // server's message.
                    if (json.getJSONObject("header").getString("code").equals("0000")) {
                        // Save before finishing. saveUser writes both the preference and the
                        // application field, so getUserEntity returns this user on every screen
                        // afterwards.
                        saveUser(new Gson().fromJson(json.getJSONObject("body").toString(), UserEntity.class));
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, json.getJSONObject("header").getString("desc"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A missing header, code, desc or body key ends up here, and the screen stays
                    // open.
                    Toast.makeText(LoginActivity.this, "参数解析异常", Toast.LENGTH_LONG).show();
                }
            }
        });
        request.execute();
        cancelRequest(request);
    }
}
