/*
 * Shows the stations BusTicketActivity passes under the "busTicketStationEntitiys" extra and
 * returns the one picked. StationsAdapter holds the list and the selection; okOnclick sends
 * adapter.getCurrent() back as "result" with RESULT_OK, and BusTicketActivity shows its name as
 * the boarding station.
 */
package com.garneren.android.activity.busticekt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.adapter.recyclerview.StationsAdapter;
import com.garneren.android.model.busticket.BusTicketStationEntitiy;
import com.garneren.library.views.pull.layoutmanager.BaseLinearLayoutManager;

import java.util.List;

public class BusTicketChooseStationActivity extends BaseActivity {

    RecyclerView stationsRv;
    StationsAdapter adapter;

    List<BusTicketStationEntitiy> busTicketStationEntitiys;

    BusTicketStationEntitiy entity;

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Unchecked cast; an element of the wrong type would fail only later, when the adapter
        // reads it.
        busTicketStationEntitiys = (List<BusTicketStationEntitiy>) intent.getSerializableExtra("busTicketStationEntitiys");
        adapter = new StationsAdapter(this, busTicketStationEntitiys);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_busticket_choosestation);

        stationsRv = (RecyclerView) findViewById(R.id.choosestation_rv);
        stationsRv.setLayoutManager(new BaseLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        stationsRv.setAdapter(adapter);
    }

    @Override
    protected void loadData() {

    }

    public void okOnclick(View view) {
        // The caller casts "result" to BusTicketStationEntitiy and reads its station name, so the
        // adapter's current item is what the caller shows.
        this.entity = adapter.getCurrent();
        Intent intent = new Intent();
        intent.putExtra("result", entity);
        setResult(RESULT_OK, intent);
        finish();
    }
}
