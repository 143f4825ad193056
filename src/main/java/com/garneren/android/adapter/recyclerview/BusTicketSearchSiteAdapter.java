/*
 * Shows bus station search results as a list of names; tapping one returns that SiteEntity to the
 * calling screen under "result" with RESULT_OK and finishes the hosting activity, so the context
 * must be an Activity.
 */
package com.garneren.android.adapter.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.model.busticket.SiteEntity;
import com.garneren.library.views.pull.BaseListAdapter;
import com.garneren.library.views.pull.BaseViewHolder;

import java.util.List;

public class BusTicketSearchSiteAdapter extends BaseListAdapter {
	List<SiteEntity> data;

	public BusTicketSearchSiteAdapter(Context context, List<SiteEntity> data) {
		super(context);
		this.data = data;
	}

	@Override
	protected int getDataCount() {
		// A null list yields zero rows, so data may arrive later through setData.
		return data == null ? 0 : data.size();
	}

	@Override
	protected com.garneren.library.views.pull.BaseViewHolder onCreateNormalViewHolder(
			ViewGroup parent, int viewType) {
		// Inflating without a parent leaves the view with no layout params, so width and height
		// are set here to fill the row width and wrap the text height.
		View view = inflater.inflate(
				R.layout.view_item_indexrecyclerview_nornal, null, false);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return new NormalHolder(view);
	}

	public List<SiteEntity> getData() {
		return data;
	}

	public void setData(List<SiteEntity> data) {
		this.data = data;
	}

	public class NormalHolder extends BaseViewHolder {

		TextView mTextView;
		View view;

		NormalHolder(View view) {
			super(view);
			this.view = view;
			mTextView = ((TextView) view.findViewById(R.id.normal));
		}

		public void onBindViewHolder(int position) {
			final SiteEntity entity = data.get(position);
			mTextView.setText(entity.getName());
			// The listener is rebound on each bind so a recycled row returns the entity now at its
			// position.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("result", entity);
					((Activity) context).setResult(Activity.RESULT_OK, intent);
					((Activity) context).finish();
				}
			});
		}

	}

}
