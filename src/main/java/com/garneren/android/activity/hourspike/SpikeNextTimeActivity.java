/*
 * A centered popup whose only control, the close button, finishes it without a result. It reuses
 * the content and close view ids that SpikeHasNoActivity uses but inflates its own layout.
 */
package com.garneren.android.activity.hourspike;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.garneren.android.R;
import com.garneren.android.activity.PopupFromCenterActivty;

public class SpikeNextTimeActivity extends PopupFromCenterActivty {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_spikenexttime);
		popupView = findViewById(R.id.todaytickethasno_content);
		startPopupView();
		
		findViewById(R.id.todaytickethasno_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SpikeNextTimeActivity.this.finish();
			}
		});
	}
}
