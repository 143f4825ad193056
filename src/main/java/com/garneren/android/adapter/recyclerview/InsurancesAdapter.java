/*
 * Shows insurance options as a single-choice radio list and keeps the chosen option in current for
 * getCurrent. radioStatus maps each row index to its checked state. setRadioStatus is the one
 * place that changes it, together with current, and it then redraws the list. The first row is
 * selected on construction and after each setData.
 */
package com.garneren.android.adapter.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.model.busticket.InsuranceEntity;
import com.garneren.library.views.pull.BaseListAdapter;
import com.garneren.library.views.pull.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InsurancesAdapter extends BaseListAdapter {
    List<InsuranceEntity> data;
    /**
     * Selected option; null until a non-empty list has been set.
     */
    InsuranceEntity current;
    /**
     * Row index to checked flag; bind unboxes the entry, so each shown position needs one, and
     * setRadioStatus writes one for every index.
     */
    Map<Integer, Boolean> radioStatus;

    public InsurancesAdapter(Context context, List<InsuranceEntity> data) {
        super(context);
        this.data = data;
        radioStatus = new HashMap<>();
        setRadioStatus(0);
    }

    @Override
    protected int getDataCount() {
        return data == null ? 0 : data.size();
    }

    public InsuranceEntity getCurrent() {
        return current;
    }

    @Override
    protected BaseViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the parent's layout params.
        View view = inflater.inflate(R.layout.view_item_insurance,parent,false);
        return new ViewHolder(view);
    }

    public void setData(List<InsuranceEntity> data){
        this.data = data;
        // Replacing the data resets the selection to the first row, or to none for an empty or
        // null list.
        current = null;
        setRadioStatus(0);
    }

    /**
     * Marks exactly the given row checked and the rest unchecked, e.g. position 1 of three rows
     * gives {0:false, 1:true, 2:false}; an out-of-range position unchecks all and leaves current
     * as it was, and a null list changes nothing and skips the redraw.
     */
    private void setRadioStatus(int position){
        if (data != null){
            for (int i = 0; i < data.size(); i++) {
                if (i == position){
                    radioStatus.put(i,true);
                    current = data.get(i);
                }else {
                    radioStatus.put(i,false);
                }
            }
            notifyDataSetChanged();
        }
    }

    class ViewHolder extends BaseViewHolder{
        RadioButton radioButton;
        TextView textView;
        public ViewHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(R.id.item_insurance_radio);
            textView = (TextView) itemView.findViewById(R.id.item_insurance_amounttv);
        }

        @Override
        public void onBindViewHolder(final int position) {
            final InsuranceEntity entity = data.get(position);
            textView.setText(entity.getPremium() + "元");
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting redraws every row, so each radio button is rebound from
                    // radioStatus.
                    setRadioStatus(position);
                    textView.setText(entity.getPremium() + "");
                }
            });

            // Read from the shared map on every bind, so a reused row never keeps the previous
            // row's checked state.
            radioButton.setChecked(radioStatus.get(position));

        }
    }
}
