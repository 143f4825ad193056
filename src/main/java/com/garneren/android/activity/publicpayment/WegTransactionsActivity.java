/*
 * Bill screen for one utility type and bill number taken from the intent. Loading chains two
 * requests: the company list for the type and fixed region codes, then the bills for billNumber at
 * the first company, which is kept in current. The bills fill a ChooseWegTransAdapter. The loading
 * view covers the list until the bills arrive, and any failure turns it into a retry view that
 * reruns loadData. creatOrder takes one bill, creates its order, pays it through NBKCardPayUtil,
 * shows TransactionResultActivity, and reloads when that screen returns RESULT_OK.
 */
package com.garneren.android.activity.publicpayment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.adapter.listview.ChooseWegTransAdapter;
import com.garneren.android.model.CompanyEntity;
import com.garneren.android.model.WegTransactionEntity;
import com.garneren.android.request.OrderRequest;
import com.garneren.android.utils.NBKCardPayUtil;
import com.garneren.android.view.CustormLoadingView;
import com.garneren.library.core.ActivityRequestAdapter;
import com.garneren.library.http.listener.JsonRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The unpaid water ("0"), electricity ("1") or gas ("2") bills of a number (extras "type" and
 * "billNumber") at the first company of that type; each row pays its bill with the life card.
 */
public class WegTransactionsActivity extends BaseActivity {

    ListView listView;
    CustormLoadingView loadingView;
    ChooseWegTransAdapter adapter;
    /**
     * "0" and "1" pick their own titles; any other value, null included, gets the gas title.
     */
    String type;
    String billNumber;
    /**
     * First company returned for the type, set by getCompanyList. creatOrder reads its company id,
     * so it depends on a completed company query.
     */
    CompanyEntity current;
    /**
     * Order number of the latest creatOrder call. It is read inside the pay callback, and each new
     * order overwrites it.
     */
    String orderNumber;

