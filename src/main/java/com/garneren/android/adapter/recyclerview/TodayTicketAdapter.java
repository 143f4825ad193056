/*
 * Lists today's ticket offers and opens a details screen for a result when a row is tapped,
 * forwarding that result back to the hosting TodayTicketActivity. The period type and status
 * strings, set from outside, decide each row's button text and colour, so they must be set before
 * binding. Data is held by reference and changed by setData, addData and removemData, none of
 * which notifies the adapter.
 */
package com.garneren.android.adapter.recyclerview;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.activity.todayticket.TodayTicketActivity;
import com.garneren.android.activity.todayticket.TodayTicketDetailsActivity;
import com.garneren.android.model.TodayTicketEntity;
import com.garneren.library.core.ActivityRequestAdapter;
import com.garneren.library.views.pull.BaseListAdapter;
import com.garneren.library.views.pull.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TodayTicketAdapter extends BaseListAdapter {


    private LayoutInflater mInflater;

    private List<TodayTicketEntity> data;

    /**
     * Held as the concrete activity so that taps can use its requestActivityResult and result
     * setters.
     */
    private TodayTicketActivity context;

    /**
     * Compared with "0" and "1" during binding.
     */
    private String periodType;

    private String periodStatus;//0:抢购中或抢购结束，1:即将开抢

    public void setPeriodType(String periodType) {
        this.periodType = periodType;
    }

    public void setPeriodStatus(String periodStatus) {
        this.periodStatus = periodStatus;
    }

    public TodayTicketAdapter(TodayTicketActivity context, List<TodayTicketEntity> data) {
        super(context);
        this.context = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getDataCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Appends in place only when a list exists; with a null list the entries are dropped.
     */
    public void addData(List<TodayTicketEntity> data) {
        if (this.data != null) {
            this.data.addAll(data);
        }
    }

    public void setData(List<TodayTicketEntity> data) {
        this.data = data;
    }

    /**
     * Clears the held list in place; a null list is ignored.
     */
    public void removemData() {
        if (data != null) {
            data.clear();
        }
    }

    @Override
    protected BaseViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so full width and wrapped height are set explicitly.
        View view = mInflater.inflate(R.layout.item_todayticket, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return new TodayTicketAdapterViewHolder(view);
    }

    private class TodayTicketAdapterViewHolder extends BaseViewHolder {

        public ImageView todayTicketImg;

        public TextView todayTicketName;

        public TextView todayTicketTakeOver;

        public TextView todayTicketAmount;

        public TextView todayTicketAddress;

        public Button todayTicketButton;

        public TextView todayTicketRest;

        View view;

        public TodayTicketAdapterViewHolder(View itemView) {
            super(itemView);
            todayTicketImg = (ImageView) itemView.findViewById(R.id.item_todayticket_img);
            todayTicketName = (TextView) itemView.findViewById(R.id.item_todayticket_name);
            todayTicketTakeOver = (TextView) itemView.findViewById(R.id.item_todayticket_takeover);
            todayTicketAmount = (TextView) itemView.findViewById(R.id.item_todayticket_ticketamt);
            todayTicketAddress = (TextView) itemView.findViewById(R.id.item_todayticket_address);
            todayTicketButton = (Button) itemView.findViewById(R.id.item_todayticket_button);
            todayTicketRest = (TextView) itemView.findViewById(R.id.item_todayticket_ticketrest);
            view = itemView;
        }

        @Override
        public void onBindViewHolder(final int position) {
            TodayTicketEntity todayTicketEntity = data.get(position);
            ImageLoader.getInstance().displayImage(todayTicketEntity.getOrganImg(), todayTicketImg);
            todayTicketName.setText(todayTicketEntity.getCodeName());
            // Formatted with %s, so a null amount shows as "null".
            todayTicketAmount.setText(String.format("%s", todayTicketEntity.getCodeAmount()));
            todayTicketAddress.setText(todayTicketEntity.getOrganAddress());
            // A remaining count of "3" gives "剩余3张".
            todayTicketRest.setText(String.format("剩余%s张", todayTicketEntity.getSurplusQty()));

            // Type "0" with status "0" depends on remaining stock. Type "0" with status "1", and
            // type "1" with any status, both show the not-yet-open text on a fixed colour with the
            // sold-out label hidden.
            if ("0".equals(periodType)) {
                if ("0".equals(periodStatus)) {//抢购中或抢购结束
                    // Stock must parse as an int, so a null or non-numeric value throws
                    // NumberFormatException. Above zero shows the buy text in the primary colour;
                    // zero or below shows the sold-out label and a fixed colour.
                    if (Integer.parseInt(todayTicketEntity.getSurplusQty()) > 0) {
                        todayTicketTakeOver.setVisibility(View.GONE);
                        todayTicketButton.setText("立即抢券");
                        todayTicketButton.setBackgroundColor(context.getResources().getColor(R.color.app_primary_color));
                    } else {
                        todayTicketTakeOver.setVisibility(View.VISIBLE);
                        todayTicketButton.setText("抢光了");
                        todayTicketButton.setBackgroundColor(0xffC9C9C9);
                    }
                } else if ("1".equals(periodStatus)) {//即将开抢
                    todayTicketTakeOver.setVisibility(View.GONE);
                    todayTicketButton.setText("即将开抢");
                    todayTicketButton.setBackgroundColor(0xffC9C9C9);
                }
            } else if ("1".equals(periodType)) {
                todayTicketTakeOver.setVisibility(View.GONE);
                todayTicketButton.setText("即将开抢");
                todayTicketButton.setBackgroundColor(0xffC9C9C9);
            }

            // The tap re-reads the entry at click time and passes it, together with periodStatus,
            // to the details screen.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TodayTicketEntity todayTicketEntity = data.get(position);
                    Intent intent = new Intent(context, TodayTicketDetailsActivity.class);
                    intent.putExtra("todayTicketEntity", todayTicketEntity);
                    intent.putExtra("periodStatus", periodStatus);
                    // The details result is relayed: OK calls setResultOK and cancel calls
                    // setResultCancel on the hosting activity.
                    context.requestActivityResult(intent, new ActivityRequestAdapter() {
                        @Override
                        public void onResultOk(Intent data) {
                            context.setResultOK();
                        }

                        @Override
                        public void onResultCancel() {
                            context.setResultCancel();
                        }
                    });
                }
            });
        }
    }
}
