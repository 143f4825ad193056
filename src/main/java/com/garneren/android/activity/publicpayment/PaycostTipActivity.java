/*
 * Shows a centered popup whose title and message come from the "title" and "tip" extras of its
 * Intent, which PayCostActivity sends for rejected amounts and failed bill or order replies; both
 * the close image and the OK button finish it.
 */
package com.garneren.android.activity.publicpayment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.activity.PopupFromCenterActivty;

public class PaycostTipActivity extends PopupFromCenterActivty {

	TextView titleText;
	TextView tipText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statusBarCoverActivity();
		setContentView(R.layout.activity_paycost_tip);

		titleText = (TextView) findViewById(R.id.paycost_tip_title);
		tipText = (TextView) findViewById(R.id.paycost_tip_content);

		Intent intent = getIntent();
		// A missing extra gives null, which leaves the TextView empty.
		titleText.setText(intent.getStringExtra("title"));
		tipText.setText(intent.getStringExtra("tip"));

		popupView = findViewById(R.id.paycost_tip);
		startPopupView();

		findViewById(R.id.paycost_tip_closeimg).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.paycost_tip_okbtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
