/*
 * Date picker screen: tapping a date in the CalendarView returns it to the caller under the "date"
 * extra with RESULT_OK and closes at once, with no confirm step. BusTicketActivity reads that
 * extra to update its date.
 */
package com.garneren.android.activity.busticekt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.view.CalendarView;

import java.util.Date;

public class BusTicketChooseDateActivity extends BaseActivity {
    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_choosedate);
        initToolbar("选择日期", -1, MODE_BACK);

        CalendarView calendarView = (CalendarView) findViewById(R.id.choosecalendar_calendar);
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onDateChange(View view, Date date) {
                Intent intent = new Intent();
                intent.putExtra("date", date);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Marks today as selected when the screen opens.
        calendarView.setselectedDate(new Date());
    }

    @Override
    protected void loadData() {

    }

}
