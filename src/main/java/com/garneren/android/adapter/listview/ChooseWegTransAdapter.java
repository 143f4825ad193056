/*
 * Lists bills as rows, each showing bill number, amount, date, a masked customer name and a
 * late-fee note, with a button that asks the hosting WegTransactionsActivity to create an order
 * for that bill. The type field, set through setType before rows are drawn, picks the number
 * label: "0", "1" and "2" each get their own label and a masked name, while any other type leaves
 * both label and name as the layout has them.
 */
package com.garneren.android.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.activity.publicpayment.WegTransactionsActivity;
import com.garneren.android.model.WegTransactionEntity;

import java.util.List;

public class ChooseWegTransAdapter extends BaseAdapter {
	Context context;
	/**
	 * The list is held by reference, so setData swaps the rows and changes made to the caller's
	 * list show up directly.
	 */
	List<WegTransactionEntity>data;
	private String type;
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public ChooseWegTransAdapter(Context context, List<WegTransactionEntity>data) {
		super();
		this.context = context;
		this.data=data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		WegTransactionEntity entity=data.get(index);
		// A fresh row is inflated on every call; convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.view_choosewegtrans_item, null);
		TextView name = (TextView)view.findViewById(R.id.chooseweg_item_name);
		TextView numberLable = (TextView)view.findViewById(R.id.chooseweg_item_numberlable);
		TextView number = (TextView)view.findViewById(R.id.chooseweg_item_number);
		TextView amount = (TextView)view.findViewById(R.id.chooseweg_item_amount);
		TextView deayAmount = (TextView)view.findViewById(R.id.chooseweg_item_delayamount);
		TextView billDate = (TextView)view.findViewById(R.id.chooseweg_item_billdate);
		Button button = (Button)view.findViewById(R.id.chooseweg_item_button);
		number.setText(entity.getBillNumber());
		amount.setText(entity.getBillAmt());
		billDate.setText(entity.getBillDate());
		if("0".equals(getType())){
			numberLable.setText("水户号");
			name.setText(createName(entity.getCustomerName()));
		}else if("1".equals(getType())){
			numberLable.setText("客户编号");
			name.setText(createName(entity.getCustomerName()));
		}else if ("2".equals(getType())) {
			numberLable.setText("用户号");
			name.setText(createName(entity.getCustomerName()));
		}
		// The delay amount must parse as a number; zero or a negative value clears the note, and
		// anything above zero shows it.
		if (Double.parseDouble(entity.getDelayAmt()) > 0) {
			//滞纳金

			deayAmount.setText(String.format("含%s元(滞纳金)", entity.getDelayAmt()));
		}else 
			deayAmount.setText("");
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WegTransactionEntity weg=data.get(index);
				((WegTransactionsActivity)context).creatOrder(weg);
				
			}
		});
		return view;
	}
	public List<WegTransactionEntity> getData() {
		return data;
	}
	public void setData(List<WegTransactionEntity> data) {
		this.data = data;
	}
	
	/**
	 * Keeps every character but the first, which becomes "*": "ABC" gives "*BC", a single
	 * character gives "*" and an empty name gives "".
	 */
	private String createName(String customerName) {
		String result = "";
		for (int i = 0; i < customerName.length(); i++) {

			if (i == 0) {
				result += "*";
			} else {
				result += customerName.charAt(i);
			}
		}
		return result;
	}
	
}
