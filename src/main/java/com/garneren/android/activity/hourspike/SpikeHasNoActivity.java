/*
 * A centered popup with two exits. Close finishes without setting a result, so the caller gets the
 * platform default RESULT_CANCELED. The next-period button finishes with RESULT_OK, so the caller
 * can tell the two choices apart.
 */
package com.garneren.android.activity.hourspike;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.garneren.android.R;
import com.garneren.android.activity.PopupFromCenterActivty;

public class SpikeHasNoActivity extends PopupFromCenterActivty {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_spikehasno);
		// popupView is the inherited field, and it is set here before startPopupView runs.
		popupView = findViewById(R.id.todaytickethasno_content);
		startPopupView();
		
		findViewById(R.id.todaytickethasno_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SpikeHasNoActivity.this.finish();
			}
		});
		
		findViewById(R.id.todaytickethasno_nextperiod).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SpikeHasNoActivity.this.setResult(RESULT_OK);
				SpikeHasNoActivity.this.finish();
			}
		});
	}

}
