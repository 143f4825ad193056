/*
 * Shows a chosen bus service, lets the user build a passenger list and submits an order request
 * for it. initData reads the service passed under "serviceEntity", and initView needs it to fill
 * the route, time, fare and seat texts. Passengers come back one at a time from the passenger
 * picker into passengerEntities, and setPassengers redraws every row after each change.
 * commitOnclick checks for passengers and the ticked protocol box, builds a CommitOrderEntity, and
 * commitOrderRequest posts it, forwarding the returned order, passengers and service to the
 * confirm screen on the expected header code.
 */
package com.garneren.android.activity.busticekt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.dialog.BaseDialog;
import com.garneren.android.dialog.ProgressDialog;
import com.garneren.android.model.busticket.BusTicketEntity;
import com.garneren.android.model.busticket.BusTicketServiceEntity;
import com.garneren.android.model.busticket.CommitOrderEntity;
import com.garneren.android.model.busticket.PassengerEntity;
import com.garneren.android.model.request.RequestEntitiy;
import com.garneren.android.model.request.RequestHeaderEntity;
import com.garneren.android.model.response.ResponseEntity;
import com.garneren.android.request.AppRequest;
import com.garneren.android.utils.DateUtil;
import com.garneren.library.core.ActivityRequestAdapter;
import com.garneren.library.http.listener.EntityRequestListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 车票填写订单
 */
public class BusTicketCommitOrderActivity extends BaseActivity {
    /**
     * Container holding one inflated row per selected passenger, rebuilt by setPassengers.
     */
    private LinearLayout passengersLl;
    private CheckBox protocolCb;

    private TextView amountTv;
    private TextView timeTv;
    private TextView finishTimeTv;
    private TextView startSiteTv;
    private TextView startStationTv;
    private TextView endSiteTv;
    private TextView endStationTv;
    private TextView numberTv;
    private TextView typeTv;
    private TextView maxTicketsTv;

