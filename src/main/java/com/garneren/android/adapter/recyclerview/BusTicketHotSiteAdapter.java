/*
 * Shows hot bus stations as a list of names for a picker screen; tapping a row hands the chosen
 * SiteEntity back to the calling screen as its result and closes the hosting activity. Row
 * creation and binding go through the pull-list base classes, which call getDataCount and
 * onCreateNormalViewHolder.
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
import com.garneren.library.views.pull.PullRecycler;

import java.util.List;

public class BusTicketHotSiteAdapter extends BaseListAdapter {
	private Context context;
	private List<SiteEntity> data;

	public BusTicketHotSiteAdapter(Context context, List<SiteEntity> data) {
		super(context);
		this.context = context;
		this.data = data;
	}
	@Override
	protected int getDataCount() {
		// A null list counts as zero rows, so the adapter can exist before setData supplies data.
		return data == null ? 0 : data.size();
	}
	/**
	 * A click calls this listener only when it is non-null.
	 */
	PullRecycler.OnItemOnclickListner onItemOnclickListner;
	class ViewHolder extends BaseViewHolder {
		TextView nameTv;
		public ViewHolder(View itemView) {
			super(itemView);
			nameTv = (TextView) itemView.findViewById(R.id.hotsite_name);
		}
		
		@Override
		public void onBindViewHolder(final int position) {
			final SiteEntity siteEntity = data.get(position);
			nameTv.setText(siteEntity.getName());
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemOnclickListner != null) {
						onItemOnclickListner.onItemClick(itemView, position);
					}
				}
			});
			// The context must be an Activity; the site is returned under the "result" key with
			// RESULT_OK before the activity finishes.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("result", siteEntity);
					((Activity) context).setResult(Activity.RESULT_OK, intent);
					((Activity) context).finish();
				}
			});
		}
	}

	@Override
	protected BaseViewHolder onCreateNormalViewHolder(ViewGroup parent,
			int viewType) {
		View view = inflater.inflate(R.layout.view_item_hotsite, null, false);
		return new ViewHolder(view);
	}

	public void setData(List<SiteEntity> data) {
		this.data = data;
	}

}
