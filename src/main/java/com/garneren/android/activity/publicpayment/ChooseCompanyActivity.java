/*
 * Picker screen: it lists the CompanyEntity objects passed in the serializable "list" extra by
 * name. Tapping one returns it as the "CompanyEntity" extra with RESULT_OK and closes the screen.
 */
package com.garneren.android.activity.publicpayment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.adapter.listview.CommonAdapter;
import com.garneren.android.adapter.listview.ViewHolder;
import com.garneren.android.model.CompanyEntity;

import java.util.List;

/**
 * Lists the companies of the "list" extra; the tapped one goes back as "CompanyEntity".
 */
public class ChooseCompanyActivity extends BaseActivity {

    List<CompanyEntity> list;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Unchecked cast: the caller must put a serializable List of CompanyEntity. This list has
        // to be set before initView builds the adapter from it.
        list = (List<CompanyEntity>) getIntent().getSerializableExtra("list");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_choosecompany);
        initToolbar("选择缴费单位", -1, MODE_BACK);
        ListView listView = (ListView) findViewById(R.id.choosecompany_list);
        listView.setAdapter(new CommonAdapter<CompanyEntity>(this, list, R.layout.view_choosecompany_item) {
            @Override
            public void convert(ViewHolder holder, CompanyEntity item, int position, View convertView) {
                // Each row shows only the company name.
                holder.setText(R.id.choosecompany_item_name, item.getCompanyName());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes the same list the adapter was built from, so this is the tapped
                // company. It goes back as a Serializable, the same way it came in.
                intent.putExtra("CompanyEntity", list.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
