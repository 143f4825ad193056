/*
 * Shows top-up amounts as buttons and reports a button tap, with its row position, to an optional
 * listener. The amounts are strings held by reference and replaced through setData.
 */
package com.garneren.android.adapter.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garneren.android.R;
import com.garneren.library.views.pull.BaseListAdapter;
import com.garneren.library.views.pull.BaseViewHolder;

import java.util.List;

public class TelChargeAdapter extends BaseListAdapter {

    private LayoutInflater mInflater;

    private List<String> data;

    OnItemclickListener onItemclickListener;

    /**
     * Leaves data and listener null, so the list shows no rows until setData is called.
     */
    public TelChargeAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    public TelChargeAdapter(Context context, List<String> data, OnItemclickListener onItemclickListener) {
        this(context);
        this.data = data;
        this.onItemclickListener = onItemclickListener;
    }

    @Override
    protected int getDataCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    protected BaseViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so full width and wrapped height are set explicitly.
        View view = mInflater.inflate(R.layout.view_telcharge_item, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return new TelChargeListViewHodler(view);
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    private class TelChargeListViewHodler extends BaseViewHolder {

        Button button;

        public TelChargeListViewHodler(View itemView) {
            super(itemView);
            button = (Button) itemView.findViewById(R.id.charge_button);
        }

        @Override
        public void onBindViewHolder(final int position) {
            // An amount of "50" shows as "50元"; the raw string is also kept as the button tag, so
            // the listener can read it from the view.
            button.setText(data.get(position) + "元");
            button.setTag(data.get(position));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener taps do nothing; the position reported is the one
                    // captured at bind time.
                    if (onItemclickListener != null) {
                        onItemclickListener.OnItemClick(v, position);
                    }
                }
            });

        }
    }

    public interface OnItemclickListener {
        void OnItemClick(View v, int position);
    }


}
