/*
 * Feeds a list view with winner entries that repeat without end: the count is Integer.MAX_VALUE
 * and every position wraps onto the data by modulo, so the rows can scroll indefinitely. Rows are
 * recycled through a tag-held holder of their three text views.
 */
package com.garneren.android.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.model.LuckyEntity;

import java.util.List;

public class LuckyListAdapter extends BaseAdapter{
	private List<LuckyEntity> data;
	private Context context;

	public LuckyListAdapter(Context context, List<LuckyEntity> data) {
		super();
		this.data = data;
		this.context=context;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
		
	}

	@Override
	public Object getItem(int position) {
		// The data must not be empty, since each position is taken modulo its size; with three
		// entries, position 7 maps to entry 1.
		return data.get(position%data.size());
	}

	@Override
	public long getItemId(int position) {
		return position%data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holder;
		// A new row is inflated once and its views cached in the tag; recycled rows reuse that
		// holder instead of looking the views up again.
		if (convertView == null) {
			holder = new ViewHoler();
			convertView = LayoutInflater.from(context).inflate(R.layout.view_lucky_item, null);
			holder.time = (TextView)convertView.findViewById(R.id.lucky_item_time);
			holder.cardnumber = (TextView)convertView.findViewById(R.id.lucky_item_cardnumber);
			holder.amount = (TextView)convertView.findViewById(R.id.lucky_item_amount);
			convertView.setTag(holder);
		}else 
			holder = (ViewHoler)convertView.getTag();
		LuckyEntity luckyEntity = data.get(position%data.size());
		holder.time.setText(luckyEntity.getLuckyTime());
		// Shows only the last ten characters of the card number, so the number must be at least
		// ten characters long.
		holder.cardnumber.setText("卡尾号"+luckyEntity.getCardNumber().substring(luckyEntity.getCardNumber().length()-10, luckyEntity.getCardNumber().length()));
		holder.amount.setText(String.format("中得%s元", luckyEntity.getLuckyAmt()));
		return convertView;
	}
	static class ViewHoler{
		TextView time,cardnumber,amount;
	}
}
