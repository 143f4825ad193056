/*
 * Shows a phone top-up screen whose only content is a background image filling the content view.
 */
package com.garneren.android.activity.publicpayment;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.library.utils.BitmapUtil;

public class TelephoneChargeUnusedActivity extends BaseActivity {

    private View contentView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_telephone_charge_unused);
        initToolbar("充值话费", -1,MODE_BACK);
        contentView= findViewById(R.id.telephonecharge_unused_content);
        // Decodes the mipmap image with BitmapUtil.readBitMap and wraps it in a BitmapDrawable as
        // the background.
        contentView.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.readBitMap(this,R.mipmap.telephonecharge_unused)));
    }
}
