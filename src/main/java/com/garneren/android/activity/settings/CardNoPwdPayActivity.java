/*
 * Shows and switches the no-password payment setting for the user's first card. loadData fetches
 * the current state, which sets the toggle, the amount row's visibility and the noPwdPayAmt field;
 * that amount is later handed to the limit screen. Turning the toggle on goes through the protocol
 * screen and reloads the state from the server after an OK result. Turning it off posts a switch
 * request with status "0" directly. Every request shows a loading dialog and dismisses it on each
 * outcome.
 */
package com.garneren.android.activity.settings;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.request.CardRequest;
import com.garneren.library.core.ActivityRequestAdapter;
import com.garneren.library.http.listener.JsonRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CardNoPwdPayActivity extends BaseActivity {

	TextView cardNumText;
	TextView cardNoPwdPayAmtText;
	TextView cardNoPwdPayTipText;
	ToggleButton mToggleButton;
	RelativeLayout amtLable;
	/**
	 * Per-transaction limit exactly as the last successful state request returned it. It is null
	 * until that request succeeds and is passed unchanged to the limit screen.
	 */
	String noPwdPayAmt;
	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.activity_cardnopwdpay);
		
		initToolbar("免密支付", -1, MODE_BACK);
		
		cardNumText = (TextView) findViewById(R.id.cardnopwdpay_cardnum);
		mToggleButton = (ToggleButton) findViewById(R.id.cardnopwdpay_mTogBtn);
		amtLable = (RelativeLayout) findViewById(R.id.cardnopwdpay_nopwdpaylable);
		cardNoPwdPayAmtText = (TextView) findViewById(R.id.cardnopwdpay_amount);
		cardNoPwdPayTipText = (TextView) findViewById(R.id.cardnopwdpay_note);
		
		cardNoPwdPayTipText.setText(Html.fromHtml(" *开启免密支付前请仔细阅读<font color=\"blue\">《示例支付(示例生活卡)免密支付协议》</font>"));
		mToggleButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isChecked already holds the new state when the click arrives. Switching on
				// changes nothing on the server here: the toggle stays checked while the protocol
				// flow runs. The protocol screen sets RESULT_OK even when left with back, and the
				// OK result triggers the reload that sets the toggle to the server's state.
				if(mToggleButton.isChecked()){
					requestActivityResult(new Intent(CardNoPwdPayActivity.this, CardNoPwdPayProtocolActivity.class), new ActivityRequestAdapter() {
						@Override
						public void onResultOk(Intent data) {
							try {
								cardNoPwdPayRequest(getUserEntity().getOpenId(), getUserEntity().getFirstCard());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}else{
					try {
						// Switching off needs neither password nor amount, so both are sent empty
						// with status "0".
						switchNoPwdPayRequest(getUserEntity().getOpenId(), getUserEntity().getFirstCard(), "", "", "0");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		});
		
		cardNoPwdPayTipText.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CardNoPwdPayActivity.this, CardNoPwdPayProtocolActivity.class);
				// A status of "off" makes the protocol screen read-only, with no checkbox and no
				// next button, since the tip only shows the agreement.
				intent.putExtra("status", "off");
				startActivity(intent);
			}
		});
		
		// The first card of the user, or "" when the user has none.
		cardNumText.setText(getUserEntity().getFirstCard());
		findViewById(R.id.cardnopwdpay_nopwdpaylable).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the setting on, the row opens the limit screen with the current amount and
				// reloads the state after an OK result. With it off, the row opens the protocol
				// screen without a status, so the agreement flow is available, but no result is
				// awaited and nothing reloads.
				if(mToggleButton.isChecked()){
					Intent intent = new Intent(CardNoPwdPayActivity.this, CardNoPwdPaySetActivity.class);
					intent.putExtra("status", "on");
					intent.putExtra("noPwdPayAmt", noPwdPayAmt);
					requestActivityResult(intent, new ActivityRequestAdapter() {
						@Override
						public void onResultOk(Intent data) {
							try {
								cardNoPwdPayRequest(getUserEntity().getOpenId(), getUserEntity().getFirstCard());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}else{
					Intent intent = new Intent(CardNoPwdPayActivity.this, CardNoPwdPayProtocolActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void loadData() {
		super.loadData();
		try {
			// Exceptions from building the request are only printed, and the toggle and amount row
			// are then not updated.
			cardNoPwdPayRequest(getUserEntity().getOpenId(), getUserEntity().getFirstCard());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 免密请求
	 * 
	 * @throws Exception
	 */
	private void cardNoPwdPayRequest(String openId, String cardNumber) throws Exception {
		showLoading("正在加载...");
		CardRequest re = new CardRequest("https://api.example/card/card/cardnopwdpay");
		re.setEntity(re.createCardNoPwdPayParams(openId, cardNumber));
		re.setOutTime(10000);
		re.setIRequestListener(new JsonRequestListener() {
			@Override
			public void onFilure(Exception e) {
				Toast.makeText(CardNoPwdPayActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
				dismissLoading();
			}

			@Override
			public void onSuccess(Object o) {

				JSONObject json = (JSONObject) o;
				try {
					if (json.getJSONObject("header").getString("code").equals("0000")) {
						// noPwdPay "0" means off, and any other value counts as on and shows the
						// amount, e.g. noPwdPayAmt "200" displays "200元/笔". A missing body field
						// raises JSONException and the parse-error toast. Because noPwdPay is read
						// first, a missing noPwdPay leaves the stored amount unchanged.
						String isNoPwdPay = json.getJSONObject("body").getString("noPwdPay");
						noPwdPayAmt = json.getJSONObject("body").getString("noPwdPayAmt");
						if("0".equals(isNoPwdPay)){
							amtLable.setVisibility(View.GONE);
							mToggleButton.setChecked(false);
							cardNoPwdPayAmtText.setText("");
						}else{
							amtLable.setVisibility(View.VISIBLE);
							mToggleButton.setChecked(true);
							cardNoPwdPayAmtText.setText(noPwdPayAmt + "元/笔");
						}
					} else {
						Toast.makeText(CardNoPwdPayActivity.this, json.getJSONObject("header").getString("desc"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(CardNoPwdPayActivity.this, "参数解析异常", Toast.LENGTH_SHORT).show();
				}

				dismissLoading();
			}
		});
		re.execute();
		cancelRequest(re);
	}

	/**
	 * 免密支付提交
	 * 
	 * @param noPwdPayAmt
	 */
	private void switchNoPwdPayRequest(String openId,String cardNumber,String cardPwd,String noPwdPayAmt,String status) throws Exception {
		showLoading("加载中...");

		CardRequest re = new CardRequest("https://api.example/card/card/switchnopwdpay");
		re.setEntity(re.createSwitchNoPwdPayParams(openId, cardNumber, cardPwd, noPwdPayAmt, status));
		re.setOutTime(10000);
		re.setIRequestListener(new JsonRequestListener() {

			@Override
			public void onFilure(Exception e) {
				dismissLoading();
				// Not switched off: the toggle shows on again.
				mToggleButton.setChecked(true);
				Toast.makeText(CardNoPwdPayActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object o) {
				JSONObject object = (JSONObject) o;
				try {
					// Success shows the off state; any other code turns the toggle back on, since
					// the server still has it on.
					if (object.getJSONObject("header").getString("code").equals("0000")) {
						amtLable.setVisibility(View.GONE);
						mToggleButton.setChecked(false);
						cardNoPwdPayAmtText.setText("");
					} else {
						mToggleButton.setChecked(true);
					}
				} catch (JSONException e) {
					Toast.makeText(CardNoPwdPayActivity.this, "参数解析异常", Toast.LENGTH_SHORT).show();
				}
				dismissLoading();
			}
		});
		re.execute();
		cancelRequest(re);
	}
	
	

}
