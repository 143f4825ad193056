/*
 * Add-or-edit form for a bus-ticket passenger. When started with a PassengerEntity under the
 * "passenger" extra it fills the fields from it and edits; otherwise it adds a new one.
 * saveOnclick validates the three fields, writes them into the entity and sends it to either the
 * update or the add endpoint, each with the user's openId in the request header. On a "0000"
 * response the screen returns RESULT_OK and closes; any other code or a network failure keeps it
 * open and shows a toast.
 */
package com.garneren.android.activity.busticekt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.dialog.ProgressDialog;
import com.garneren.android.model.busticket.PassengerEntity;
import com.garneren.android.model.busticket.PassengersEntity;
import com.garneren.android.model.request.RequestEntitiy;
import com.garneren.android.model.request.RequestHeaderEntity;
import com.garneren.android.model.response.ResponseEntity;
import com.garneren.android.request.AppRequest;
import com.garneren.library.http.listener.EntityRequestListener;

public class BusTicketAddPassengerActivity extends BaseActivity {

    EditText nameEv,cerNumberEv,mobileEv;
    /**
     * Passenger being edited, or null in add mode until saveOnclick creates one.
     */
    PassengerEntity entity;

    /**
     * Decided once in initView from whether entity was null, so the later assignment to entity in
     * saveOnclick does not switch the mode.
     */
    private boolean isAdd;

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        this.entity = (PassengerEntity) intent.getSerializableExtra("passenger");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_busticket_addpassenger);

        nameEv = (EditText) findViewById(R.id.addpassenger_nameev);
        cerNumberEv = (EditText) findViewById(R.id.addpassenger_cernumberev);
        mobileEv = (EditText) findViewById(R.id.addpassenger_mobileev);

        if (entity == null) {
            initToolbar("新增乘客", -1, MODE_BACK);
            isAdd = true;
        } else {
            initToolbar("编辑乘客",-1,MODE_BACK);
            nameEv.setText(entity.getName());
            cerNumberEv.setText(entity.getCerCode());
            mobileEv.setText(entity.getPhone());
            isAdd = false;
        }
    }


    @Override
    protected void loadData() {

    }

    public void saveOnclick(View view) {
        // Values are trimmed, so input of only spaces counts as empty and is rejected.
        String name = nameEv.getText().toString().trim();
        String cerNumber = cerNumberEv.getText().toString().trim();
        String mobile = mobileEv.getText().toString().trim();
        // Fields are checked in form order and only the first empty one is reported.
        if ("".equals(name)) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_LONG).show();
            return;
        }
        if ("".equals(cerNumber)) {
            Toast.makeText(this, "请输入证件号码", Toast.LENGTH_LONG).show();
            return;
        }
        if ("".equals(mobile)) {
            Toast.makeText(this, "请输入电话号码", Toast.LENGTH_LONG).show();
            return;
        }
        if (isAdd) {
            // A fresh entity is built only in add mode; in edit mode the received entity is
            // changed in place, so any fields besides these three are sent with the update as they
            // arrived.
            entity = new PassengerEntity();
        }
        entity.setName(name);
        entity.setCerCode(cerNumber);
        entity.setPhone(mobile);
        if (isAdd) {
            addPassengerRequest(entity);

        } else {
            updatePassengerRequest(entity);
        }
    }

    public void updatePassengerRequest(PassengerEntity entity) {
        showLoading(new ProgressDialog(this, "", "正在加载..."));
        AppRequest request = new AppRequest("https://api.example/Ticket/BusTicket/UpdatePassenger");
        // getOpenId is called directly on getUserEntity(), so a signed-in user must exist when
        // saving.
        request.setEntity(new RequestEntitiy(new RequestHeaderEntity(getUserEntity().getOpenId()), entity));
        request.setIRequestListener(new EntityRequestListener<ResponseEntity<PassengersEntity>>() {
            @Override
            public void onSuccess(Object result) {
                ResponseEntity<PassengersEntity> responseEntity = (ResponseEntity<PassengersEntity>) result;
                if (responseEntity.getHeader().getCode().equals("0000")) {
                    // RESULT_OK carries no data; the caller learns only that the save succeeded.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(BusTicketAddPassengerActivity.this, responseEntity.getHeader().getDesc(), Toast.LENGTH_LONG).show();
                }
                // Also runs after finish(), so the loading dialog is closed whether the screen
                // stays open or closes.
                dismissLoading();
            }
            @Override
            public void onFilure(Exception exception) {
                dismissLoading();
                Toast.makeText(BusTicketAddPassengerActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
        request.execute();
    }

    /**
     * Same flow as updatePassengerRequest; only the endpoint differs.
     */
    public void addPassengerRequest(PassengerEntity entity) {
        showLoading(new ProgressDialog(this, "", "正在加载..."));
        AppRequest request = new AppRequest("https://api.example/Ticket/BusTicket/AddPassenger");
        request.setEntity(new RequestEntitiy(new RequestHeaderEntity(getUserEntity().getOpenId()), entity));
        request.setIRequestListener(new EntityRequestListener<ResponseEntity<PassengersEntity>>() {

            @Override
            public void onSuccess(Object result) {
                ResponseEntity<PassengersEntity> responseEntity = (ResponseEntity<PassengersEntity>) result;
                if (responseEntity.getHeader().getCode().equals("0000")) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(BusTicketAddPassengerActivity.this, responseEntity.getHeader().getDesc(), Toast.LENGTH_LONG).show();
                }
                dismissLoading();
            }

            @Override
            public void onFilure(Exception exception) {
                dismissLoading();
                Toast.makeText(BusTicketAddPassengerActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
        request.execute();
    }
}
