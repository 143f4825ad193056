/*
 * Main screen with three fragment pages in a ViewPager above a row of tab labels. A tab's position
 * among the row's children is the page index it selects. initView builds the pages and then
 * selects the first tab, so the pager and the tab colours start in agreement.
 */
package com.garneren.android.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.adapter.pager.MainPagerAdepter;
import com.garneren.android.fragment.MerChantFragment;
import com.garneren.android.fragment.MyAccFragment;
import com.garneren.android.fragment.WebViewFragment;

/**
 * Main screen: the merchant, shop and account tabs over a bottom tab bar.
 */
public class MainAcativity extends BaseActivity {
    ViewPager pager;
    LinearLayout tabs;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        pager = (ViewPager) findViewById(R.id.main_pager);
        tabs = (LinearLayout) findViewById(R.id.main_tabs);
        // The page order in this array must match the order of the tab views in main_tabs, because
        // tabOnclick uses a tab's child index directly as a page index.
        pager.setAdapter(new MainPagerAdepter(getSupportFragmentManager(), new Fragment[]{new MerChantFragment(), new WebViewFragment(), new MyAccFragment()}));
        tabOnclick(tabs.getChildAt(0));
    }

    /**
     * Click handler for a tab, bound from the layout. Each child is cast to TextView, so the row
     * may hold only TextViews. For a view not in the row, indexOfChild gives -1 and no tab gets
     * the selected colour.
     */
    public void tabOnclick(View v) {
        int index = tabs.indexOfChild(v);
        pager.setCurrentItem(index);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(i == index ? 0xFFEB5544 : 0xFF333333);
        }
    }
}
