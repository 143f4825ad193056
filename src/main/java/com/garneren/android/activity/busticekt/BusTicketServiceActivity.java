/*
 * Lists bus services from startSite to endSite for one day. The toolbar shows the two site names,
 * and a bar shows the date and weekday. Each load writes the chosen date as year-month-day into
 * endSite's class date, then sends endSite as the request body. startSite is used only for the
 * title. The previous-day and next-day buttons move the date by one day and re-request, and
 * setButtonClickAble keeps the date within the bookable range. Results replace the list, while an
 * empty result or any error shows the no-service image instead.
 */
package com.garneren.android.activity.busticekt;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.adapter.recyclerview.BusTicketServiceAdapter;
import com.garneren.android.decoration.DividerItemDecoration;
import com.garneren.android.dialog.ProgressDialog;
import com.garneren.android.model.busticket.BusTicketServiceEntity;
import com.garneren.android.model.busticket.BusTicketServicesEntity;
import com.garneren.android.model.busticket.BusTicketStationEntitiy;
import com.garneren.android.model.busticket.SiteEntity;
import com.garneren.android.model.request.RequestEntitiy;
import com.garneren.android.model.request.RequestHeaderEntity;
import com.garneren.android.model.response.ResponseEntity;
import com.garneren.android.request.AppRequest;
import com.garneren.android.utils.DateUtil;
import com.garneren.library.http.listener.EntityRequestListener;
import com.garneren.library.views.pull.layoutmanager.BaseLinearLayoutManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *  班次列表
 */
public class BusTicketServiceActivity extends BaseActivity {
    TextView datetv;
    TextView weekTv;
    RecyclerView servicesRv;
    BusTicketServiceAdapter adapter;
    Button preBtn;
    Button nextBtn;
    ImageView noServiceIv;

    SiteEntity startSite;
    SiteEntity endSite;
    Date date;
    BusTicketStationEntitiy stationEntitiy;

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent=getIntent();
        startSite= (SiteEntity) intent.getSerializableExtra("startSite");
        endSite= (SiteEntity) intent.getSerializableExtra("endSite");
        date= (Date) intent.getSerializableExtra("date");
        adapter=new BusTicketServiceAdapter(this,new ArrayList<BusTicketServiceEntity>());
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_busticket_service);
        // Needs both "startSite" and "endSite" extras, because calling getName on a missing one
        // throws.
        initToolbar(startSite.getName()+"-"+endSite.getName(),-1,MODE_BACK);
        servicesRv=(RecyclerView) findViewById(R.id.busticketservice_service);
        noServiceIv=(ImageView) findViewById(R.id.busticketservice_noservice);
        servicesRv.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        servicesRv.setLayoutManager(new BaseLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        servicesRv.setAdapter(adapter);

        preBtn=(Button)findViewById(R.id.busticketservice_pre);
        nextBtn=(Button)findViewById(R.id.busticketservice_next);
        datetv=(TextView) findViewById(R.id.busticketservice_date);
        weekTv=(TextView)findViewById(R.id.busticketservice_week);
        datetv.setText(DateUtil.date2Month(date));
        weekTv.setText(DateUtil.getWeekOfDate(date));
        // Sets the day buttons for the starting date, so a start of today disables the
        // previous-day button at once.
        setButtonClickAble();
    }

    @Override
    protected void loadData() {
        // The date travels inside endSite, so the request body is the destination site plus its
        // zero-padded year-month-day date.
        endSite.setClassDate(new SimpleDateFormat("yyyy-MM-dd").format(date));
        getServiceRequest(endSite);
    }

    /**
     * Moves the date first, then refreshes the labels, the request date and the button states, all
     * from the new date.
     */
    public void preDayOnclick(View view) {
        date=DateUtil.getPreDate(date);
        datetv.setText(DateUtil.date2Month(date));
        weekTv.setText(DateUtil.getWeekOfDate(date));
        endSite.setClassDate(new SimpleDateFormat("yyyy-MM-dd").format(date));
        getServiceRequest(endSite);
        setButtonClickAble();
    }

    public void nextDayOnclick(View view) {
        date=DateUtil.getNextDate(date);
        datetv.setText(DateUtil.date2Month(date));
        weekTv.setText(DateUtil.getWeekOfDate(date));
        // Sets the request date from the new date before sending, so the request asks for the day
        // now shown.
        endSite.setClassDate(DateUtil.date2Normal(date));
        getServiceRequest(endSite);
        setButtonClickAble();
    }

    /**
     * Day offset from today, counted from midnight today: earlier days are allowed while it is
     * above 0, later days while it is below 8, so the reachable dates run from today to 8 days
     * ahead, the days the calendar offers. Disabled buttons are only greyed and made unclickable.
     */
    private void setButtonClickAble() {
        int daysFromToday =DateUtil.getIntervalDays(DateUtil.normal2Date( DateUtil.date2Normal(new Date())),date);
        boolean clickAble=daysFromToday>0;
        preBtn.setClickable(clickAble);
        if(clickAble)   preBtn.setTextColor(Color.parseColor("#666666"));
        else preBtn.setTextColor(Color.parseColor("#999999"));

        // At 7 days ahead the next button still works and reaches 8. At 8 days ahead, 8<8 is false
        // and it is disabled.
        clickAble=daysFromToday<8;
        nextBtn.setClickable(clickAble);
        if(clickAble)   nextBtn.setTextColor(Color.parseColor("#666666"));
        else nextBtn.setTextColor(Color.parseColor("#999999"));
    }

    /**
     * Shows a progress dialog and posts endSite with a request timeout of 20000. Every outcome
     * dismisses the dialog, and every outcome other than success code "0000" also clears the list.
     */
    public void  getServiceRequest(SiteEntity endSite){
        showLoading(new ProgressDialog(this,"","正在加载..."));
        AppRequest request=new AppRequest("https://api.example/Ticket/BusTicket/GetCenterTickets");
        request.setOutTime(20000);
        request.setEntity(new RequestEntitiy( new RequestHeaderEntity(), endSite));
        request.setIRequestListener(new EntityRequestListener<ResponseEntity<BusTicketServicesEntity>>() {
            @Override
            public void onSuccess(Object result) {
                ResponseEntity<BusTicketServicesEntity> responseEntity = (ResponseEntity<BusTicketServicesEntity>) result;
                if (responseEntity.getHeader().getCode().equals("0000")) {
                    List<BusTicketServiceEntity> list= responseEntity.getBody().getList();
                    setService(list);
                }else {
                    // An empty list shows the no-service image, so the previous day's services are
                    // not left on screen under an error.
                    setService(new ArrayList<BusTicketServiceEntity>());
                    Toast.makeText(BusTicketServiceActivity.this,responseEntity.getHeader().getDesc(),Toast.LENGTH_LONG).show();
                }
                dismissLoading();
            }

            @Override
            public void onFilure(Exception result) {
                setService(new ArrayList<BusTicketServiceEntity>());
                dismissLoading();
                Toast.makeText(BusTicketServiceActivity.this,"网络连接失败，请稍后重试",Toast.LENGTH_LONG).show();
            }
        });
        request.execute();
    }

    /**
     * An empty list only hides the RecyclerView and leaves the adapter's old rows in place. The
     * next non-empty list replaces them and shows the view again.
     */
    private void setService(List<BusTicketServiceEntity> list) {
        if(list.size()==0){
            noServiceIv.setVisibility(View.VISIBLE);
            servicesRv.setVisibility(View.GONE);
        }
        else {
            noServiceIv.setVisibility(View.GONE);
            servicesRv.setVisibility(View.VISIBLE);
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        }
    }


}
