/*
 * Shows the details of one order. It reads an order source code and an order number from the
 * launching Intent, then picks one of five detail endpoints by that source. It posts the user's
 * openId, the order number and the source, and fills the details screen from the reply. initView
 * sends the first request using the orderSource stored by initData. loadData installs a retry
 * handler on the loading view that repeats the same dispatch. Each successful reply is stored in
 * orderDetailsEntity and rendered by setTransactionDetailsEntity, which relabels and fills views
 * according to orderSource. Every exit path reports RESULT_OK to the caller.
 */
package com.garneren.android.activity.publicpayment;

import android.os.Bundle;
import android.util.Log;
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

/**
 * Screen state lives in the view fields bound once in initView and in the Intent-derived and
 * reply-derived fields below. The request callbacks reach views only through loadingView and
 * setTransactionDetailsEntity.
 */
public class TransactionResultActivity extends BaseActivity {
    private TextView transactionCompText;
    private TextView transactionStatusText;
    /**
     * Label views for type, account number and order amount have their text replaced per
     * orderSource in setTransactionDetailsEntity, while the value views receive reply data.
     */
    private TextView transactionTypeLableText;
    private TextView transactionTypeText;
    private TextView transactionAcctNumLableText;
    private TextView transactionAcctNumText;
    private TextView transactionOrdernumText;
    private TextView transactionDateText;
    /**
     * Row containers whose visibility is toggled per source: transactionAcct is hidden for "2",
     * transactionOrderAmt and transactionDiscountAmt are shown for "2", and transcationUnit is
     * shown for "4".
     */
    private LinearLayout transactionAcct;
    private LinearLayout transactionOrderAmt;
    private LinearLayout transactionDiscountAmt;
    private LinearLayout transcationUnit;
    private TextView transactionOrderAmtText;
    private TextView transactionDiscountAmtText;
    private TextView transactionOrderAmtTextLabel;

    /**
     * Shared by all five request methods: show() runs before each request, dismiss() on a "0000"
     * reply, and showRetry() with a message on every failure path.
     */
    CustormLoadingView loadingView;
    /**
     * Source code from the Intent extra "orderSource". It selects the endpoint, the toolbar title
     * and the layout variant; the recognised values are "1", "2", "4", "8" and "10".
     */
    String orderSource;
    String orderNumber;
    /**
     * Overwritten by each successful reply; a failed reply leaves the previous value in place.
     */
    OrderDetailsEntity orderDetailsEntity;

