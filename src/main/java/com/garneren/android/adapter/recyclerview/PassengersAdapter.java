/*
 * Shows saved passengers in a list whose rows slide sideways to reveal edit and delete actions,
 * and where a row tap hands the passenger back to the calling screen. On attachment the adapter
 * registers an ItemSlideHelper on its RecyclerView. It then answers that helper's callbacks for
 * the slide range, the holder of a touched row and the row under a touch point, all through the
 * saved RecyclerView. Row actions cast the context, so it must be a BusTicketPassengersActivity
 * opened for a result.
 */
package com.garneren.android.adapter.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.activity.busticekt.BusTicketPassengersActivity;
import com.garneren.android.model.busticket.PassengerEntity;
import com.garneren.android.view.indexrecycler.ItemSlideHelper;
import com.garneren.library.views.pull.BaseListAdapter;
import com.garneren.library.views.pull.BaseViewHolder;

import java.util.List;

public class PassengersAdapter extends BaseListAdapter implements ItemSlideHelper.Callback {


    List<PassengerEntity> data;

    /**
     * Set in onAttachedToRecyclerView; the slide callbacks dereference it, so they work only after
     * attachment.
     */
    RecyclerView mRecyclerView;

    public PassengersAdapter(Context context, List<PassengerEntity> data) {
        super(context);
        this.data = data;
    }

    @Override
    protected int getDataCount() {
        return data == null ? 0 : data.size();
    }


    @Override
    protected BaseViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so the parent's params type is kept;
        // the next line then forces full width.
        View menuView = inflater.inflate(R.layout.view_item_passenger, parent, false);
        menuView.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(menuView);
    }

    /**
     * Replaces the list reference without notifying the adapter.
     */
    public void setData(List<PassengerEntity> data) {
        this.data = data;
    }

    class ViewHolder extends BaseViewHolder {
        TextView edittv;
        TextView deletTv;

        TextView nameTv;
        TextView cerTv;
        TextView mobileTv;

        public ViewHolder(View itemView) {
            super(itemView);
            deletTv = (TextView) itemView.findViewById(R.id.tv_delete);
            edittv = (TextView) itemView.findViewById(R.id.tv_edit);

            nameTv = (TextView) itemView.findViewById(R.id.item_passenger_nametv);
            cerTv = (TextView) itemView.findViewById(R.id.item_passenger_certv);
            mobileTv = (TextView) itemView.findViewById(R.id.item_passenger_mobiletv);
        }

        @Override
        public void onBindViewHolder(int position) {
            final PassengerEntity passengerEntity = data.get(position);
            nameTv.setText(passengerEntity.getName());
            cerTv.setText(passengerEntity.getCerCode());
            mobileTv.setText(passengerEntity.getPhone());

            // Delete and edit both hand the bound entity to the hosting activity, which carries
            // out the request.
            deletTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((BusTicketPassengersActivity) context).deletePassengerRequest(passengerEntity);
                }
            });

            edittv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((BusTicketPassengersActivity) context).updateOrAddPassenger(passengerEntity);
                }
            });
            // Tapping the row body returns the passenger under the extra "result" with RESULT_OK
            // and closes the screen.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("result", passengerEntity);
                    ((Activity) context).setResult(Activity.RESULT_OK, intent);
                    ((Activity) context).finish();
                }
            });
        }
    }

    @Override
    public int getHorizontalRange(RecyclerView.ViewHolder holder) {
        if (holder.itemView instanceof LinearLayout) {//如果是LinearLayout则将水平功能键区域的范围设置为功能区长度
            ViewGroup viewGroup = (ViewGroup) holder.itemView;
            if (viewGroup.getChildCount() == 2) {
                return viewGroup.getChildAt(1).getLayoutParams().width;
            }
        }
        return 0;//如果没有滑动功能则设置为0
    }

    @Override
    public RecyclerView.ViewHolder getChildViewHolder(View childView) {
        return mRecyclerView.getChildViewHolder(childView);
    }

    @Override
    public View findTargetView(float x, float y) {
        return mRecyclerView.findChildViewUnder(x, y);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.mRecyclerView = recyclerView;
        // Each attachment adds a new slide helper as an item touch listener, with this adapter as
        // its callback.
        this.mRecyclerView.addOnItemTouchListener(new ItemSlideHelper(mRecyclerView.getContext(), this));
    }
}
