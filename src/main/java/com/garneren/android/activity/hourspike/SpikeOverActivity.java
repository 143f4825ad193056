/*
 * A centered popup built from its own layout. popupView is set to the content view before
 * startPopupView, and the close button finishes it without setting a result.
 */
package com.garneren.android.activity.hourspike;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.garneren.android.R;
import com.garneren.android.activity.PopupFromCenterActivty;

public class SpikeOverActivity extends PopupFromCenterActivty {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spikeover);
		popupView = findViewById(R.id.spikeover_content);
		startPopupView();
		findViewById(R.id.spikeover_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SpikeOverActivity.this.finish();
			}
		});
	}

}
