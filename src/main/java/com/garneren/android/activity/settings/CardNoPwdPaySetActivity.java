/*
 * Form for the no-password payment limit of the user's first card. The user enters an amount and
 * the card password, and submitOnclick sends both in the switch request. When the caller passes
 * "noPwdPayAmt", the amount field starts with that value. A success code closes the screen with
 * RESULT_OK; any other code shows the server's desc and keeps the form open.
 */
package com.garneren.android.activity.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.request.CardRequest;
import com.garneren.library.http.listener.JsonRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the limit of no-password payment for the user's first card, confirmed with the card
 * password; switching on and changing the limit both come here. RESULT_OK once saved.
 */
public class CardNoPwdPaySetActivity extends BaseActivity {
    EditText amountEditText;
    EditText pwdEditText;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_cardnopwdpay_set);
        initToolbar("免密支付", -1, MODE_BACK);
        amountEditText = (EditText) findViewById(R.id.cardnopwdpayset_amount);
        pwdEditText = (EditText) findViewById(R.id.cardnopwdpayset_pwd);
        // "noPwdPayAmt" holds the current limit when it is changed.
        if (getIntent().getStringExtra("noPwdPayAmt") != null) {
            amountEditText.setText(getIntent().getStringExtra("noPwdPayAmt"));
        }
    }

    /**
     * Bound from the layout. Both fields are trimmed and must be non-empty, with the amount
     * checked first. The amount is sent as text with no numeric check.
     */
    public void submitOnclick(View view) {
        String amount = amountEditText.getText().toString().trim();
        String pwd = pwdEditText.getText().toString().trim();
        if ("".equals(amount)) {
            Toast.makeText(this, "请输入免密金额", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(pwd)) {
            Toast.makeText(this, "请输入卡密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Closed in each callback, and in the catch below if building the params throws.
        showLoading("加载中...");
        try {
            CardRequest re = new CardRequest("https://api.example/card/card/switchnopwdpay");
            // The trailing "1" is a fixed literal, so the same value is sent whether the limit is
            // new or changed.
            re.setEntity(re.createSwitchNoPwdPayParams(getUserEntity().getOpenId(), getUserEntity().getFirstCard(),
                    pwd, amount, "1"));
            re.setIRequestListener(new JsonRequestListener() {
                @Override
                public void onFilure(Exception e) {
                    dismissLoading();
                    Toast.makeText(CardNoPwdPaySetActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Object o) {
                    dismissLoading();
                    JSONObject json = (JSONObject) o;
                    try {
                        if (json.getJSONObject("header").getString("code").equals("0000")) {
                            // Only RESULT_OK goes back, with no extras. The caller learns that the
                            // save succeeded but not the new limit.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(CardNoPwdPaySetActivity.this, json.getJSONObject("header").getString("desc"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(CardNoPwdPaySetActivity.this, "参数解析异常", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            re.execute();
            // Registered so the request is cancelled if the screen is destroyed before the reply
            // arrives.
            cancelRequest(re);
        } catch (JSONException e) {
            dismissLoading();
            e.printStackTrace();
        }
    }
}
