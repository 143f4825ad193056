/*
 * Lists the user's saved passengers and lets them be added, edited or deleted. loadData fetches
 * the list, and setPassengers hands the result to the RecyclerView adapter. Adding and editing
 * both open the add-passenger screen. After an OK result from that screen, or after a successful
 * delete, the list is fetched again instead of being changed in place.
 */
package com.garneren.android.activity.busticekt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.adapter.recyclerview.PassengersAdapter;
import com.garneren.android.decoration.DividerItemDecoration;
import com.garneren.android.dialog.ProgressDialog;
import com.garneren.android.model.busticket.PassengerEntity;
import com.garneren.android.model.busticket.PassengersEntity;
import com.garneren.android.model.request.RequestEntitiy;
import com.garneren.android.model.request.RequestHeaderEntity;
import com.garneren.android.model.response.ResponseEntity;
import com.garneren.android.request.AppRequest;
import com.garneren.library.core.ActivityRequestAdapter;
import com.garneren.library.http.listener.EntityRequestListener;
import com.garneren.library.views.pull.layoutmanager.BaseLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

//乘客管理 添加乘客，修改乘客，删除乘客
public class BusTicketPassengersActivity extends BaseActivity {
    RecyclerView passengersRv;//乘客列表

    /**
     * Created with an empty list so the RecyclerView has an adapter before the first reply
     * arrives; setPassengers replaces its data.
     */
    PassengersAdapter adapter;
    /**
     * Holds the last list received from the server.
     */
    List<PassengerEntity> passengerEntities;

    @Override
    protected void initData(Bundle savedInstanceState) {
        adapter = new PassengersAdapter(this, new ArrayList<PassengerEntity>());
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_busticket_passengers);
        initToolbar("乘客管理", -1, MODE_BACK);
        passengersRv = (RecyclerView) findViewById(R.id.passenger_passengersRv);
        //纵向列表
        passengersRv.setLayoutManager(new BaseLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        passengersRv.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        passengersRv.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        getPassengerRequest();
    }

    //点击添加乘客按钮
    public void newOnclick(View view) {
        updateOrAddPassenger(null);
    }

    /**
     * A null entity means add (newOnclick passes null) and a passenger means edit; either one is
     * put under "passenger". The list is fetched again only when the add screen returns an OK
     * result, so backing out leaves it unchanged.
     */
    public void updateOrAddPassenger(PassengerEntity entity) {
        Intent intent = new Intent(this, BusTicketAddPassengerActivity.class);
        intent.putExtra("passenger", entity);
        requestActivityResult(intent, new ActivityRequestAdapter() {
            @Override
            public void onResultOk(Intent data) {
                getPassengerRequest();
            }
        });
    }

    private void setPassengers(List<PassengerEntity> data) {
        adapter.setData(data);
        // The whole list is replaced each time, so every row is redrawn.
        adapter.notifyDataSetChanged();
    }

    //乘客列表
    public void getPassengerRequest() {
        showLoading(new ProgressDialog(this, "", "正在加载..."));
        AppRequest request = new AppRequest("https://api.host.example/Ticket/BusTicket/SelectPassenger");
        // The body is null, so the list is chosen by the open id in the header alone.
        request.setEntity(new RequestEntitiy(new RequestHeaderEntity(getUserEntity().getOpenId()), null));
        request.setIRequestListener(new EntityRequestListener<ResponseEntity<PassengersEntity>>() {
            @Override
            public void onSuccess(Object result) {
                ResponseEntity<PassengersEntity> response = (ResponseEntity<PassengersEntity>) result;
                if (response.getHeader().getCode().equals("0000")) {
                    passengerEntities = response.getBody().getList();
                    setPassengers(passengerEntities);
                } else {
                    Toast.makeText(BusTicketPassengersActivity.this, response.getHeader().getDesc(), Toast.LENGTH_LONG).show();
                }
                dismissLoading();
            }

            @Override
            public void onFilure(Exception result) {
                dismissLoading();
                Toast.makeText(BusTicketPassengersActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
        request.execute();
    }

    //删除乘客
    public void deletePassengerRequest(PassengerEntity entity) {
        showLoading(new ProgressDialog(this, "", "正在加载..."));
        AppRequest request = new AppRequest("https://api.host.example/Ticket/BusTicket/DeletePassenger");
        request.setEntity(new RequestEntitiy(new RequestHeaderEntity(getUserEntity().getOpenId()), entity));
        request.setIRequestListener(new EntityRequestListener<ResponseEntity<PassengersEntity>>() {
            @Override
            public void onSuccess(Object result) {
                ResponseEntity<PassengersEntity> response = (ResponseEntity<PassengersEntity>) result;
                if (response.getHeader().getCode().equals("0000")) {
                    // On success the list is fetched again rather than the row being removed
                    // locally; on error the list stays as it was.
                    getPassengerRequest();
                } else {
                    Toast.makeText(BusTicketPassengersActivity.this, response.getHeader().getDesc(), Toast.LENGTH_LONG).show();
                }
                dismissLoading();
            }

            @Override
            public void onFilure(Exception result) {
                dismissLoading();
                Toast.makeText(BusTicketPassengersActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
        request.execute();
    }
}
