/*
 * A confirmation screen after a paid order, showing the codeName extra passed in by
 * SpikeOrderActivity. One button just closes it, and the other opens the user's coupon list in
 * BaseWebActivity. It never calls setResult, so its caller receives the platform default,
 * RESULT_CANCELED.
 */
package com.garneren.android.activity.hourspike;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.activity.BaseWebActivity;

public class SpikeSuccessActivity extends BaseActivity {

	TextView codeNameText;
	
	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.activity_spikesuccess);
		initToolbar("整点秒杀", -1, MODE_BACK);
		codeNameText = (TextView) findViewById(R.id.spikesuccess_codename);
		codeNameText.setText(getIntent().getStringExtra("codeName"));
		findViewById(R.id.spikesuccess_spike).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SpikeSuccessActivity.this.finish();
			}
		});
		findViewById(R.id.spikesuccess_ticket).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SpikeSuccessActivity.this, BaseWebActivity.class);
				// The coupon page URL is built from the first card in the user's collection and is
				// fixed to coupon type 1, the first page and ten items per page.
				String url = "https://api.payment.example/Customer/Customer/Coupons?cardNumber="+getUserEntity().getCards().iterator().next()+"&couponsType=1&pageIndex=0&pageSize=10";
				intent.putExtra("title", "我的券");
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
