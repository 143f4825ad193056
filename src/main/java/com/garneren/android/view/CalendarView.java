/*
 * Month calendar widget: a header with previous-month and next-month buttons above a 7-column grid
 * of 42 day cells. setselectedDate rebuilds the cell list for the month that contains the given
 * date and refreshes the adapter; each cell records whether its number is shown, whether it is
 * today and whether it can be picked. Binding highlights today's cell once per month change
 * through the isFirst flag. currentView tracks the highlighted cell, and picks are reported to an
 * optional OnDateChangeListener. Going back is blocked once the current month is reached.
 */
package com.garneren.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.utils.DateUtil;
import com.garneren.library.views.pull.BaseListAdapter;
import com.garneren.library.views.pull.BaseViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarView extends FrameLayout {


    /***
     * 上一个月
     */
    RelativeLayout preDateRl;
    /***
     * 当前日期
     */
    private TextView selectedDateTv;
    /**
     * 后一个月
     */
    RelativeLayout nextDateRl;

    private RecyclerView dateRv;

    ImageView leftIv ;
    ImageView rightIv;

    /**
     * Optional; when null, a pick only moves the highlight.
     */
    OnDateChangeListener onDateChangeListener;

    public CalendarView(Context context) {
        super(context);
        init(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Stays true until today's cell has been bound after init or a month change. The bind that
     * highlights today clears it, so later rebinds do not pull the highlight back from a picked
     * cell.
     */
    boolean isFirst = true;

    /**
     * Base date for month navigation; init sets it to now, so both header buttons always have a
     * date to step from.
     */
    Date selectedDate;


    /**
     * Needs selectedDateTv and adapter from init; the header text, the 42-cell list and the grid
     * are replaced together.
     */
    public void setselectedDate(Date date) {
        this.selectedDate = date;
        selectedDateTv.setText(DateUtil.date2Chinese(this.selectedDate));
        List<DateInfo> dateInfos = getDates(this.selectedDate);
        adapter.setDates(dateInfos);
        adapter.notifyDataSetChanged();
    }
    /**
     * 绑定布局，获取控件id，同时获取当天的实际日期
     *
     * @param context
     */
    private void init(Context context) {
        View view = inflate(context, R.layout.view_calendar, this);
        preDateRl = (RelativeLayout) view.findViewById(R.id.calendar_predate);
        selectedDateTv = (TextView) view.findViewById(R.id.calendar_currentdate);
        nextDateRl = (RelativeLayout) view.findViewById(R.id.calendar_nextdate);
        // inflate with this as root returns this, so searching from this finds the same views as
        // searching from view.
        dateRv = (RecyclerView) findViewById(R.id.calendar_rv);
        leftIv = (ImageView) findViewById(R.id.calendar_left);
        rightIv = (ImageView) findViewById(R.id.calendar_right);

        preDateRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = DateUtil.getPreMonth(selectedDate, 1);
                isFirst = true;
                setselectedDate(date);

                // Back stays enabled only while getIntervalDays from now to the new date is
                // positive; at zero or below the button is disabled and the greyed arrow is shown.
                int daysFromToday = DateUtil.getIntervalDays(new Date(), date);
                boolean clickable = true;
                if (daysFromToday <= 0 ) {
                    clickable = false;
                }
                preDateRl.setClickable(clickable);
                if (clickable) {
                    leftIv.setImageResource(R.mipmap.left);
                } else {
                    leftIv.setImageResource(R.mipmap.leftun);
                }
            }

        });
        nextDateRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = DateUtil.getNextMonth(selectedDate, 1);
                isFirst = true;
                setselectedDate(date);
                // A later month always lies after today, so going back is allowed again.
                preDateRl.setClickable(true);
                leftIv.setImageResource(R.mipmap.left);
            }
        });
        // The first month shown is today's, so going back starts disabled.
        preDateRl.setClickable(false);
        leftIv.setImageResource(R.mipmap.leftun);
        // The adapter must exist before the setselectedDate call below fills it; starting with an
        // empty list keeps getDataCount valid until then.
        adapter = new Adapter(context, new ArrayList());
        dateRv.setAdapter(adapter);
        // Seven columns turn the flat 42-entry list into six weekly rows.
        dateRv.setLayoutManager(new GridLayoutManager(context, 7));
        setselectedDate(new Date());
    }
    public interface OnDateChangeListener {
        void onDateChange(View view, Date date);
    }
    public void setOnDateChangeListener(OnDateChangeListener onDateChangeListener) {
        this.onDateChangeListener = onDateChangeListener;
    }
    /**
     * One grid cell: isShow decides whether the day number is printed, isToaday marks the current
     * date, and clickable enables picking.
     */
    class DateInfo {
        boolean isShow;
        boolean isToaday;
        boolean clickable;

        Date date;
    }

    /**
     * 生成6行7列共42格的日期数据
     */
    private List<DateInfo> getDates(Date date) {
        List<DateInfo> dates = new ArrayList<DateInfo>(6 * 7);
        Date firstDay = DateUtil.getFirstDateOfMonth(date);
        // weekseq is used as the count of leading cells before the 1st, so it must stay within
        // 0..6 for the 42-cell total to hold.
        int weekseq =DateUtil.getWeekOfDate4int(firstDay);

            //本月1日之前的日期
        for (int i = weekseq; i > 0; i--) {
            // Leading cells count down from weekseq days before the 1st to the day before it,
            // which keeps the grid in date order; they are hidden and cannot be picked.
            DateInfo dateInfo = new DateInfo();
            dateInfo.date = DateUtil.getPreDate(firstDay, i);
            dateInfo.clickable = false;
            dateInfo.isToaday = false;
            dateInfo.isShow = false;
            dates.add(dateInfo);
        }


        int thisMonthCounts = DateUtil.getDaysOfMonth(date);

        for (int i = 0; i < thisMonthCounts; i++) {
            DateInfo dateInfo = new DateInfo();
            dateInfo.date = DateUtil.getNextDate(firstDay, i);

            // Today is found by comparing date2Normal text, so the time of day plays no part.
            if (DateUtil.date2Normal(new Date()).equals(DateUtil.date2Normal(dateInfo.date))) {
                dateInfo.isToaday = true;
            } else {
                dateInfo.isToaday = false;
            }
            int daysFromToday = DateUtil.getIntervalDays(new Date(), dateInfo.date);

            //可操作的日期
            if ( daysFromToday < 9 && daysFromToday >= 0) {
                // Pickable window is an interval of 0 through 8 from now, nine dates starting
                // today; other days of the month are shown but greyed.
                dateInfo.clickable = true;
            } else {
                dateInfo.clickable = false;
            }

            dateInfo.isShow = true;
            dates.add(dateInfo);
        }

        // Trailing cells fill the grid to 42. Example: weekseq 3 and a 31-day month give 3 + 31 =
        // 34 cells, so 8 more follow, dated firstDay plus 31 through 38. Unlike leading cells they
        // print their day number, but they cannot be picked.
        for (int i = 0; i < 6 * 7 - weekseq - thisMonthCounts; i++) {
            DateInfo dateInfo = new DateInfo();
            dateInfo.date = DateUtil.getNextDate(firstDay, thisMonthCounts + i);
            dateInfo.clickable = false;
            dateInfo.isToaday = false;
            dateInfo.isShow = true;
            dates.add(dateInfo);
        }
        return dates;
    }


    Adapter adapter;

    /**
     * Cell currently highlighted, kept so a new pick can restore it to the unselected look.
     */
    View currentView;

    /**
     * Grid adapter over the DateInfo list; setDates swaps the list without notifying, so callers
     * must call notifyDataSetChanged as setselectedDate does.
     */
    class Adapter extends BaseListAdapter {

        List<DateInfo> dates;

        public Adapter(Context context, List<DateInfo> dates) {
            super(context);
            this.dates = dates;
        }

        @Override
        protected int getDataCount() {
            return dates.size();
        }

        @Override
        protected BaseViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.view_item_calendar, parent, false);
            return new ViewHoder(view);
        }

        public void setDates(List<DateInfo> dateInfos) {
            this.dates = dateInfos;
        }

        class ViewHoder extends BaseViewHolder {
            TextView tipTv;
            TextView dateTv;

            public ViewHoder(View itemView) {
                super(itemView);
                tipTv = (TextView) itemView.findViewById(R.id.calendar_item_tiptv);
                dateTv = (TextView) itemView.findViewById(R.id.calendar_item_datetv);

            }

            @Override
            public void onBindViewHolder(int position) {
                final DateInfo info = dates.get(position);
                // Holders are bound again in place, so what another date left on this cell is reset.
                itemView.setOnClickListener(null);
                itemView.setClickable(false);
                itemView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
                dateTv.setTextColor(Color.parseColor("#999999"));
                tipTv.setText("");
                if (info.clickable == true) {
                    itemView.setClickable(info.clickable);
                    // Columns 0 and 6 of each row get red text for pickable dates; other pickable
                    // dates use dark grey.
                    if (position % 7 == 0 || position % 7 == 6) {
                        dateTv.setTextColor(Color.parseColor("#eb5544"));
                    } else {
                        dateTv.setTextColor(Color.parseColor("#333333"));
                    }
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The previous highlight goes back to white with the pickable text
                            // colour before this cell is marked.
                            if (currentView != null) {
                                currentView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
                                ((TextView) (currentView.findViewById(R.id.calendar_item_datetv))).setTextColor(Color.parseColor("#333333"));
                            }
                            itemView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eb5544")));
                            dateTv.setTextColor(Color.parseColor("#ffffff"));
                            currentView = itemView;
                            if (onDateChangeListener != null) {
                                onDateChangeListener.onDateChange(itemView, info.date);
                            }
                        }
                    });
                }
                if (info.isShow == true) {
                    dateTv.setText(String.valueOf(DateUtil.getDay(info.date)));
                } else {
                    dateTv.setText("");
                }
                if (info.isToaday == true) {
                    tipTv.setText("今日");
                    // isFirst为true，第一次加载日历的时候
                    if (isFirst) {
                        // Today's cell is highlighted only on the first bind after a month change,
                        // which also makes it currentView so a later pick can clear it.
                        itemView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eb5544")));
                        dateTv.setTextColor(Color.parseColor("#ffffff"));
                        currentView = itemView;
                        isFirst = false;
                    }
                }


            }
        }
    }


}
