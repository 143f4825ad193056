/*
 * Drives the bus-ticket search screen. It holds a departure site set in initData, a travel date
 * that starts as today, a destination and a boarding station, and hands all of them to
 * BusTicketServiceActivity when searching. loadData restores the last destination from the local
 * database and, if one is found, asks the server for that destination's stations; picking a new
 * destination in BusTicketSearchSiteActivity repeats that request. The returned station list is
 * kept so BusTicketChooseStationActivity can offer it, and its first entry is preselected. Date
 * and station choices come back through requestActivityResult callbacks that overwrite the
 * matching fields and labels.
 */
package com.garneren.android.activity.busticekt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.db.DataBaseHelper;
import com.garneren.android.dialog.BaseDialog;
import com.garneren.android.dialog.ProgressDialog;
import com.garneren.android.model.busticket.BusTicketStationEntitiy;
import com.garneren.android.model.busticket.BusTicketStationsEntitiy;
import com.garneren.android.model.busticket.SiteEntity;
import com.garneren.android.model.request.RequestEntitiy;
import com.garneren.android.model.request.RequestHeaderEntity;
import com.garneren.android.model.response.ResponseEntity;
import com.garneren.android.request.AppRequest;
import com.garneren.android.service.UpdateSiteService;
import com.garneren.android.utils.DateUtil;
import com.garneren.library.core.ActivityRequestAdapter;
import com.garneren.library.http.listener.EntityRequestListener;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class BusTicketActivity extends BaseActivity {

    private TextView weekTv, dateTv, startSiteTv, stationTv, endTv;

    /**
     * Departure site; assigned only in initData and passed along unchanged on search.
     */
    SiteEntity startSite;
    /**
     * Destination; null until loadData finds a stored one or the user picks one, and searchOnclik
     * will not proceed while it is null.
     */
    SiteEntity endSite;
    Date date;
    /**
     * Stations for the current destination from the last successful station request; null until
     * then and reset to null whenever the destination changes, which chooseStationOnclick uses as
     * its guard.
     */
    List<BusTicketStationEntitiy> busTicketStationEntitiys;
    /**
     * Boarding station; defaults to the first entry of a fetched station list and must be set
     * before searching.
     */
    BusTicketStationEntitiy currentStation;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Defaults to the current moment so the date labels have a value before the user picks a
        // date.
        this.date = new Date();
        this.startSite = new SiteEntity("昆明", 1);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_busticket);
        initToolbar("汽车票", -1, MODE_BACK);

        weekTv = (TextView) findViewById(R.id.busticket_week);
        dateTv = (TextView) findViewById(R.id.busticket_date);
        startSiteTv = (TextView) findViewById(R.id.busticket_startsite);
        stationTv = (TextView) findViewById(R.id.busticket_stationname);
        endTv = (TextView) findViewById(R.id.busticket_end);

        startSiteTv.setText(startSite.getName());
        weekTv.setText(DateUtil.getWeekOfDate(date));
        dateTv.setText(DateUtil.date2Chinese(date));
    }


    @Override
    protected void loadData() {
        // startService returns at once, so the database read below does not wait for
        // UpdateSiteService and sees whatever site rows are already stored.
        startService(new Intent(this, UpdateSiteService.class));
        // ORMLite counts helper references, so this getHelper is matched by releaseHelper in the
        // finally block, which also runs on the early return when nothing is stored.
        DataBaseHelper helper = OpenHelperManager.getHelper(this, DataBaseHelper.class);
        try {
            // Preselect the destination stored as 'siteName' in systemStatus
            Dao<SiteEntity, Integer> dao = helper.getDao(SiteEntity.class);
            // queryRaw returns each column as a string in table order, so the indexes read below
            // depend on the column layout of the site table.
            GenericRawResults<String[]> stringResults = dao.queryRaw("select * from site where siteId in (select statusValue from systemStatus where statusName = 'siteName');");
            // getFirstResult yields null when the query matches no row, e.g. when no destination
            // has been stored yet; the screen then starts with no destination and sends no station
            // request.
            String[] results = stringResults.getFirstResult();
            if (results == null || results.length == 0) {
                return;
            }
            SiteEntity entity = new SiteEntity();
            entity.setId(Integer.parseInt(results[0]));
            entity.setSiteId(results[1]);
            entity.setName(results[2]);
            entity.setAreaId(results[3]);
            entity.setAreaName(results[4]);
            entity.setLetter(results[6]);
            entity.setStationId(results[7]);
            // endSiteId is copied from siteId here and in endOnclick, so both ways of setting
            // endSite send the same shape in the station request.
            entity.setEndSiteId(entity.getSiteId());
            endTv.setText(entity.getName());
            endSite = entity;
            // Only a restored destination triggers the request here; otherwise it waits until
            // endOnclick supplies one.
            getStationRequest();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }


    public void startOnclick(View view) {

    }

    public void endOnclick(View view) {
        Intent intent = new Intent(this, BusTicketSearchSiteActivity.class);
        intent.putExtra("isStart", false);
        requestActivityResult(intent, new ActivityRequestAdapter() {
            @Override
            public void onResultOk(Intent intent) {
                // The search screen returns the chosen site under the "result" key, the same key
                // the station chooser uses.
                SiteEntity site = (SiteEntity) intent.getSerializableExtra("result");
                site.setEndSiteId(site.getSiteId());
                endTv.setText(site.getName());
                endSite = site;
                // The old destination's stations no longer apply; the request below brings the
                // new ones.
                busTicketStationEntitiys = null;
                currentStation = null;
                stationTv.setText("");
                getStationRequest();
            }
        });
    }

    public void chooseStationOnclick(View view) {
        // The list is null until a station request has succeeded for the current destination; a
        // non-null empty list still opens the chooser.
        if (busTicketStationEntitiys == null) {
            BaseDialog.createDialog(this, "提示", "请选择目的地").show();
            return;
        }
        Intent intent = new Intent(this, BusTicketChooseStationActivity.class);
        // Sent as Serializable, so the list and its elements must serialize; the chooser reads it
        // back under the same key.
        intent.putExtra("busTicketStationEntitiys", (Serializable) busTicketStationEntitiys);
        requestActivityResult(intent, new ActivityRequestAdapter() {
            @Override
            public void onResultOk(Intent intent) {
                // Replaces the preselected first station with the user's pick.
                currentStation = (BusTicketStationEntitiy) intent.getSerializableExtra("result");
                stationTv.setText(currentStation.getStationName());
            }

            @Override
            public void onResultCancel() {
                super.onResultCancel();
            }
        });
    }

    public void chooseDateOnclick(View view) {
        Intent intent = new Intent(this, BusTicketChooseDateActivity.class);
        requestActivityResult(intent, new ActivityRequestAdapter() {
            @Override
            public void onResultOk(Intent intent) {
                Date date = (Date) intent.getSerializableExtra("date");
                weekTv.setText(DateUtil.getWeekOfDate(date));
                dateTv.setText(DateUtil.date2Chinese(date));
                // Only the field changes; the station list is not refetched, since
                // getStationRequest sends endSite and not the date.
                BusTicketActivity.this.date = date;
            }

            @Override
            public void onResultCancel() {
                super.onResultCancel();
            }
        });
    }

    public void searchOnclik(View view) {
        // Checks run in order, so with neither set the user is told only about the missing
        // destination.
        if (endSite == null) {
            BaseDialog.createDialog(this, "提示", "请选择目的地").show();
            return;
        }
        if (currentStation == null) {
            BaseDialog.createDialog(this, "提示", "请选择出发站").show();
            return;
        }
        // Writes the chosen station into endSite itself before sending it; concatenating with ""
        // turns the id into text, e.g. 12 becomes "12".
        endSite.setStationId(currentStation.getStationId() + "");
        endSite.setStationName(currentStation.getStationName());
        Intent intent = new Intent(this, BusTicketServiceActivity.class);
        intent.putExtra("endSite", endSite);
        intent.putExtra("startSite", startSite);
        intent.putExtra("date", date);
        startActivity(intent);
    }

    private void getStationRequest() {
        // The loading dialog is dismissed on both the success and the failure path below.
        showLoading(new ProgressDialog(this, "", "正在加载..."));
        AppRequest request = new AppRequest("https://api.example/Ticket/BusTicket/GetStationName");
        request.setOutTime(20000);
        // The request body is the current endSite, so this method must run only after endSite has
        // been set.
        request.setEntity(new RequestEntitiy(new RequestHeaderEntity(), endSite));
        request.setIRequestListener(new EntityRequestListener<ResponseEntity<BusTicketStationsEntitiy>>() {

            @Override
            public void onSuccess(Object result) {
                ResponseEntity<BusTicketStationsEntitiy> responseEntity = (ResponseEntity<BusTicketStationsEntitiy>) result;
                // A header code of "0000" counts as success; any other code shows the server's
                // description and leaves the station list and current choice untouched.
                if (responseEntity.getHeader().getCode().equals("0000")) {
                    List<BusTicketStationEntitiy> list = responseEntity.getBody().getList();
                    BusTicketActivity.this.busTicketStationEntitiys = list;
                    // An empty list leaves no station chosen (a new destination cleared it).
                    if (list != null && list.size() > 0) {
                        currentStation = list.get(0);
                        stationTv.setText(currentStation.getStationName());
                    }
                } else {
                    Toast.makeText(BusTicketActivity.this, responseEntity.getHeader().getDesc(), Toast.LENGTH_LONG).show();
                }
                dismissLoading();
            }

            @Override
            public void onFilure(Exception exception) {
                dismissLoading();
                Toast.makeText(BusTicketActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
        request.execute();
    }
}
