/*
 * Receives JPush broadcasts and acts on each by its action. A registration id is stored in shared
 * preferences, and custom messages, notification arrivals, rich-push callbacks and connection
 * changes are only logged. When a notification is opened, its extras JSON is parsed into a
 * MessageEntity and routed to a web page, the login screen or MessageAssetsActivity. The choice
 * depends on the message type, the link type and whether a user with an open id is stored. Every
 * activity is started with FLAG_ACTIVITY_NEW_TASK because the context is a receiver's, not an
 * activity's.
 */
package com.garneren.android.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.garneren.android.activity.BaseActivity;
import com.garneren.android.activity.BaseWebActivity;
import com.garneren.android.activity.login.LoginActivity;
import com.garneren.android.activity.message.MessageAssetsActivity;
import com.garneren.android.model.UserEntity;
import com.garneren.android.model.message.MessageCategoryEntity;
import com.garneren.android.model.message.MessageEntity;
import com.garneren.library.utils.SharedPreferencesUtil;
import com.google.gson.Gson;

public class MyReceiver extends BroadcastReceiver {
	/**
	 * Log tag shared by every message this receiver writes.
	 */
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			// Stored under the JPush extra key name itself, so readers must use that same key.
			SharedPreferencesUtil.setSharedPreference(context, JPushInterface.EXTRA_REGISTRATION_ID,regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			// Bundle.getInt returns 0 when the id is absent.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			// JSON text that Gson maps onto MessageEntity, supplying message type, link type and
			// link URL.
			String result = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// A null or empty extras string opens nothing.
			if (result != null && !"".equals(result)) {
				UserEntity userEntity = BaseActivity.getUserEntity(context);
				// Routing: type "1" with link "2" goes to the web page without a login check;
				// otherwise no user or an empty open id goes to login; type "2" with link "2" goes
				// to the web page; any other type "2" and type "3" go to MessageAssetsActivity;
				// other types open nothing.
				MessageEntity entity = new Gson().fromJson(result, MessageEntity.class);
				//链接类型的消息直接进入网页
				if ("1".equals(entity.getMessageType()) && "2".equals(entity.getLinkType())) {
					Intent in = new Intent(context, BaseWebActivity.class);
					in.putExtra("url", entity.getLinkUrl());
					in.putExtra("title", "活动详情");
					// Needed because startActivity is called from a non-activity context.
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(in);
				} else {
					//判断用户本身是否是登陆状态
					if (userEntity == null || "".equals(userEntity.getOpenId())) {
						Intent in = new Intent(context, LoginActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(in);
					} else {
						if ("2".equals(entity.getMessageType())) {
							if ("2".equals(entity.getLinkType())) {
								Intent in = new Intent(context, BaseWebActivity.class);
								in.putExtra("url", entity.getLinkUrl());
								in.putExtra("title", "券详情");
								in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(in);
							} else {
								MessageCategoryEntity category = new MessageCategoryEntity();
								// The category id is the message type as a number, e.g. "2" gives
								// 2.
								category.setAppMessageCategoryId(Integer.parseInt(entity.getMessageType()));
								Intent in = new Intent(context, MessageAssetsActivity.class);
								in.putExtra("entity", category);
								in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(in);
							}
						} else if ("3".equals(entity.getMessageType())) {
							MessageCategoryEntity category = new MessageCategoryEntity();
							// Here the type is always "3", so the category id is 3.
							category.setAppMessageCategoryId(Integer.parseInt(entity.getMessageType()));
							Intent in = new Intent(context, MessageAssetsActivity.class);
							in.putExtra("entity", category);
							in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(in);
						}
					}
				}
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Defaults to false when the extra is absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			// Any other action is only logged.
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}
	
}
