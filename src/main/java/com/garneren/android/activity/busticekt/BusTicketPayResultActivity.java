/*
 * Shows the ticket details for a paid bus order. initData takes the OrderDetailsEntity from the
 * "order" extra. initView binds eight text views. loadData then sends that order, with the user's
 * openId in the header, to the bill detail endpoint and fills the views from the response's bill.
 * loadData uses both the order and the bound views, so it must run after the other two.
 */
package com.garneren.android.activity.busticekt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.dialog.ProgressDialog;
import com.garneren.android.model.OrderDetailsEntity;
import com.garneren.android.model.busticket.BusTicketDetailsEntity;
import com.garneren.android.model.request.RequestEntitiy;
import com.garneren.android.model.request.RequestHeaderEntity;
import com.garneren.android.model.response.ResponseEntity;
import com.garneren.android.request.AppRequest;
import com.garneren.library.http.listener.EntityRequestListener;

/**
 * 汽车票支付结果
 */
public class BusTicketPayResultActivity extends BaseActivity {
    private OrderDetailsEntity orderEntity;
    private TextView ticketPasswordTv;
    private TextView busLineTv;
    private TextView seatNumberTv;
    private TextView stationNameTv;
    private TextView ticketTimeTv;
    private TextView orderNumberTv;
    private TextView orderTimeTv;
    private TextView amountTv;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // If the "order" extra is absent this is null, and that null is passed unchanged to
        // getTicketdetails as the request body.
        orderEntity= (OrderDetailsEntity) getIntent().getSerializableExtra("order");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_busticket_payresult);
        initToolbar("支付成功",-1,MODE_BACK);
        ticketPasswordTv= (TextView) findViewById(R.id.busticket_payresult_ticketpassword);
        busLineTv=(TextView) findViewById(R.id.busticket_payresult_busline);
        seatNumberTv=(TextView) findViewById(R.id.busticket_payresult_seatnumber);
        stationNameTv=(TextView) findViewById(R.id.busticket_payresult_station);
        ticketTimeTv=(TextView) findViewById(R.id.busticket_payresult_tickettime);
        orderNumberTv=(TextView) findViewById(R.id.busticket_payresult_ordernum);
        orderTimeTv=(TextView) findViewById(R.id.busticket_payresult_ordertime);
        amountTv=(TextView) findViewById(R.id.busticket_payresult_ticketamount);
    }

    @Override
    protected void loadData() {
        getTicketdetails(orderEntity);
    }

    /**
     * Calls the overridden finish below, so this button also reopens BusTicketActivity rather than
     * just closing the screen.
     */
    public void finishOnClick(View view) {
        finish();
    }

    /**
     * Every way out of this screen, including the toolbar and back, goes through here and opens
     * BusTicketActivity, so the user lands on the bus ticket start page instead of back on the
     * payment screens: the search form under them comes back and the screens above it close.
     */
    @Override
    public void finish() {
        super.finish();
        startActivity(new Intent(this,BusTicketActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * Shows a progress dialog, posts the order to the bill detail endpoint and handles the reply
     * asynchronously through the listener. Every outcome dismisses the dialog: success code, other
     * code, or transport failure.
     */
    private void getTicketdetails(OrderDetailsEntity entiy) {
        showLoading(new ProgressDialog(this, "", "正在加载..."));
        AppRequest request = new AppRequest("https://api.example/Ticket/BusTicket/GetBillDetail/");
        // The header carries the current user's openId and the body is the order entity passed in.
        request.setEntity(new RequestEntitiy(new RequestHeaderEntity(getUserEntity().getOpenId()), entiy));
        request.setIRequestListener(new EntityRequestListener<ResponseEntity<BusTicketDetailsEntity>>() {
            @Override
            public void onSuccess(Object result) {
                ResponseEntity<BusTicketDetailsEntity> responseEntity = (ResponseEntity<BusTicketDetailsEntity>) result;
                // Only code "0000" counts as success. Any other code leaves the views empty and
                // shows the server's description instead.
                if (responseEntity.getHeader().getCode().equals("0000")) {
                    setText(responseEntity.getBody());
                } else {
                    Toast.makeText(BusTicketPayResultActivity.this, responseEntity.getHeader().getDesc(), Toast.LENGTH_LONG).show();
                }
                // Runs after either branch, so the dialog closes even when the server reports an
                // error.
                dismissLoading();
            }

            @Override
            public void onFilure(Exception result) {
                dismissLoading();
                Toast.makeText(BusTicketPayResultActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
        request.execute();
    }

    /**
     * Every field comes from the bill object in the response body, and each view is overwritten,
     * not appended.
     */
    private void setText(BusTicketDetailsEntity busTicketDetailsEntity) {
        ticketPasswordTv.setText(busTicketDetailsEntity.getBillvm().getGetticketPassword());
        // Origin and destination names are joined with no separator, so "A" and "B" show as "AB".
        busLineTv.setText(busTicketDetailsEntity.getBillvm().getOriginName()+busTicketDetailsEntity.getBillvm().getFinishName());
        seatNumberTv.setText(busTicketDetailsEntity.getBillvm().getSeatNo());
        stationNameTv.setText(busTicketDetailsEntity.getBillvm().getStationName());
        ticketTimeTv.setText(busTicketDetailsEntity.getBillvm().getDepartureTime());
        orderNumberTv.setText(busTicketDetailsEntity.getBillvm().getOrderNumber());
        orderTimeTv.setText(busTicketDetailsEntity.getBillvm().getPayAt());
        // The minus sign marks the amount as money paid out, so a total of 30 shows as "-30".
        amountTv.setText("-" + busTicketDetailsEntity.getBillvm().getTotalAmount());
    }
}