    @Override
    protected void initData(Bundle savedInstanceState) {
        type = getIntent().getStringExtra("type");
        billNumber = getIntent().getStringExtra("billNumber");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_wegtransactions);
        if ("0".equals(type)) {
            initToolbar("缴纳水费", -1, MODE_BACK);
        } else if ("1".equals(type)) {
            initToolbar("缴纳电费", -1, MODE_BACK);
        } else {
            initToolbar("缴纳燃气费", -1, MODE_BACK);
        }
        listView = (ListView) findViewById(R.id.wegtransactions_list);
        loadingView = (CustormLoadingView) findViewById(R.id.wegtransactions_loadingview);
        adapter = new ChooseWegTransAdapter(this, new ArrayList<WegTransactionEntity>());
        adapter.setType(type);
        // The adapter starts empty and is filled by queryBills. setType stores the type that
        // creatOrder later reads back through getType.
        listView.setAdapter(adapter);
        loadingView.setRetryOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns the whole chain, starting from the company list.
                loadData();
            }
        });
    }

    @Override
    protected void loadData() {
        // The loading view covers the list. Only a successful bill query dismisses it, and every
        // failure path swaps it for the retry view.
        loadingView.show();
        try {
            // The province and city codes are fixed here and passed through unchanged.
            getCompanyList(getUserEntity().getOpenId(), type, "530000", "530100");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showRetry(String message) {
        loadingView.setRetryMessage(message);
        loadingView.showRetry();
    }

    private void getCompanyList(String openId, String type, String provinceCode, String cityId) throws JSONException {
        OrderRequest request = new OrderRequest("https://api.payment.example/ecommerce/ecommerce/getcompaines");
        request.setOutTime(10000);
        request.setEntity(request.createGetCompanyParam(openId, type, provinceCode, cityId));
        request.setIRequestListener(new JsonRequestListener() {

            @Override
            public void onFilure(Exception e) {
                showRetry("网络连接失败，请稍后重试");
            }

            @Override
            public void onSuccess(Object result) {
                JSONObject json = (JSONObject) result;
                try {
                    if (json.getJSONObject("header").getString("code").equals("0000")) {
                        List<CompanyEntity> list = new Gson().fromJson(json.getJSONObject("body").getJSONArray("companyList").toString(),
                                new TypeToken<List<CompanyEntity>>() {
                                }.getType());
                        // Only the first company is used. queryBills starts inside this callback,
                        // so the two requests run one after the other.
                        if (list.size() > 0) {
                            current = list.get(0);
                            // queryBills can throw JSONException while building its params; the
                            // catch below reports that as 参数解析异常 with a retry.
                            queryBills(getUserEntity().getOpenId(), current.getCompanyId(), billNumber);
                        }
                    } else {
                        showRetry(json.getJSONObject("header").getString("desc"));
                    }
                } catch (JSONException e) {
                    showRetry("参数解析异常");
                }
            }
        });
        request.execute();
        cancelRequest(request);
    }

    private void queryBills(String openId, String companyId, String billNumber) throws JSONException {
        OrderRequest request = new OrderRequest("https://api.payment.example/ecommerce/ecommerce/querybills");
        request.setOutTime(10000);
        request.setEntity(request.createQueryBillsParam(openId, companyId, billNumber));
        request.setIRequestListener(new JsonRequestListener() {

            @Override
            public void onFilure(Exception e) {
                showRetry("网络连接失败，请稍后重试");
            }

            @Override
            public void onSuccess(Object result) {
                JSONObject json = (JSONObject) result;
                try {
                    if (json.getJSONObject("header").getString("code").equals("0000")) {
                        List<WegTransactionEntity> list = new Gson().fromJson(json.getJSONObject("body").getJSONArray("billList").toString(),
                                new TypeToken<List<WegTransactionEntity>>() {
                                }.getType());
                        // setData replaces the rows and notifyDataSetChanged redraws them. An
                        // empty billList gives an empty list with the loading view gone.
                        adapter.setData(list);
                        adapter.notifyDataSetChanged();
                        loadingView.dismiss();
                    } else {
                        showRetry(json.getJSONObject("header").getString("desc"));
                    }
                } catch (JSONException e) {
                    showRetry("参数解析异常");
                }
            }
        });
        request.execute();
        cancelRequest(request);
    }

    /**
     * Creates the public-utility order of the bill, pays it with the life card and shows the result;
     * back from the result, the bills load again.
     */
    public void creatOrder(final WegTransactionEntity entity) {
        // Dismissed in both callbacks and in the catch at the end if building the params fails.
        showLoading("正在查询···");
        try {
            OrderRequest request = new OrderRequest("https://api.payment.example/order/publicutilityorder/createorder");
            request.setOutTime(10000);
            // Amount, bill number and date come from the bill. The company id comes from current,
            // and the card is the user's first card.
            request.setEntity(request.createCreatePublicUtilityOrder(getUserEntity().getOpenId(), entity.getBillAmt(), "1", "4",
                    entity.getBillNumber(), entity.getBillDate(), current.getCompanyId(), getUserEntity().getFirstCard()));
            request.setIRequestListener(new JsonRequestListener() {

                @Override
                public void onFilure(Exception e) {
                    dismissLoading();
                    Toast.makeText(WegTransactionsActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(Object result) {
                    dismissLoading();
                    JSONObject json = (JSONObject) result;
                    try {
                        if (json.getJSONObject("header").getString("code").equals("0000")) {
                            // Kept in the field because the pay callback reads it after this
                            // callback has returned.
                            orderNumber = json.getJSONObject("body").getString("orderNumber");
                            // Only onResultOk continues the flow. It receives the bill amount and
                            // the same "1" that the result screen later gets as orderSource.
                            NBKCardPayUtil.nbkCardPay(WegTransactionsActivity.this, orderNumber, "1", entity.getBillAmt(), new ActivityRequestAdapter() {

                                @Override
                                public void onResultOk(Intent data) {
                                    Intent intent = new Intent(WegTransactionsActivity.this, TransactionResultActivity.class);
                                    intent.putExtra("orderSource", "1");
                                    intent.putExtra("orderNumber", orderNumber);
                                    // The type read back from the adapter is the one set in
                                    // initView.
                                    intent.putExtra("type", adapter.getType());
                                    requestActivityResult(intent, new ActivityRequestAdapter() {

                                        @Override
                                        public void onResultOk(Intent data) {
                                            // Reloading reruns the company query and then the bill
                                            // query, so the list shows what the server returns
                                            // after the payment.
                                            loadData();
                                        }
                                    });
                                }
                            });
                        } else {
                            Toast.makeText(WegTransactionsActivity.this, json.getJSONObject("header").getString("desc"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(WegTransactionsActivity.this, "数据解析异常", Toast.LENGTH_LONG).show();
                    }
                }
            });
            request.execute();
            cancelRequest(request);
        } catch (JSONException e) {
            // Only parameter building can throw here. The dialog is closed, but no message is
            // shown.
            dismissLoading();
        }
    }
}
