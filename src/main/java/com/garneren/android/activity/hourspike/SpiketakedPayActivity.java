/*
 * A centered popup that passes an order on to payment. It keeps the orderNumber and orderAmount
 * extras it was started with and, when pay is tapped, forwards both to SpikeOrderActivity and
 * waits for a result. Whatever that screen returns, ok or cancel, this popup finishes. The close
 * button finishes it directly.
 */
package com.garneren.android.activity.hourspike;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.garneren.android.R;
import com.garneren.android.activity.PopupFromCenterActivty;
import com.garneren.library.core.ActivityRequestAdapter;

public class SpiketakedPayActivity extends PopupFromCenterActivty {

	String orderNumber;
	String orderAmount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spiketakedpay);
		popupView = findViewById(R.id.spiketakedpay_content);
		startPopupView();

		// The extras are read after the popup starts and are only used once pay is tapped.
		Intent intent = getIntent();
		orderAmount = intent.getStringExtra("orderAmount");
		orderNumber = intent.getStringExtra("orderNumber");
		
		findViewById(R.id.spiketakedpay_close).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						SpiketakedPayActivity.this.finish();
					}
				});

		findViewById(R.id.spiketakedpay_pay).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SpiketakedPayActivity.this,
								SpikeOrderActivity.class);
				        intent.putExtra("orderNumber", orderNumber);
				        intent.putExtra("orderAmount", orderAmount);
						// Both result branches end the popup, so it never stays open after the
						// order screen returns.
						requestActivityResult(intent, new ActivityRequestAdapter(){

							@Override
							public void onResultOk(Intent data) {
								SpiketakedPayActivity.this.finish();
							}

							@Override
							public void onResultCancel() {
								SpiketakedPayActivity.this.finish();
							}

						});
					}
				});
	}
}
