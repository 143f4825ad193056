/*
 * Lists the insurance options passed in under the "insuranceEntities" extra and returns the one
 * picked. InsurancesAdapter holds the list and the selection; okOnclick takes adapter.getCurrent()
 * and sends it back under "result" with RESULT_OK, then closes.
 */
package com.garneren.android.activity.busticekt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.adapter.recyclerview.InsurancesAdapter;
import com.garneren.android.model.busticket.InsuranceEntity;
import com.garneren.library.views.pull.layoutmanager.BaseLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class BusTicketChooseInsuranceActivity extends BaseActivity {

    RecyclerView insurancesRv;
    InsurancesAdapter adapter;

    List<InsuranceEntity> insuranceEntities;

    InsuranceEntity entity;

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        insuranceEntities = (List<InsuranceEntity>) intent.getSerializableExtra("insuranceEntities");
        // getSerializableExtra gives null when the extra is absent, and whatever it returns goes
        // straight to the adapter.
        adapter = new InsurancesAdapter(this, insuranceEntities);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_busticket_chooseinsurance);

        insurancesRv = (RecyclerView) findViewById(R.id.chooseinsurance_rv);
        insurancesRv.setLayoutManager(new BaseLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        insurancesRv.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
    }

    public void okOnclick(View view) {
        // Returns whatever InsurancesAdapter reports as current, under the same "result" key the
        // station chooser uses.
        this.entity = adapter.getCurrent();
        Intent intent = new Intent();
        intent.putExtra("result", entity);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Swaps the adapter's list; notifyDataSetChanged makes the RecyclerView rebind every row for
     * the new data.
     */
    public void setInsurances(List<InsuranceEntity> insuranceEntities) {
        adapter.setData(insuranceEntities);
        adapter.notifyDataSetChanged();
    }


    private void test() {
        List<InsuranceEntity> insuranceEntities = new ArrayList<InsuranceEntity>();
        insuranceEntities.add(new InsuranceEntity());
        insuranceEntities.add(new InsuranceEntity());
        setInsurances(insuranceEntities);
    }
}
