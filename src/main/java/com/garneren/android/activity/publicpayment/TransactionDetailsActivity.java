/*
 * Shows the details of one payment order: it reads an order source code and an order number from
 * the launching intent, picks a toolbar title and one of four order-detail endpoints by that
 * source, and fills a fixed set of views from the parsed response. initData must store orderSource
 * and orderNumber before initView branches on them, because initView sends the first request.
 * loadData then installs a retry handler that repeats the same branch. Each request shows the
 * loading view. Its listener either parses the body into the shared orderDetailsEntity field and
 * calls setTransactionDetailsEntity, or puts the loading view into its retry state with a message.
 */
package com.garneren.android.activity.publicpayment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.model.OrderDetailsEntity;
import com.garneren.android.request.OrderRequest;
import com.garneren.android.view.CustormLoadingView;
import com.garneren.library.http.listener.JsonRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class TransactionDetailsActivity extends BaseActivity{
    private TextView transactionAmountText;
    private TextView transactionCompText;
    private TextView transactionStatusText;
    /**
     * Row holding the full order amount. It and transactionDiscountAmt are made visible only for
     * orderSource "2"; for other sources they keep whatever visibility the layout gives them.
     */
    private LinearLayout transactionOrderAmt;
    private TextView transactionOrderAmtText;
    private LinearLayout transactionDiscountAmt;
    private TextView transactionDiscountAmtText;
    private TextView transactionTypeLableText;
    private TextView transactionTypeText;
    private TextView transactionOrdernumText;
    private TextView transactionDateText;
    /**
     * Account row. It is hidden for orderSource "2"; for the other sources
     * setTransactionDetailsEntity sets its label and value text.
     */
    private LinearLayout transactionAcct;
    /**
     * Made visible only when orderSource is "4"; no code path hides it again.
     */
    private TextView transactionTipText;

    private TextView transactionAcctNumLableText;
    private TextView transactionAcctNumText;

    CustormLoadingView loadingView;

    /**
     * Only "1", "2", "4" and "10" select an endpoint. Any other value, including null, leaves the
     * screen without a request or a retry action.
     */
    String orderSource;
    String orderNumber;

    /**
     * Holds the last successfully parsed response body. It is null until a request succeeds, and
     * each later success overwrites it.
     */
    OrderDetailsEntity orderDetailsEntity;
    @Override
    protected void initView() {
        // The layout must be inflated first, because every findViewById below looks up views in
        // it.
        setContentView(R.layout.activity_transactiondetails);
        transactionAmountText = (TextView) findViewById(R.id.transactiondetails_transactionamount);
        transactionCompText = (TextView) findViewById(R.id.transactiondetails_transactioncomp);
        transactionStatusText = (TextView) findViewById(R.id.transactiondetails_transactionstatus);
        transactionTypeLableText = (TextView) findViewById(R.id.transactiondetails_transactiontypelable);
        transactionTypeText = (TextView) findViewById(R.id.transactiondetails_transactiontype);
        transactionOrderAmt = (LinearLayout) findViewById(R.id.transactiondetails_transactionorderamt_labe);
        transactionOrderAmtText = (TextView) findViewById(R.id.transactiondetails_transactionorderamt);
        transactionDiscountAmt = (LinearLayout) findViewById(R.id.transactiondetails_transactiondisacountamt_lable);
        transactionDiscountAmtText = (TextView) findViewById(R.id.transactiondetails_transactiondisacountamt);
        transactionAcct = (LinearLayout) findViewById(R.id.transactiondetails_transactionacct);
        transactionAcctNumLableText = (TextView) findViewById(R.id.transactiondetails_transactionacctlable);
        transactionAcctNumText = (TextView) findViewById(R.id.transactiondetails_transactionacctnum);
        transactionOrdernumText = (TextView) findViewById(R.id.transactiondetails_transactionordernum);
        transactionDateText = (TextView) findViewById(R.id.transactiondetails_transactiondate);
        transactionTipText = (TextView) findViewById(R.id.transactiondetails_transactiontip);
        loadingView = (CustormLoadingView) findViewById(R.id.transactiondetails_loaddingview);
        // For source "1" the title depends on the "type" extra ("0", "1" or "2"). An unmatched or
        // missing type makes no initToolbar call here. The open id comes from the user entity
        // provided by BaseActivity.
        if("1".equals(orderSource)){
            String type = getIntent().getStringExtra("type");
            if("0".equals( type)){
                initToolbar("缴纳水费", -1,MODE_BACK);
            }else if("1".equals( type)){
                initToolbar("缴纳电费", -1,MODE_BACK);
            }else if("2".equals( type)){
                initToolbar("缴纳燃气费", -1,MODE_BACK);
            }
            // A JSONException from building the request is only printed. By then the request
            // method has already called loadingView.show(), and nothing switches the loading view
            // to its retry state.
            try {
                getWegOrderDetailsRequest(getUserEntity().getOpenId(),orderNumber,orderSource);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if("2".equals(orderSource)){
            initToolbar("支付成功", -1,MODE_BACK);
            try {
                getAccountConsumeOrderDetailsRequest(getUserEntity().getOpenId(),orderNumber,orderSource);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if("4".equals(orderSource)){
            // Source "4" is the only one that reveals the tip text. Types "3" to "6" each choose a
            // title.
            transactionTipText.setVisibility(View.VISIBLE);
            String type = getIntent().getStringExtra("type");
            if("3".equals( type)){
                initToolbar("充值话费", -1,MODE_BACK);
            }else if("4".equals( type)){
                initToolbar("充值固话费", -1,MODE_BACK);
            }else if("5".equals( type)){
                initToolbar("充值宽带费", -1,MODE_BACK);
            }else if("6".equals( type)){
                initToolbar("缴纳电视费", -1,MODE_BACK);
            }
            try {
                getPhoneOrderDetailsRequest(getUserEntity().getOpenId(),orderNumber,orderSource);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if("10".equals(orderSource)){
            // Source "10" uses a fixed title. Its fields are filled by the final else branch of
            // setTransactionDetailsEntity.
            initToolbar("订单详情", -1,MODE_BACK);
            try {
                getSeckillOrderDetailsRequest(getUserEntity().getOpenId(),orderNumber,orderSource);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Either extra is null if the caller did not put it. Every comparison in this class is
        // written as "literal".equals(value), so a null value matches no branch instead of
        // throwing.
        orderSource = getIntent().getStringExtra("orderSource");
        orderNumber = getIntent().getStringExtra("orderNumber");
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The retry handler repeats the source-to-endpoint choice from initView but does not touch
        // the toolbar or the tip text, which initView set once. It reads orderSource and
        // orderNumber at click time.
        loadingView.setRetryOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("1".equals(orderSource)){
                    try {
                        getWegOrderDetailsRequest(getUserEntity().getOpenId(),orderNumber,orderSource);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if("2".equals(orderSource)){
                    try {
                        getAccountConsumeOrderDetailsRequest(getUserEntity().getOpenId(),orderNumber,orderSource);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if("4".equals(orderSource)){

                    try {
                        getPhoneOrderDetailsRequest(getUserEntity().getOpenId(),orderNumber,orderSource);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if("10".equals(orderSource)){
                    try {
                        getSeckillOrderDetailsRequest(getUserEntity().getOpenId(),orderNumber,orderSource);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Fetches details for source "2". The four request methods differ only in the endpoint path.
     * Each calls loadingView.show() before building the request, so a retry goes through the same
     * steps as the first load.
     */
    private void getAccountConsumeOrderDetailsRequest(String openId, String orderNumber, String orderSource) throws JSONException {
        loadingView.show();
        // The request times out after 10000 ms. The entity is built from openId, orderNumber and
        // orderSource by the shared createOrderDetailsParms.
        OrderRequest orderRequest = new OrderRequest("https://app.api.paycenter.example/order/accountconsumeorder/orderdetail");
        orderRequest.setOutTime(10000);
        orderRequest.setEntity(orderRequest.createOrderDetailsParms(openId, orderNumber, orderSource));
        orderRequest.setIRequestListener(new JsonRequestListener() {
            @Override
            public void onSuccess(Object object) {
                JSONObject jsonObject = (JSONObject)object;
                try {
                    // "0000" is the only header code treated as success. Any other code shows that
                    // response's header desc as the retry message; for example, a code "1001" with
                    // some desc text shows that text.
                    if(jsonObject.getJSONObject("header").getString("code").equals("0000")){
                        Gson gson = new Gson();
                        // Gson maps the body object's fields onto OrderDetailsEntity. The field is
                        // assigned before setTransactionDetailsEntity reads it, and that method
                        // relies on this order.
                        orderDetailsEntity = gson.fromJson(jsonObject.getJSONObject("body").toString(), new TypeToken<OrderDetailsEntity>(){}.getType());
                        setTransactionDetailsEntity();
                        // The loading view is dismissed only after the views are filled.
                        loadingView.dismiss();
                    }else{
                        loadingView.showRetry();
                        loadingView.setRetryMessage(jsonObject.getJSONObject("header").getString("desc"));
                    }
                } catch (JSONException e) {
                    // This catch is reached when header, code, desc or body is missing or has the
                    // wrong JSON type. That includes a missing desc inside the failure branch
                    // above, which then ends here with the fixed parse-error message.
                    loadingView.showRetry();
                    loadingView.setRetryMessage("数据解析异常");
                }
            }

            @Override
            public void onFilure(Exception e) {
                // Failures reported by the request layer end here. They always get the same
                // network-failure retry message, whatever the exception.
                System.out.print(e);
                loadingView.showRetry();
                loadingView.setRetryMessage("网络连接失败，请稍后重试");
            }

            @Override
            public void onProgressUpdate(int max, int progress) {

            }
        });
        orderRequest.execute();
        // cancelRequest is handed the request right after execute. BaseActivity keeps it and
        // cancels it when the activity is destroyed.
        cancelRequest(orderRequest);
    }

    /**
     * Fetches details for source "1" (utility bills). The flow is the same as the account-consume
     * request, only the endpoint differs.
     */
    private void getWegOrderDetailsRequest(String openId, String orderNumber, String orderSource) throws JSONException {
        loadingView.show();
        OrderRequest orderRequest = new OrderRequest("https://app.api.paycenter.example/order/publicutilityorder/orderdetail");
        orderRequest.setOutTime(10000);
        orderRequest.setEntity(orderRequest.createOrderDetailsParms(openId, orderNumber, orderSource));
        orderRequest.setIRequestListener(new JsonRequestListener() {
            @Override
            public void onSuccess(Object object) {
                JSONObject jsonObject = (JSONObject)object;
                try {
                    if(jsonObject.getJSONObject("header").getString("code").equals("0000")){
                        Gson gson = new Gson();
                        orderDetailsEntity = gson.fromJson(jsonObject.getJSONObject("body").toString(), new TypeToken<OrderDetailsEntity>(){}.getType());
                        setTransactionDetailsEntity();
                        loadingView.dismiss();
                    }else{
                        loadingView.showRetry();
                        loadingView.setRetryMessage(jsonObject.getJSONObject("header").getString("desc"));
                    }
                } catch (JSONException e) {
                    loadingView.showRetry();
                    loadingView.setRetryMessage("数据解析异常");
                }
            }

            @Override
            public void onFilure(Exception e) {
                System.out.print(e);
                loadingView.showRetry();
                loadingView.setRetryMessage("网络连接失败，请稍后重试");
            }

            @Override
            public void onProgressUpdate(int max, int progress) {

            }
        });
        orderRequest.execute();
        cancelRequest(orderRequest);
    }

    /**
     * Fetches details for source "4" from the phone-charge endpoint. Unlike the other three, its
     * listener overrides only onSuccess and onFilure.
     */
    private void getPhoneOrderDetailsRequest(String openId, String orderNumber, String orderSource)  throws JSONException {
        loadingView.show();
        OrderRequest orderRequest = new OrderRequest("https://app.api.paycenter.example/order/phonechargeorder/orderdetail");
        orderRequest.setOutTime(10000);
        orderRequest.setEntity(orderRequest.createOrderDetailsParms(openId, orderNumber, orderSource));
        orderRequest.setIRequestListener(new JsonRequestListener() {
            @Override
            public void onSuccess(Object object) {
                JSONObject jsonObject = (JSONObject)object;
                try {
                    if(jsonObject.getJSONObject("header").getString("code").equals("0000")){
                        Gson gson = new Gson();
                        orderDetailsEntity = gson.fromJson(jsonObject.getJSONObject("body").toString(), new TypeToken<OrderDetailsEntity>(){}.getType());
                        setTransactionDetailsEntity();
                        loadingView.dismiss();
                    }else{
                        loadingView.showRetry();
                        loadingView.setRetryMessage(jsonObject.getJSONObject("header").getString("desc"));
                    }
                } catch (JSONException e) {
                    loadingView.showRetry();
                    loadingView.setRetryMessage("数据解析异常");
                }
            }

            @Override
            public void onFilure(Exception e) {
                System.out.print(e);
                loadingView.showRetry();
                loadingView.setRetryMessage("网络连接失败，请稍后重试");
            }
        });
        orderRequest.execute();
        cancelRequest(orderRequest);
    }

    /**
     * Fetches details for source "10" from the seckill endpoint, with the same flow as the other
     * requests.
     */
    private void getSeckillOrderDetailsRequest(String openId, String orderNumber, String orderSource) throws JSONException {
        loadingView.show();
        OrderRequest orderRequest = new OrderRequest("https://app.api.paycenter.example/order/seckillorder/orderdetail");
        orderRequest.setOutTime(10000);
        orderRequest.setEntity(orderRequest.createOrderDetailsParms(openId, orderNumber, orderSource));
        orderRequest.setIRequestListener(new JsonRequestListener() {
            @Override
            public void onSuccess(Object object) {
                JSONObject jsonObject = (JSONObject)object;
                try {
                    if(jsonObject.getJSONObject("header").getString("code").equals("0000")){
                        Gson gson = new Gson();
                        orderDetailsEntity = gson.fromJson(jsonObject.getJSONObject("body").toString(), new TypeToken<OrderDetailsEntity>(){}.getType());
                        setTransactionDetailsEntity();
                        loadingView.dismiss();
                    }else{
                        loadingView.showRetry();
                        loadingView.setRetryMessage(jsonObject.getJSONObject("header").getString("desc"));
                    }
                } catch (JSONException e) {
                    loadingView.showRetry();
                    loadingView.setRetryMessage("数据解析异常");
                }
            }

            @Override
            public void onFilure(Exception e) {
                System.out.print(e);
                loadingView.showRetry();
                loadingView.setRetryMessage("网络连接失败，请稍后重试");
            }

            @Override
            public void onProgressUpdate(int max, int progress) {

            }
        });
        orderRequest.execute();
        cancelRequest(orderRequest);
    }

    /**
     * Fills the views from orderDetailsEntity; a null entity leaves every view unchanged. Common
     * fields are set first, and the source branch may then overwrite the amount, the type label
     * and the type text. Reordering these steps would change what source "2" displays.
     */
    private void setTransactionDetailsEntity(){
        if(orderDetailsEntity != null){
            // The amount is shown with a leading minus and a space: orderAmt "25.00" gives "-
            // 25.00". A null orderAmt gives "- null", because %s formats null as that word.
            transactionAmountText.setText(String.format("- %s", orderDetailsEntity.getOrderAmt()));
            // Status codes "0", "1", "2" and "-2" each map to a fixed text. Any other value,
            // including null, leaves the status view with its previous text.
            if("0".equals(orderDetailsEntity.getOrderStatus())){
                transactionStatusText.setText("创建待支付");
            }else if("1".equals(orderDetailsEntity.getOrderStatus())){
                transactionStatusText.setText("支付成功");
            }else if("2".equals(orderDetailsEntity.getOrderStatus())){
                transactionStatusText.setText("交易完成");
            }else if("-2".equals(orderDetailsEntity.getOrderStatus())){
                transactionStatusText.setText("交易失败");
            }
            // For source "2" both this value and its label are replaced further down with the
            // coupon amount.
            transactionTypeText.setText(orderDetailsEntity.getOrderType());
            transactionOrdernumText.setText(orderDetailsEntity.getOrderNumber());
            transactionDateText.setText(orderDetailsEntity.getOrderTime());
            // For source "4" the account row is labelled as the recharged number and shows
            // phoneNumber. The company text comes from publicUtilityComp.
            if("4".equals(orderSource)){
                transactionCompText.setText(orderDetailsEntity.getPublicUtilityComp());
                transactionAcctNumLableText.setText("充值号码   ");
                transactionAcctNumText.setText(orderDetailsEntity.getPhoneNumber());
            }else if("2".equals(orderSource)){
                // This replaces the amount set above with payAccountAmt, so "80.00" shows as "-
                // 80.00". The full orderAmt moves to its own row.
                transactionAmountText.setText(String.format("- %s", orderDetailsEntity.getPayAccountAmt()));
                transactionOrderAmt.setVisibility(View.VISIBLE);
                transactionOrderAmtText.setText(orderDetailsEntity.getOrderAmt());
                transactionDiscountAmt.setVisibility(View.VISIBLE);
                // Shown as the discount: orderAmt minus discountAmt as a two-decimal amount, e.g.
                // "100.00" - "95.50" gives 4.50. A missing or non-numeric field leaves it empty.
                try {
                    Double discountAmt = Double.parseDouble(orderDetailsEntity.getOrderAmt()) - Double.parseDouble(orderDetailsEntity.getDiscountAmt());
                    transactionDiscountAmtText.setText(String.format(Locale.ROOT, "%.2f", discountAmt));
                } catch (NumberFormatException | NullPointerException e) {
                    transactionDiscountAmtText.setText("");
                }
                // For this source the type row is relabelled to show the coupon amount instead of
                // the order type. The trailing spaces are part of the label text, as in the other
                // labels here.
                transactionTypeLableText.setText("优惠券抵扣   ");
                transactionTypeText.setText(orderDetailsEntity.getPayCouponAmt());
                transactionCompText.setText(orderDetailsEntity.getOrganName());
                // This branch hides the account row and never sets its label or value text.
                transactionAcct.setVisibility(View.GONE);
            }else if("1".equals(orderSource)){
                // For source "1" the account row shows acctNumber under the bill-account label.
                transactionCompText.setText(orderDetailsEntity.getPublicUtilityComp());
                transactionAcctNumLableText.setText("缴费户号   ");
                transactionAcctNumText.setText(orderDetailsEntity.getAcctNumber());
            }else {
                // This branch is reached for source "10" and any other source. The label says
                // merchant name, but the value shown is still acctNumber.
                transactionCompText.setText(orderDetailsEntity.getPublicUtilityComp());
                transactionAcctNumLableText.setText("商户名称   ");
                transactionAcctNumText.setText(orderDetailsEntity.getAcctNumber());
            }
        }
    }

    /**
     * A public void method with a single View parameter is the form android:onClick in a layout
     * requires. RESULT_OK is set before finish() so the caller receives it, the same result the
     * back key reports.
     */
    public void finishOnClick(View view){
        setResult(RESULT_OK);
        finish();
    }
    @Override
    public void onBackPressed() {
        // the result must be set before super finishes the activity
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
