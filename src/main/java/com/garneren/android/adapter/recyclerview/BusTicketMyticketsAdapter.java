/*
 * Lists the user's bus tickets and drives the ticket actions: each row shows status, date and
 * time, route, seat and amount, and its buttons call payRequest, cancelBillRequest or
 * applyCancelBillRequest on the hosting BusTicketMyTicketActivity, while tapping the row opens the
 * ticket details screen. The status code decides the badge text and color, the route icon, and
 * which of pay, cancel and refund are visible. The ticket list is kept by reference and can be
 * replaced, appended to or cleared.
 */
package com.garneren.android.adapter.recyclerview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.activity.busticekt.BusTicketMyTicketActivity;
import com.garneren.android.activity.busticekt.BusTicketMyTicketDetailsActivity;
import com.garneren.android.model.busticket.BusTicketEntity;
import com.garneren.library.views.pull.BaseListAdapter;
import com.garneren.library.views.pull.BaseViewHolder;

import java.util.List;

public class BusTicketMyticketsAdapter extends BaseListAdapter {
	List<BusTicketEntity> data;
	BusTicketMyTicketActivity activity;

	public BusTicketMyticketsAdapter(Context context, List<BusTicketEntity> data) {
		super(context);
		this.data = data;
		// The context must be a BusTicketMyTicketActivity; any other context fails this cast when
		// the adapter is created rather than on a button tap.
		activity = (BusTicketMyTicketActivity) context;
	}

	@Override
	protected int getDataCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	protected BaseViewHolder onCreateNormalViewHolder(ViewGroup parent,
			int viewType) {
		View view = inflater.inflate(R.layout.view_item_ticket, parent, false);
		return new ViewHolder(view);
	}

	class ViewHolder extends BaseViewHolder {
		FrameLayout payGroupFl;
		Button payBtn;
		Button cancelBtn;
		Button refundBtn;
		TextView statusTv;
		TextView dateTv;
		TextView timeTv;
		TextView startTv;
		TextView endTv;
		TextView amountTv;
		TextView seatNoTv;
		ImageView startEndIv;

		public ViewHolder(View itemView) {
			super(itemView);
			payBtn = (Button) itemView.findViewById(R.id.busticket_pay);
			cancelBtn = (Button) itemView.findViewById(R.id.busticket_cancel);
			refundBtn = (Button) itemView.findViewById(R.id.busticket_refund);
			statusTv = (TextView) itemView
					.findViewById(R.id.busticket_ticket_status);
			dateTv = (TextView) itemView
					.findViewById(R.id.busticket_ticket_date);
			timeTv = (TextView) itemView
					.findViewById(R.id.busticket_ticket_time);
			startTv = (TextView) itemView
					.findViewById(R.id.busticket_ticket_start);
			endTv = (TextView) itemView.findViewById(R.id.busticket_ticket_end);
			amountTv = (TextView) itemView
					.findViewById(R.id.busticket_ticket_amount);
			seatNoTv = (TextView) itemView
					.findViewById(R.id.busticket_ticket_seatno);
			startEndIv = (ImageView) itemView
					.findViewById(R.id.busticket_ticket_startend);
			payGroupFl = (FrameLayout) itemView
					.findViewById(R.id.busticket_paygroup);
		}

		@Override
		public void onBindViewHolder(int position) {
			// Listeners are set again on every bind so a recycled row always acts on the ticket at
			// its current position.
			final BusTicketEntity entiy = data.get(position);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							BusTicketMyTicketDetailsActivity.class);
					// The details screen receives the whole ticket under the "ticket" key.
					intent.putExtra("ticket", entiy);
					context.startActivity(intent);
				}
			});
			payBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.payRequest(entiy);
				}
			});
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.cancelBillRequest(entiy);
				}
			});
			refundBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.applyCancelBillRequest(entiy);
				}
			});
			// 状态,1->待支付 2->待出票 3->已出票 5->待退款 6->已取消 7->已退款
			if ("1".equals(entiy.getStatus())) {
				statusTv.setText("待支付");
				statusTv.setBackgroundColor(Color.parseColor("#eb5544"));
				startEndIv.setImageResource(R.mipmap.busticket_startend_enable);
				payGroupFl.setVisibility(View.VISIBLE);
				payBtn.setVisibility(View.VISIBLE);
				cancelBtn.setVisibility(View.VISIBLE);
				refundBtn.setVisibility(View.GONE);
			} else if ("2".equals(entiy.getStatus())) {
				statusTv.setText("待出票");
				statusTv.setBackgroundColor(Color.parseColor("#31c131"));
				startEndIv.setImageResource(R.mipmap.busticket_startend_enable);
				payGroupFl.setVisibility(View.GONE);
			} else if ("3".equals(entiy.getStatus())) {
				statusTv.setText("已出票");
				startEndIv.setImageResource(R.mipmap.busticket_startend_enable);
				statusTv.setBackgroundColor(Color.parseColor("#31c131"));
				payGroupFl.setVisibility(View.VISIBLE);
				payBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				refundBtn.setVisibility(View.VISIBLE);
			} else if ("5".equals(entiy.getStatus())) {
				statusTv.setText("待退款");
				startEndIv.setImageResource(R.mipmap.busticket_startend_enable);
				statusTv.setBackgroundColor(Color.parseColor("#31c131"));
				payGroupFl.setVisibility(View.GONE);
			} else if ("7".equals(entiy.getStatus())) {
				statusTv.setText("已退款");
				statusTv.setBackgroundColor(Color.parseColor("#999999"));
				startEndIv.setImageResource(R.mipmap.busticket_startend_disable);
				payGroupFl.setVisibility(View.GONE);
			} else if ("6".equals(entiy.getStatus())) {
				statusTv.setText("已取消");
				statusTv.setBackgroundColor(Color.parseColor("#999999"));
				startEndIv.setImageResource(R.mipmap.busticket_startend_disable);
				payGroupFl.setVisibility(View.GONE);
			}
			// The date holds a day part and a clock part separated by a space, so "D T" shows D
			// and T. Without a space the second index throws and is caught, leaving the date set
			// and the time field with its prior text.
			try {
				dateTv.setText(entiy.getDate().split(" ")[0]);
				timeTv.setText(entiy.getDate().split(" ")[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			startTv.setText(entiy.getStart());
			endTv.setText(entiy.getEnd());
			seatNoTv.setText("座位号：" + entiy.getSeatNumber());
			amountTv.setText(entiy.getAmount());
		}

	}

	public List<BusTicketEntity> getData() {
		return data;
	}

	/**
	 * Appends to the same list passed in, so the caller's list changes too; clearData likewise
	 * empties that list.
	 */
	public void addAllData(List<BusTicketEntity> all) {
		this.data.addAll(all);
	}

	public void clearData() {
		this.data.clear();
	}

	public void setData(List<BusTicketEntity> data) {
		this.data = data;
	}
}
