/*
 * Lists messages with a time, title and content. For messages that carry a link it shows a details
 * area that opens the link in a web page screen. The list is the caller's own: setData swaps it
 * and addData appends to it, and neither redraws.
 */
package com.garneren.android.adapter.recyclerview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.activity.BaseWebActivity;
import com.garneren.android.model.message.MessageEntity;
import com.garneren.library.views.pull.BaseListAdapter;
import com.garneren.library.views.pull.BaseViewHolder;

import java.util.List;

public class MessagesAdapter extends BaseListAdapter {

    List<MessageEntity> data;

    public MessagesAdapter(Context context, List<MessageEntity> data) {
        super(context);
        this.data = data;
    }

    @Override
    protected int getDataCount() {
        // A null list shows as empty.
        return data == null ? 0 : data.size();
    }

    @Override
    protected BaseViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_item_messageassets, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHoder(view);
    }

    public List<MessageEntity> getData() {
        return data;
    }

    public void setData(List<MessageEntity> data) {
        this.data = data;
    }

    public void addData(List<MessageEntity> data) {
        // Appends in place, so the current list must be non-null and modifiable.
        this.data.addAll(data);
    }



    private class ViewHoder extends BaseViewHolder {
        TextView timeTv;
        TextView titleTv;
        TextView contentTv;
        RelativeLayout detailsRl;

        public ViewHoder(View itemView) {
            super(itemView);
            timeTv = (TextView) itemView.findViewById(R.id.messageassets_time);
            titleTv = (TextView) itemView.findViewById(R.id.messageassets_title);
            contentTv = (TextView) itemView.findViewById(R.id.messageassets_content);
            detailsRl = (RelativeLayout) itemView.findViewById(R.id.message_details);
        }

        @Override
        public void onBindViewHolder(int position) {
            final MessageEntity entity = data.get(position);
            timeTv.setText(entity.getTime());
            titleTv.setText(entity.getTitle());
            contentTv.setText(entity.getContent());
            // Type "3" hides the details area whatever the link type; otherwise only link type "1"
            // shows it. Comparing from the literal side sends a null field to the hidden case.
            if ("3".equals(entity.getMessageType())) {
                detailsRl.setVisibility(View.GONE);
            } else if ("0".equals(entity.getLinkType())) {
                detailsRl.setVisibility(View.GONE);
            }else  if ("1".equals(entity.getLinkType())){
                detailsRl.setVisibility(View.VISIBLE);
                // A fresh listener on each bind ties the reused row to this entity.
                detailsRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Started without FLAG_ACTIVITY_NEW_TASK, so this needs an Activity
                        // context.
                        Intent intent = new Intent(context, BaseWebActivity.class);
                        intent.putExtra("url", entity.getLinkUrl());
                        intent.putExtra("title", "优惠券");
                        context.startActivity(intent);
                    }
                });
            } else {
                detailsRl.setVisibility(View.GONE);
            }


        }
    }
}
