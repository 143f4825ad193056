/*
 * Shows one bus ticket order and lets the user pay, cancel or refund it. initView first lays out
 * the screen from the order passed in under "ticket". loadData then posts that order to the
 * bill-detail endpoint, and setBusTicketDetailsEntity fills the route, ticket-taker, price, order
 * and passenger views from the reply and applies the status again. Refund takes two requests: an
 * apply step returns the handling fee, and the refund itself is sent only after the user confirms
 * it in a dialog. Each request shows a loading dialog and sends the user's open id in the header.
 * Only header code "0000" counts as success; any other code is toasted using the header
 * description.
 */
package com.garneren.android.activity.busticekt;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.dialog.BaseDialog;
import com.garneren.android.dialog.ProgressDialog;
import com.garneren.android.model.busticket.BusTicketDetailsEntity;
import com.garneren.android.model.busticket.BusTicketEntity;
import com.garneren.android.model.busticket.CancelTicketEntity;
import com.garneren.android.model.busticket.PassengerEntity;
import com.garneren.android.model.request.RequestEntitiy;
import com.garneren.android.model.request.RequestHeaderEntity;
import com.garneren.android.model.response.ResponseEntity;
import com.garneren.android.request.AppRequest;
import com.garneren.android.utils.NBKCardPayUtil;
import com.garneren.library.core.ActivityRequestAdapter;
import com.garneren.library.http.listener.EntityRequestListener;

import java.util.List;

/**
 * Views are bound in initView. The entity field holds the order this screen was opened with, and
 * it is the body of every request the screen sends.
 */
public class BusTicketMyTicketDetailsActivity extends BaseActivity {
    TextView statusTv;//订单状态
    TextView dateTv;//乘坐日期
    TextView timeTv;//乘坐时间
    TextView startTv;//起始站
    TextView endTv;//终点站
    ImageView startEndIv;//订单起始终点状态图
    TextView seatNoTv;//订单座位号
    TextView stationTv;//乘车站
    TextView passwordTv;//订单取票密码
    /**
     * Icon beside the ticket-collection password; setBusTicketDetailsEntity hides it or swaps its
     * image depending on the order status.
     */
    ImageView passwordIcIv;
    TextView takerNameTv;//取票人
    TextView takerCerNumberTv;//取票人证件号码
    TextView takerMobileTv;//取票人手机号码

    LinearLayout passengerLl;//乘客列表
    /**
     * Group holding the password; setStatus shows it for status "3" and hides it for "1".
     */
    LinearLayout passwordLl;
    /**
     * Group toggled by setStatus: shown for "1" and "3", hidden for "6" and "7".
     */
    LinearLayout payLl;

    TextView amountTv;//总金额
    TextView ticketAmountTv;//车票票价
    TextView feeAmountTv;//预定费
    TextView inssuranceTv;//保险费用
    TextView ticketCountTv;//门票数量
    TextView childCountTv;//儿童数

    TextView orderNumberTv;//订单编号
    TextView orderTimeTv;//下单时间

    Button payBtn;//支付
    Button cancelBtn;//取消订单
    Button refundBtn;//退票

