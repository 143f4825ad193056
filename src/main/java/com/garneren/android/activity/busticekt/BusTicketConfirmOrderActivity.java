/*
 * Builds the bus-ticket order confirmation screen from the passengers, order and service passed in
 * the launching intent, then fetches insurance plans and preselects the first one for every
 * passenger. The user picks a ticket taker and optional different plan, toggles insurance per
 * passenger and sets a free-child count, while getTotelAmount keeps the total price in step with
 * those choices. Submitting turns the shared passenger list, taker, plan and counts into one order
 * request, and a successful reply stores the site id locally and hands off to card payment and
 * then the pay result screen. initView reads the fields that initData fills, so initData must run
 * before it.
 */
package com.garneren.android.activity.busticekt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.db.DataBaseHelper;
import com.garneren.android.dialog.BaseDialog;
import com.garneren.android.dialog.ProgressDialog;
import com.garneren.android.model.OrderDetailsEntity;
import com.garneren.android.model.SystemStatusEntity;
import com.garneren.android.model.busticket.BusTicketEntity;
import com.garneren.android.model.busticket.BusTicketServiceEntity;
import com.garneren.android.model.busticket.ConfirmOrderEntity;
import com.garneren.android.model.busticket.InsuranceEntity;
import com.garneren.android.model.busticket.InsurancesEntity;
import com.garneren.android.model.busticket.PassengerEntity;
import com.garneren.android.model.request.RequestEntitiy;
import com.garneren.android.model.request.RequestHeaderEntity;
import com.garneren.android.model.response.ResponseEntity;
import com.garneren.android.request.AppRequest;
import com.garneren.android.utils.NBKCardPayUtil;
import com.garneren.library.core.ActivityRequestAdapter;
import com.garneren.library.http.listener.EntityRequestListener;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.List;

