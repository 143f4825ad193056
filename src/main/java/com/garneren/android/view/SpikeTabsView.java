/*
 * Builds a row of equal-width tabs, one per PeriodEntity, each showing a start time above a status
 * label picked from the entity's period status code. setData rebuilds every tab and stores it in
 * views. setCurrentItem colors the chosen tab's two TextViews with the app primary color, puts the
 * previously chosen pair back to the default color, and reports the tab to the listener. A tab is
 * selected both by a click and during setData for an entity whose status is "0", so the listener
 * must be set before setData to hear that first selection.
 */
package com.garneren.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.model.PeriodEntity;

import java.util.ArrayList;
import java.util.List;

public class SpikeTabsView extends LinearLayout {

    /**
     * Receives every selection made through setCurrentItem; while null, selections are not
     * reported.
     */
    OnItemClickListener onItemClickListener;

    public SpikeTabsView(Context context) {
        super(context);
    }

    public SpikeTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpikeTabsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * One vertical layout per entry, at the same index as in the data list; setCurrentItem looks
     * tabs up here and expects the time at child 0 and the status at child 1.
     */
    List<LinearLayout> views = new ArrayList<>();
    private TextView currentStatus;

    public void setData(List<PeriodEntity> data) {
        // Clearing both the child views and the list keeps the indexes in views aligned with the
        // new data.
        removeAllViews();
        views.clear();

        for (int i = 0; i < data.size(); i++) {
            final int index = i;
            PeriodEntity periodEntity = data.get(i);
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);

            TextView time = new TextView(getContext());
            time.setGravity(Gravity.CENTER);
            time.setTextColor(0xff454545);

            TextView status = new TextView(getContext());
            status.setGravity(Gravity.CENTER);
            status.setTextColor(0xff454545);

            linearLayout.addView(time);
            linearLayout.addView(status);

            // Added before the status checks so that setCurrentItem(i) below can already fetch
            // this tab from views.
            views.add(linearLayout);

            time.setText(periodEntity.getStartTime());
            // Status codes "2", "1", "0" and "-1" each pick a fixed label; any other code leaves
            // the status text empty.
            if ("2".equals(periodEntity.getPeriodStatus())) {
                status.setText("明日开抢");
            } else if ("1".equals(periodEntity.getPeriodStatus())) {
                status.setText("即将开抢");
            } else if ("0".equals(periodEntity.getPeriodStatus())) {
                status.setText("已开抢");
                // If several entries carry "0", each call resets the one before, so the last of
                // them stays highlighted.
                setCurrentItem(i);
            } else if ("-1".equals(periodEntity.getPeriodStatus())) {
                status.setText("已结束");
            }

            // Equal weights give every tab an equal share of the row width; the 1-pixel left
            // margin leaves a gap before each tab.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            params.setMargins(1, 0, 0, 0);
            linearLayout.setLayoutParams(params);
            linearLayout.setBackgroundColor(0xffffffff);
            addView(linearLayout);
            linearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index is a final copy of the loop counter, so each click reports the tab the
                    // listener was attached to.
                    setCurrentItem(index);
                }
            });
        }


    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private TextView currentTime;

    /**
     * index must lie within views, or views.get throws.
     */
    public void setCurrentItem(int index) {
        LinearLayout linearLayout = views.get(index);
        TextView time = (TextView) linearLayout.getChildAt(0);
        TextView status = (TextView) linearLayout.getChildAt(1);
        // Both fields stay null until the first selection, so there is no earlier tab to restore
        // then.
        if (currentStatus != null && currentTime != null) {
            currentTime.setTextColor(0xff454545);
            currentStatus.setTextColor(0xff454545);
        }

        time.setTextColor(getResources().getColor(R.color.app_primary_color));
        status.setTextColor(getResources().getColor(R.color.app_primary_color));

        currentTime = time;
        currentStatus = status;

        if (onItemClickListener != null) onItemClickListener.onItemClick(linearLayout, index);
    }


    public interface OnItemClickListener {
        void onItemClick(View child, int index);
    }
}
