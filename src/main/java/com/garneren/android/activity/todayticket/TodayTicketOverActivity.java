/*
 * Plain screen that shows the ended-today layout, titled with the intent's title extra.
 */
package com.garneren.android.activity.todayticket;


import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;

/**
 * 每日一券 - 今日已结束
 */
public class TodayTicketOverActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_todayticket_over);
        initToolbar(getIntent().getStringExtra("title"), -1, MODE_BACK);
    }
}
