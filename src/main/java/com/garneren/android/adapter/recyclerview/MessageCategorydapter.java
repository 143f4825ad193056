/*
 * Lists message categories with an icon, the latest message text and an unread-count badge, and
 * opens a category's screen when its row is tapped. A tap also sets that category's unread count
 * to zero in the caller's list and redraws, so its badge hides.
 */
package com.garneren.android.adapter.recyclerview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.activity.message.MessageAssetsActivity;
import com.garneren.android.activity.message.MessageHotActivity;
import com.garneren.android.model.message.MessageCategoryEntity;
import com.garneren.android.view.BadgeView;
import com.garneren.library.views.pull.BaseListAdapter;
import com.garneren.library.views.pull.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MessageCategorydapter extends BaseListAdapter {

    List<MessageCategoryEntity> data;

    public MessageCategorydapter(Context context, List<MessageCategoryEntity> data) {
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
        View view = inflater.inflate(R.layout.view_item_messagecategory, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    public List<MessageCategoryEntity> getData() {
        return data;
    }

    public void setData(List<MessageCategoryEntity> data) {
        this.data = data;
    }

    public class ViewHolder extends BaseViewHolder {
        TextView titleTv;
        TextView contentTv;
        ImageView iconIv;
        BadgeView badgeView;


        public ViewHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.messagecategory_title);
            contentTv = (TextView) itemView.findViewById(R.id.messagecategory_content);
            iconIv = (ImageView) itemView.findViewById(R.id.messagecategory_icon);
            // One badge per holder, attached to the icon; it is created once and then shown or
            // hidden on each bind.
            badgeView = new BadgeView(context, iconIv);
        }

        @Override
        public void onBindViewHolder(final int position) {
            final MessageCategoryEntity entity = data.get(position);
            titleTv.setText(entity.getCategoryName());
            contentTv.setText(entity.getMessageName() );
            ImageLoader.getInstance().displayImage(entity.getCategoryImg(),iconIv);

            // Counts of zero or below hide the badge; the hide is needed because the reused holder
            // may have shown a badge for another row.
            if (  entity.getNotReadCount() > 0) {
                badgeView.setText(entity.getNotReadCount() + "");
                badgeView.show();
            } else {
                badgeView.hide();
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entity is taken out and put back at the position captured at bind time,
                    // so the list keeps its order; removal goes by the entity's equality.
                    data.remove(entity);
                    entity.setNotReadCount(0);
                    data.add(position,entity);
                    // Category 1 opens the hot messages screen, 2 and 3 both open the assets
                    // screen, and any other id only clears the count.
                    if (entity.getAppMessageCategoryId() == 1){
                        Intent intent = new Intent(context, MessageHotActivity.class);
                        intent.putExtra("entity",entity);
                        context.startActivity(intent);
                    }else if (entity.getAppMessageCategoryId() == 2){
                        Intent intent = new Intent(context, MessageAssetsActivity.class);
                        intent.putExtra("entity",entity);
                        context.startActivity(intent);
                    }else if(entity.getAppMessageCategoryId() == 3){
                        Intent intent = new Intent(context, MessageAssetsActivity.class);
                        intent.putExtra("entity",entity);
                        context.startActivity(intent);
                    }

                    // The rebind re-reads the zeroed count, so this row's badge hides.
                    notifyDataSetChanged();
                }
            });

        }
    }
}
