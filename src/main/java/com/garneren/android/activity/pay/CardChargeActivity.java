/*
 * Top-up screen for the user's first card. On load it fetches that card's balance into
 * balanceText, with no loading dialog and no error message. The charge button creates an account
 * charge order for the entered amount and hands the reply body to WXPayEntryActivity. When that
 * returns RESULT_OK, it opens the order's transaction details and closes itself. Both requests are
 * registered with cancelRequest, so they end with the screen.
 */
package com.garneren.android.activity.pay;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.activity.publicpayment.CardChargeTransactionDetailsActivity;
import com.garneren.android.request.CardRequest;
import com.garneren.android.request.OrderRequest;
import com.garneren.android.wxapi.WXPayEntryActivity;
import com.garneren.library.core.ActivityRequestAdapter;
import com.garneren.library.http.listener.JsonRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tops up the user's first card: shows the card and its balance, creates an account charge order
 * of the amount entered, pays it with WeChat and then shows the order's details.
 */
public class CardChargeActivity extends BaseActivity {

    TextView cardNumText;
    TextView balanceText;
    EditText amountEdit;
    Button chargeButton;
    /**
     * Read once in initView from getFirstCard. The balance query and the charge order both carry
     * this number.
     */
    String cardNumber;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_cardcharge);
        initToolbar("卡充值", -1, MODE_BACK);
        cardNumText = (TextView) findViewById(R.id.cardcharge_cardnum);
        balanceText = (TextView) findViewById(R.id.cardcharge_balance);
        amountEdit = (EditText) findViewById(R.id.cardcharge_amount);
        chargeButton = (Button) findViewById(R.id.cardcharge_button);
        cardNumber = getUserEntity().getFirstCard();
        cardNumText.setText(cardNumber);
        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty entry is rejected here. Any other text, numeric or not, reaches
                // the order request unchanged.
                String orderAmount = amountEdit.getText().toString().trim();
                if ("".equals(orderAmount)) {
                    Toast.makeText(CardChargeActivity.this, "请输入金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    createOrderRequest(getUserEntity().getOpenId(), orderAmount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        try {
            // Runs on every loadData call. A failure while building the params is only printed.
            cardInfoRequest(getUserEntity().getOpenId(), cardNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void cardInfoRequest(String openId, String cardNum) throws JSONException {
        CardRequest request = new CardRequest("https://api.cardlife.example/card/card/cardinfo");
        request.setEntity(request.createCardDetailsParams(openId, cardNum));
        request.setIRequestListener(new JsonRequestListener() {

            @Override
            public void onSuccess(Object result) {
                JSONObject json = (JSONObject) result;
                try {
                    if (json.getJSONObject("header").getString("code").equals("0000")) {
                        // Only a success code updates the balance. Other codes, parse errors and
                        // network failures all leave the text as the layout set it.
                        balanceText.setText(json.getJSONObject("body").getString("cardBalance"));
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFilure(Exception e) {
            }
        });
        request.execute();
        cancelRequest(request);
    }

    private void createOrderRequest(String openId, String orderAmount) throws JSONException {
        // The dialog is dismissed in both callbacks below.
        showLoading("正在提交···");
        OrderRequest request = new OrderRequest("https://api.cardlife.example/order/accountchargeorder/createorder");
        request.setEntity(request.createCreateAccountChargeOrder(openId, orderAmount, "3", "1", cardNumber));
        request.setIRequestListener(new JsonRequestListener() {

            @Override
            public void onFilure(Exception e) {
                dismissLoading();
                Toast.makeText(CardChargeActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                JSONObject json = (JSONObject) result;
                try {
                    if (json.getJSONObject("header").getString("code").equals("0000")) {
                        JSONObject body = json.getJSONObject("body");
                        // Final so the result callback, which runs after the pay screen returns,
                        // can still pass the number to the details screen.
                        final String orderNumber = body.getString("orderNumber");
                        // The body carries WeChat's pay parameters beside the order number.
                        Intent intent = new Intent(CardChargeActivity.this, WXPayEntryActivity.class);
                        intent.putExtra("body", body.toString());
                        // Only onResultOk is overridden, so none of this code runs for any other
                        // result from the pay screen, and the form stays as entered.
                        requestActivityResult(intent, new ActivityRequestAdapter() {

                            @Override
                            public void onResultOk(Intent data) {
                                Intent details = new Intent(CardChargeActivity.this, CardChargeTransactionDetailsActivity.class);
                                details.putExtra("orderNumber", orderNumber);
                                // The details screen gets the order number plus the literal "3" as
                                // orderSource.
                                details.putExtra("orderSource", "3");
                                startActivity(details);
                                // Finishing right after starting the details screen removes the
                                // charge form from the back stack.
                                finish();
                            }
                        });
                    } else {
                        Toast.makeText(CardChargeActivity.this, json.getJSONObject("header").getString("desc"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Reached when header, code, body or orderNumber is missing from the reply.
                    Toast.makeText(CardChargeActivity.this, "数据解析异常", Toast.LENGTH_LONG).show();
                }
            }
        });
        request.execute();
        cancelRequest(request);
    }
}
