/*
 * Lists the message categories with their unread counts. The counts arrive as an int array in the
 * launching intent. initView builds a request condition: page index 0, size 10, and the user's
 * first card when the user has a non-empty open id and at least one card. loadData requests the
 * categories once. On success, updateEntity attaches a count to each category and the result
 * replaces the adapter's data.
 */
package com.garneren.android.activity.message;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.adapter.recyclerview.MessageCategorydapter;
import com.garneren.android.model.message.MessageCategoryEntity;
import com.garneren.android.model.message.MessageCategorysEntity;
import com.garneren.android.model.message.MessageRequestEntity;
import com.garneren.android.model.request.RequestEntitiy;
import com.garneren.android.model.request.RequestHeaderEntity;
import com.garneren.android.model.response.ResponseEntity;
import com.garneren.android.request.AppRequest;
import com.garneren.library.http.listener.EntityRequestListener;
import com.garneren.library.views.pull.layoutmanager.BaseLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class MessageCategoryActivity extends BaseActivity {
    private RecyclerView messageMenuRv;
    private MessageCategorydapter adapter;
    MessageRequestEntity conditionEntity;
    private int pageSize = 10;
    private int pageIndex = 0;
    /**
     * Positions 0, 1 and 2 belong to category ids 1, 2 and 3. updateEntity indexes the array
     * directly, so it needs three elements whenever those ids are returned.
     */
    private int[] notReadCount;

    @Override
    protected void initData(Bundle savedInstanceState) {
        adapter = new MessageCategorydapter(this, new ArrayList<MessageCategoryEntity>());
        notReadCount = getIntent().getIntArrayExtra("notReadCount");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_messagemain);
        initToolbar("消息通知", -1, MODE_BACK);
        messageMenuRv = (RecyclerView) findViewById(R.id.messagemain_rv);
        messageMenuRv.setLayoutManager(new BaseLinearLayoutManager(this));
        messageMenuRv.setAdapter(adapter);
        conditionEntity = new MessageRequestEntity();
        // Each iterator() call starts a fresh iterator, so next() yields the first card. Without
        // an open id or any card, the condition carries no card number.
        if (!"".equals(getUserEntity().getOpenId()) && getUserEntity().getCards().iterator().hasNext())
            conditionEntity.setCardNumber(getUserEntity().getCards().iterator().next());
        conditionEntity.setPageIndex(pageIndex + "");
        conditionEntity.setPageSize(pageSize + "");
    }

    @Override
    protected void loadData() {
        messageMenuRequest(conditionEntity);
    }

    private void messageMenuRequest(MessageRequestEntity conditionEntity) {
        showLoading("正在加载...");
        AppRequest request = new AppRequest("https://service.example/Message/Message/GetCategory");
        request.setEntity(new RequestEntitiy(new RequestHeaderEntity(), conditionEntity));
        //3.设置请求相应监听
        request.setIRequestListener(new EntityRequestListener<ResponseEntity<MessageCategorysEntity>>() {
            @Override
            public void onSuccess(Object result) {
                ResponseEntity<MessageCategorysEntity> responseEntity = (ResponseEntity<MessageCategorysEntity>) result;
                if (responseEntity.getHeader().getCode().equals("0000")) {
                    // setData replaces the whole list rather than appending, so reloading does not
                    // duplicate categories.
                    adapter.setData(updateEntity(responseEntity.getBody().getList()));
                    adapter.notifyDataSetChanged();
                }
                MessageCategoryActivity.this.dismissLoading();
            }

            //请求失败
            @Override
            public void onFilure(Exception exception) {
                System.out.print(exception);
                MessageCategoryActivity.this.dismissLoading();
            }
        });
        //4.执行请求
        request.execute();
        //5.取消请求
        cancelRequest(request);
    }

    /**
     * The same entity objects are mutated and returned in their original order. Id n takes
     * notReadCount[n-1], e.g. id 3 reads index 2. Ids outside 1 to 3 keep whatever count they
     * already had.
     */
    private List<MessageCategoryEntity> updateEntity(List<MessageCategoryEntity> entities) {
        List<MessageCategoryEntity> messageCategoryEntityList = new ArrayList<MessageCategoryEntity>();
        for (MessageCategoryEntity entity : entities) {
            if (entity.getAppMessageCategoryId() == 1) {
                entity.setNotReadCount(notReadCount[0]);
            } else if (entity.getAppMessageCategoryId() == 2) {
                entity.setNotReadCount(notReadCount[1]);
            } else if (entity.getAppMessageCategoryId() == 3) {
                entity.setNotReadCount(notReadCount[2]);
            }
            messageCategoryEntityList.add(entity);
        }
        return messageCategoryEntityList;
    }
}
