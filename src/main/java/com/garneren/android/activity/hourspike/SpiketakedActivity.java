/*
 * A centered popup with two exits. Close finishes with no result, so the caller gets
 * RESULT_CANCELED, while the tomorrow button returns RESULT_OK.
 */
package com.garneren.android.activity.hourspike;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.garneren.android.R;
import com.garneren.android.activity.PopupFromCenterActivty;

public class SpiketakedActivity extends PopupFromCenterActivty {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_spiketaked);
		popupView = findViewById(R.id.spiketaked_content);
		startPopupView();
		
		findViewById(R.id.spiketaked_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SpiketakedActivity.this.finish();
			}
		});
		
		// Only this button sets a result the caller can act on.
		findViewById(R.id.spiketaked_tomorrow).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SpiketakedActivity.this.setResult(RESULT_OK);
				SpiketakedActivity.this.finish();
			}
		});
	}

}
