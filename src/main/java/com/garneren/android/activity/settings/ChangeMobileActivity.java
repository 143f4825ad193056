/*
 * Changes the user's bound mobile in two steps. getVercodeOnclick checks the new number's format
 * and asks the system service to send a code to it. On header.code "0000", startTimer disables the
 * send button for 60 seconds and shows a countdown. changeMobileOnclick then posts the number and
 * the 6-character code with the user's openId and first card. On "0000" it writes the new mobile
 * into the UserEntity, stores it through saveUser and closes; any other code shows header.desc in
 * a toast.
 */
package com.garneren.android.activity.settings;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.model.UserEntity;
import com.garneren.android.request.CustomerRequest;
import com.garneren.library.http.listener.JsonRequestListener;
import com.garneren.library.utils.PatternUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replaces the user's bound mobile: a code is sent to the new number, then the number and code are
 * submitted against the user's first card.
 */
public class ChangeMobileActivity extends BaseActivity {
    EditText phoneNumEditText;
    EditText vercodeEditText;
    Button getVercodeBtn;
    TextView timeoutText;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_changemobile);
        initToolbar("更换手机号", -1, MODE_BACK);

        ((TextView) findViewById(R.id.changemobile_oldmobile)).setText("当前手机号：" + getUserEntity().getMobile());
        phoneNumEditText = (EditText) findViewById(R.id.changemobile_phonenum);
        vercodeEditText = (EditText) findViewById(R.id.changemobile_vercode);
        getVercodeBtn = (Button) findViewById(R.id.changemobile_vercode_btn);
        timeoutText = (TextView) findViewById(R.id.changemobile_timeout);
    }

    public void getVercodeOnclick(View view) {
        String mobile = phoneNumEditText.getText().toString().trim();
        // Only the format is checked here; the send button is disabled later, in startTimer, once
        // the server answers "0000".
        if (!PatternUtil.isMobile(mobile)) {
            Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
            return;
        }
        // This request shows no loading dialog, so neither its callbacks nor the catch have one to
        // dismiss.
        try {
            CustomerRequest re = new CustomerRequest("https://api.example/system/system/sendcode");
            re.setEntity(re.createGetVerCodeParams(mobile));
            re.setIRequestListener(new JsonRequestListener() {
                @Override
                public void onFilure(Exception e) {
                    Toast.makeText(ChangeMobileActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Object o) {
                    JSONObject json = (JSONObject) o;
                    try {
                        if (json.getJSONObject("header").getString("code").equals("0000")) {
                            startTimer();
                        } else {
                            Toast.makeText(ChangeMobileActivity.this, json.getJSONObject("header").getString("desc"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(ChangeMobileActivity.this, "参数解析异常", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            re.execute();
            cancelRequest(re);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 60 seconds before a new code may be asked for.
     */
    private void startTimer() {
        getVercodeBtn.setEnabled(false);
        getVercodeBtn.setText("已 发 送");
        // Runs 60000 ms with a tick every 1000 ms. The button is enabled again only in onFinish,
        // with the label changed for a new request.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up to whole seconds. With 59400 ms left, (59400 + 999)
                // / 1000 gives 60, and with 400 ms it gives 1. The label therefore never reads 0
                // while the button is still disabled.
                timeoutText.setText((millisUntilFinished + 999) / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                timeoutText.setText("");
                getVercodeBtn.setEnabled(true);
                getVercodeBtn.setText("重 新 获 取");
            }
        }.start();
    }

    public void changeMobileOnclick(View view) {
        // Declared final so the success callback can store it. It is read again from the field at
        // submit time, and its format is not rechecked here.
        final String mobile = phoneNumEditText.getText().toString().trim();
        String code = vercodeEditText.getText().toString().trim();
        // Only the length is checked: "12345" is rejected, while any six characters are sent.
        if (code.length() != 6) {
            Toast.makeText(this, "请输入6位验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading("正在加载...");
        try {
            CustomerRequest re = new CustomerRequest("https://api.example/customer/customer/changemobile");
            re.setEntity(re.createChangeMobileParams(getUserEntity().getOpenId(), getUserEntity().getFirstCard(),
                    mobile, code));
            re.setIRequestListener(new JsonRequestListener() {
                @Override
                public void onFilure(Exception e) {
                    dismissLoading();
                    Toast.makeText(ChangeMobileActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Object o) {
                    dismissLoading();
                    JSONObject json = (JSONObject) o;
                    try {
                        if (json.getJSONObject("header").getString("code").equals("0000")) {
                            // The stored user is changed only after the server accepts, so the
                            // local mobile follows the server's. saveUser stores the changed
                            // entity.
                            UserEntity user = getUserEntity();
                            user.setMobile(mobile);
                            saveUser(user);
                            Toast.makeText(ChangeMobileActivity.this, "更换成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(ChangeMobileActivity.this, json.getJSONObject("header").getString("desc"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(ChangeMobileActivity.this, "参数解析异常", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            re.execute();
            cancelRequest(re);
        } catch (JSONException e) {
            // Reached when createChangeMobileParams throws; the dialog shown above is dismissed so
            // it does not stay up.
            dismissLoading();
            e.printStackTrace();
        }
    }
}
