/*
 * Centered popup shown when today's coupons are sold out. The close button finishes without
 * setting a result, while okOnclick finishes with RESULT_OK, which makes the coupon details screen
 * that opened the popup finish too.
 */
package com.garneren.android.activity.todayticket;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garneren.android.R;
import com.garneren.android.activity.PopupFromCenterActivty;

/**
 * 每日一券-券抢光了
 */
public class TodayTicketHasNoActivity extends PopupFromCenterActivty {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarCoverActivity();
        setContentView(R.layout.activity_todayticket_hasnoticket);
        popupView = findViewById(R.id.todaytickethasno_content);
        startPopupView();
        findViewById(R.id.todaytickethasno_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void okOnclick(View v) {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
