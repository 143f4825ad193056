/*
 * Shows a paged list of messages for one category from the launching intent, titled with that
 * category's name. initData builds one shared request condition (first card, page size 10,
 * category id as type). loadData requests page zero, and each load-more gesture requests the next.
 * A non-empty page advances pageIndex, writes it back into that condition and appends the messages
 * to the list held by HotMessagesAdapter. Page zero also stores the first message's id in shared
 * preferences under a key built from the category id.
 */
package com.garneren.android.activity.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.adapter.recyclerview.HotMessagesAdapter;
import com.garneren.android.model.message.MessageCategoryEntity;
import com.garneren.android.model.message.MessageEntity;
import com.garneren.android.model.message.MessageRequestEntity;
import com.garneren.android.model.message.MessagesEntity;
import com.garneren.android.model.request.RequestEntitiy;
import com.garneren.android.model.request.RequestHeaderEntity;
import com.garneren.android.model.response.ResponseEntity;
import com.garneren.android.request.AppRequest;
import com.garneren.library.http.listener.EntityRequestListener;
import com.garneren.library.utils.SharedPreferencesUtil;
import com.garneren.library.views.pull.PullRecycler;
import com.garneren.library.views.pull.layoutmanager.BaseLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class MessageHotActivity extends BaseActivity {
    private PullRecycler pullRecycler;
    ImageView hasnoIv;
    HotMessagesAdapter adapter;
    private int pageSize = 10;
    /**
     * Zero-based page counter. It moves forward only after a non-empty page, so a failure or an
     * empty reply makes the next load-more repeat the same page.
     */
    private int pageIndex = 0;
    MessageRequestEntity conditionEntity;
    MessageCategoryEntity entity;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Every later step dereferences entity, so the intent must carry a MessageCategoryEntity
        // under "entity".
        entity = (MessageCategoryEntity) getIntent().getSerializableExtra("entity");
        adapter = new HotMessagesAdapter(this, new ArrayList<MessageEntity>());
        conditionEntity = new MessageRequestEntity();
        conditionEntity.setCardNumber(getUserEntity().getFirstCard());
        conditionEntity.setPageIndex(pageIndex + "");
        conditionEntity.setPageSize(pageSize + "");
        // The category id is sent as text, e.g. 3 becomes "3".
        conditionEntity.setType(entity.getAppMessageCategoryId()+"");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_messages);
        // The title always comes from the category name, whatever the id.
        initToolbar(entity.getCategoryName(), -1, MODE_BACK);
        hasnoIv = (ImageView) findViewById(R.id.message_hasno);
        pullRecycler = (PullRecycler) findViewById(R.id.messageassets_pull);
        pullRecycler.setLayoutManager(new BaseLinearLayoutManager(this));
        pullRecycler.setAdapter(adapter);
        pullRecycler.enableLoadMore(true);
        // Pull-to-refresh is off, so only load-more requests further pages and pageIndex never
        // returns to zero.
        pullRecycler.enablePullToRefresh(false);
        pullRecycler.setOnRefreshListener(new PullRecycler.OnRecyclerRefreshListener() {
            @Override
            public void onRefresh(int action) {
                // 2: load more
                if (action == 2)
                    messageMenuRequest(conditionEntity);
            }
        });
    }

    @Override
    protected void loadData() {
        messageMenuRequest(conditionEntity);
    }

    private void messageMenuRequest(MessageRequestEntity conditionEntity) {
        showLoading("正在加载...");
        AppRequest request = new AppRequest("https://service.example/Message/Message/GetListByType");
        request.setEntity(new RequestEntitiy(new RequestHeaderEntity(getUserEntity().getOpenId()), conditionEntity));
        //3.设置请求相应监听
        request.setIRequestListener(new EntityRequestListener<ResponseEntity<MessagesEntity>>() {
            @Override
            public void onSuccess(Object result) {
                ResponseEntity<MessagesEntity> responseEntity = (ResponseEntity<MessagesEntity>) result;
                // Only a "0000" header code changes the list. Other codes still close the footer
                // and the dialog below.
                if (responseEntity.getHeader().getCode().equals("0000")) {
                    List<MessageEntity> messages = responseEntity.getBody().getList();
                    if (messages.size() > 0) {
                        // Only page zero stores its first message id, e.g. under "messageType4"
                        // for category 4.
                        if (pageIndex == 0){
                            SharedPreferencesUtil.setSharedPreference(MessageHotActivity.this,"messageType"+entity.getAppMessageCategoryId(),messages.get(0).getApiId());
                        }
                        // After the first page of 10, pageIndex becomes 1 and the shared condition
                        // now asks for page "1".
                        pageIndex++;
                        conditionEntity.setPageIndex(pageIndex+"");
                        // Appends to the list that getData returns, then notifyDataSetChanged
                        // redraws all rows.
                        adapter.getData().addAll(messages);
                        adapter.notifyDataSetChanged();
                    } else if(pageIndex==0)
                        hasnoIv.setVisibility(View.VISIBLE);
                }
                pullRecycler.onRefreshCompleted();
                MessageHotActivity.this.dismissLoading();
            }

            //请求失败
            @Override
            public void onFilure(Exception exception) {
                // On failure pageIndex stays put and nothing is logged. Only the footer and the
                // loading dialog are closed.
                pullRecycler.onRefreshCompleted();
                MessageHotActivity.this.dismissLoading();
            }
        });
        //4.执行请求
        request.execute();
        //5.取消请求
        cancelRequest(request);
    }
}
