/*
 * Background service that downloads a list of sites from a remote endpoint and saves each one to
 * the local database through an ORMLite DAO. A start command opens the database helper and fires
 * the request. The asynchronous listener then writes the records and releases the helper, so the
 * helper field must be set before the answer arrives. Binding returns a binder whose only job is
 * to hand back the running service instance.
 */
package com.garneren.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.garneren.android.db.DataBaseHelper;
import com.garneren.android.model.busticket.SiteEntity;
import com.garneren.android.model.busticket.SitesEntity;
import com.garneren.android.model.request.RequestEntitiy;
import com.garneren.android.model.request.RequestHeaderEntity;
import com.garneren.android.model.response.ResponseEntity;
import com.garneren.android.request.AppRequest;
import com.garneren.library.http.listener.EntityRequestListener;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.List;

public class UpdateSiteService extends Service {
    /**
     * 跟新车站
     */
    DataBaseHelper helper;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new UpdateSiteServiceBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The helper is fetched on every start command, so each start triggers a fresh download
        // and writes go through this helper; it is released once the answer is handled.
        helper = OpenHelperManager.getHelper(this,DataBaseHelper.class);
        getSitesRequest();
        return super.onStartCommand(intent, flags, startId);
    }

    public void getSitesRequest(){
        AppRequest appRequest = new AppRequest("https://api.example/Ticket/BusTicket/GetCenterSites");
        // The request carries a fresh header entity and null as its second part.
        appRequest.setEntity(new RequestEntitiy(new RequestHeaderEntity(),null));
        appRequest.setIRequestListener(new EntityRequestListener<ResponseEntity<SitesEntity>>() {
            @Override
            public void onSuccess(Object result) {
                ResponseEntity<SitesEntity> response = ( ResponseEntity<SitesEntity>)result;
                // Only a header code of "0000" leads to writes; any other code goes straight to
                // releasing the helper.
                if(response.getHeader().getCode().equals("0000")){
                    List<SiteEntity> list = response.getBody().getList();
                    for(SiteEntity entity : list){
                        try {
                            // createOrUpdate inserts new rows and updates rows that match by id,
                            // so repeated downloads do not duplicate sites; a row that fails is
                            // logged and the loop moves on.
                            helper.getDao(SiteEntity.class).createOrUpdate(entity);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                OpenHelperManager.releaseHelper();
            }
            @Override
            public void onFilure(Exception result) {
                // The failure path also releases, so each getHelper from onStartCommand is matched
                // by one release whichever way the request ends.
                OpenHelperManager.releaseHelper();
            }
        });
        appRequest.execute();
    }
    public class UpdateSiteServiceBinder extends Binder{
        public UpdateSiteService getService(){
            return UpdateSiteService.this;
        }
    }
}
