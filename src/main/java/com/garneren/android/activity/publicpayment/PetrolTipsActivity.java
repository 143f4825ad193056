/*
 * Shows a static help screen for fuel card top-up, with a back button in its toolbar.
 */
package com.garneren.android.activity.publicpayment;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;

public class PetrolTipsActivity extends BaseActivity {
    @Override
    protected void initView() {
        setContentView(R.layout.activity_petrol_tips);
        initToolbar("加油卡充值说明",-1,MODE_BACK);
    }
}
