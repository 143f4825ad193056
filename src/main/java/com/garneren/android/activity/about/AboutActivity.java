/*
 * Static info screen: under a back-mode toolbar it fills four text views, each after a Chinese
 * label, with the running version and the support phone, email and website held by MyApplication.
 * Nothing is fetched, so loadData stays the base's empty one.
 */
package com.garneren.android.activity.about;

import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.application.MyApplication;

/**
 * 关于我们: the app's version and the company's phone, email and site.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_about);
        initToolbar("关于我们", -1, MODE_BACK);
        ((TextView) findViewById(R.id.about_version)).setText("版本号：" + MyApplication.curVerName);
        ((TextView) findViewById(R.id.about_phone)).setText("客服电话：" + MyApplication.PHONE);
        ((TextView) findViewById(R.id.about_email)).setText("邮箱：" + MyApplication.EMAIL);
        ((TextView) findViewById(R.id.about_net)).setText("官网：" + MyApplication.NET);
    }
}
