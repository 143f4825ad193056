/*
 * Shows a flash-sale order awaiting payment and counts down the time left to pay. loadData fetches
 * the order detail, and on success the response body fills the labels and its pay-time value seeds
 * time. A Timer task steps that value once a second and passes it to timeoutHandler for display.
 * Once the count passes zero, the timeout flag makes the pay button show a toast instead. Paying
 * goes through NBKCardPayUtil and then opens SpikeSuccessActivity.
 */
package com.garneren.android.activity.hourspike;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.model.HourSpikeOrderEntity;
import com.garneren.android.request.TicketRequest;
import com.garneren.android.utils.NBKCardPayUtil;
import com.garneren.android.view.CustormLoadingView;
import com.garneren.library.core.ActivityRequestAdapter;
import com.garneren.library.http.listener.JsonRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SpikeOrderActivity extends BaseActivity {

	TextView timeText;
	TextView secondText;
	TextView orderAmtText;
	TextView spikeNameText;
	TextView cardNumText;
	TextView cardRestText;
	
	CustormLoadingView loadingView;
	
	String orderNumber;
	String orderAmount;
	
	/**
	 * Seconds left to pay. The timer's thread reads and decrements it.
	 */
	int time;
	
	String codeName;
	Button loadingButton;
	
	/**
	 * Set by timeoutHandler when the countdown ends, after which the pay button only shows a
	 * toast.
	 */
	boolean timeout;
	
	/**
	 * The single timer for the countdown; onDestroy cancels it.
	 */
	final Timer timer = new Timer();
	
	HourSpikeOrderEntity hourSpikeOrderEntity;
	
	@Override
	protected void initView() {
		
		setContentView(R.layout.activity_spikeorder);
		initToolbar("支付订单", -1, MODE_BACK);
		
		Intent intent = getIntent();
		orderAmount = intent.getStringExtra("orderAmount");
		orderNumber = intent.getStringExtra("orderNumber");
		
		timeText = (TextView) findViewById(R.id.spikeorder_time);
		secondText = (TextView) findViewById(R.id.spikeorder_second);
		orderAmtText = (TextView) findViewById(R.id.spikeorder_orderamount);
		spikeNameText = (TextView) findViewById(R.id.spikeorder_spikename);
		cardNumText = (TextView) findViewById(R.id.spikeorder_cardnum);
		cardRestText = (TextView) findViewById(R.id.spikeorder_cardrest);
		loadingView = (CustormLoadingView) findViewById(R.id.spikeorder_loadingview);
		loadingButton = (Button) findViewById(R.id.spikeorder_okbtn);
		// Retry reruns the same detail request. Every call in this class passes order source "10".
		loadingView.setRetryOnclickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					takeSeckillOrderRequest(getUserEntity().getOpenId() ,orderNumber, "10");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		loadingButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (timeout) {
					Toast.makeText(SpikeOrderActivity.this, "订单超时未支付，请重新秒杀", Toast.LENGTH_SHORT).show();
				}else {
					// The button stays disabled until the payment reports a result, which blocks a
					// second payment.
					loadingButton.setEnabled(false);
					NBKCardPayUtil.nbkCardPay(SpikeOrderActivity.this, orderNumber, "10", orderAmount, new ActivityRequestAdapter(){

						@Override
						public void onResultOk(Intent data) {
							loadingButton.setEnabled(true);
							Intent intent = new Intent(SpikeOrderActivity.this,
									SpikeSuccessActivity.class);
							intent.putExtra("codeName", codeName);
							// When the success screen reports cancel, this order screen closes
							// too.
							requestActivityResult(intent, new ActivityRequestAdapter(){

								@Override
								public void onResultCancel() {
									finish();
								}
							});
						}

						@Override
						public void onResultCancel() {
							loadingButton.setEnabled(true);
						}
					});
				}
			}
		});
	}

	@Override
	protected void loadData() {
		try {
			takeSeckillOrderRequest(getUserEntity().getOpenId() ,orderNumber, "10");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
	
	/**
	 * Shows loading, then posts the openId, order number and source. The screen is filled only
	 * when the header code is "0000". Any other code shows the header's desc as the retry message,
	 * and a JSON error shows a generic parse-failure message.
	 */
	private void takeSeckillOrderRequest(String openId ,String orderNumber, String orderSource) throws JSONException {
		loadingView.showLoading();
		TicketRequest request = new TicketRequest("https://api.payment.example/order/seckillorder/orderdetail");
		request.setEntity(request.createrSeckillOrderParams(openId, orderNumber, orderSource));
		request.setIRequestListener(new JsonRequestListener() {
			
			@Override
			public void onFilure(Exception result) {
				System.out.print(result);
				loadingView.showRetry();
				loadingView.setRetryMessage("网络连接失败，请稍后重试");
			}
			
			@Override
			public void onSuccess(Object result) {
				JSONObject json = (JSONObject)result;
				try {
					if (json.getJSONObject("header").getString("code").equals("0000")) {
						
						Gson gson = new Gson();
						hourSpikeOrderEntity = gson.fromJson(json.getJSONObject("body").toString(), new TypeToken<HourSpikeOrderEntity>(){}.getType());
						codeName = hourSpikeOrderEntity.getCodeName();
						
						// payLastTime must parse as an int count of seconds before the countdown
						// starts.
						time = Integer.parseInt(hourSpikeOrderEntity.getPayLastTime());
						startTimer();
						timeText.setText(hourSpikeOrderEntity.getPayLastTime());
						orderAmount = hourSpikeOrderEntity.getOrderAmt();
						orderAmtText.setText(orderAmount);
						spikeNameText.setText(hourSpikeOrderEntity.getCodeName());
						// Shows the first card in the user's cards.
						cardNumText.setText(getUserEntity().getCards().iterator().next());
						cardRestText.setText(hourSpikeOrderEntity.getCardBalance());
						loadingView.dismiss();
					}else {
						System.out.print(json.getJSONObject("header").getString("desc"));
						loadingView.showRetry();
						loadingView.setRetryMessage(json.getJSONObject("header").getString("desc"));
					}
				} catch (JSONException e) {
					loadingView.showRetry();
					loadingView.setRetryMessage("数据解析异常");
				}
			}
		});
		request.execute();
		cancelRequest(request);
	}
	
	/**
	 * A message with what 0 carries the seconds left in arg1, shown as minutes and seconds padded
	 * to two digits. Any other what marks the order as timed out. Example: arg1 125 gives
	 * 125%3600/60 = 2 and 125%60 = 5, shown as 02 and 05. Whole hours are dropped, so 3725 also
	 * shows 02 and 05.
	 */
	Handler timeoutHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
        	if (msg.what == 0) {
        		
        		int secondsLeft = msg.arg1;
        		if (secondsLeft%3600/60 < 10) {
        			timeText.setText("0"+secondsLeft%3600/60);
        		}else {
        			timeText.setText(""+secondsLeft%3600/60);
				}
        		if (secondsLeft%60 < 10) {
        			secondText.setText("0"+secondsLeft%60);
        		}else {
        			secondText.setText(""+secondsLeft%60);
				}
			}else {
				timeout = true;
			}
        };
    };
    
    /**
     * The task runs at once and then every 1000 ms, reporting the current time and then
     * decrementing it. Once time is below zero it sends the timeout message and cancels the timer.
     * Example: starting at 2, it shows 2, 1 and 0, and the fourth run, at -1, times out.
     */
    public void startTimer() {
        // 每秒钟更新一次
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (time < 0) {
                    Message msg = timeoutHandler.obtainMessage();
                    msg.what = 1;
                    timeoutHandler.sendMessage(msg);
                    timer.cancel();
                } else {
                    Message msg = timeoutHandler.obtainMessage();
                    msg.what = 0;
                    msg.arg1 = time;
                    timeoutHandler.sendMessage(msg);
                }
                --time;
            }
        };
        timer.schedule(task, 0, 1000);
    }
}
