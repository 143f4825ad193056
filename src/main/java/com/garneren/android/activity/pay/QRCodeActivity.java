/*
 * Shows a payment QR code that is refreshed by polling a payment-code endpoint every 3 seconds,
 * and that the user can also refresh by hand. A daemon Timer fires a TimerTask that only posts a
 * message to a Handler, and the Handler issues the request, so requests start from the thread that
 * built the activity rather than from the timer thread. Each successful response stores a new
 * feature code in the shared featurecode field and redraws the QR bitmap from it. When the
 * response reports codeStatus "1" with a non-empty order number, polling stops and the transaction
 * result screen opens. onDestroy recycles the bitmap and cancels the timer.
 */
package com.garneren.android.activity.pay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.activity.BaseWebActivity;
import com.garneren.android.activity.publicpayment.TransactionResultActivity;
import com.garneren.android.request.TicketRequest;
import com.garneren.library.http.listener.JsonRequestListener;
import com.google.zxing.WriterException;
import com.kechong.zxing.encoding.EncodingHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeActivity extends BaseActivity
{
	ImageView         qrCodeImg;
	ImageView         updateLableImg;
	Bitmap            qrCodeBitmap;
	LayoutInflater    inflaterDl;
	Timer timer;
	String orderNumber;
	/**
	 * Last feature code returned by the server and the text encoded in the QR image; it starts
	 * empty and is sent back with each timed poll.
	 */
	String featurecode = "";

	@Override
	protected void initView()
	{
		super.initView();
		setContentView(R.layout.activity_qrcode);
		qrCodeImg = (ImageView)findViewById(R.id.qrcode_qr);
		updateLableImg = (ImageView)findViewById(R.id.qrcode_updatelable);
		inflaterDl = LayoutInflater.from(this);
		timer = new Timer(true);
		// The first poll runs at once, then every 3000 ms until the timer is cancelled, either on
		// payment or in onDestroy.
		timer.schedule(task,0,3000);
		updateLableImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A manual refresh sends an empty feature code; only the first card in the
					// user's set is used, or no card number when the set is empty.
					qrCodeRequest(getUserEntity().getOpenId(), getUserEntity().getFirstCard(),"");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				updateLableImg.setImageResource(R.mipmap.scanpay_updatefinish);
				// Spaces out manual refreshes by disabling the label for two seconds after each
				// tap.
				clickToggle();
			}
		});
	}
	/**
	 * The featurecode parameter shadows the field: the parameter keeps the code this request was
	 * sent with, while the response writes the new code into the field, which lets the success
	 * handler tell whether the code changed.
	 */
	private void qrCodeRequest(String openId, String card_Number, final String featurecode) throws JSONException{
		TicketRequest ticketRequest = new TicketRequest("https://api.qrpay.example/card/card/paymentqrcode");
		ticketRequest.setOutTime(10000);
		ticketRequest.setEntity(ticketRequest.createrQRCodeParams(openId, card_Number,featurecode));
		ticketRequest.setIRequestListener(new JsonRequestListener() {
			
			@Override
			public void onFilure(Exception e) {
				System.out.print(e);
			}
			
			@Override
			public void onSuccess(Object object) {
				JSONObject jb = (JSONObject)object;
				try {
					if(jb.getJSONObject("header").getString("code").equals("0000")){
						String codeStatus=jb.getJSONObject("body").getString("codeStatus");
						if("1".equals(codeStatus)){
							orderNumber=jb.getJSONObject("body").getString("orderNumber");
							//订单号不为空时，停止计时器
							if(!"".equals(orderNumber)){
								// Cancelling here ends further timed polls once the server reports
								// an order; the QR activity itself is not finished.
								timer.cancel();
								Intent intent=new Intent(QRCodeActivity.this,TransactionResultActivity.class);
								intent.putExtra("orderNumber", orderNumber);
								intent.putExtra("orderSource", "2");
								startActivity(intent);
							}
						}
						try{
							QRCodeActivity.this.featurecode=jb.getJSONObject("body").getString("featureCode");
							qrCodeBitmap = EncodingHandler.createQRCode(QRCodeActivity.this.featurecode, 200);
						}catch (WriterException e){
							e.printStackTrace();
						}
						qrCodeImg.setImageBitmap(qrCodeBitmap);
						// Example: sent "A" and received "B", so the label switches to the
						// finished icon; a manual refresh sends "", so the label is left alone
						// even though the code is new.
						if (!QRCodeActivity.this.featurecode.equals(featurecode) && !"".equals(featurecode)){
							updateLableImg.setImageResource(R.mipmap.scanpay_updatefinish);
						}
					}else{
						Toast.makeText(QRCodeActivity.this,jb.getJSONObject("header").getString("desc"),Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					
				}
			}
		});
		ticketRequest.execute();
		cancelRequest(ticketRequest);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (qrCodeBitmap != null && !qrCodeBitmap.isRecycled()) {
			qrCodeBitmap.recycle();
			qrCodeBitmap = null;
			
		}
		System.gc();
		// Stops the timer thread from posting more refresh messages after the activity is gone; if
		// a payment already cancelled it, this second call has no effect.
		timer.cancel();
	}
	// Periodically asks the handler to refresh the QR code
	private TimerTask task = new TimerTask()
	{
		public void run()
		{
			// Runs on the timer thread, so it does no view or network work itself; it hands off to
			// the handler with what = 1.
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};
	/**
	 * Tied to the looper of the thread that constructs the activity; message 1 triggers a poll
	 * that sends the stored feature code.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message message)
		{
			super.handleMessage(message);
			if (message.what == 1)
				try {
					qrCodeRequest(getUserEntity().getOpenId(), getUserEntity().getFirstCard(),featurecode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
	};
	private void clickToggle()
	{
		updateLableImg.setClickable(false);
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateLableImg.setClickable(true);
			}
		}, 2000);
	}
/**
     * 常见问题
     */
	public void qrHelpOnclick(View view){
		Intent qrHelpIntent = new Intent(this,BaseWebActivity.class);
		qrHelpIntent.putExtra("title","常见问题");
		qrHelpIntent.putExtra("url", "https://api.qrpay.example/About/About/CommonQuestion");
		startActivity(qrHelpIntent);
	}

	public void backOnclick(View view){
		finish();
	}

}
