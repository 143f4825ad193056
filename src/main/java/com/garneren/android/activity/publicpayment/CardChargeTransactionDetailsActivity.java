/*
 * Loads one account-charge order by the order number and source passed in the launching Intent,
 * then fills five text views with its details. initView binds the views and loadData sends the
 * detail request. On a response whose header code is "0000", the body is parsed with Gson into
 * orderDetailsEntity, and setCardChargeEntity then writes the amount, status, payment method,
 * order number and time. A failed request, another response code or a JSON error leaves the views
 * as the layout defines them.
 */
package com.garneren.android.activity.publicpayment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.model.OrderDetailsEntity;
import com.garneren.android.request.OrderRequest;
import com.garneren.library.http.listener.JsonRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class CardChargeTransactionDetailsActivity extends BaseActivity {

    private TextView chargeAmountText;
    private TextView chargeStatusText;
    private TextView payBankText;
    private TextView orderNumText;
    private TextView chargeDateText;

    /**
     * Set only by a successful detail response and null until then; setCardChargeEntity reads it
     * only after the null check.
     */
    OrderDetailsEntity orderDetailsEntity;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_cardcharge_transactiondetails);
        super.initToolbar("交易详情", -1, MODE_BACK);
        chargeAmountText = (TextView) findViewById(R.id.cardcharge_transactiondetails_chargeamount);
        chargeStatusText = (TextView) findViewById(R.id.cardcharge_transactiondetails_chargestatus);
        payBankText = (TextView) findViewById(R.id.cardcharge_transactiondetails_paybank);
        orderNumText = (TextView) findViewById(R.id.cardcharge_transactiondetails_ordernum);
        chargeDateText = (TextView) findViewById(R.id.cardcharge_transactiondetails_chargedate);
    }

    @Override
    protected void loadData() {
        try {
            // Either extra is null if the launching Intent did not supply it; both go into the
            // request parameters unchanged.
            cardOrderDetailsRequest(getUserEntity().getOpenId(), getIntent().getStringExtra("orderNumber"),getIntent().getStringExtra("orderSource"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void sureOnclick(View view) {
        finish();
    }

    private void cardOrderDetailsRequest(String openId, String orderNumber, String orderSource) throws JSONException{
        OrderRequest orderRequest = new OrderRequest("https://api.qrpay.example/order/accountchargeorder/orderdetail");
        orderRequest.setEntity(orderRequest.createOrderDetailsParms(openId, orderNumber,orderSource));
        orderRequest.setIRequestListener(new JsonRequestListener() {

            @Override
            public void onSuccess(Object result) {
                JSONObject resultJo = (JSONObject)result;
                try{
                    if(resultJo.getJSONObject("header").getString("code").equals("0000")){
                        Gson gson=new Gson();
                        // The body object is turned back into a string and mapped onto
                        // OrderDetailsEntity by Gson, using the TypeToken to name the target type.
                        orderDetailsEntity=gson.fromJson(resultJo.getJSONObject("body").toString(), new TypeToken<OrderDetailsEntity>(){}.getType());
                        if(orderDetailsEntity!=null){
                            setCardChargeEntity();
                        }
                    }
                }catch (JSONException e){

                }
            }

            @Override
            public void onProgressUpdate(int current, int total) {

            }

            @Override
            public void onFilure(Exception e) {

            }
        });
        orderRequest.execute();
        cancelRequest(orderRequest);
    }

    private void setCardChargeEntity(){
        // Example: an order amount of "50.00" is shown as "+ 50.00"; the value is inserted as-is,
        // with no number formatting.
        chargeAmountText.setText(String.format("+ %s", orderDetailsEntity.getOrderAmt()));
        // Only status codes 0, 1, 2 and -2 have labels; any other code, or a null status, leaves
        // the status view unchanged. Putting the literal first keeps a null status from throwing.
        if("0".equals(orderDetailsEntity.getOrderStatus())){
            chargeStatusText.setText("创建待支付");
        }else if("1".equals(orderDetailsEntity.getOrderStatus())){
            chargeStatusText.setText("支付成功");
        }else if("2".equals(orderDetailsEntity.getOrderStatus())){
            chargeStatusText.setText("交易完成");
        }else if("-2".equals(orderDetailsEntity.getOrderStatus())){
            chargeStatusText.setText("交易失败");
        }
        // Payment method codes 1, 3, 4 and 6 map to fixed labels; any other or null code leaves
        // the bank text unchanged.
        if("1".equals(orderDetailsEntity.getPaymentMethod())){
            payBankText.setText("微信支付");
        }else if("3".equals(orderDetailsEntity.getPaymentMethod())){
            payBankText.setText("异度支付");
        }else if("4".equals(orderDetailsEntity.getPaymentMethod())){
            payBankText.setText("智慧生活卡支付");
        }else if("6".equals(orderDetailsEntity.getPaymentMethod())){
            payBankText.setText("银联支付");
        }
        orderNumText.setText(orderDetailsEntity.getOrderNumber());
        chargeDateText.setText(orderDetailsEntity.getOrderTime());
    }

}
