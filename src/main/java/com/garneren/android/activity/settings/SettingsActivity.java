/*
 * Builds the settings screen, where each row opens another activity: change mobile, change card
 * password, password-free card payment and log out. The card-password and logout rows use
 * requestActivityResult, and when that child returns OK, this screen returns RESULT_OK and closes.
 * initData only warns with a toast when no network is connected.
 */
package com.garneren.android.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.activity.DialogActivity;
import com.garneren.library.core.ActivityRequestAdapter;
import com.garneren.library.utils.NetworkUtil;

/**
 * 设置
 */
public class SettingsActivity extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_settings);

		initToolbar("个人设置", -1, MODE_BACK);

		findViewById(R.id.settings_changemobile_onclick).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The change-mobile screen opens only when a mobile number is stored; an
						// empty number shows a toast instead.
						if ("".equals(getUserEntity().getMobile())) {
							Toast.makeText(SettingsActivity.this, "您还未绑定手机号",
									Toast.LENGTH_SHORT).show();
						} else {
							startActivity(new Intent(getApplicationContext(),
									ChangeMobileActivity.class));
						}
					}
				});

		findViewById(R.id.settings_changecardpwd_onclick).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						requestActivityResult(new Intent(
								getApplicationContext(),
								ChangeCardPasswordActivity.class),
								new ActivityRequestAdapter() {

									@Override
									public void onResultOk(Intent data) {
										// Passes the child's success on to whoever opened
										// settings, then closes this screen.
										setResult(RESULT_OK);
										finish();
									}
								});
					}
				});

		findViewById(R.id.settings_cardnopwdpay_onclick).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						startActivityForResult(
								new Intent(getApplicationContext(),
										CardNoPwdPayActivity.class), 1);
					}
				});

		findViewById(R.id.settings_exit_onclick).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),
								DialogActivity.class);
						// The dialog gets its message and button labels through these three
						// extras.
						intent.putExtra("content", "您是否要退出登录？");
						intent.putExtra("ok", "退出登录");
						intent.putExtra("cancel", "取消");
						requestActivityResult(intent,
								new ActivityRequestAdapter() {

									@Override
									public void onResultOk(Intent data) {
										// The user is removed before RESULT_OK is sent, so the
										// caller already sees the logged-out state when it handles
										// the result.
										removeUser();
										setResult(RESULT_OK);
										finish();
									}
								});
					}
				});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// A missing connection only triggers a warning; the screen stays open and usable.
		if (!NetworkUtil.isNetworkConnected(SettingsActivity.this)) {
			Toast.makeText(SettingsActivity.this, "网络连接失败，请检查网络",
					Toast.LENGTH_LONG).show();
		}
	}
}
