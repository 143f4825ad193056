/*
 * Lists bus services for a route with departure time, start station, destination, remaining seats,
 * price and class, and opens the order screen for the tapped service. Rows are inflated with the
 * adapter's own LayoutInflater against the parent and filled in onBindViewHolder.
 */
package com.garneren.android.adapter.recyclerview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.activity.busticekt.BusTicketCommitOrderActivity;
import com.garneren.android.model.busticket.BusTicketServiceEntity;
import com.garneren.library.views.pull.BaseListAdapter;
import com.garneren.library.views.pull.BaseViewHolder;

import java.text.DecimalFormat;
import java.util.List;

public class BusTicketServiceAdapter extends BaseListAdapter {
	List<BusTicketServiceEntity> data;
	LayoutInflater layoutInflater ;
	/**
	 * This constructor leaves the data null, so the list shows no rows until setData or the
	 * two-argument constructor supplies a list.
	 */
	public BusTicketServiceAdapter(Context context) {
		super(context);
		 layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	protected int getDataCount() {
		return data==null?0:data.size();
	}

	@Override
	protected BaseViewHolder onCreateNormalViewHolder(ViewGroup parent,
			int viewType) {
		View view = layoutInflater.inflate(R.layout.view_item_busticket_services,parent, false);
		return new ViewHolder(view);
	}
	/**
	 * Chains to the one-argument constructor so the inflater is ready before the list is stored.
	 */
	public BusTicketServiceAdapter(Context context, List<BusTicketServiceEntity>data) {
		this(context);
		this.data=data;
	}
	public List<BusTicketServiceEntity> getData() {
		return data;
	}
	public void setData(List<BusTicketServiceEntity> data) {
		this.data = data;
	}
	public class ViewHolder extends BaseViewHolder{
		TextView statusTv;
		TextView timeTv;//时间
		TextView startTv;//始发地
		TextView endTv;//终点地
		TextView amountTv;
		TextView countTv;
		TextView typeTv;
		public ViewHolder(View itemView) {
			super(itemView);
			statusTv = (TextView) itemView.findViewById(R.id.busticket_service_status);
			timeTv = (TextView) itemView.findViewById(R.id.busticket_service_time);
			startTv = (TextView) itemView.findViewById(R.id.busticket_service_start);
			endTv = (TextView) itemView.findViewById(R.id.busticket_service_end);
			amountTv = (TextView) itemView.findViewById(R.id.busticket_service_amount);
			countTv = (TextView) itemView.findViewById(R.id.busticket_service_count);
			typeTv = (TextView) itemView.findViewById(R.id.busticket_service_type);
		}
		@Override
		public void onBindViewHolder(int position) {
			final BusTicketServiceEntity serviceEntity=data.get(position);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 Intent intent = new Intent(context, BusTicketCommitOrderActivity.class);
					 // The order screen gets the whole service under the "serviceEntity" key.
					 intent.putExtra("serviceEntity", serviceEntity);
					 context.startActivity(intent);
				}
			});
			
			// Only the exact string "0" counts as sold out and gets a grey badge; any other seat
			// value, including null, shows as on sale in the primary color.
			if ("0".equals(serviceEntity.getRemSeat())){
				statusTv.setBackgroundColor(Color.parseColor("#999999"));
				statusTv.setText("售罄");
			}else {
				statusTv.setBackgroundColor(context.getResources().getColor(R.color.app_primary_color));
				statusTv.setText("在售");
			}
			timeTv.setText(serviceEntity.getTime());
			countTv.setText(serviceEntity.getRemSeat()+"张");
			startTv.setText(serviceEntity.getStationName());
			endTv.setText(serviceEntity.getEnd());
			// The amount must parse as a number; "#.00" always gives two decimals and drops a
			// leading zero, so "12.5" shows as ￥12.50 and "0.5" as ￥.50.
			amountTv.setText("￥"+new DecimalFormat("#.00").format(Double.parseDouble(serviceEntity.getAmount())));
			// Class code and class type are separated by a space, while the seating type follows
			// the class type directly.
			typeTv.setText(serviceEntity.getClassCode()+" "+serviceEntity.getClassType()+serviceEntity.getSittingType());
		}
		
		
	}

}