public class BusTicketConfirmOrderActivity extends BaseActivity {
    private TextView takerNameTv, takerCerTv, takerMobileTv, childTv, maxChildTv, amountTv, feeTv, passengerCountTv,
            insuranceTv, totelAmountTv, passengersTv;
    private LinearLayout insuranceLl;
    BusTicketServiceEntity serviceEntity;
    BusTicketEntity order;
    /**
     * Shared with the insurance rows and the submit request: the rows set each passenger's
     * insurance flag here, and the same list is sent as the order's passengers.
     */
    List<PassengerEntity> passengerEntities;
    /**
     * Stays null until a passenger is picked, and submitOnclick refuses to send an order while it
     * is null.
     */
    PassengerEntity taker;
    /**
     * Both stay 0 if the service's max-child value cannot be parsed, and then plusOnclick can
     * never raise childCount.
     */
    private int maxChildCount = 0, childCount = 0;
    /**
     * feeAmount is a fixed 5.00 per passenger; ticketAmount is the per-passenger price parsed from
     * the service.
     */
    private double ticketAmount, feeAmount;
    List<InsuranceEntity> insuranceEntities;
    /**
     * The chosen plan; null means no insurance, which getTotelAmount and submitOnclick both treat
     * as uninsured for every passenger.
     */
    InsuranceEntity insurance;

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        passengerEntities = (List<PassengerEntity>) intent.getSerializableExtra("passengerEntities");
        order = (BusTicketEntity) intent.getSerializableExtra("order");
        serviceEntity = (BusTicketServiceEntity) intent.getSerializableExtra("serviceEntity");
        // A missing or non-numeric max-child value is ignored and the count keeps its default of
        // 0.
        try {
            maxChildCount = Integer.parseInt(serviceEntity.getMaxChild());
        } catch (Exception e) {
        }
        try {
            // The fee is set before parsing so it stays 5.00 even when the ticket amount fails to
            // parse and ticketAmount stays 0.
            feeAmount =  5.00;
            ticketAmount = Double.parseDouble(serviceEntity.getAmount());
        } catch (Exception e) {
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_busticket_confirmorder);
        initToolbar("确认订单", -1, MODE_BACK);
        takerNameTv = (TextView) findViewById(R.id.busticket_confirmorder_takername);
        takerCerTv = (TextView) findViewById(R.id.busticket_confirmorder_takercer);
        takerMobileTv = (TextView) findViewById(R.id.busticket_confirmorder_takermobile);
        childTv = (TextView) findViewById(R.id.busticket_confirmorder_child);
        maxChildTv = (TextView) findViewById(R.id.busticket_confirmorder_maxchild);
        // maxChildCount is already set by initData, so this label shows the parsed limit.
        maxChildTv.setText("剩余" + maxChildCount + "张");
        childTv.setText(childCount + "");
        amountTv = (TextView) findViewById(R.id.busticket_confirmorder_amount);
        feeTv = (TextView) findViewById(R.id.busticket_confirmorder_fee);
        passengerCountTv = (TextView) findViewById(R.id.busticket_confirmorder_passengercount);
        insuranceTv = (TextView) findViewById(R.id.busticket_confirmorder_insurance);
        amountTv.setText("￥" + serviceEntity.getAmount());
        feeTv.setText("￥" + feeAmount);
        passengerCountTv.setText("共" + passengerEntities.size() + "人");
        totelAmountTv = (TextView) findViewById(R.id.busticket_confirmorder_totelamount);
        passengersTv = (TextView) findViewById(R.id.busticket_confirmorder_passengers);
        insuranceLl = (LinearLayout) findViewById(R.id.busticket_confirmorder_insurancegroup);
        // Gives an initial total before any plan is known, so it holds ticket plus fee only, e.g.
        // 2 passengers at 30.0 gives 2 × (30 + 5) = ￥70.00.
        getTotelAmount();
    }

    @Override
    protected void loadData() {
        getInsuraceRequest();
    }

    public void chooseTakerOnclick(View v) {
        Intent intent = new Intent(this, BusTicketPassengersActivity.class);
        requestActivityResult(intent, new ActivityRequestAdapter() {
            @Override
            public void onResultOk(Intent data) {
                // Reads the passenger returned by the picker under "result" and shows their name,
                // certificate code and phone.
                taker = (PassengerEntity) data.getSerializableExtra("result");
                takerNameTv.setText(taker.getName());
                takerCerTv.setText(taker.getCerCode());
                takerMobileTv.setText(taker.getPhone());
            }
        });
    }

    public void insuranceOnclick(View view) {
        Intent intent = new Intent(this, BusTicketChooseInsuranceActivity.class);
        // Passes the plans loaded by getInsuraceRequest to the chooser; before they arrive this
        // extra is null.
        intent.putExtra("insuranceEntities", (Serializable) insuranceEntities);
        requestActivityResult(intent, new ActivityRequestAdapter() {
            @Override
            public void onResultOk(Intent data) {
                // An empty plan list gives no plan back; the order then stays as it is.
                if (data.getSerializableExtra("result") == null) return;
                insurance = (InsuranceEntity) data.getSerializableExtra("result");
                insuranceTv.setText(insurance.getPremium() + "元");
                // Rebuilding the rows re-marks every passenger as insured with the newly chosen
                // premium.
                setPassengers(passengerEntities);
            }
        });
    }

    private void setPassengers(List<PassengerEntity> passengerEntities) {
        // Clears the old rows so calling this again after a new plan does not duplicate
        // passengers.
        insuranceLl.removeAllViews();
        for (final PassengerEntity entity : passengerEntities) {
            View view = getLayoutInflater().inflate(R.layout.view_confirmorder_insurance, null, false);
            final RadioButton radioButton = (RadioButton) view.findViewById(R.id.confirmorder_passenger_radio);
            TextView nameTv = (TextView) view.findViewById(R.id.confirmorder_passenger_name);
            TextView cerTv = (TextView) view.findViewById(R.id.confirmorder_passenger_cer);
            final TextView amount = (TextView) view.findViewById(R.id.confirmorder_passenger_amount);
            // Each row's own listener flips the flag on that passenger and recomputes the total.
            radioButton.setOnClickListener(new View.OnClickListener() {
                // Starts true because rows are only built after a plan is set, when every
                // passenger begins insured.
                boolean isChecked = true;

                @Override
                public void onClick(View v) {
                    isChecked = !isChecked;
                    radioButton.setChecked(isChecked);
                    // Removing and re-adding the passenger keeps exactly one copy of it in the
                    // shared list while its flag changes, though it moves to the end.
                    BusTicketConfirmOrderActivity.this.passengerEntities.remove(entity);
                    if (isChecked) {
                        entity.setInsurance(true);
                        amount.setText("￥" + ticketAmount + "+" + insurance.getPremium() + "+5.00");
                    } else {
                        entity.setInsurance(false);
                        amount.setText("￥" + ticketAmount + "+5.00");
                    }
                    BusTicketConfirmOrderActivity.this.passengerEntities.add(entity);
                    getTotelAmount();
                }
            });
            nameTv.setText(entity.getName());
            cerTv.setText(entity.getCerCode());
            // Every passenger starts insured when a plan exists, matching the radio listener's
            // initial true state.
            if (insurance != null) {
                entity.setInsurance(true);
                amount.setText("￥" + ticketAmount + "+" + insurance.getPremium() + "+5.00");
            } else {
                entity.setInsurance(false);
                amount.setText("￥" + ticketAmount + "+5.00");
            }
            insuranceLl.addView(view);
        }
        // Recomputes the total once after all rows have reset the insurance flags.
        getTotelAmount();
    }

    /**
     * Sums, per passenger, the ticket amount, the fee and the premium when a plan is set and that
     * passenger is insured. Example: ticket 30.0, fee 5.0, premium 10.0, two passengers with one
     * insured gives (30 + 5 + 10) + (30 + 5) = 80, shown as "￥80.00".
     */
    private void getTotelAmount() {
        double totelAmount = 0;
        for (PassengerEntity entity : passengerEntities) {
            if (insurance != null && entity.isInsurance()) {
                totelAmount += insurance.getPremium();
            }
            totelAmount += ticketAmount;
            totelAmount += feeAmount;
        }
        // The "#.00" pattern always shows two decimals, so 80.0 prints as 80.00.
        totelAmountTv.setText("￥" + new DecimalFormat("#.00").format(totelAmount));
        passengersTv.setText("(共" + passengerEntities.size() + "人）");
    }

    /**
     * The free-child count is capped by both the service's limit and the passenger count; with a
     * limit of 3 and 2 passengers it stops at 2.
     */
    public void plusOnclick(View view) {
        if (childCount < maxChildCount) {
            if (childCount < passengerEntities.size()) {
                childCount++;
                childTv.setText(childCount + "");
            }
        }
    }

    public void minusOnclick(View view) {
        // Never lets the count go below zero.
        if (childCount > 0) {
            childCount--;
            childTv.setText(childCount + "");
        }
    }

    public void submitOnclick(View view) {
        if (taker == null) {
            BaseDialog.createDialog(this, "提示", "请选择取票人").show();
            return;
        }
        ConfirmOrderEntity confirmOrderEntity = new ConfirmOrderEntity();
        confirmOrderEntity.setBookerCard(taker.getCerCode());
        confirmOrderEntity.setBookerName(taker.getName());
        confirmOrderEntity.setBookerPhone(taker.getPhone());
        // The booking fee covers every passenger, e.g. 3 passengers give 3 × 5.0 = 15.0.
        confirmOrderEntity.setBookFee(feeAmount * passengerEntities.size());
        // Every passenger is sent as an adult and the child count is fixed at "0"; children chosen
        // on screen go out as free tickets instead.
        confirmOrderEntity.setAdult(passengerEntities.size() + "");
        confirmOrderEntity.setChild("0");
        confirmOrderEntity.setFree(childCount + "");
        // Only a chosen plan sends "1" with its id; the per-passenger flags travel inside the
        // passenger list.
        if (insurance == null)
            confirmOrderEntity.setIsInsurance("0");
        else {
            confirmOrderEntity.setIsInsurance("1");
            confirmOrderEntity.setPlanId(insurance.getId());
        }
        // The order id comes from the order passed in the intent, so that extra must be present.
        confirmOrderEntity.setOrderId(order.getOrderId());
        confirmOrderEntity.setPassenger(passengerEntities);
        confirmOrderRequest(confirmOrderEntity);
    }

    /**
     * 获取保险下拉列表.
     */
    public void getInsuraceRequest() {
        // Shows a loading dialog that both callbacks dismiss.
        showLoading(new ProgressDialog(this, "", "正在加载..."));
        AppRequest request = new AppRequest("https://api.example/Ticket/BusTicket/InsurancePlan");
        // The plan query sends the incoming order as its body with a header that carries no user
        // id.
        request.setEntity(new RequestEntitiy(new RequestHeaderEntity(), order));
        request.setIRequestListener(new EntityRequestListener<ResponseEntity<InsurancesEntity>>() {

            @Override
            public void onSuccess(Object result) {
                ResponseEntity<InsurancesEntity> entity = (ResponseEntity<InsurancesEntity>) result;
                // "0000" is treated as success; any other code shows the server's description and
                // leaves the plans unloaded.
                if (entity.getHeader().getCode().equals("0000")) {
                    insuranceEntities = entity.getBody().getList();
                    // With no plans, insurance stays null and no passenger rows are built, so the
                    // total keeps its ticket-plus-fee value.
                    if (insuranceEntities.size() > 0) {
                        // Preselects the first plan, which makes every passenger insured when the
                        // rows are built.
                        insurance = insuranceEntities.get(0);
                        insuranceTv.setText(insurance.getPremium() + "元");
                        setPassengers(passengerEntities);
                    }
                } else {
                    Toast.makeText(BusTicketConfirmOrderActivity.this, entity.getHeader().getDesc(),
                            Toast.LENGTH_LONG).show();
                }

                dismissLoading();
            }

            @Override
            public void onFilure(Exception result) {
                // On a network failure the plan stays null and the order can still be submitted
                // without insurance.
                dismissLoading();
                Toast.makeText(BusTicketConfirmOrderActivity.this, "网络连接失败，请稍后重试",
                        Toast.LENGTH_LONG).show();
            }

        });
        request.execute();
        cancelRequest(request);
    }

    /**
     * 确认订单.
     */
    public void confirmOrderRequest(ConfirmOrderEntity confirmOrderEntity) {
        // Uses the same loading dialog pattern as the plan query; each branch below dismisses it.
        showLoading(new ProgressDialog(this, "", "正在加载..."));
        AppRequest request = new AppRequest("https://api.example/Ticket/BusTicket/orderSubmit");
        // Unlike the plan query, this header carries the signed-in user's open id.
        request.setEntity(new RequestEntitiy(new RequestHeaderEntity(getUserEntity().getOpenId()), confirmOrderEntity));
        request.setIRequestListener(new EntityRequestListener<ResponseEntity<OrderDetailsEntity>>() {

            @Override
            public void onSuccess(Object result) {
                final ResponseEntity<OrderDetailsEntity> entity = (ResponseEntity<OrderDetailsEntity>) result;
                // Only "0000" and "1009" carry an order; any other code shows the server's
                // description.
                if (!entity.getHeader().getCode().equals("0000") && !entity.getHeader().getCode().equals("1009")) {
                    Toast.makeText(BusTicketConfirmOrderActivity.this, entity.getHeader().getDesc(),
                            Toast.LENGTH_LONG).show();
                    dismissLoading();
                    return;
                }
                // Order number and amount are read once here and reused by both payment paths
                // below.
                final String orderNum = entity.getBody().getOrderNumber();
                final String orderAmt = entity.getBody().getOrderAmt();
                // The site id is stored under the "siteName" status row; a failing update is only
                // logged and does not block payment.
                DataBaseHelper db = OpenHelperManager.getHelper(BusTicketConfirmOrderActivity.this,
                        DataBaseHelper.class);
                try {
                    db.getDao(SystemStatusEntity.class).executeRaw(
                            "update systemStatus set statusValue = ? where statusName ='siteName';",
                            serviceEntity.getSiteId());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Releases the helper obtained above, whether or not the update succeeded.
                OpenHelperManager.releaseHelper();
                // "0000" goes straight to card payment, while "1009" first asks the user through a
                // dialog whether to pay anyway.
                if (entity.getHeader().getCode().equals("0000")) {
                    NBKCardPayUtil.nbkCardPay(BusTicketConfirmOrderActivity.this, orderNum, "7", orderAmt,
                            new ActivityRequestAdapter() {
                                @Override
                                public void onResultOk(Intent data) {
                                    // A successful payment opens the result screen with the
                                    // returned order details; a cancelled payment does nothing.
                                    Intent intent = new Intent(BusTicketConfirmOrderActivity.this,
                                            BusTicketPayResultActivity.class);
                                    intent.putExtra("order", entity.getBody());
                                    BusTicketConfirmOrderActivity.this.startActivity(intent);
                                }

                                @Override
                                public void onResultCancel() {
                                }
                            });
                } else if (entity.getHeader().getCode().equals("1009")) {
                    // The dialog's message says the insurance purchase failed and offers to
                    // continue; only the ok button starts payment.
                    BaseDialog.createDialog(BusTicketConfirmOrderActivity.this, "提示", "购买保险失败，是否继续支付").setOkText("继续")
                            .setCancelText("取消").setOkOnclickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBKCardPayUtil.nbkCardPay(BusTicketConfirmOrderActivity.this, orderNum, "7", orderAmt,
                                    new ActivityRequestAdapter() {
                                        @Override
                                        public void onResultOk(Intent data) {
                                            Intent intent = new Intent(BusTicketConfirmOrderActivity.this,
                                                    BusTicketPayResultActivity.class);
                                            intent.putExtra("order", entity.getBody());
                                            BusTicketConfirmOrderActivity.this.startActivity(intent);
                                        }

                                        @Override
                                        public void onResultCancel() {
                                        }
                                    });
                        }

                    }).show();
                }

                // Dismissed here after payment or the dialog has been launched, so the spinner
                // does not wait for their outcome.
                dismissLoading();
            }

            @Override
            public void onFilure(Exception result) {
                // The dialog is closed before the error toast, leaving the order unsent so the
                // user can submit again.
                dismissLoading();
                Toast.makeText(BusTicketConfirmOrderActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
            }

        });
        request.execute();
        cancelRequest(request);
    }
}
