/*
 * Real-name form for the user's first card. submitOnclick checks the name and ID number locally,
 * and only then posts them with the user's openId and first card number. A success code shows a
 * toast and closes the screen without setting a result. Any other code shows the server's desc and
 * keeps the form open.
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

import java.util.Map;

/**
 * Real-name certification of the user's first card: the holder's name and ID number are submitted;
 * the account page then shows the state the server holds.
 */
public class CertificationActivity extends BaseActivity {
    EditText nameEditText;
    EditText idEditText;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_certification);
        initToolbar("实名认证", -1, MODE_BACK);
        nameEditText = (EditText) findViewById(R.id.certification_name);
        idEditText = (EditText) findViewById(R.id.certification_idnumber);
    }

    public void submitOnclick(View view) {
        String name = nameEditText.getText().toString().trim();
        String idNumber = idEditText.getText().toString().trim();
        // The name must be non-empty and pass PatternUtil.isChinese. Both failures show the same
        // message.
        if ("".equals(name) || !PatternUtil.isChinese(name)) {
            Toast.makeText(this, "请输入正确的姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        // isUserId reports a failure as a map entry under "f" whose value is the message to show.
        // Any map without that key counts as valid.
        Map<String, String> idCheck = PatternUtil.isUserId(idNumber);
        if (idCheck.containsKey("f")) {
            Toast.makeText(this, idCheck.get("f"), Toast.LENGTH_SHORT).show();
            return;
        }
        // Dismissed in both callbacks and in the catch below.
        showLoading("正在提交...");
        try {
            CardRequest re = new CardRequest("https://api.example/card/card/certification");
            // The ID number is sent trimmed, in the exact form isUserId accepted.
            re.setEntity(re.createCertificationParams(getUserEntity().getOpenId(), getUserEntity().getFirstCard(),
                    name, idNumber));
            re.setIRequestListener(new JsonRequestListener() {
                @Override
                public void onFilure(Exception e) {
                    dismissLoading();
                    Toast.makeText(CertificationActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Object o) {
                    dismissLoading();
                    JSONObject json = (JSONObject) o;
                    try {
                        if (json.getJSONObject("header").getString("code").equals("0000")) {
                            Toast.makeText(CertificationActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                            // No setResult is called, so a caller waiting for a result receives
                            // Android's default RESULT_CANCELED even on success.
                            finish();
                        } else {
                            Toast.makeText(CertificationActivity.this, json.getJSONObject("header").getString("desc"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(CertificationActivity.this, "参数解析异常", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            re.execute();
            // Registered after execute, so destroying the screen cancels the request while it is
            // still running.
            cancelRequest(re);
        } catch (JSONException e) {
            dismissLoading();
            e.printStackTrace();
        }
    }
}