    /**
     * Shared selection list: addPassengerOnclick grows it, each row's icon shrinks it, and its
     * size becomes the ticket count sent with the order.
     */
    List<PassengerEntity> passengerEntities;
    BusTicketServiceEntity serviceEntity;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Five is only the starting capacity; the list can grow past it.
        passengerEntities = new ArrayList<>(5);
        serviceEntity = (BusTicketServiceEntity) getIntent().getSerializableExtra("serviceEntity");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_busticket_commitorder);
        initToolbar("填写订单", -1, MODE_BACK);

        passengersLl = findViewById(R.id.busticket_commitorder_passengergroup);
        protocolCb = findViewById(R.id.busticket_commitorder_protocolcb);

        amountTv = findViewById(R.id.busticket_commitorder_amount);
        timeTv = findViewById(R.id.busticket_commitorder_time);
        finishTimeTv = findViewById(R.id.busticket_commitorder_finishtime);
        startSiteTv = findViewById(R.id.busticket_commitorder_startsite);
        startStationTv = findViewById(R.id.busticket_commitorder_startstation);
        endSiteTv = findViewById(R.id.busticket_commitorder_endsite);
        endStationTv = findViewById(R.id.busticket_commitorder_endstation);
        numberTv = findViewById(R.id.busticket_commitorder_number);
        typeTv = findViewById(R.id.busticket_commitorder_type);
        maxTicketsTv = findViewById(R.id.busticket_commitorder_maxtickets);
        // Remaining seats shown as a label, e.g. getRemSeat 12 gives "剩余12张".
        maxTicketsTv.setText("剩余" + serviceEntity.getRemSeat() + "张");
        amountTv.setText("￥" + serviceEntity.getAmount());
        // The date string is parsed by DateUtil.normal2Date only to get its weekday, which is
        // placed between the date and the departure time.
        timeTv.setText(serviceEntity.getDate() + " " + DateUtil.getWeekOfDate(DateUtil.normal2Date(serviceEntity.getDate())) + " " + serviceEntity.getTime() + " 发车");
        startSiteTv.setText("昆明");
        startStationTv.setText(serviceEntity.getStationName());
        // Both destination views show getEnd, since the service gives one destination value.
        endSiteTv.setText(serviceEntity.getEnd());
        endStationTv.setText(serviceEntity.getEnd());
        numberTv.setText(serviceEntity.getClassCode());
        typeTv.setText(serviceEntity.getClassType() + serviceEntity.getSittingType());

        // The null test comes first so equals is never called on null; null, empty or "0" hide the
        // arrival line, while e.g. "3" shows "预计3小时到达".
        if (serviceEntity.getRunTime() == null || serviceEntity.getRunTime().equals("") || serviceEntity.getRunTime().equals("0")) {
            finishTimeTv.setVisibility(View.GONE);
        } else {
            finishTimeTv.setText("预计" + serviceEntity.getRunTime() + "小时到达");
        }
    }

    /**
     * Nothing to load; all shown data came from the intent.
     */
    @Override
    protected void loadData() {

    }

    /**
     * The current list goes to the picker, which returns a single PassengerEntity under "result".
     */
    public void addPassengerOnclick(View view) {
        Intent intent = new Intent(BusTicketCommitOrderActivity.this, BusTicketPassengersActivity.class);
        intent.putExtra("passengerEntities", (Serializable) passengerEntities);
        requestActivityResult(intent, new ActivityRequestAdapter() {
            @Override
            public void onResultOk(Intent data) {
                PassengerEntity passengerEntity = (PassengerEntity) data.getSerializableExtra("result");
                // contains relies on equals, so picking an existing passenger adds nothing, though
                // the list is still redrawn.
                if (!passengerEntities.contains(passengerEntity)) {
                    passengerEntities.add(passengerEntity);
                }
                setPassengers(passengerEntities);
            }
        });
    }

    public void protocolOnclick(View view) {
        Intent intent = new Intent(BusTicketCommitOrderActivity.this, BusTicketProtocolActivity.class);
        startActivity(intent);
    }

    /**
     * Checks run in order, so with no passengers only that dialog shows even if the protocol box
     * is also unticked.
     */
    public void commitOnclick(View view) {
        if (passengerEntities.size() == 0) {
            BaseDialog.createDialog(this, "提示", "请选择乘车人").show();
        } else if (!protocolCb.isChecked()) {
            BaseDialog.createDialog(this, "提示", "请仔细阅读购票须知").show();
        } else {
            CommitOrderEntity commitOrderEntity = new CommitOrderEntity();
            commitOrderEntity.setClassId(serviceEntity.getId());
            // One ticket is locked per passenger, e.g. three rows lock three tickets.
            commitOrderEntity.setLockTicketCount(passengerEntities.size());
            // Site and station ids are strings in the service and must parse as long; otherwise
            // parseLong throws NumberFormatException before any request is made.
            commitOrderEntity.setSiteId(Long.parseLong(serviceEntity.getSiteId()));
            commitOrderEntity.setStationId(Long.parseLong(serviceEntity.getStationId()));
            commitOrderEntity.setSiteName(serviceEntity.getEnd());
            commitOrderRequest(commitOrderEntity);
        }
    }

    private void setPassengers(List<PassengerEntity> passengerEntities) {
        // Clearing first keeps rows from piling up, since every change redraws the whole list.
        passengersLl.removeAllViews();
        for (final PassengerEntity entity : passengerEntities) {
            // Inflated without a parent and not attached; addView below attaches it.
            View view = getLayoutInflater().inflate(R.layout.view_commitorder_passenger, null, false);
            ImageView icIv = view.findViewById(R.id.commitorder_passenger_ic);
            TextView nameTv = view.findViewById(R.id.commitorder_passenger_name);
            TextView cerTv = view.findViewById(R.id.commitorder_passenger_cer);

            nameTv.setText(entity.getName());
            cerTv.setText(entity.getCerCode());
            icIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured entity is removed by equals, then the remaining list is
                    // redrawn, which also drops this row.
                    BusTicketCommitOrderActivity.this.passengerEntities.remove(entity);
                    setPassengers(BusTicketCommitOrderActivity.this.passengerEntities);
                }
            });

            passengersLl.addView(view);
        }
    }


    public void commitOrderRequest(CommitOrderEntity entity) {
        // The loading dialog stays until one of the two callbacks dismisses it.
        showLoading(new ProgressDialog(this, "", "正在加载..."));
        AppRequest request = new AppRequest("https://appapi.payment.example/Ticket/BusTicket/orderApply");
        // The header carries the user's openId and the body is the commit entity.
        request.setEntity(new RequestEntitiy(new RequestHeaderEntity(getUserEntity().getOpenId()), entity));
        request.setIRequestListener(new EntityRequestListener<ResponseEntity<BusTicketEntity>>() {
            @Override
            public void onSuccess(Object result) {
                ResponseEntity<BusTicketEntity> response = (ResponseEntity<BusTicketEntity>) result;
                if (response.getHeader().getCode().equals("0000")) {
                    Intent intent = new Intent(BusTicketCommitOrderActivity.this, BusTicketConfirmOrderActivity.class);
                    // The service's station id is copied onto the returned order before it is
                    // handed on with the passengers and the service.
                    response.getBody().setStationId(Long.parseLong(serviceEntity.getStationId()));
                    intent.putExtra("order", response.getBody());
                    intent.putExtra("passengerEntities", (Serializable) passengerEntities);
                    intent.putExtra("serviceEntity", serviceEntity);
                    startActivity(intent);
                } else {
                    // Any other code shows the header's description and keeps the user on this
                    // screen.
                    Toast.makeText(BusTicketCommitOrderActivity.this, response.getHeader().getDesc(), Toast.LENGTH_LONG).show();
                }
                dismissLoading();
            }

            @Override
            public void onFilure(Exception result) {
                dismissLoading();
                // Failure hides the loader first, then shows a fixed network-error message.
                Toast.makeText(BusTicketCommitOrderActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
        request.execute();
    }
}
