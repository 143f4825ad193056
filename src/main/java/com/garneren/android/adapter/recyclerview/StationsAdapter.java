/*
 * Lists bus ticket stations as a single-choice list in which tapping a row selects it, and
 * getCurrent returns the selected station. radioStatus maps each index to its checked state.
 * setRadioStatus rebuilds that map, records the selection in current and refreshes the list. The
 * constructor and setData both select index 0.
 */
package com.garneren.android.adapter.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.model.busticket.BusTicketStationEntitiy;
import com.garneren.library.views.pull.BaseListAdapter;
import com.garneren.library.views.pull.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationsAdapter extends BaseListAdapter {

    List<BusTicketStationEntitiy> data;

    /**
     * Maps each index to its checked flag; after a rebuild, exactly one index of a non-empty list
     * is true.
     */
    Map<Integer, Boolean> radioStatus;

    /**
     * Selected station; keeps its previous value when the list is null or empty.
     */
    BusTicketStationEntitiy current;


    public StationsAdapter(Context context, List<BusTicketStationEntitiy> data) {
        super(context);
        this.data = data;
        radioStatus = new HashMap<>();
        setRadioStatus(0);
    }

    @Override
    protected int getDataCount() {
        return data == null ? 0 : data.size();
    }

    public BusTicketStationEntitiy getCurrent() {
        return current;
    }

    @Override
    protected BaseViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_item_insurance, parent, false);
        return new ViewHolder(view);
    }

    public void setData(List<BusTicketStationEntitiy> data) {
        this.data = data;
        setRadioStatus(0);
    }

    /**
     * Marks position as the only checked index and stores its entity. For example, with three
     * stations and position 2 the map becomes {0:false, 1:false, 2:true} and current is the third
     * station.
     */
    private void setRadioStatus(int position) {
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                if (i == position) {
                    radioStatus.put(i, true);
                    current = data.get(i);
                } else {
                    radioStatus.put(i, false);
                }
            }
            notifyDataSetChanged();
        }
    }

    class ViewHolder extends BaseViewHolder {

        RadioButton radioButton;

        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(R.id.item_insurance_radio);
            textView = (TextView) itemView.findViewById(R.id.item_insurance_amounttv);
        }

        @Override
        public void onBindViewHolder(final int position) {
            final BusTicketStationEntitiy entity = data.get(position);
            textView.setText(entity.getStationName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changing the selection refreshes every row, so the previously checked radio
                    // button unchecks.
                    setRadioStatus(position);
                    ViewHolder.this.textView.setText(entity.getStationName());
                }
            });
            radioButton.setChecked(radioStatus.get(position));
        }
    }
}
