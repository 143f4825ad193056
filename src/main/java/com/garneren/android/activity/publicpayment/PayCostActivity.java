/*
 * Lets the user pay a fixed-line phone, broadband or cable TV bill, chosen by the "type" extra
 * ("4", "5" or "6"). On load it fetches the payee companies for that type and preselects the first
 * one. When the number field loses focus it queries the bill, and only a query that finds at least
 * one bill enables the pay button; any edit to the number disables it again. Paying checks the
 * amount, creates an order, hands the order number to NBKCardPayUtil for card payment, then opens
 * the transaction result screen and clears both fields when that returns OK. Rejected amounts and
 * server errors appear in PaycostTipActivity.
 */
package com.garneren.android.activity.publicpayment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.model.CompanyEntity;
import com.garneren.android.model.WegTransactionEntity;
import com.garneren.android.request.OrderRequest;
import com.garneren.android.utils.NBKCardPayUtil;
import com.garneren.android.view.CustormLoadingButton;
import com.garneren.android.view.CustormLoadingView;
import com.garneren.android.view.MySearchEditTextView;
import com.garneren.library.core.ActivityRequestAdapter;
import com.garneren.library.http.listener.JsonRequestListener;
import com.garneren.library.listener.AbsTextWatcher;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCostActivity extends BaseActivity {

	MySearchEditTextView numberEdit;
	EditText amountEdit;
	TextView companyText;
	TextView nameText;
	TextView oweText;
	TextView numberNameText;
	TextView tipText;
	CustormLoadingView loadingView;
	CustormLoadingButton loadingButton;
	LinearLayout nameLable;
	/**
	 * Companies from the last successful list reply; null until one arrives, and passed whole to
	 * the company chooser.
	 */
	List<CompanyEntity> list;
	/**
	 * Bill kind from the Intent: "4", "5" and "6" select the labels, hints, amount floors and
	 * balance messages; any other value leaves the defaults.
	 */
	String type;
	/**
	 * Popup title for PaycostTipActivity; stays null when type is none of the three known values.
	 */
	String title;
	/**
	 * Company used for bill queries and orders: the first listed company after loading, or the one
	 * picked in chooseCompanyOnclick; null until then.
	 */
	CompanyEntity current;
	/**
	 * Set from the create-order reply and read later by the payment callback, after
	 * createOrderRequest has returned.
	 */
	String orderNumber;

	@Override
	protected void initData(Bundle savedInstanceState) {
		type = getIntent().getStringExtra("type");
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_paycost);
		initToolbar("", -1, MODE_BACK);

		loadingView = (CustormLoadingView) findViewById(R.id.paycost_loadingview);
		loadingButton = (CustormLoadingButton) findViewById(R.id.paycost_loadingbutton);
		companyText = (TextView) findViewById(R.id.paycost_company_text);
		numberNameText = (TextView) findViewById(R.id.paycost_numbername);
		oweText = (TextView) findViewById(R.id.paycost_amountowe);
		nameText = (TextView) findViewById(R.id.paycost_name);
		tipText = (TextView) findViewById(R.id.paycost_tip);
		nameLable = (LinearLayout) findViewById(R.id.paycost_name_lable);
		numberEdit = (MySearchEditTextView) findViewById(R.id.paycost_numberedit);
		amountEdit = (EditText) findViewById(R.id.paycost_amountedit);

		// This title is kept for the tip popups and is separate from the toolbar title set further
		// down.
		if ("4".equals(type)) {
			title = "固定电话";
		} else if ("5".equals(type)) {
			title = "宽带缴费";
		} else if ("6".equals(type)) {
			title = "有线电视";
		}

		// Name and owed amount stay hidden until QueryAmount finds a bill.
		oweText.setVisibility(View.GONE);
		nameLable.setVisibility(View.GONE);

		type = getIntent().getStringExtra("type");
		if ("4".equals(type)) {
			setTitle("固定电话");
			numberNameText.setText("电话号码");
			numberEdit.setHint("请输入区号-号码(不支持小灵通)");
			numberEdit.setKey("fixedTelephone");
		} else if ("5".equals(type)) {
			setTitle("宽带缴费");
			numberNameText.setText("合同号");
			numberEdit.setHint("请输入合同号");
			numberEdit.setKey("broadband");
		} else if ("6".equals(type)) {
			setTitle("有线电视");
			// Only cable TV card numbers are limited to digits; the other types keep their
			// existing input type.
			numberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			numberNameText.setText("电视卡号");
			numberEdit.setHint("请输您的电视卡号");
			numberEdit.setKey("TVfee");
			amountEdit.setHint("请输入不低于100的整数");
			tipText.setText("* 缴费受理时间：00:00——23:00");
		}

		loadingButton.setText("确认支付");
		// The pay button starts disabled; QueryAmount enables it, and every edit of the number
		// disables it again.
		loadingButton.setEnabled(false);
		loadingButton.setBackgroundResource(R.drawable._button_down);

		numberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Queries the bill only when the number field loses focus and holds non-blank
				// text, once there is a company to ask.
				if (!hasFocus) {
					String number = numberEdit.getText().toString().trim();
					if (!"".equals(number) && current != null) {
						try {
							QueryAmount(getUserEntity().getOpenId(), current.getCompanyId(), number);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		numberEdit.addTextChangedListener(new AbsTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				super.onTextChanged(s, start, before, count);
				CharSequence text = numberEdit.getText();
				// Moves the cursor to the end, so when the setText below re-enters this method the
				// cursor lands after the new dash.
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
				// Any edit hides the previous query result and blocks paying, so the new number
				// must be queried again.
				nameLable.setVisibility(View.GONE);
				oweText.setVisibility(View.GONE);
				// append the separator after the area code of a fixed-line number
				if ("4".equals(type) && start == 3 && before == 0) {
					// start == 3 with before == 0 means a character was inserted at index 3, e.g.
					// typing 1 after 087 gives "0871-"; the setText re-enters this method with
					// start 0, so the dash is not added twice.
					numberEdit.setText(numberEdit.getText().toString().trim() + "-");
				}
				loadingButton.setEnabled(false);
				loadingButton.setBackgroundResource(R.drawable._button_down);
			}
		});

		loadingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String number = numberEdit.getText().toString().trim();
				String orderAmount = amountEdit.getText().toString().trim();
				if ("".equals(orderAmount)) {
					Toast.makeText(PayCostActivity.this, "请输入金额", Toast.LENGTH_SHORT).show();
				} else {
					if ("6".equals(type)) {
						// Cable TV requires a whole number of at least 100; other types require
						// at least 10 (for example "50" passes here only when type is not "6").
						// Anything else, such as "12.5" or more than nine digits, gets the tip.
						if (!orderAmount.matches("[0-9]{1,9}") || Integer.parseInt(orderAmount) < 100) {
							// The popup only informs the user; no order is created and the entered
							// amount stays in the field.
							Intent intent = new Intent(PayCostActivity.this, PaycostTipActivity.class);
							intent.putExtra("title", title);
							intent.putExtra("tip", "请输入不小于100的整数");
							startActivity(intent);
						} else {
							try {
								// Pays with the first card in the user's card collection, or ""
								// when it is empty. Order source and payment method are both passed
								// as "4" for every bill type.
								createOrderRequest(getUserEntity().getOpenId(), orderAmount, "4", "4", number, current.getCompanyId(), getUserEntity().getFirstCard());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						// The regex admits one to nine digits, so parseInt never overflows (at
						// most 999999999) and is skipped for input like "12.5"; leading zeros
						// pass, so "010" counts as 10.
						if (!orderAmount.matches("[0-9]{1,9}") || Integer.parseInt(orderAmount) < 10) {
							Intent intent = new Intent(PayCostActivity.this, PaycostTipActivity.class);
							intent.putExtra("title", title);
							intent.putExtra("tip", "请输入不小于10的整数");
							startActivity(intent);
						} else {
							try {
								createOrderRequest(getUserEntity().getOpenId(), orderAmount, "4", "4", number, current.getCompanyId(), getUserEntity().getFirstCard());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});

		// Retry repeats the same company-list request as loadData, with the same fixed province
		// and city codes.
		loadingView.setRetryOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					getCompanyList(getUserEntity().getOpenId(), type, "530000", "530100");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void loadData() {
		try {
			// The reply fills list and current, or shows the retry view.
			getCompanyList(getUserEntity().getOpenId(), type, "530000", "530100");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void chooseCompanyOnclick(View v) {
		Intent intent = new Intent(getApplicationContext(), ChooseCompanyActivity.class);
		// The list is sent as a Serializable extra; it is null if no list has arrived yet.
		intent.putExtra("list", (Serializable) list);
		requestActivityResult(intent, new ActivityRequestAdapter() {

			@Override
			public void onResultOk(Intent data) {
				// Only the company and its label change; a bill already shown for the previous
				// company stays, and the button keeps its state.
				current = (CompanyEntity) data.getSerializableExtra("CompanyEntity");
				companyText.setText(current.getCompanyName());
			}
		});
	}

	private void getCompanyList(String openId, String type, String provinceCode, String cityId) throws JSONException {

		OrderRequest request = new OrderRequest("https://api.payment.example/ecommerce/ecommerce/getcompaines");
		// All three requests use the same timeout value.
		request.setOutTime(10000);
		request.setEntity(request.createGetCompanyParam(openId, type, provinceCode, cityId));
		request.setIRequestListener(new JsonRequestListener() {

			@Override
			public void onFilure(Exception e) {
				loadingView.setRetryMessage("网络连接失败，请稍后重试");
				loadingView.showRetry();
			}

			@Override
			public void onSuccess(Object result) {

				JSONObject json = (JSONObject) result;
				try {
					// Header code "0000" marks success; any other code shows the header's desc
					// with a retry button, and a malformed reply shows a parse message instead.
					if (json.getJSONObject("header").getString("code").equals("0000")) {
						Gson gson = new Gson();
						list = gson.fromJson(json.getJSONObject("body").getJSONArray("companyList").toString(), new TypeToken<List<CompanyEntity>>() {
						}.getType());
						// An empty list leaves current as it was, so the focus listener sends no
						// bill query until a company is chosen.
						if (list.size() > 0) {
							current = list.get(0);
							companyText.setText(current.getCompanyName());
						}
						loadingView.dismiss();
					} else {
						loadingView.setRetryMessage(json.getJSONObject("header").getString("desc"));
						loadingView.showRetry();
					}
				} catch (JSONException e) {
					loadingView.setRetryMessage("参数解析异常");
					loadingView.showRetry();
				}
			}
		});
		request.execute();
		cancelRequest(request);
	}

	private void QueryAmount(String openId, String companyId, final String billNumber) throws JSONException {

		OrderRequest request = new OrderRequest("https://api.payment.example/ecommerce/ecommerce/querybills");
		request.setOutTime(10000);
		request.setEntity(request.createQueryBillsParam(openId, companyId, billNumber));
		request.setIRequestListener(new JsonRequestListener() {

			@Override
			public void onFilure(Exception e) {
				nameLable.setVisibility(View.GONE);
				oweText.setVisibility(View.GONE);
				loadingButton.setEnabled(false);
				loadingButton.setBackgroundResource(R.drawable._button_down);
			}

			@Override
			public void onSuccess(Object result) {

				JSONObject json = (JSONObject) result;
				try {
					if (json.getJSONObject("header").getString("code").equals("0000")) {
						Gson gson = new Gson();
						List<WegTransactionEntity> wegdetailEntityList = gson.fromJson(json.getJSONObject("body").getJSONArray("billList").toString(), new TypeToken<List<WegTransactionEntity>>() {
						}.getType());
						// An empty bill list changes nothing, so the name, amount and button keep
						// their current state.
						if (wegdetailEntityList.size() > 0) {
							// The number is passed to saveData only once a bill is found for it.
							numberEdit.saveData(billNumber);
							nameLable.setVisibility(View.VISIBLE);
							oweText.setVisibility(View.VISIBLE);
							WegTransactionEntity wegTransactionEntity = wegdetailEntityList.get(0);
							nameText.setText(createName(wegTransactionEntity.getCustomerName()));
							String billAmt = wegTransactionEntity.getBillAmt();
							// billAmt is parsed as a decimal: "35.50" shows the owed amount, while
							// "0" or "0.00" falls through to a per-type message.
							if (Double.parseDouble(billAmt) > 0) {
								oweText.setText(String.format("欠费 %s元", wegTransactionEntity.getBillAmt()));
							} else {
								// For broadband with nothing owed, oweText is made visible but
								// keeps whatever text it had before.
								if ("4".equals(type)) {
									oweText.setText("未欠费");
								} else if ("6".equals(type)) {
									oweText.setText(String.format("余额 %s元", wegTransactionEntity.getBillBalance()));
								}
							}
							loadingButton.setEnabled(true);
							loadingButton.setBackgroundResource(R.drawable._button);
						}
					} else {
						// A server rejection hides the result, shows its desc in the tip popup and
						// disables paying.
						nameLable.setVisibility(View.GONE);
						oweText.setVisibility(View.GONE);
						Intent intent = new Intent(PayCostActivity.this, PaycostTipActivity.class);
						intent.putExtra("title", title);
						intent.putExtra("tip", json.getJSONObject("header").getString("desc"));
						startActivity(intent);
						loadingButton.setEnabled(false);
						loadingButton.setBackgroundResource(R.drawable._button_down);
					}
				} catch (JSONException e) {
					nameLable.setVisibility(View.GONE);
					oweText.setVisibility(View.GONE);
					loadingButton.setEnabled(false);
					loadingButton.setBackgroundResource(R.drawable._button_down);
				}
			}
		});
		request.execute();
		cancelRequest(request);
	}

	private void createOrderRequest(String openId, final String orderAmount, final String orderSource, String paymentMethod, String phoneNumber,
			String companyId, String cardNumber) throws JSONException {

		// The loading dialog is dismissed in both callbacks before anything else is shown.
		showLoading("正在查询···");
		OrderRequest request = new OrderRequest("https://api.payment.example/order/phonechargeorder/createorder");
		request.setOutTime(10000);
		// The empty string fills the parameter between companyId and cardNumber.
		request.setEntity(request.createCreateFbcOrder(openId, orderAmount, orderSource, paymentMethod, phoneNumber, companyId, "", cardNumber));
		request.setIRequestListener(new JsonRequestListener() {

			@Override
			public void onFilure(Exception e) {
				dismissLoading();
				Toast.makeText(PayCostActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(Object result) {
				dismissLoading();
				JSONObject json = (JSONObject) result;
				try {
					if (json.getJSONObject("header").getString("code").equals("0000")) {
						loadingButton.setBackgroundResource(R.drawable._button);
						// Kept in the field because the payment callback below reads it later.
						orderNumber = json.getJSONObject("body").getString("orderNumber");
						NBKCardPayUtil.nbkCardPay(PayCostActivity.this, orderNumber, orderSource, orderAmount, new ActivityRequestAdapter() {

							@Override
							public void onResultOk(Intent data) {
								Intent intent = new Intent(PayCostActivity.this, TransactionResultActivity.class);
								// The result screen gets orderSource "4" as a literal, the same
								// value the order was created with.
								intent.putExtra("orderSource", "4");
								intent.putExtra("orderNumber", orderNumber);
								intent.putExtra("type", type);
								requestActivityResult(intent, new ActivityRequestAdapter() {

									@Override
									public void onResultOk(Intent data) {
										// Clearing numberEdit fires the text watcher, which hides
										// the bill and disables the button until the next query.
										numberEdit.setText("");
										amountEdit.setText("");
									}
								});
							}
						});
					} else {
						// A rejected order shows its desc twice, in the tip popup and in a toast.
						Intent intent = new Intent(PayCostActivity.this, PaycostTipActivity.class);
						intent.putExtra("title", title);
						intent.putExtra("tip", json.getJSONObject("header").getString("desc"));
						startActivity(intent);
						Toast.makeText(PayCostActivity.this, json.getJSONObject("header").getString("desc"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					Toast.makeText(PayCostActivity.this, "数据解析异常", Toast.LENGTH_LONG).show();
				}
			}
		});
		request.execute();
		cancelRequest(request);
	}

	/**
	 * Keeps the first char of the name and replaces every later char with "*": "abc" gives "a**",
	 * a one-char name is returned unchanged and "" gives "". Length is counted in UTF-16 units.
	 */
	private String createName(String name) {
		String s = "";
		for (int i = 0; i < name.length(); i++) {
			if (i == 0) {
				s += name.charAt(i);
			} else {
				s += "*";
			}
		}
		return s;
	}
}
