/*
 * A popup screen lets the user pick one of two share targets and hands the choice back as an int
 * "type" result extra. The two static share methods, one for an activity host and one for a
 * fragment host, chain two screens. They open this popup, read its result, set the entity's
 * toFriend flag to match the choice, then open WXEntryActivity with the entity and hand that
 * screen's result straight to the caller's adapter. A cancelled popup or a result without a type
 * goes to the caller's onResultCancel.
 */
package com.garneren.android.activity.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.activity.PopupActivty;
import com.garneren.android.fragment.BaseFragment;
import com.garneren.android.wxapi.WXEntryActivity;
import com.garneren.library.core.ActivityRequestAdapter;

import java.io.Serializable;

public class ChooseShareTypeActivity extends PopupActivty{
    /**
     * Values sent back in the "type" extra; share reads -1 as "no choice", so neither constant may
     * be -1.
     */
    private static final int TYPE_WX_SESSION=1;
    private static final int TYPE_WX_TIMELINE=0;

    @Override
	protected void initView() {
		setContentView(R.layout.activity_choosesharetype);
		// The content view is stored in the inherited popupView field before startPopupView is
		// called.
		popupView=findViewById(R.id.choosesharetype_content);	
		startPopupView();		
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Stays null unless the launching intent carries an "entity" extra.
		entity=(ShareEntity) getIntent().getSerializableExtra("entity");
	}

	ShareEntity entity;	
	
	/**
	 * Finishes without calling setResult, so the result code is the Activity default,
	 * RESULT_CANCELED.
	 */
	public void cancelOnClick(View view){
		this.finish();
	}
	
	
	/**
	 * A type other than -1, 0 or 1 calls neither adapter method. Example: the timeline button
	 * returns type 0, so toFriend becomes true and WXEntryActivity opens with the entity.
	 */
	public static void share(final BaseActivity context, final ShareEntity entity,final ActivityRequestAdapter adapter){
		Intent in=new Intent(context,ChooseShareTypeActivity.class);
		context.requestActivityResult(in, new ActivityRequestAdapter() {
			@Override
			public void onResultOk(Intent data) {
				int type=data.getIntExtra("type", -1);
				if(type==-1)
					adapter.onResultCancel();
				else {
					if(type==TYPE_WX_TIMELINE){
						Intent intent=new Intent(context,WXEntryActivity.class);
						intent.putExtra("entity", entity);
						// The flag is set before the intent is launched, so the value travels with
						// the entity.
						entity.setToFriend(true);
						context.requestActivityResult(intent, adapter);
					}else if(type==TYPE_WX_SESSION){
						Intent intent=new Intent(context,WXEntryActivity.class);
						intent.putExtra("entity", entity);
						entity.setToFriend(false);
						context.requestActivityResult(intent, adapter);
					}
				}
			}
			@Override
			public void onResultCancel() {
				adapter.onResultCancel();
			}
		});
	}
	
	/**
	 * Same flow as the activity overload, but both intents are built from the fragment's host
	 * activity and both results go through the fragment's requestActivityResult.
	 */
	public static void share(final BaseFragment context, final ShareEntity entity,final ActivityRequestAdapter adapter){
		Intent in=new Intent(context.getActivity(),ChooseShareTypeActivity.class);
		context.requestActivityResult(in, new ActivityRequestAdapter() {
			@Override
			public void onResultOk(Intent data) {
				int type=data.getIntExtra("type", -1);
				if(type==-1)
					adapter.onResultCancel();
				else {
					if(type==TYPE_WX_TIMELINE){
						Intent intent=new Intent(context.getActivity(),WXEntryActivity.class);
						intent.putExtra("entity", entity);
						entity.setToFriend(true);
						context.requestActivityResult(intent, adapter);
					}else if(type==TYPE_WX_SESSION){
						Intent intent=new Intent(context.getActivity(),WXEntryActivity.class);
						intent.putExtra("entity", entity);
						entity.setToFriend(false);
						context.requestActivityResult(intent, adapter);
					}
				}
			}
			@Override
			public void onResultCancel() {
				adapter.onResultCancel();
			}
		});
	}
	
	/**
	 * Returns type 0, which share turns into toFriend = true.
	 */
	public void timelineOnclick(View v){
		Intent data=new Intent();
		data.putExtra("type", TYPE_WX_TIMELINE);
		setResult(RESULT_OK, data);
		this.finish();
	}
	
	
	/**
	 * Returns type 1, which share turns into toFriend = false.
	 */
	public void sessionOnclick(View view){
		Intent data=new Intent();
		data.putExtra("type", TYPE_WX_SESSION);
		setResult(RESULT_OK, data);
		this.finish();
	}
	
	/**
	 * Carried between activities as a Serializable intent extra, so every field has to survive
	 * serialization; the icon, a Bitmap, is not Serializable and stays behind (transient).
	 */
	public static class ShareEntity implements Serializable{
		
		String url;
		transient Bitmap icon;
		String title;
		String description; 
		/**
		 * Set by share just before the entity is sent on, from the button the user chose.
		 */
		boolean isToFriend;
		
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public Bitmap getIcon() {
			return icon;
		}
		public void setIcon(Bitmap icon) {
			this.icon = icon;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public boolean isToFriend() {
			return isToFriend;
		}
		public void setToFriend(boolean isToFriend) {
			this.isToFriend = isToFriend;
		}		
	}
}
