/*
 * Shows the no-password payment agreement and, unless opened with status "off", requires the user
 * to tick agreement before going on to the limit screen. When the limit screen returns OK, this
 * screen returns RESULT_OK and closes. Leaving by toolbar or system back also returns RESULT_OK,
 * which CardNoPwdPayActivity answers by reloading its state.
 */
package com.garneren.android.activity.settings;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.library.core.ActivityRequestAdapter;

public class CardNoPwdPayProtocolActivity extends BaseActivity {

	Button nextBtn;
	CheckBox checkBox;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_cardnopwdpay_protocol);
		
		initToolbar("免密支付", -1, MODE_BACK);
		
		checkBox = (CheckBox) findViewById(R.id.cardnopwdpay_protocol_checkbox);
		nextBtn = (Button) findViewById(R.id.cardnopwdpay_protocol_next);
		
		// Next stays disabled until the checkbox is ticked, and unticking disables it again.
		checkBox.setChecked(false);
		nextBtn.setEnabled(false);
		nextBtn.setBackgroundResource(R.drawable._button_down);
		checkBox.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkBox.isChecked()){
					nextBtn.setEnabled(true);
					nextBtn.setBackgroundResource(R.drawable._button);
				}else{
					nextBtn.setEnabled(false);
					nextBtn.setBackgroundResource(R.drawable._button_down);
				}
			}
		});
		
		nextBtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转设置限额页面
				requestActivityResult(new Intent(CardNoPwdPayProtocolActivity.this, CardNoPwdPaySetActivity.class), new ActivityRequestAdapter() {
					@Override
					public void onResultOk(Intent data) {
						setResult(RESULT_OK);
						finish();
					}
				});
			}
		});
		
		// Without a status extra, or with any value other than "off", the checkbox and next button
		// stay visible.
		if("off".equals(getIntent().getStringExtra("status"))){
			checkBox.setVisibility(View.GONE);
			nextBtn.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onBackOnclick() {
		// The toolbar back goes through onBackPressed so that both back paths set the same result.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// the result has to be set before finishing to reach the caller
		setResult(RESULT_OK);
		super.onBackPressed();
	}
}
