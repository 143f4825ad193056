/*
 * Centered popup shown after a grab attempt, either as a success showing the coupon name or as an
 * already-taken notice, chosen by the type extra. okOnclick opens the user's coupon list in a web
 * page and closes the popup, while the close button only closes it.
 */
package com.garneren.android.activity.todayticket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.activity.BaseWebActivity;
import com.garneren.android.activity.PopupFromCenterActivty;

/**
 * 每日一券 - 弹出-已抢过
 */
public class TodayTicketTakedActivity extends PopupFromCenterActivty {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarCoverActivity();
        setContentView(R.layout.activity_todayticket_takedticket);
        popupView = findViewById(R.id.todaytickettaked_content);
        imageView = (ImageView) findViewById(R.id.todaytickettaked_img);
        textViewContentText = (TextView) findViewById(R.id.todaytickettaked_cont);
        codeId = getIntent().getStringExtra("codeId");

        String type = getIntent().getStringExtra("type");
        // Any type other than "0" or "1" leaves the layout's default text and image.
        if ("0".equals(type)) {
            textViewContentText.setText(getIntent().getStringExtra("codeName"));
            imageView.setImageResource(R.mipmap.todayticket_success);
        } else if ("1".equals(type)) {
            textViewContentText.setText("您已抢过，明日再战！");
            imageView.setImageResource(R.mipmap.todayticket_taked);
        }
        startPopupView();
        findViewById(R.id.todaytickettaked_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void okOnclick(View v) {
        Intent intent = new Intent(TodayTicketTakedActivity.this, BaseWebActivity.class);
        // The list URL uses the user's first card and asks for the first page of 10 coupons with
        // couponsType 1. The call to next() throws if the user has no cards.
        String url = "https://api.shop.example/Customer/Customer/Coupons?cardNumber=" + getUserEntity().getCards().iterator().next() + "&couponsType=1&pageIndex=0&pageSize=10";
        intent.putExtra("title", "我的券");
        intent.putExtra("url", url);
        startActivity(intent);
        finish();
    }

    ImageView imageView;
    TextView textViewContentText;
    String codeId;
}
