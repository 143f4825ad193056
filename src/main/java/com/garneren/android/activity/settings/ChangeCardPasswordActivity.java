/*
 * Lets the user change a card's payment password. initView binds the old and new password fields.
 * submitOnclick checks them locally, shows a loading dialog, and posts both passwords with the
 * user's openId and first card to the card service. The server's header.code decides the outcome:
 * "0000" sets RESULT_OK and closes the screen, and any other code toasts header.desc. The dialog
 * is dismissed on network failure, on any response before it is parsed, and when building the
 * request parameters throws.
 */
package com.garneren.android.activity.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.request.CardRequest;
import com.garneren.library.http.listener.JsonRequestListener;
import com.garneren.library.utils.PatternUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the payment password of the user's first card; RESULT_OK once the server took the new
 * one.
 */
public class ChangeCardPasswordActivity extends BaseActivity {
    EditText oldPwdEditText;
    EditText newPwdEditText;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_changecardpwd);
        initToolbar("修改卡密码", -1, MODE_BACK);
        oldPwdEditText = (EditText) findViewById(R.id.changecardpwd_old);
        newPwdEditText = (EditText) findViewById(R.id.changecardpwd_new);
    }

    public void submitOnclick(View view) {
        String oldPwd = oldPwdEditText.getText().toString().trim();
        // The new password is not trimmed, so any surrounding spaces reach PassWord's check as
        // typed; its getErrMsg supplies the toast text.
        PatternUtil.PassWord newPwd = new PatternUtil.PassWord(newPwdEditText.getText().toString());
        if ("".equals(oldPwd)) {
            Toast.makeText(this, "请输入原卡密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!newPwd.isvalid()) {
            Toast.makeText(this, newPwd.getErrMsg(), Toast.LENGTH_SHORT).show();
            return;
        }
        // Shown only after both checks pass, so a rejected form never leaves a dialog to dismiss.
        showLoading("正在加载...");
        try {
            CardRequest re = new CardRequest("https://api.example/card/card/changecardpwd");
            // createChangeCardPwdParams may throw JSONException; the outer catch then dismisses
            // the dialog that was just shown.
            re.setEntity(re.createChangeCardPwdParams(getUserEntity().getOpenId(), getUserEntity().getFirstCard(),
                    oldPwd, newPwd.getPassword()));
            re.setIRequestListener(new JsonRequestListener() {
                @Override
                public void onFilure(Exception e) {
                    dismissLoading();
                    Toast.makeText(ChangeCardPasswordActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Object o) {
                    dismissLoading();
                    JSONObject json = (JSONObject) o;
                    try {
                        // Only "0000" counts as success, and only this branch sets RESULT_OK. On
                        // any other code the result keeps its default and the screen stays open.
                        if (json.getJSONObject("header").getString("code").equals("0000")) {
                            Toast.makeText(ChangeCardPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(ChangeCardPasswordActivity.this, json.getJSONObject("header").getString("desc"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(ChangeCardPasswordActivity.this, "参数解析异常", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            re.execute();
            cancelRequest(re);
        } catch (JSONException e) {
            dismissLoading();
            e.printStackTrace();
        }
    }
}
