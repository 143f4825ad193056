/*
 * Shows a list of messages, each row with a time, title, summary and image, and opens the
 * message's link in a web page screen when its details area is tapped. Rows are read directly from
 * the caller's list, and setData only swaps the reference.
 */
package com.garneren.android.adapter.recyclerview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.activity.BaseWebActivity;
import com.garneren.android.model.message.MessageEntity;
import com.garneren.library.views.pull.BaseListAdapter;
import com.garneren.library.views.pull.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HotMessagesAdapter extends BaseListAdapter {

    List<MessageEntity> data;

    public HotMessagesAdapter(Context context, List<MessageEntity> data) {
        super(context);
        this.data = data;
    }

    @Override
    protected int getDataCount() {
        // A null list shows as empty rather than failing.
        return data == null ? 0 : data.size();
    }

    @Override
    protected BaseViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the params are set here to fill the row width.
        View view = inflater.inflate(R.layout.view_item_messagehot, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHoder(view);
    }

    public List<MessageEntity> getData() {
        return data;
    }

    public void setData(List<MessageEntity> data) {
        this.data = data;
    }

    private class ViewHoder extends BaseViewHolder{
        TextView timeTv;
        TextView titleTv;
        TextView contentTv;
        ImageView imgIv;
        RelativeLayout detailsRl;
        public ViewHoder(View itemView) {
            super(itemView);
            timeTv = (TextView) itemView.findViewById(R.id.message_time);
            titleTv = (TextView) itemView.findViewById(R.id.message_title);
            contentTv = (TextView) itemView.findViewById(R.id.message_content);
            imgIv = (ImageView) itemView.findViewById(R.id.message_img);
            detailsRl = (RelativeLayout) itemView.findViewById(R.id.message_details);
        }

        @Override
        public void onBindViewHolder(int position) {
            // Holders are reused, so every field and the click listener are set again for each
            // position; otherwise a row would show the previous row's content.
            final MessageEntity entity = data.get(position);
            timeTv.setText(entity.getTime());
            titleTv.setText(entity.getTitle());
            contentTv.setText(entity.getSummary());
            // The loader fetches the URL asynchronously into the reused ImageView.
            ImageLoader.getInstance().displayImage(entity.getImgUrl(),imgIv);
            detailsRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in=new Intent(context,BaseWebActivity.class);
                    // The web screen gets the link under "url" and a fixed page title under
                    // "title".
                    in.putExtra("url",entity.getLinkUrl());
                    in.putExtra("title","活动详情");
                    // Android requires this flag to start an activity from a context that is not
                    // an Activity, so this works with any context.
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(in);
                }
            });
        }
    }
}
