/*
 * Static screen that only inflates the ticket purchase terms layout under a back-navigating
 * toolbar titled "购票须知". It reads no extras and loads no data.
 */
package com.garneren.android.activity.busticekt;

import android.os.Bundle;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;

/**
 * 汽车票协议
 */

public class BusTicketProtocolActivity extends BaseActivity{

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_busticket_protocol);
        initToolbar("购票须知",-1,MODE_BACK);
    }

    @Override
    protected void loadData() {

    }



}
