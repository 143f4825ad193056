/*
 * Binds merchant organisation entries to list rows and turns row taps into navigation. The adapter
 * holds a list reference that setmData replaces and that addmData and removemData change in place.
 * The view holder reads that list by position, both when binding and again when a row is tapped.
 * Binding chooses what is visible from string flags equal to "1" and from whether coupon and
 * discount texts are empty or null. Taps start the dialer, a child listing or a web detail screen,
 * and none of the list methods notifies the adapter, so callers must refresh it after changing
 * data.
 */
package com.garneren.android.adapter.recyclerview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.activity.BaseWebActivity;
import com.garneren.android.activity.orgin.OrginsChildActivity;
import com.garneren.android.model.MerchantOrganEntitiy;
import com.garneren.library.utils.LocationUtil;
import com.garneren.library.views.pull.BaseListAdapter;
import com.garneren.library.views.pull.BaseViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class OrginListAdapter extends BaseListAdapter {

    /**
     * Built from the constructor's context and used to inflate every row.
     */
    private LayoutInflater mInflater;

    /**
     * Held by reference, so addmData and removemData also change the caller's list; null is
     * allowed and counts as zero rows.
     */
    private List<MerchantOrganEntitiy> data;

    public OrginListAdapter(Context context, List<MerchantOrganEntitiy> data) {
        super(context);
        setShowHeader(true);
        this.data = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    protected int getDataCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Replaces the list reference without copying it; passing null makes getDataCount report zero.
     */
    public void setmData(List<MerchantOrganEntitiy> mDatas) {
        this.data = mDatas;
    }

    /**
     * Appends in place only when a list is already set, so entries passed while the list is null
     * are dropped rather than adopted; mDatas must not be null, since List.addAll rejects a null
     * collection.
     */
    public void addmData(List<MerchantOrganEntitiy> mDatas) {
        if (data != null) {
            this.data.addAll(mDatas);
        }
    }

    /**
     * Empties the held list in place, which also empties the caller's list when it is the same
     * object; a null list is left as it is.
     */
    public void removemData() {
        if (data != null) {
            data.clear();
        }
    }

    @Override
    protected BaseViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout root's own params are dropped; the next line
        // sets full width and wrapped height so each row spans the list.
        View view = mInflater.inflate(R.layout.item_orgin, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return new OrginListViewHolder(view);

    }

    /**
     * Looks up one row's views once and rebinds them for whatever position it is given.
     */
    private class OrginListViewHolder extends BaseViewHolder {

        ImageView organImg;

        TextView organName;

        ImageView orginImgbetter;

        ImageView orginImgnew;

        TextView orginAddress;

        TextView orginTel;

        TextView orginDistance;

        TextView orginDiscount;

        TextView orginMore1;

        TextView orginMore2;

        TextView orginTicketname;

        RelativeLayout discountlable;

        RelativeLayout ticketlable;

        LinearLayout isNoParent;

        TextView isParent;

        View line;

        /**
         * Divider below the row, hidden only on the last row.
         */
        View divideLineLast;

        /**
         * Root view of the row, kept so the tap handler can be attached to the whole row.
         */
        View view;

        public OrginListViewHolder(View view) {
            super(view);
            organImg = (ImageView) view.findViewById(R.id.item_orgin_img);
            organName = (TextView) view.findViewById(R.id.item_orgin_name);
            orginImgbetter = (ImageView) view.findViewById(R.id.itme_orgin_imgbetter);
            orginImgnew = (ImageView) view.findViewById(R.id.itme_orgin_imgnew);
            orginAddress = (TextView) view.findViewById(R.id.item_orgin_address);
            orginTel = (TextView) view.findViewById(R.id.item_orgin_tel);
            orginDistance = (TextView) view.findViewById(R.id.item_orgin_distance);

            orginDiscount = (TextView) view.findViewById(R.id.itme_orgin_discount);
            orginMore1 = (TextView) view.findViewById(R.id.itme_orgin_more1);

            orginMore2 = (TextView) view.findViewById(R.id.itme_orgin_more2);
            orginTicketname = (TextView) view.findViewById(R.id.itme_orgin_ticketname);

            discountlable = (RelativeLayout) view.findViewById(R.id.itme_orgin_discountlable);
            ticketlable = (RelativeLayout) view.findViewById(R.id.itme_orgin_ticketlable);

            isNoParent = (LinearLayout) view.findViewById(R.id.item_orgin_isnoparent);
            isParent = (TextView) view.findViewById(R.id.item_orgin_isparent);

            line = view.findViewById(R.id.itme_orginline);

            divideLineLast = view.findViewById(R.id.itme_orgin_dividelinelast);

            this.view = view;
        }

        @Override
        public void onBindViewHolder(final int position) {
            // Reads the shared list by position, so position must be below getDataCount.
            final MerchantOrganEntitiy merchantOrganEntitiy = data.get(position);
            // Options are rebuilt on every bind: nb_bg stands in for an empty URI or a failed
            // load, decoded images stay in the memory cache, RGB_565 uses two bytes per pixel
            // instead of four, and corners are rounded with a radius of 9 px.
            DisplayImageOptions DisplayOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.nb_bg)
                    .showImageOnFail(R.mipmap.nb_bg)
                    .cacheInMemory(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new RoundedBitmapDisplayer(9))
                    .build();
            ImageLoader.getInstance().displayImage(merchantOrganEntitiy.getOrganImg(), organImg, DisplayOptions);
            organName.setText(merchantOrganEntitiy.getOrganName());
            orginAddress.setText(merchantOrganEntitiy.getOrganAddress());
            orginTel.setText(merchantOrganEntitiy.getPhoneNumber());
            // ACTION_DIAL only opens the dialer with the number filled in and places no call
            // itself; the listener captures this row's entity, so it is replaced on each bind.
            orginTel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + merchantOrganEntitiy.getPhoneNumber());
                    intent.setData(data);
                    context.startActivity(intent);
                }
            });
            orginDistance.setText(merchantOrganEntitiy.getDistance());
            // Flags arrive as strings: only the exact value "1" shows the badge, while null or any
            // other value hides it.
            if ("1".equals(merchantOrganEntitiy.getSupers())) {
                orginImgbetter.setVisibility(View.VISIBLE);
            } else {
                orginImgbetter.setVisibility(View.GONE);
            }

            if ("1".equals(merchantOrganEntitiy.getNews())) {
                orginImgnew.setVisibility(View.VISIBLE);
            } else {
                orginImgnew.setVisibility(View.GONE);
            }
            // A parent entry shows its address followed by " >" (address "North Gate" gives "North
            // Gate >") and hides the normal detail block.
            if ("1".equals(merchantOrganEntitiy.getIsParent())) {
                isParent.setVisibility(View.VISIBLE);
                isParent.setText(String.format("%s >", merchantOrganEntitiy.getOrganAddress()));
                isNoParent.setVisibility(View.GONE);
            } else {
                isParent.setVisibility(View.GONE);
                isNoParent.setVisibility(View.VISIBLE);
            }
            //优惠券优先，不存在优惠券才显示商户优惠
            if ("".equals(merchantOrganEntitiy.getCouponInfo()) || merchantOrganEntitiy.getCouponInfo() == null) {
                // Reached when the coupon text is empty or null: the ticket label is hidden, and
                // the discount label shows only when its text is non-empty, with more1 following
                // its "1" flag.
                ticketlable.setVisibility(View.GONE);
                if ("".equals(merchantOrganEntitiy.getDiscountInfo()) || merchantOrganEntitiy.getDiscountInfo() == null) {
                    discountlable.setVisibility(View.GONE);
                } else {
                    discountlable.setVisibility(View.VISIBLE);
                    orginDiscount.setText(merchantOrganEntitiy.getDiscountInfo());
                    if ("1".equals(merchantOrganEntitiy.getMore())) {
                        orginMore1.setVisibility(View.VISIBLE);
                    } else {
                        orginMore1.setVisibility(View.GONE);
                    }
                }
            } else {
                // Coupon present: its text fills the ticket label, the discount label is hidden
                // even when discount text exists, and more2 follows the "1" flag. For example,
                // coupon "10 off" with discount "5%" shows only the coupon.
                ticketlable.setVisibility(View.VISIBLE);
                orginTicketname.setText(merchantOrganEntitiy.getCouponInfo());
                discountlable.setVisibility(View.GONE);
                if ("1".equals(merchantOrganEntitiy.getMore())) {
                    orginMore2.setVisibility(View.VISIBLE);
                } else {
                    orginMore2.setVisibility(View.GONE);
                }
            }


            // The separator shows when either label can show. It is hidden only when both coupon
            // and discount are empty or null.
            if (("".equals(merchantOrganEntitiy.getCouponInfo()) || merchantOrganEntitiy.getCouponInfo() == null) && ("".equals(merchantOrganEntitiy.getDiscountInfo()) || merchantOrganEntitiy.getDiscountInfo() == null)) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }

            // Compared with getDataCount() - 1, so with 5 entries the divider is hidden only at
            // position 4.
            if (position == getDataCount() - 1) {
                divideLineLast.setVisibility(View.GONE);
            } else {
                divideLineLast.setVisibility(View.VISIBLE);
            }
            // The tap re-reads the entry at the captured position from whatever list is held at
            // click time.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MerchantOrganEntitiy merchantOrganEntitiy = data.get(position);
                    // Parent entries open the child listing with their organ code as parentCode;
                    // all others open the web detail screen.
                    if ("1".equals(merchantOrganEntitiy.getIsParent())) {
                        Intent intent = new Intent(context, OrginsChildActivity.class);
                        intent.putExtra("parentCode", merchantOrganEntitiy.getOrgancode());
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, BaseWebActivity.class);
                        intent.putExtra("title", "商户详情");
                        // When a location is known, longitude is sent as x and latitude as y; when
                        // LocationUtil returns null, only organcode is sent.
                        Location location = LocationUtil.getLocation(context);
                        if (location == null) {
                            intent.putExtra("url", "https://api.example/organ/organ/merchantdetail?organcode=" + merchantOrganEntitiy.getOrgancode());
                        } else {
                            intent.putExtra("url", "https://api.example/organ/organ/merchantdetail?organcode=" + merchantOrganEntitiy.getOrgancode() + "&x=" + location.getLongitude() + "&y=" + location.getLatitude());
                        }
                        context.startActivity(intent);
                    }
                }
            });
        }
    }
}