    @Override
    protected void initView() {
        // Every findViewById below depends on this layout having been set first.
        setContentView(R.layout.activity_transaction_result);
        transactionCompText = (TextView) findViewById(R.id.transactiondetails_transactioncomp);
        transactionStatusText = (TextView) findViewById(R.id.transactiondetails_transactionstatus);
        transactionTypeLableText = (TextView) findViewById(R.id.transactiondetails_transactiontypelable);
        transactionTypeText = (TextView) findViewById(R.id.transactiondetails_transactiontype);
        transcationUnit = (LinearLayout) findViewById(R.id.trsc_unit);
        transactionOrderAmtTextLabel = (TextView) findViewById(R.id.transactiondetails_order_amt_label);
        transactionOrderAmt = (LinearLayout) findViewById(R.id.transactiondetails_transactionorderamt_labe);
        transactionOrderAmtText = (TextView) findViewById(R.id.transactiondetails_transactionorderamt);
        transactionDiscountAmt = (LinearLayout) findViewById(R.id.transactiondetails_transactiondisacountamt_lable);
        transactionDiscountAmtText = (TextView) findViewById(R.id.transactiondetails_transactiondisacountamt);
        transactionAcct = (LinearLayout) findViewById(R.id.transactiondetails_transactionacct);
        transactionAcctNumLableText = (TextView) findViewById(R.id.transactiondetails_transactionacctlable);
        transactionAcctNumText = (TextView) findViewById(R.id.transactiondetails_transactionacctnum);
        transactionOrdernumText = (TextView) findViewById(R.id.transactiondetails_transactionordernum);
        transactionDateText = (TextView) findViewById(R.id.transactiondetails_transactiondate);
        loadingView = (CustormLoadingView) findViewById(R.id.transactiondetails_loaddingview);
        // Relies on orderSource already holding the Intent value read in initData. If it is null
        // or unrecognised, no branch matches, so no toolbar title is set and no request is sent.
        if ("1".equals(orderSource)) {
            // Only some "type" values have a title here: "0" to "2" under source "1", and "3" to
            // "6" under source "4". Any other value leaves the toolbar uninitialised, but the
            // details request is still sent.
            String type = getIntent().getStringExtra("type");
            if ("0".equals(type)) {
                initToolbar("缴纳水费", -1, MODE_BACK);
            } else if ("1".equals(type)) {
                initToolbar("缴纳电费", -1, MODE_BACK);
            } else if ("2".equals(type)) {
                initToolbar("缴纳燃气费", -1, MODE_BACK);
            }
            try {
                // If building the request body throws JSONException, that happens after
                // loadingView.show(). The exception is only printed, so the loading view stays
                // showing without a retry prompt.
                getWegOrderDetailsRequest(getUserEntity().getOpenId(), orderNumber, orderSource);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("2".equals(orderSource)) {
            // Source "2" gets a fixed title whatever "type" extra is present.
            initToolbar("支付成功", -1, MODE_BACK);
            try {
                getAccountConsumeOrderDetailsRequest(getUserEntity().getOpenId(), orderNumber, orderSource);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if ("4".equals(orderSource)) {
            String type = getIntent().getStringExtra("type");
            if ("3".equals(type)) {
                initToolbar("充值话费", -1, MODE_BACK);
            } else if ("4".equals(type)) {
                initToolbar("充值固话费", -1, MODE_BACK);
            } else if ("5".equals(type)) {
                initToolbar("充值宽带费", -1, MODE_BACK);
            } else if ("6".equals(type)) {
                initToolbar("缴纳电视费", -1, MODE_BACK);
            }
            try {
                getPhoneOrderDetailsRequest(getUserEntity().getOpenId(), orderNumber, orderSource);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("8".equals(orderSource)) {
            // Source "8" has a fixed title, and its reply is mapped field by field in
            // getPetrolChargeDetailsRequest rather than by Gson.
            initToolbar("加油卡充值", -1, MODE_BACK);
            try {
                getPetrolChargeDetailsRequest(getUserEntity().getOpenId(), orderNumber, orderSource);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("10".equals(orderSource)) {
            // Source "10" reaches the final else in setTransactionDetailsEntity, where the account
            // row is labelled as merchant name.
            initToolbar("订单详情", -1, MODE_BACK);
            try {
                getSeckillOrderDetailsRequest(getUserEntity().getOpenId(), orderNumber, orderSource);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onBackOnclick() {
        // The toolbar back, finishOnClick and the system back all report RESULT_OK, so the
        // launching screen cannot tell them apart by result code.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Missing extras leave these fields null. initView and the retry handler then match no
        // source and send nothing.
        orderSource = getIntent().getStringExtra("orderSource");
        orderNumber = getIntent().getStringExtra("orderNumber");
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The retry handler repeats the source-to-request dispatch from initView but does not
        // touch the toolbar. It reads orderSource and orderNumber at click time and needs
        // loadingView already bound by initView.
        loadingView.setRetryOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(orderSource)) {
                    try {
                        getWegOrderDetailsRequest(getUserEntity().getOpenId(), orderNumber, orderSource);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("2".equals(orderSource)) {
                    try {
                        getAccountConsumeOrderDetailsRequest(getUserEntity().getOpenId(), orderNumber, orderSource);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if ("4".equals(orderSource)) {
                    try {
                        getPhoneOrderDetailsRequest(getUserEntity().getOpenId(), orderNumber, orderSource);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("8".equals(orderSource)) {
                    try {
                        getPetrolChargeDetailsRequest(getUserEntity().getOpenId(), orderNumber, orderSource);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("10".equals(orderSource)) {
                    try {
                        getSeckillOrderDetailsRequest(getUserEntity().getOpenId(), orderNumber, orderSource);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * 账户消费订单详情
     */
    private void getAccountConsumeOrderDetailsRequest(String openId, String orderNumber, String orderClass) throws JSONException {
        // Shown before the request is built; every later outcome either dismisses it or switches
        // it to the retry state.
        loadingView.show();
        OrderRequest request = new OrderRequest("https://api.example/order/accountconsumeorder/orderdetail");
        // The timeout passed here is 1000 * 10 = 10000.
        request.setOutTime(1000 * 10);
        // The request body carries openId, the order number and the order source, passed as the
        // order class.
        request.setEntity(request.createOrderDetailsParms(openId, orderNumber, orderClass));
        request.setIRequestListener(new JsonRequestListener() {

            @Override
            public void onSuccess(Object o) {
                JSONObject json = (JSONObject) o;
                try {
                    // Only a header code of exactly "0000" counts as success. A missing header,
                    // code or body throws JSONException and lands in the catch below. If the
                    // failure branch cannot read "desc", the catch replaces that message with the
                    // parse-error text.
                    if (json.getJSONObject("header").getString("code").equals("0000")) {
                        Gson gson = new Gson();
                        // The body is mapped onto OrderDetailsEntity by field name. Missing fields
                        // stay null and are shown empty.
                        orderDetailsEntity = gson.fromJson(json.getJSONObject("body").toString(), new TypeToken<OrderDetailsEntity>() {

                        }.getType());
                        // Views are filled from the new orderDetailsEntity before the loading view
                        // is dismissed.
                        setTransactionDetailsEntity();
                        loadingView.dismiss();
                    } else {
                        loadingView.showRetry();
                        loadingView.setRetryMessage(json.getJSONObject("header").getString("desc"));
                    }
                } catch (JSONException e) {
                    loadingView.showRetry();
                    loadingView.setRetryMessage("数据解析异常");
                }
            }

            @Override
            public void onFilure(Exception e) {
                // The exception is printed to standard output only. The user sees the fixed
                // network-failure message and a retry prompt that re-runs the dispatch installed
                // in loadData.
                System.out.print(e);
                loadingView.showRetry();
                loadingView.setRetryMessage("网络连接失败，请稍后重试");
            }

            @Override
            public void onProgressUpdate(int max, int progress) {
            }

        });
        request.execute();
        TransactionResultActivity.this.cancelRequest(request);
    }

    /**
     * 公共事业缴费订单详情
     */
    private void getWegOrderDetailsRequest(String openId, String orderNumber, String orderClass) throws JSONException {
        loadingView.show();
        // Same flow as getAccountConsumeOrderDetailsRequest, against the public-utility endpoint
        // used for source "1".
        OrderRequest request = new OrderRequest("https://api.example/order/publicutilityorder/orderdetail");
        request.setOutTime(1000 * 10);
        request.setEntity(request.createOrderDetailsParms(openId, orderNumber, orderClass));
        request.setIRequestListener(new JsonRequestListener() {

            @Override
            public void onSuccess(Object o) {
                JSONObject json = (JSONObject) o;
                try {
                    if (json.getJSONObject("header").getString("code").equals("0000")) {
                        Gson gson = new Gson();
                        orderDetailsEntity = gson.fromJson(json.getJSONObject("body").toString(), new TypeToken<OrderDetailsEntity>() {

                        }.getType());
                        setTransactionDetailsEntity();
                        loadingView.dismiss();
                    } else {
                        loadingView.showRetry();
                        loadingView.setRetryMessage(json.getJSONObject("header").getString("desc"));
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
        request.execute();
        TransactionResultActivity.this.cancelRequest(request);
    }

    /**
     * 话费缴纳，订单详情
     */
    private void getPhoneOrderDetailsRequest(String openId, String orderNumber, String orderClass) throws JSONException {
        loadingView.show();
        // Endpoint for source "4". This listener overrides only onSuccess and onFilure.
        OrderRequest request = new OrderRequest("https://api.example/order/phonechargeorder/orderdetail");
        request.setOutTime(1000 * 10);
        request.setEntity(request.createOrderDetailsParms(openId, orderNumber, orderClass));
        request.setIRequestListener(new JsonRequestListener() {

            @Override
            public void onSuccess(Object o) {
                JSONObject json = (JSONObject) o;
                try {
                    if (json.getJSONObject("header").getString("code").equals("0000")) {
                        Gson gson = new Gson();
                        orderDetailsEntity = gson.fromJson(json.getJSONObject("body").toString(), new TypeToken<OrderDetailsEntity>() {

                        }.getType());
                        setTransactionDetailsEntity();
                        loadingView.dismiss();
                    } else {
                        loadingView.showRetry();
                        loadingView.setRetryMessage(json.getJSONObject("header").getString("desc"));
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
        request.execute();
        TransactionResultActivity.this.cancelRequest(request);
    }

    /**
     * 查询加油卡充值订单详情
     */
    private void getPetrolChargeDetailsRequest(String openId, String orderNumber, String orderClass) throws JSONException {
        loadingView.show();
        OrderRequest request = new OrderRequest("https://api.example/Order/OilCardOrder/OrderDetail");
        request.setOutTime(1000 * 10);
        request.setEntity(request.createOrderDetailsParms(openId, orderNumber, orderClass));
        request.setIRequestListener(new JsonRequestListener() {

            @Override
            public void onSuccess(Object o) {
                JSONObject json = (JSONObject) o;
                // Logs the full reply at error level before any header check.
                Log.e("=====",json.toString());
                try {
                    if (json.getJSONObject("header").getString("code").equals("0000")) {
                        Gson gson = new Gson();
                        // Builds the entity by hand: oilCardNumber becomes acctNumber, and
                        // orderType is fixed text rather than read from the reply. Each getString
                        // throws JSONException if its key is missing, so one absent field fails
                        // the whole reply with the parse-error message.
                        orderDetailsEntity = new OrderDetailsEntity();
                        orderDetailsEntity.setAcctNumber(json.getJSONObject("body").getString("oilCardNumber"));
                        orderDetailsEntity.setOrderAmt(json.getJSONObject("body").getString("orderAmt"));
                        orderDetailsEntity.setOrderNumber(json.getJSONObject("body").getString("orderNumber"));
                        orderDetailsEntity.setOrderStatus(json.getJSONObject("body").getString("orderStatus"));
                        orderDetailsEntity.setOrderTime(json.getJSONObject("body").getString("orderTime"));
                        orderDetailsEntity.setOrderType("加油卡充值");

                        setTransactionDetailsEntity();
                        loadingView.dismiss();
                    } else {
                        loadingView.showRetry();
                        loadingView.setRetryMessage(json.getJSONObject("header").getString("desc"));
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
        request.execute();
        TransactionResultActivity.this.cancelRequest(request);
    }

    /**
     * 秒杀订单详情查询
     */
    private void getSeckillOrderDetailsRequest(String openId, String orderNumber, String orderClass) throws JSONException {
        loadingView.show();
        // Endpoint for source "10". The reply is mapped by Gson like the other sources except "8".
        OrderRequest request = new OrderRequest("https://api.example/order/seckillorder/orderdetail");
        request.setOutTime(1000 * 10);
        request.setEntity(request.createOrderDetailsParms(openId, orderNumber, orderClass));
        request.setIRequestListener(new JsonRequestListener() {

            @Override
            public void onSuccess(Object o) {
                JSONObject json = (JSONObject) o;
                try {
                    if (json.getJSONObject("header").getString("code").equals("0000")) {
                        Gson gson = new Gson();
                        orderDetailsEntity = gson.fromJson(json.getJSONObject("body").toString(), new TypeToken<OrderDetailsEntity>() {

                        }.getType());
                        setTransactionDetailsEntity();
                        loadingView.dismiss();
                    } else {
                        loadingView.showRetry();
                        loadingView.setRetryMessage(json.getJSONObject("header").getString("desc"));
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
        request.execute();
        TransactionResultActivity.this.cancelRequest(request);
    }

    /**
     * 设置订单详情数据展示
     */
    private void setTransactionDetailsEntity() {
        // When the entity is null, the whole method is skipped and every view keeps its earlier
        // content.
        if (orderDetailsEntity != null) {
            // Status codes map to five texts: "0", "1", "2", "-2" and "-1". Any other value,
            // including null, leaves the status view with whatever text it already had.
            if ("0".equals(orderDetailsEntity.getOrderStatus())) {
                transactionStatusText.setText("创建待支付");
            } else if ("1".equals(orderDetailsEntity.getOrderStatus())) {
                transactionStatusText.setText("支付成功");
            } else if ("2".equals(orderDetailsEntity.getOrderStatus())) {
                transactionStatusText.setText("交易完成");
            } else if ("-2".equals(orderDetailsEntity.getOrderStatus())) {
                transactionStatusText.setText("交易失败");
            } else if ("-1".equals(orderDetailsEntity.getOrderStatus())) {
                transactionStatusText.setText("支付失败");
            }
            // Type, order number and time are set for every source first. Source "2" later
            // overwrites the type text with the coupon amount.
            transactionTypeText.setText(orderDetailsEntity.getOrderType());
            transactionOrdernumText.setText(orderDetailsEntity.getOrderNumber());
            transactionDateText.setText(orderDetailsEntity.getOrderTime());
            // Each branch chooses which reply fields fill the company, account and amount rows and
            // what labels they carry. Sources not listed here, which in this class means "10",
            // reach the final else.
            if ("4".equals(orderSource)) {
                // Only source "4" makes the unit row visible here, and it shows the phone number
                // rather than acctNumber.
                transcationUnit.setVisibility(View.VISIBLE);
                transactionCompText.setText(orderDetailsEntity.getPublicUtilityComp());
                transactionAcctNumLableText.setText("充值号码");
                transactionOrderAmtTextLabel.setText("充值金额");
                transactionOrderAmtText.setText(orderDetailsEntity.getOrderAmt());
                transactionAcctNumText.setText(orderDetailsEntity.getPhoneNumber());
            } else if ("2".equals(orderSource)) {
                // Source "2" shows both amount rows and replaces the type row with the coupon
                // deduction. It uses the organisation name as the company and hides the account
                // row.
                transactionOrderAmt.setVisibility(View.VISIBLE);
                transactionOrderAmtText.setText(orderDetailsEntity.getOrderAmt());
                transactionDiscountAmt.setVisibility(View.VISIBLE);
                // Shows orderAmt minus discountAmt, both parsed from strings, as a two-decimal
                // amount: for example, 100.00 and 80.00 give 20.00. A missing or non-numeric
                // amount leaves the row empty.
                try {
                    Double discountAmt = Double.parseDouble(orderDetailsEntity.getOrderAmt()) - Double.parseDouble(orderDetailsEntity.getDiscountAmt());
                    transactionDiscountAmtText.setText(String.format(Locale.ROOT, "%.2f", discountAmt));
                } catch (NumberFormatException | NullPointerException e) {
                    transactionDiscountAmtText.setText("");
                }
                // Relabels the type row; its value becomes payCouponAmt instead of the order type
                // set above.
                transactionTypeLableText.setText("优惠券抵扣");
                transactionTypeText.setText(orderDetailsEntity.getPayCouponAmt());
                transactionCompText.setText(orderDetailsEntity.getOrganName());
                transactionAcct.setVisibility(View.GONE);
            } else if ("1".equals(orderSource)) {
                // Source "1" keeps the amount label from the layout and shows the utility account
                // number under the account label.
                transactionCompText.setText(orderDetailsEntity.getPublicUtilityComp());
                transactionAcctNumLableText.setText("缴费户号");
                transactionOrderAmtText.setText(orderDetailsEntity.getOrderAmt());
                transactionAcctNumText.setText(orderDetailsEntity.getAcctNumber());
            } else if ("8".equals(orderSource)) {
                // Source "8" relabels the amount and account rows but does not set the company
                // view.
                transactionOrderAmtTextLabel.setText("充值金额");
                transactionOrderAmtText.setText(orderDetailsEntity.getOrderAmt());
                transactionAcctNumLableText.setText("加油卡号");
                transactionAcctNumText.setText(orderDetailsEntity.getAcctNumber());
            } else {
                // Fallback branch: acctNumber is shown under the merchant-name label, and the
                // company view gets publicUtilityComp.
                transactionCompText.setText(orderDetailsEntity.getPublicUtilityComp());
                transactionAcctNumLableText.setText("商户名称");
                transactionAcctNumText.setText(orderDetailsEntity.getAcctNumber());
            }

        }
    }

    /**
     * Public with a single View parameter, the form Android uses for layout onClick handlers. It
     * finishes with RESULT_OK like the toolbar back.
     */
    public void finishOnClick(View view) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed() finishes the activity, so the caller
        // receives RESULT_OK.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
