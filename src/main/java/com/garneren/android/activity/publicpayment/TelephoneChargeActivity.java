/*
 * Lets the user top up a mobile phone by typing a number or picking one from contacts. When the
 * number reaches 11 characters, queryAmount fetches bills; the first bill entry supplies the
 * amount grid and the area label. Tapping an amount runs selectView, which validates the number
 * and calls createOrder, whose order is then paid through NBKCardPayUtil. The bill list stored by
 * queryAmount is shared state: selectView starts no order until it holds an entry, and createOrder
 * takes its channel from that entry. Server errors and network failures open PaycostTipActivity
 * with a message instead.
 */
package com.garneren.android.activity.publicpayment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.adapter.recyclerview.TelChargeAdapter;
import com.garneren.android.model.WegTransactionEntity;
import com.garneren.android.request.OrderRequest;
import com.garneren.android.utils.NBKCardPayUtil;
import com.garneren.android.view.MySearchEditTextView;
import com.garneren.library.core.ActivityRequestAdapter;
import com.garneren.library.core.PermissionRequestAdapter;
import com.garneren.library.http.listener.JsonRequestListener;
import com.garneren.library.listener.AbsTextWatcher;
import com.garneren.library.utils.PatternUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TelephoneChargeActivity extends BaseActivity {

    private MySearchEditTextView etPhone;
    private ImageView imContacts;
    String title;
    List<String> amounts;
    RecyclerView recyclerView;
    private TelChargeAdapter adapter;
    private ProgressDialog dialog = null;
    /**
     * Bill entries from the last successful query; null until one arrives, and only element 0 is
     * ever read.
     */
    List<WegTransactionEntity> wegdetailEntityList;
    /**
     * The amount button currently highlighted; it is restyled as unselected in onResume and before
     * each new selection.
     */
    private Button selectButton;
    private TextView gsdText;
    /**
     * Set from the create-order response and read back in the payment callback to build the result
     * screen's intent.
     */
    String orderNumber;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_telephone_charge);
        initToolbar("充值话费", -1, MODE_BACK);
        // Passed as the title of every PaycostTipActivity opened from this screen.
        title = "充值话费";
        etPhone = (MySearchEditTextView) findViewById(R.id.telephonecharge_phone);
        imContacts = (ImageView) findViewById(R.id.telephonecharge_contacts);
        gsdText = (TextView) findViewById(R.id.telephonecharge_gsd);
        imContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requestPermissions(new PermissionRequestAdapter() {
                    @Override
                    public void onResult(@NonNull String[] permission, int[] granteds) {
                        // READ_CONTACTS is the only permission asked for, so checking the first
                        // result is enough; on denial nothing happens.
                        if (granteds.length > 0 && granteds[0] == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    ContactsContract.Contacts.CONTENT_URI);
                            requestActivityResult(intent, new ActivityRequestAdapter() {
                                @Override
                                public void onResultOk(Intent data) {
                                    if (data != null) {
                                        String phoneNumber = null;
                                        try {
                                            // If reading the contact throws, phoneNumber stays
                                            // null and that null is what gets written to the
                                            // field.
                                            phoneNumber = readContact(data);
                                        } catch (Exception e) {
                                        }
                                        etPhone.setText(phoneNumber);

                                    }
                                }
                            });
                        }
                    }
                }, Manifest.permission.READ_CONTACTS);
            }
        });
        etPhone.setKey("phone");
        etPhone.addTextChangedListener(new AbsTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the caret at the end after every change, including the programmatic
                // setText calls from the contact picker and the prefill.
                Editable etext = etPhone.getText();
                if (etext instanceof Spannable) {
                    Spannable spanText = (Spannable) etext;
                    Selection.setSelection(spanText, etext.length());
                }
                // Clears the area label on every edit so a label from an earlier number never
                // stays beside a new one.
                gsdText.setText("");
                // Only exactly 11 characters trigger a query: typing digits 10 then 11 fires it
                // once, a 12th does not, and deleting back to 11 fires it again.
                if (s.length() == 11) {
                    InputMethodManager imm = (InputMethodManager) TelephoneChargeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
                    try {
                        queryAmount(getUserEntity().getOpenId(), "0", s.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.telcharge_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter was built in initData, so this relies on initData having already run.
        recyclerView.setAdapter(adapter);
        // The watcher is attached by now, so a prefilled 11-character value starts the bill query
        // at once.
        etPhone.setText(etPhone.getFirst());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the payment or result screens shows the last tapped amount as unselected
        // again.
        if (selectButton != null) {
            selectButton.setBackgroundResource(R.drawable.rounded_corners_white);
            selectButton.setTextColor(Color.parseColor("#FFEB5544"));
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Placeholder amounts that fill the three-column grid (two rows) until a bill query
        // replaces them through setData.
        amounts = new ArrayList<>();
        amounts.add("10");
        amounts.add("20");
        amounts.add("50");
        amounts.add("100");
        amounts.add("200");
        amounts.add("500");
        adapter = new TelChargeAdapter(this, amounts, new TelChargeAdapter.OnItemclickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                selectView((Button) view);
            }
        });

    }

    /**
     * Restyles the previous button first, then highlights the tapped one and validates the number
     * before ordering. If no bills are loaded, the old highlight is cleared and nothing else
     * happens.
     */
    private void selectView(Button view) {
        if (selectButton != null) {
            selectButton.setBackgroundResource(R.drawable.rounded_corners_white);
            selectButton.setTextColor(Color.parseColor("#FFEB5544"));
        }
        if (wegdetailEntityList != null && wegdetailEntityList.size() > 0) {
            // The amount comes from the tapped button's tag, not from its text.
            amount = view.getTag().toString();
            view.setBackgroundResource(R.drawable.rounded_corners);
            view.setTextColor(Color.WHITE);
            selectButton = view;
            contact = etPhone.getText().toString().trim();
            // The number is trimmed first, so a field holding only spaces counts as empty.
            if ("".equals(contact)) {
                Toast.makeText(TelephoneChargeActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!PatternUtil.isMobile(contact)) {
                Toast.makeText(TelephoneChargeActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Order source and pay method are both "4", company number "0". The channel comes
                // from the first bill entry and the card from the first card of the user, or ""
                // when the user has no cards.
                createOrder(getUserEntity().getOpenId(), amount, "4", "4", contact, "0", wegdetailEntityList.get(0).getChannelId(), getUserEntity().getFirstCard());
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Amount tag of the last tapped button, kept for the order being created.
     */
    private String amount;
    String contact;


    /**
     * Resolves a picked contact to its first phone number: one query reads the contact's id and
     * phone flag, a second reads its phone rows.
     */
    private String readContact(Intent data) throws Exception {
        Uri contactData = data.getData();
        Cursor cur = getContentResolver().query(contactData, null, null, null, null);
        String phonenumber = "";
        if (cur != null) {
            if (cur.moveToFirst()) {
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                int hasPhone = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                String contactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                if (hasPhone > 0) {
                    Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{contactId}, null);
                    // The phone cursor is assumed non-null here. Both cursors are closed once
                    // read.
                    if (phones.moveToFirst()) {
                        String phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Spaces and hyphens are stripped, e.g. "138 1234-5678" becomes
                        // "13812345678".
                        phone = phone.replace(" ", "");
                        phonenumber = phone.replace("-", "");
                    }
                    phones.close();

                }

            }
            cur.close();
        }


        // Returns "" when the contact has no row or no phone number.
        return phonenumber;
    }

    /**
     * Posts the order; the success callback starts payment, and a successful payment opens the
     * transaction result screen.
     */
    private void createOrder(String openId, String money, String orderSource, String payMethod, String serviceObj,
                             String companyNum, String channelId, String cardNumber) throws JSONException {
        showLoading("加载提示", "正在加载，请稍等...");
        OrderRequest orderRequest = new OrderRequest("https://api.example/order/phonechargeorder/createorder");
        orderRequest.setOutTime(10000);
        orderRequest.setEntity(orderRequest.createCreateFbcOrder(openId, money, orderSource, payMethod, serviceObj,
                companyNum, channelId, cardNumber));
        orderRequest.setIRequestListener(new JsonRequestListener() {
            @Override
            public void onSuccess(Object o) {

                JSONObject jsonObject = (JSONObject) o;
                try {
                    JSONObject header = jsonObject.getJSONObject("header");

                    // "0000" in the header marks success; any other code shows the header's desc
                    // as the tip.
                    if (header.getString("code").equals("0000")) {
                        JSONObject bodyObject = jsonObject.getJSONObject("body");
                        orderNumber = bodyObject.getString("orderNumber");
                        // On payment success, TransactionResultActivity gets order source "4" and
                        // type "3". When that screen also returns OK, the field is cleared, which
                        // fires the watcher with length 0 and so starts no query.
                        NBKCardPayUtil.nbkCardPay(TelephoneChargeActivity.this, orderNumber, orderSource, money, new ActivityRequestAdapter() {
                            @Override
                            public void onResultOk(Intent data) {
                                Intent intent = new Intent(TelephoneChargeActivity.this, TransactionResultActivity.class);
                                intent.putExtra("orderSource", "4");
                                intent.putExtra("orderNumber", orderNumber);
                                intent.putExtra("type", "3");
                                requestActivityResult(intent, new ActivityRequestAdapter() {
                                    @Override
                                    public void onResultOk(Intent data) {
                                        etPhone.setText("");
                                    }
                                });
                            }
                        });
                        // Runs as soon as payment is started, whatever its outcome.
                        etPhone.saveData(serviceObj);

                    } else {
                        Intent intent = new Intent(TelephoneChargeActivity.this, PaycostTipActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("tip", header.getString("desc"));
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                }
                // The catch sits inside this method, so the loading dialog is dismissed even when
                // the response cannot be parsed.
                dismissLoading();
            }

            @Override
            public void onFilure(Exception e) {
                dismissLoading();
                Intent intent = new Intent(TelephoneChargeActivity.this, PaycostTipActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("tip", "网络连接失败，请稍后重试");
                startActivity(intent);
            }
        });
        orderRequest.execute();

        // Called right after execute. It ties the request to this screen's lifetime rather than
        // abort it: the request is cancelled when the screen is destroyed.
        cancelRequest(orderRequest);
    }


    /**
     * Looks up the bills for an 11-character number; the result fills the amount grid and the area
     * label and enables ordering.
     */
    private void queryAmount(String openId, String companyNum, String acceptNum) throws JSONException {
        showLoading("", "正在查询");
        OrderRequest orderRequest = new OrderRequest("https://api.example/ecommerce/ecommerce/querybills");
        orderRequest.setOutTime(10000);
        orderRequest.setEntity(orderRequest.createQueryBillsParam(openId, companyNum, acceptNum));
        orderRequest.setIRequestListener(new JsonRequestListener() {
            @Override
            public void onFilure(Exception e) {
                gsdText.setText("");
                dismissLoading();
            }

            @Override
            public void onSuccess(Object o) {
                JSONObject jsonObject = (JSONObject) o;
                try {
                    JSONObject header = jsonObject.getJSONObject("header");
                    if (header.getString("code").equals("0000")) {
                        Gson gson = new Gson();
                        JSONObject bodyObject = jsonObject.getJSONObject("body");
                        JSONArray jsonArray = bodyObject.getJSONArray("billList");
                        // Replaces any list from an earlier query.
                        wegdetailEntityList = gson.fromJson(
                                jsonArray.toString(),
                                new TypeToken<List<WegTransactionEntity>>() {
                                }.getType()
                        );
                        // With an empty list the grid keeps its previous amounts, the label stays
                        // cleared, and selectView will start no order.
                        if (wegdetailEntityList.size() > 0) {
                            // Grid amounts come from the first entry's phone charge amounts,
                            // replacing the placeholder six.
                            adapter.setData(wegdetailEntityList.get(0).getPhoneChargeAmt());
                            adapter.notifyDataSetChanged();
                            String busName = wegdetailEntityList.get(0).getBusName();
                            String showAreaName = wegdetailEntityList.get(0).getShowAreaName();
                            gsdText.setText(showAreaName + busName);
                            Toast.makeText(TelephoneChargeActivity.this, "查询成功", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        gsdText.setText("");
                        Intent intent = new Intent(TelephoneChargeActivity.this, PaycostTipActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("tip", header.getString("desc"));
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    gsdText.setText("");
                }
                dismissLoading();
            }
        });
        orderRequest.execute();
        cancelRequest(orderRequest);
    }


}