    /**
     * Order supplied by the caller. initView reads its status straight away, and pay, cancel and
     * refund all act on this object rather than on the loaded details.
     */
    BusTicketEntity entity;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The caller must put a BusTicketEntity under "ticket"; payOnclick uses the same key when
        // it reopens this screen.
        entity = (BusTicketEntity) getIntent().getSerializableExtra("ticket");
    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_busticket_ticketdetails);
        initToolbar("我的票务", -1, MODE_BACK);

        statusTv = (TextView) findViewById(R.id.busticket_ticketdetails_status);
        dateTv = (TextView) findViewById(R.id.busticket_ticketdetails_date);
        timeTv = (TextView) findViewById(R.id.busticket_ticketdetails_time);
        startTv = (TextView) findViewById(R.id.busticket_ticketdetails_start);
        endTv = (TextView) findViewById(R.id.busticket_ticketdetails_end);
        startEndIv = (ImageView) findViewById(R.id.busticket_ticketdetails_startend);
        seatNoTv = (TextView) findViewById(R.id.busticket_ticketdetails_seatno);
        stationTv = (TextView) findViewById(R.id.busticket_ticketdetails_stationname);
        passwordTv = (TextView) findViewById(R.id.busticket_ticketdetails_password);
        passwordIcIv = (ImageView) findViewById(R.id.busticket_ticketdetails_password_icon);
        takerNameTv = (TextView) findViewById(R.id.busticket_ticketdetails_takername);
        takerCerNumberTv = (TextView) findViewById(R.id.busticket_ticketdetails_takercer);
        takerMobileTv = (TextView) findViewById(R.id.busticket_ticketdetails_takermomile);

        amountTv = (TextView) findViewById(R.id.busticket_ticketdetails_amount);
        ticketAmountTv = (TextView) findViewById(R.id.busticket_ticketdetails_ticketamount);
        feeAmountTv = (TextView) findViewById(R.id.busticket_ticketdetails_fee);
        inssuranceTv = (TextView) findViewById(R.id.busticket_ticketdetails_insuranceamount);
        ticketCountTv = (TextView) findViewById(R.id.busticket_ticketdetails_ticketcount);
        childCountTv = (TextView) findViewById(R.id.busticket_ticketdetails_childcount);

        orderNumberTv = (TextView) findViewById(R.id.busticket_ticketdetails_ordernumber);
        orderTimeTv = (TextView) findViewById(R.id.busticket_ticketdetails_ordertime);

        payBtn = (Button) findViewById(R.id.busticket_ticketdetails_pay);
        cancelBtn = (Button) findViewById(R.id.busticket_ticketdetails_cancel);
        refundBtn = (Button) findViewById(R.id.busticket_ticketdetails_refund);

        passengerLl = (LinearLayout) findViewById(R.id.busticket_ticketdetails_passengerll);
        passwordLl = (LinearLayout) findViewById(R.id.busticket_ticketdetails_passwordgroup);
        payLl = (LinearLayout) findViewById(R.id.busticket_ticketdetails_paygroup);

        // Sets button and group visibility from the status in the list entry, so the matching
        // actions show while the details load; the server's status is applied again once they
        // arrive.
        setStatus(entity.getStatus());
    }

    //订单的状态
    private void setStatus(String status) {
        // Only "1", "3", "6" and "7" are handled here, and any other value changes nothing.
        // Writing the constant first keeps a null status from throwing. "6" and "7" only change
        // the label, colour, image and the pay group, so the buttons keep whatever visibility they
        // already had.
        if ("1".equals(status)) {//待支付
            statusTv.setText("待支付");
            statusTv.setBackgroundColor(Color.parseColor("#31c131"));
            startEndIv.setImageResource(R.mipmap.busticket_startend_enable);

            payBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
            refundBtn.setVisibility(View.GONE);

            passwordLl.setVisibility(View.GONE);
            payLl.setVisibility(View.VISIBLE);
        } else if ("3".equals(status)) {//已出票
            statusTv.setText("已出票");
            startEndIv.setImageResource(R.mipmap.busticket_startend_enable);
            statusTv.setBackgroundColor(Color.parseColor("#31c131"));

            payBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
            refundBtn.setVisibility(View.VISIBLE);
            passwordLl.setVisibility(View.VISIBLE);
            payLl.setVisibility(View.VISIBLE);
        } else if ("7".equals(status)) {//已退款
            statusTv.setText("已退款");
            statusTv.setBackgroundColor(Color.parseColor("#999999"));
            startEndIv.setImageResource(R.mipmap.busticket_startend_disable);
            payLl.setVisibility(View.GONE);
        } else if ("6".equals(status)) {//已取消
            statusTv.setText("已取消");
            statusTv.setBackgroundColor(Color.parseColor("#999999"));
            startEndIv.setImageResource(R.mipmap.busticket_startend_disable);
            payLl.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadData() {
        // Fetches the full details for the order passed in; the reply overwrites the summary shown
        // so far.
        getTicketdetails(entity);
    }

    private void getTicketdetails(BusTicketEntity entiy) {
        showLoading(new ProgressDialog(this, "", "正在加载..."));
        // The order is the request body and the user's open id goes in the header; all four
        // requests in this class are wrapped the same way.
        AppRequest request = new AppRequest("https://api.host.example/Ticket/BusTicket/GetBillDetail/");
        request.setEntity(new RequestEntitiy(new RequestHeaderEntity(getUserEntity().getOpenId()), entiy));
        request.setIRequestListener(new EntityRequestListener<ResponseEntity<BusTicketDetailsEntity>>() {
            @Override
            public void onSuccess(Object result) {
                ResponseEntity<BusTicketDetailsEntity> response = (ResponseEntity<BusTicketDetailsEntity>) result;
                // The views are filled only for "0000". The loading dialog is dismissed on both
                // branches, after the views are filled.
                if (response.getHeader().getCode().equals("0000")) {
                    setBusTicketDetailsEntity(response.getBody());
                } else {
                    Toast.makeText(BusTicketMyTicketDetailsActivity.this, response.getHeader().getDesc(), Toast.LENGTH_LONG).show();
                }
                dismissLoading();
            }

            @Override
            public void onFilure(Exception result) {
                dismissLoading();
                Toast.makeText(BusTicketMyTicketDetailsActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
        request.execute();
    }

    //乘客信息列表
    private void setPassenger(List<PassengerEntity> passengerEntities) {
        // Old rows are cleared first so a repeated load does not add each passenger twice. The
        // list must not be null, because the for-each would throw; an empty list leaves the
        // container empty.
        passengerLl.removeAllViews();
        //填充乘客信息
        LayoutInflater inflater = LayoutInflater.from(this);
        for (PassengerEntity entity : passengerEntities) {
            // One row is inflated without a parent for each passenger, then added in list order.
            View view = inflater.inflate(R.layout.view_item_ticketdetailspassenger, null, false);
            TextView nameTv = (TextView) view.findViewById(R.id.item_passenger_nametv);
            TextView cerTv = (TextView) view.findViewById(R.id.item_passenger_certv);
            TextView mobileTv = (TextView) view.findViewById(R.id.item_passenger_mobiletv);
            nameTv.setText(entity.getRealName());
            cerTv.setText(entity.getCardNumber());
            mobileTv.setText(entity.getMobile());
            passengerLl.addView(view);
        }
    }

    //支付
    public void payOnclick(View view) {
        // Payment uses the number and amount from the order passed in, not from the loaded
        // details.
        String orderNumber = entity.getOrderNumber();
        String orderAmt = entity.getAmount();
        // On a successful payment this screen is opened again as a new instance for the same
        // order, under "ticket".
        NBKCardPayUtil.nbkCardPay(this, orderNumber, "7", orderAmt, new ActivityRequestAdapter() {
            @Override
            public void onResultOk(Intent data) {
                dismissLoading();
                Intent intent = new Intent(BusTicketMyTicketDetailsActivity.this, BusTicketMyTicketDetailsActivity.class);
                intent.putExtra("ticket", entity);
                startActivity(intent);
            }

            @Override
            public void onResultCancel() {
                dismissLoading();
            }
        });
    }

    //取消直接点取消订单
    public void cancelOnClick(View view) {
        // Cancels at once with no confirmation. On success only a toast is shown, and the screen
        // is not reloaded.
        cancelBillRequest(entity);
    }

    //退票，先申请退票，用户确认手续费后再退款
    public void refundOnclick(View view) {
        // Starts the two-step refund. The apply request returns the fee, and the refund goes out
        // only if the user confirms the dialog.
        applyCancelBillRequest(entity);
    }

    private void setBusTicketDetailsEntity(BusTicketDetailsEntity entity) {
        //线路信息
        startTv.setText(entity.getBillvm().getOriginName());
        endTv.setText(entity.getBillvm().getFinishName());
        // The departure time must hold a date and a time separated by a space. For "D T", split
        // gives ["D", "T"], so the date view gets D and the time view gets T. A value with no
        // space has no index 1 and throws.
        dateTv.setText(entity.getBillvm().getDepartureTime().split(" ")[0]);
        timeTv.setText(entity.getBillvm().getDepartureTime().split(" ")[1]);
        passwordTv.setText(entity.getBillvm().getGetticketPassword());
        seatNoTv.setText(entity.getBillvm().getSeatNo());
        stationTv.setText(entity.getBillvm().getStationName());

        takerNameTv.setText(entity.getTicketholder().getRealName());
        takerCerNumberTv.setText(entity.getTicketholder().getCardNumber());
        takerMobileTv.setText(entity.getTicketholder().getMobile());

        amountTv.setText(entity.getBillvm().getTotalAmount());
        ticketAmountTv.setText(entity.getBillvm().getTicketPrice());
        // Booking fee and insurance get a per-ticket suffix, and the child count gets a person
        // suffix; the total and ticket price are shown exactly as received.
        feeAmountTv.setText(entity.getBillvm().getBookFee() + "元/张");
        inssuranceTv.setText(entity.getBillvm().getInsurancepay() + "元/张");
        ticketCountTv.setText(entity.getBillvm().getBillCount());
        childCountTv.setText(entity.getBillvm().getChildCount() + "人");

        orderNumberTv.setText(entity.getBillvm().getOrderNumber());
        orderTimeTv.setText(entity.getBillvm().getPayAt());

        //订单的状态
        setStatus(entity.getBillvm().getOrderStatus());
        // setStatus, called just above, sets the buttons and groups. This chain then sets the
        // label, colour, start/end image and password icon, and where both set the label its text
        // wins. It also covers "2" and "5", which setStatus ignores, so for those two the buttons
        // keep their earlier visibility.
        if ("1".equals(entity.getBillvm().getOrderStatus())) {//待支付
            statusTv.setText("待支付");
            statusTv.setBackgroundColor(Color.parseColor("#31c131"));
            passwordIcIv.setVisibility(View.GONE);
            startEndIv.setImageResource(R.mipmap.busticket_startend_enable);
        } else if ("2".equals(entity.getBillvm().getOrderStatus())) {//待出票
            statusTv.setText("待出票");
            statusTv.setBackgroundColor(Color.parseColor("#31c131"));
            passwordIcIv.setVisibility(View.GONE);
            startEndIv.setImageResource(R.mipmap.busticket_startend_enable);
        } else if ("3".equals(entity.getBillvm().getOrderStatus())) {//已出票
            statusTv.setText("已出票");
            startEndIv.setImageResource(R.mipmap.busticket_startend_enable);
            statusTv.setBackgroundColor(Color.parseColor("#31c131"));
            passwordIcIv.setImageResource(R.mipmap.ticketdetails_taked);
            // OR-ing in the strike-through flag keeps the text's other paint flags. For a taken
            // ("3") or refunded ("7") ticket, the password is struck through and given a matching
            // icon.
            passwordTv.setPaintFlags(passwordTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else if ("5".equals(entity.getBillvm().getOrderStatus())) {//申请退款
            statusTv.setText("待退款");
            startEndIv.setImageResource(R.mipmap.busticket_startend_enable);
            statusTv.setBackgroundColor(Color.parseColor("#31c131"));
            passwordIcIv.setVisibility(View.GONE);
        } else if ("7".equals(entity.getBillvm().getOrderStatus())) {//已退款
            statusTv.setText("已退款");
            statusTv.setBackgroundColor(Color.parseColor("#999999"));
            startEndIv.setImageResource(R.mipmap.busticket_startend_disable);
            passwordIcIv.setImageResource(R.mipmap.ticketdetails_returned);
            passwordTv.setPaintFlags(passwordTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else if ("6".equals(entity.getBillvm().getOrderStatus())) {//已取消
            statusTv.setText("已取消");
            statusTv.setBackgroundColor(Color.parseColor("#999999"));
            startEndIv.setImageResource(R.mipmap.busticket_startend_disable);
            passwordIcIv.setVisibility(View.GONE);
        }
        // Passengers are filled last, after the status.
        setPassenger(entity.getPassengers());
    }


    //申请退款
    public void applyCancelBillRequest(BusTicketEntity entiy) {
        showLoading(new ProgressDialog(this, "", "正在加载..."));
        AppRequest request = new AppRequest("https://api.host.example/Ticket/BusTicket/OrderApplyRefund");
        request.setEntity(new RequestEntitiy(new RequestHeaderEntity(getUserEntity().getOpenId()), entiy));
        request.setIRequestListener(new EntityRequestListener<ResponseEntity<CancelTicketEntity>>() {

            @Override
            public void onSuccess(Object result) {
                ResponseEntity<CancelTicketEntity> response = (ResponseEntity<CancelTicketEntity>) result;
                if (response.getHeader().getCode().equals("0000")) {
                    // The loading dialog is closed before the confirmation or toast is shown, so
                    // it does not cover them.
                    dismissLoading();
                    // A "0000" header can still carry a body that is not marked successful; in
                    // that case the header description is toasted. On success the body's fee goes
                    // into the prompt, so a fee of "2" makes it state a 2 yuan charge.
                    if (response.getBody().isSucessed()) {//发起退款成功
                        BaseDialog.createDialog(BusTicketMyTicketDetailsActivity.this, "提示", "退票将收取" + response.getBody().getBookFee() + "元手续费，您确定要退票吗？")
                                .setOkOnclickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The confirm button sends the actual refund for the same
                                        // order. Dismissing with the cancel button sends nothing.
                                        refundBillRequest(entiy);//用户确认后发起退款
                                    }
                                })
                                .setOkText("退票")
                                .setCancelText("取消")
                                .show();
                    } else {
                        Toast.makeText(BusTicketMyTicketDetailsActivity.this, response.getHeader().getDesc(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    dismissLoading();
                    Toast.makeText(BusTicketMyTicketDetailsActivity.this, response.getHeader().getDesc(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFilure(Exception result) {
                dismissLoading();
                Toast.makeText(BusTicketMyTicketDetailsActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
        request.execute();
    }

    //取消订单
    public void cancelBillRequest(BusTicketEntity entiy) {
        showLoading(new ProgressDialog(this, "", "正在加载..."));
        AppRequest request = new AppRequest("https://api.host.example/Ticket/BusTicket/CancelBill");
        request.setEntity(new RequestEntitiy(new RequestHeaderEntity(getUserEntity().getOpenId()), entiy));
        request.setIRequestListener(new EntityRequestListener<ResponseEntity>() {
            @Override
            public void onSuccess(Object result) {
                ResponseEntity response = (ResponseEntity) result;
                if (response.getHeader().getCode().equals("0000")) {
                    Toast.makeText(BusTicketMyTicketDetailsActivity.this, "取消订单成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BusTicketMyTicketDetailsActivity.this, response.getHeader().getDesc(), Toast.LENGTH_LONG).show();
                }
                dismissLoading();
            }

            @Override
            public void onFilure(Exception result) {
                dismissLoading();
                Toast.makeText(BusTicketMyTicketDetailsActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
        request.execute();
    }

    //退款
    public void refundBillRequest(BusTicketEntity entiy) {
        showLoading(new ProgressDialog(this, "", "正在加载..."));
        AppRequest request = new AppRequest("https://api.host.example/Ticket/BusTicket/OrderRefund");
        request.setEntity(new RequestEntitiy(new RequestHeaderEntity(getUserEntity().getOpenId()), entiy));
        request.setIRequestListener(new EntityRequestListener<ResponseEntity>() {
            @Override
            public void onSuccess(Object result) {
                ResponseEntity response = (ResponseEntity) result;
                if (response.getHeader().getCode().equals("0000")) {
                    // Success is reported in a dialog rather than a toast, and the displayed
                    // status is not reloaded.
                    BaseDialog.createDialog(BusTicketMyTicketDetailsActivity.this, "提示", "退款成功").show();
                } else {
                    Toast.makeText(BusTicketMyTicketDetailsActivity.this, response.getHeader().getDesc(), Toast.LENGTH_LONG).show();
                }
                dismissLoading();
            }

            @Override
            public void onFilure(Exception result) {
                dismissLoading();
                Toast.makeText(BusTicketMyTicketDetailsActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
        request.execute();
    }
}
