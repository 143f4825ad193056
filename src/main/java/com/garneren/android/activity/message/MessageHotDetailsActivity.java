/*
 * Shows the details of one promotional message passed in the launching intent. loadData copies
 * that message's id into a MessageDetailsEntity and sends it as the condition of a detail request.
 * On a "0000" response the body's content, time and name fill three text views, and its image
 * address is handed to Universal Image Loader for the image view. A failed request shows a short
 * toast instead. No loading dialog is shown for this request.
 */
package com.garneren.android.activity.message;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.model.message.MessageDetailsEntity;
import com.garneren.android.model.message.MessageEntity;
import com.garneren.android.model.request.RequestEntitiy;
import com.garneren.android.model.request.RequestHeaderEntity;
import com.garneren.android.model.response.ResponseEntity;
import com.garneren.android.request.AppRequest;
import com.garneren.library.http.listener.EntityRequestListener;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MessageHotDetailsActivity extends BaseActivity {
    private TextView contentTv,nameTv, timeTv;
    private ImageView imageView;
    /**
     * The local variables named entity in loadData and onSuccess shadow this field, so the field
     * is reached through this.entity.
     */
    private MessageEntity entity;

    @Override
    protected void initData(Bundle savedInstanceState) {
        entity = (MessageEntity) getIntent().getSerializableExtra("entity");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_messagehot);
        initToolbar("优惠活动", -1, MODE_BACK);
        contentTv = (TextView) findViewById(R.id.messagedetails_desc);
        timeTv = (TextView) findViewById(R.id.messagedetails_time);
        nameTv = (TextView) findViewById(R.id.messagedetails_name);
        imageView = (ImageView) findViewById(R.id.messagedetails_img);
    }

    @Override
    protected void loadData() {
        MessageDetailsEntity entity = new MessageDetailsEntity();
        // this.entity is the intent message. The unqualified entity here is the new request
        // condition.
        entity.setApp_messages_id(this.entity.getMessageId());
        messageDetailsRequest(entity);
    }

    private void messageDetailsRequest(MessageDetailsEntity conditionEntity) {
        AppRequest request = new AppRequest("https://service.example/Message/Message/GetCategoryDetail");
        request.setEntity(new RequestEntitiy(new RequestHeaderEntity(getUserEntity().getOpenId()), conditionEntity));
        //3.设置请求相应监听
        request.setIRequestListener(new EntityRequestListener<ResponseEntity<MessageDetailsEntity>>() {
            @Override
            public void onSuccess(Object result) {
                ResponseEntity<MessageDetailsEntity> responseEntity = (ResponseEntity<MessageDetailsEntity>) result;
                if (responseEntity.getHeader().getCode().equals("0000")) {
                    // This body is a separate object from the condition that was sent. The field
                    // entity is left unchanged.
                    MessageDetailsEntity entity = responseEntity.getBody();
                    contentTv.setText(entity.getMessage_content());
                    timeTv.setText(entity.getCreatetime());
                    nameTv.setText(entity.getMessages_name());
                    // The image loads asynchronously into imageView from the image address in the
                    // response.
                    ImageLoader.getInstance().displayImage(entity.getMessages_images(), imageView);
                }
            }

            //请求失败
            @Override
            public void onFilure(Exception exception) {
                System.out.print(exception);
                // Shown only when the request fails. A reply with another header code leaves the
                // views blank without any toast.
                Toast.makeText(MessageHotDetailsActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
        //4.执行请求
        request.execute();
        //5.取消请求
        cancelRequest(request);
    }
}
