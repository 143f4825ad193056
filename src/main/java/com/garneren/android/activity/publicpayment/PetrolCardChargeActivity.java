/*
 * Lets the user enter a fuel card number, looks up the card holder and the allowed top-up amounts
 * once the number has a recognised shape, then creates an order and hands it to the card payment
 * flow. Typing starts queryAmount, whose success sets queryOk and fills amountList. Tapping an
 * amount button calls selectView, which only records an amount once amountList has entries.
 * Confirm needs queryOk and a chosen amount before createOrder runs. When the payment and the
 * transaction result screen both return OK, the card field, the highlighted button and amount are
 * reset.
 */
package com.garneren.android.activity.publicpayment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.adapter.listview.ViewHolder;
import com.garneren.android.adapter.recyclerview.TelChargeAdapter;
import com.garneren.android.request.OrderRequest;
import com.garneren.android.utils.NBKCardPayUtil;
import com.garneren.android.view.MySearchEditTextView;
import com.garneren.library.core.ActivityRequestAdapter;
import com.garneren.library.http.listener.JsonRequestListener;
import com.garneren.library.listener.AbsTextWatcher;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PetrolCardChargeActivity extends BaseActivity {

    /**
     * Card input with a saved-card history under the key "petrol"; its text changes drive the
     * lookup, and saveData adds numbers after an order is created.
     */
    private MySearchEditTextView etCardNumber;
    private TextView txtTips;
    private TextView txtJump;
    private TextView txtType;
    Button confirm;
    RecyclerView recyclerView;
    List<String> amounts;
    private TelChargeAdapter adapter;
    List<String> amountList;
    String petrolCardNumber;
    private String amount;
    /**
     * The amount button currently highlighted, kept so the next selection, onResume or a finished
     * payment can restore its unselected style.
     */
    private Button selectButton;
    private ProgressDialog dialog = null;
    String orderNumber;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_petro_card_charge);
        initToolbar("加油卡充值", -1, MODE_BACK);
        title = "加油卡充值";
        etCardNumber = (MySearchEditTextView) findViewById(R.id.petrol_card);
        txtTips = (TextView) findViewById(R.id.petrol_number_tip);
        txtJump = (TextView) findViewById(R.id.petrol_jump);
        txtType = (TextView) findViewById(R.id.petrol_number_type);
        confirm = (Button) findViewById(R.id.petrol_confirm);

        txtJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getApplicationContext(),PetrolTipsActivity.class);
                startActivity(i);
            }
        });
        etCardNumber.setKey("petrol");
        etCardNumber.setAddons(new MySearchEditTextView.ConvertAddons() {
            @Override
            public void convert(ViewHolder holder, String str, int position, View view) {
                // Labels a history row by shape: 19 characters starting with 100011 get the first
                // label, 16 characters starting with 9 get the second, and any other row is left
                // unlabelled.
                if (str.length() == 19 && str.startsWith("100011")) {
                    holder.setText(R.id.search_tips, "中石油");
                } else if (str.length() == 16 && str.startsWith("9")) {
                    holder.setText(R.id.search_tips, "中石化");
                }

            }
        });
        etCardNumber.addTextChangedListener(new AbsTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                CharSequence etext = etCardNumber.getText();
                // Any edit invalidates an earlier successful lookup, so confirm refuses until the
                // new number has been queried.
                queryOk = false;
                if (etext instanceof Spannable) {
                    Spannable spanText = (Spannable) etext;
                    // Keeps the cursor at the end of the text after each change.
                    Selection.setSelection(spanText, etext.length());
                }
                txtTips.setText("");
                txtType.setText("");
                // For example, a 19-character number starting with 100011 or a 16-character one
                // starting with 9 triggers a query; any other text only leaves both labels
                // cleared.
                if ((charSequence.length() == 19 && charSequence.toString().startsWith("100011"))
                        || (charSequence.length() == 16 && charSequence.toString().startsWith("9"))) {
                    if (charSequence.length() == 16 && charSequence.toString().startsWith("9")) {
                        txtType.setText("中石化");
                    } else {
                        txtType.setText("中石油");
                    }
                    try {
                        // Company number "0" is sent whatever the prefix; the type label above is
                        // display only.
                        queryAmount(getUserEntity().getOpenId(), "0", charSequence.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.petro_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Relies on initData having already built adapter, so the grid starts with the default
        // amounts.
        recyclerView.setAdapter(adapter);
        // The text watcher is already attached, so a recognised first saved card starts a query at
        // once.
        etCardNumber.setText(etCardNumber.getFirst());
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // queryOk only shows that a lookup succeeded; the length and amount checks below
                // still run.
                if (queryOk) {
                    petrolCardNumber = etCardNumber.getText().toString().trim();
                    if (!"".equals(petrolCardNumber) && (petrolCardNumber.length() == 16
                            || petrolCardNumber.length() == 19)) {
                        if (amount == null || "".equals(amount)) {
                            Toast.makeText(PetrolCardChargeActivity.this, "请选择充值金额！", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // The company id comes from the prefix: "1" for 100011, "2"
                                // otherwise. The last argument is the first card from the user's
                                // card collection, or "" when it is empty.
                                createOrder(getUserEntity().getOpenId(), amount, "4", petrolCardNumber,
                                        petrolCardNumber.startsWith("100011") ? "1" : "2", "A006",
                                        getUserEntity().getFirstCard());
                            } catch (JSONException e) {

                            }
                        }
                    } else {
                        Toast.makeText(PetrolCardChargeActivity.this, "请输入正确的加油卡卡号！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Without a successful lookup, text under 16 characters is treated as a wrong
                    // number and longer text as one to re-enter.
                    if (etCardNumber.getText().length() < 16) {
                        Toast.makeText(PetrolCardChargeActivity.this, "请输入正确的加油卡卡号！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PetrolCardChargeActivity.this, "请重新输入加油卡号后重试！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the unselected look on return, but amount keeps its value, so confirm can still
        // use the last choice.
        if (selectButton != null) {
            selectButton.setBackgroundResource(R.drawable.rounded_corners_white);
            selectButton.setTextColor(Color.parseColor("#FFEB5544"));
        }
    }

    @Override
    protected void initData(Bundle bundle) {
        // Default amounts shown before any lookup; a successful query replaces them with the
        // card's own list.
        amounts = new ArrayList<>();
        amounts.add("100");
        amounts.add("200");
        amounts.add("500");
        amounts.add("1000");

        adapter = new TelChargeAdapter(this, amounts, new TelChargeAdapter.OnItemclickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // The clicked view is cast to Button, so the adapter's item views must be Buttons.
                selectView((Button) view);
            }
        });
    }

    /**
     * Always clears the old highlight first; the new button is highlighted and its amount taken
     * only when a lookup has filled amountList, so taps before then select nothing.
     */
    private void selectView(Button view) {
        if (selectButton != null) {
            selectButton.setBackgroundResource(R.drawable.rounded_corners_white);
            selectButton.setTextColor(Color.parseColor("#FFEB5544"));
        }
        if (amountList != null && amountList.size() > 0) {
            // The amount comes from the button's tag, not its visible text.
            amount = view.getTag().toString();
            view.setBackgroundResource(R.drawable.rounded_corners);
            view.setTextColor(Color.WHITE);
            selectButton = view;
        }
    }

    /**
     * Title passed to the tip screen; it is set in initView.
     */
    String title;

    /**
     * 订单创建
     */
    private void createOrder(String openId, final String orderAmount, String orderSource, String cardNo,
                             String companyId, String channelId, String cardNum) throws JSONException {
        showLoading("加载提示", "正在加载，请稍等...");
        OrderRequest request = new OrderRequest("https://appapi.example/order/OilCardOrder/createorder");
        // Timeout of 10 seconds, given in milliseconds.
        request.setOutTime(10*1000);
        request.setEntity(request.createCreatePetrolOrder(openId, orderAmount, orderSource, cardNo, companyId, channelId, cardNum));
        request.setIRequestListener(new JsonRequestListener() {
            @Override
            public void onSuccess(Object o) {
                JSONObject result = (JSONObject) o;
                try {
                    // Header code "0000" marks success; any other code shows the server's desc
                    // text on the tip screen.
                    if (result.getJSONObject("header").getString("code").equals("0000")) {
                        orderNumber = result
                                .getJSONObject("body").getString("orderNumber");
                        // Payment uses order source "8"; only an OK result opens the transaction
                        // result screen with type "3".
                        NBKCardPayUtil.nbkCardPay(PetrolCardChargeActivity.this, orderNumber, "8", orderAmount, new ActivityRequestAdapter() {
                            @Override
                            public void onResultOk(Intent data) {
                                Intent intent = new Intent(PetrolCardChargeActivity.this, TransactionResultActivity.class);
                                intent.putExtra("orderSource", "8");
                                intent.putExtra("orderNumber", orderNumber);
                                intent.putExtra("type", "3");
                                requestActivityResult(intent, new ActivityRequestAdapter() {
                                    @Override
                                    public void onResultOk(Intent data) {
                                        // Clearing the field also resets queryOk through the text
                                        // watcher, so the next order needs a new lookup.
                                        etCardNumber.setText("");
                                        if (selectButton != null) {
                                            selectButton
                                                    .setBackgroundResource(R.drawable.rounded_corners_white);
                                            selectButton.setTextColor(Color.parseColor("#FFEB5544"));
                                        }
                                        amount = "";
                                    }
                                });
                            }
                        });
                        // The number is saved to the history as soon as payment starts, whatever
                        // the payment outcome.
                        etCardNumber.saveData(petrolCardNumber);
                    } else {
                        Intent intent = new Intent(PetrolCardChargeActivity.this, PaycostTipActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("tip", result.getJSONObject("header").getString("desc"));
                        startActivity(intent);
                    }

                } catch (JSONException e) {

                }
                // Reached after a parse error too, since the catch above is empty, so the dialog
                // is always closed.
                dismissLoading();
            }

            @Override
            public void onFilure(Exception e) {
                // On network failure no order exists; the user sees a fixed connection error
                // message.
                dismissLoading();
                Intent intent = new Intent(PetrolCardChargeActivity.this, PaycostTipActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("tip", "网络连接失败，请稍后重试");
                startActivity(intent);
            }
        });
        request.execute();
        cancelRequest(request);
    }

    /**
     * True only after a lookup returned code "0000" with a non-empty amount list.
     */
    boolean queryOk = false;

    /**
     * 加油卡查询
     */
    private void queryAmount(String openId, String companyNo, String cardNo) throws JSONException {
        showLoading("", "正在查询");
        // Same 10-second timeout as order creation.
        OrderRequest request = new OrderRequest("https://appapi.example/OilCard/OilCard/QueryCardInfo");
        request.setOutTime(10*1000);
        request.setEntity(request.createQueryOilParam(openId, companyNo, cardNo));
        request.setIRequestListener(new JsonRequestListener() {
            @Override
            public void onFilure(Exception e) {
                // queryOk stays false here, because the text watcher cleared it before the query
                // started.
                txtTips.setText("");
                dismissLoading();
            }

            @Override
            public void onSuccess(Object o) {
                JSONObject result = (JSONObject) o;
                try {
                    if (result.getJSONObject("header").getString("code").equals("0000")) {
                        Gson gson = new Gson();
                        // Shows the card holder's name returned by the lookup.
                        txtTips.setText(result.getJSONObject("body").getString("userName"));
                        amountList = gson.fromJson(
                                result.getJSONObject("body").getJSONArray("chargeAmount").toString(),
                                new TypeToken<List<String>>() {
                                }.getType()
                        );
                        // An empty list leaves queryOk false and the grid unchanged, with no
                        // toast.
                        if (amountList.size() > 0) {
                            adapter.setData(amountList);
                            adapter.notifyDataSetChanged();
                            Toast.makeText(PetrolCardChargeActivity.this, "查询成功", Toast.LENGTH_LONG).show();
                            queryOk = true;
                        }
                    } else {
                        queryOk = false;
                        txtTips.setText("");
                        Intent intent = new Intent(PetrolCardChargeActivity.this, PaycostTipActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("tip", result.getJSONObject("header").getString("desc"));
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    // A malformed response clears the name; queryOk keeps whatever value it had.
                    txtTips.setText("");
                }
                dismissLoading();
            }
        });
        request.execute();
        cancelRequest(request);
    }
}
