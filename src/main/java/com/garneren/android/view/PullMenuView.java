/*
 * A filter bar with three tabs, each opening its own drop-down popup: area or distance, category,
 * and four on/off flags. Each popup is built on the first tap of its tab and reused after that.
 * The user's choices live in shared string fields, and each finished choice sends all seven values
 * to the registered listener at once. A change on one tab is therefore reported together with the
 * current values of the other two. Each tab's arrow turns up when its popup opens and back down in
 * that popup's dismiss listener.
 */
package com.garneren.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.adapter.listview.CommonAdapter;
import com.garneren.android.adapter.listview.ViewHolder;
import com.garneren.android.model.AreaCircleEntity;
import com.garneren.android.model.SearchConditionsEntity;

import java.util.List;

public class PullMenuView extends FrameLayout {

    /**
     * Set only by resetPullMenuCondition. Once true, every later build of the third popup draws
     * all four toggles as off, overriding what mNews would show.
     */
    boolean isReset;
    /**
     * The new-merchant choice as a boolean. The first two popups turn it into "1" or "0" in isNews
     * just before each report.
     */
    boolean mNews;
    /**
     * True while the circle list holds the distance options (main row 0), false for a business
     * area. It decides how circle rows are labelled and whether a pick sets distance or circleId.
     */
    boolean isDistance;

    /**
     * Each flag is "" until touched, then "1" or "0"; an empty string means no choice was made,
     * which is not the same as "0".
     */
    String isNews = "", isSupers = "", isDiscount = "", isCoupon = "";
    /**
     * A main-row click clears whichever of distance and circleId does not belong to the chosen
     * group, so at most one of them is normally set.
     */
    String distance = "", circleId = "", categoryCode = "";

    TextView firstText, secondText, thirdText;

    private OnPullMenuOnItemOnclickListener onPullMenuOnItemOnclickListener;

    /**
     * Each popup is created on the first tap of its tab, so the adapters and listeners attached at
     * creation stay in force for later opens.
     */
    PopupWindow firstPopupWindow;
    PopupWindow secondPopupWindow;
    PopupWindow thirdPopupWindow;

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    /**
     * Only greys the three tab texts; their words and arrows stay as they are.
     */
    public void resetPullMenuTextColor() {
        firstText.setTextColor(0xFF8C8C8C);
        secondText.setTextColor(0xFF8C8C8C);
        thirdText.setTextColor(0xFF8C8C8C);
    }

    /**
     * Clears every condition, including the new-merchant choice, and replaces the bar with a fresh
     * one, so the three texts show their defaults again. The old first and second popups stay
     * cached.
     */
    public void resetPullMenuCondition() {
        distance = "";
        categoryCode = "";
        circleId = "";
        isNews = "";
        isSupers = "";
        isDiscount = "";
        isCoupon = "";
        mNews = false;
        isReset = true;
        // The rebuilt third popup starts with every toggle drawn as off.
        removeAllViews();
        initView();
        inirThirdPopupWindow();
    }

    /**
     * Takes effect at the next report or the next build of the third popup; an already built popup
     * keeps its checkbox state.
     */
    public void setNews(boolean news) {
        mNews = news;
    }

    /**
     * Shows the text exactly as given, with no arrow added, and highlights it; categoryCode is
     * left unchanged.
     */
    public void setPullMenuSecondText(String text) {
        secondText.setTextColor(getResources().getColor(R.color.app_primary_color));
        secondText.setText(text);
    }

    /**
     * Every constructor builds the bar at once, so the three text fields exist before any setter
     * is called.
     */
    public PullMenuView(Context context) {
        super(context);
        initView();
    }

    public PullMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PullMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    //----------View start-----------------------
    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_pullmenu, null, false);

        firstText = (TextView) rootView.findViewById(R.id.merchant_first);
        secondText = (TextView) rootView.findViewById(R.id.merchant_second);
        thirdText = (TextView) rootView.findViewById(R.id.merchant_third);

        rootView.findViewById(R.id.merchant_first).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built lazily here. On an open, the trimmed text has "▼" swapped for
                // "▲"; a text without "▼" is left as it is.
                if (firstPopupWindow == null)
                    initFirstPopupWindow();
                firstText.setText(firstText.getText().toString().trim().replace("▼", "▲"));
                firstText.setTextColor(getResources().getColor(R.color.app_primary_color));
                secondText.setTextColor(0xFF8C8C8C);
                thirdText.setTextColor(0xFF8C8C8C);
                // Highlights the tapped tab, greys the other two, and anchors the popup under the
                // tapped tab.
                firstPopupWindow.showAsDropDown(v);
            }
        });

        rootView.findViewById(R.id.merchant_second).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secondPopupWindow == null)
                    initSecondPopupWindow();
                secondText.setText(secondText.getText().toString().trim().replace("▼", "▲"));
                firstText.setTextColor(0xFF8C8C8C);
                secondText.setTextColor(getResources().getColor(R.color.app_primary_color));
                thirdText.setTextColor(0xFF8C8C8C);
                secondPopupWindow.showAsDropDown(v);
            }
        });

        rootView.findViewById(R.id.merchant_third).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thirdPopupWindow == null)
                    inirThirdPopupWindow();
                thirdText.setText(thirdText.getText().toString().trim().replace("▼", "▲"));
                firstText.setTextColor(0xFF8C8C8C);
                secondText.setTextColor(0xFF8C8C8C);
                thirdText.setTextColor(getResources().getColor(R.color.app_primary_color));
                thirdPopupWindow.showAsDropDown(v);
            }
        });
        addView(rootView);
    }


    //---------------onClick--------------
    public void setOnPullMenuOnItemOnclickListener(OnPullMenuOnItemOnclickListener onPullMenuOnItemOnclickListener) {
        this.onPullMenuOnItemOnclickListener = onPullMenuOnItemOnclickListener;
    }

    /**
     * Receives all seven values on every report, including those the current tab did not change;
     * an empty string means that filter is not set.
     */
    public interface OnPullMenuOnItemOnclickListener {
        void onItemClick(String categoryCode, String circleId, String isNews, String isSupers,
                         String isDiscount, String isCoupon, String distance);
    }

    //----------------mainList---------------
    public void setMainList(List<SearchConditionsEntity> mDatas) {
        mainAdapter.setmDatas(mDatas);
        mainAdapter.notifyDataSetChanged();
    }

    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * view's context here. The list starts null until setMainList supplies data.
     */
    CommonAdapter mainAdapter = new CommonAdapter<SearchConditionsEntity>(getContext(), null, R.layout.item_search_condition) {
        @Override
        public void convert(ViewHolder holder, final SearchConditionsEntity searchConditionsEntity, final int position, View itemView) {
            holder.setText(R.id.item_search_condition, searchConditionsEntity.getAreaName());
            holder.getmContentView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the first entry holds distance options, the others hold business circles
                    if (position == 0) {
                        circleId = "";
                        isDistance = true;
                    } else {
                        distance = "";
                        isDistance = false;
                    }
                    // Only loads that group's circles into the second list; nothing is reported
                    // until a circle is picked.
                    circleAdapter.setmDatas(searchConditionsEntity.getAreaCircleEntityList());
                    circleAdapter.notifyDataSetChanged();
                }
            });
        }
    };


    //----------------categoryList---------------
    public void setCategoryList(List mDatas) {
        categoryAdapter.setmDatas(mDatas);
        categoryAdapter.notifyDataSetChanged();
    }

    CommonAdapter categoryAdapter = new CommonAdapter<String>(getContext(), null, R.layout.item_search_condition) {
        @Override
        public void convert(ViewHolder holder, final String label, int position, View itemView) {
            holder.setText(R.id.item_search_condition, label);
            holder.getmContentView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is set before dismiss, so the dismiss listener then turns this new
                    // "▲" into "▼".
                    secondText.setText(String.format("%s ▲", label));
                    secondPopupWindow.dismiss();
                    // Each known label maps to a fixed code and the last label checked clears it;
                    // any other label leaves categoryCode unchanged.
                    if ("餐饮".equals(label)) {
                        categoryCode = "CY";
                    } else if ("购物".equals(label)) {
                        categoryCode = "GW";
                    } else if ("娱乐".equals(label)) {
                        categoryCode = "YL";
                    } else if ("医药".equals(label)) {
                        categoryCode = "YY";
                    } else if ("生活服务".equals(label)) {
                        categoryCode = "SHFW";
                    } else if ("汽车美容".equals(label)) {
                        categoryCode = "QCMR";
                    } else if ("全部分类".equals(label)) {
                        categoryCode = "";
                    }
                    if (onPullMenuOnItemOnclickListener != null) {
                        // isNews is rebuilt from mNews at each report, so it always goes out as
                        // "1" or "0" from here.
                        isNews = mNews ? "1" : "0";
                        onPullMenuOnItemOnclickListener.onItemClick(categoryCode, circleId, isNews, isSupers,
                                isDiscount, isCoupon, distance);
                    }
                }
            });
        }
    };


    //-----------circleList-2----------------
    CommonAdapter circleAdapter = new CommonAdapter<AreaCircleEntity>(getContext(), null, R.layout.item_search_condition) {
        @Override
        public void convert(ViewHolder holder, final AreaCircleEntity areaCircleEntity, final int position, View itemView) {
            // Distance rows show the name alone, while area rows add the count, e.g. a circle
            // named X with quantity 12 shows "X(12)".
            if (isDistance) {
                holder.setText(R.id.item_search_condition, String.format("%s", areaCircleEntity.getCircleName()));
            } else {
                holder.setText(R.id.item_search_condition, String.format("%s(%s)", areaCircleEntity.getCircleName(),
                        areaCircleEntity.getQuantity()));
            }
            holder.getmContentView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same order as the category pick: set the "▲" text first, then dismiss so the
                    // arrow turns down.
                    firstText.setText(String.format("%s ▲", areaCircleEntity.getCircleName()));
                    firstPopupWindow.dismiss();
                    if (isDistance) {
                        // The circle name itself is sent as the distance. For example, with four
                        // distance rows a tap at position 3 equals getCount() - 1, so "" is sent
                        // instead.
                        distance = areaCircleEntity.getCircleName();
                        // the last distance entry means no distance limit
                        if (circleAdapter.getCount() - 1 == position) {
                            distance = "";
                        }
                    } else {
                        // Picking an area circle also clears distance, so the report carries only
                        // the circle id.
                        circleId = areaCircleEntity.getCircleId();
                        distance = "";
                    }

                    if (onPullMenuOnItemOnclickListener != null) {
                        isNews = mNews ? "1" : "0";
                        onPullMenuOnItemOnclickListener.onItemClick(categoryCode, circleId, isNews, isSupers,
                                isDiscount, isCoupon, distance);
                    }
                }
            });
        }
    };


    /**
     * Builds a focusable full-screen popup holding the main list and the circle list. Both lists
     * use field adapters, so data set before or after this call appears in them.
     */
    private void initFirstPopupWindow() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_search_firstlist, null);
        firstPopupWindow = new PopupWindow(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);

        ListView mainList = (ListView) contentView.findViewById(R.id.search_more_mainlist);
        ListView moreList = (ListView) contentView.findViewById(R.id.search_more_morelist);

        mainList.setAdapter(mainAdapter);
        moreList.setAdapter(circleAdapter);

        firstPopupWindow.setTouchable(true);
        // Returning false only logs the touch and lets the popup handle it as usual.
        firstPopupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("PullMenuView", "onTouch : ");
                return false;
            }
        });
        firstPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable._rectangle_bg));
        // Turns the arrow back down on whatever text the tab field holds when the popup closes.
        firstPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                firstText.setText(firstText.getText().toString().trim().replace("▲", "▼"));
            }
        });
    }


    /**
     * Builds the category popup around categoryAdapter, with the same touch, background and arrow
     * handling as the first popup.
     */
    private void initSecondPopupWindow() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_search_secondlist, null);
        secondPopupWindow = new PopupWindow(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);

        ListView mainList = (ListView) contentView.findViewById(R.id.search_more_mainlist);
        mainList.setAdapter(categoryAdapter);

        secondPopupWindow.setTouchable(true);
        secondPopupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("PullMenuView", "onTouch : ");
                return false;
            }
        });
        secondPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable._rectangle_bg));
        secondPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                secondText.setText(secondText.getText().toString().trim().replace("▲", "▼"));
            }
        });
    }

    /**
     * Builds the flags popup from scratch, reading mNews and isReset to choose its starting look;
     * it runs on the first tap and on every reset. Toggles change the shared flag strings right
     * away, but the listener hears of them only when the confirm button is pressed.
     */
    private void inirThirdPopupWindow() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_search_thirdlist, null);

        RelativeLayout newMerchantLayou = (RelativeLayout) contentView.findViewById(R.id.view_search_third_checkbox2lable);
        RelativeLayout superMerchantLayou = (RelativeLayout) contentView.findViewById(R.id.view_search_third_checkbox3lable);
        final CheckBox newItemCheckBox = (CheckBox) contentView.findViewById(R.id.view_search_third_checkbox2);
        final CheckBox superItemCheckBox = (CheckBox) contentView.findViewById(R.id.view_search_third_checkbox3);
        final TextView newOrigin = (TextView) contentView.findViewById(R.id.view_search_third_new);
        final TextView superOrigin = (TextView) contentView.findViewById(R.id.view_search_third_supers);
        final Button disCount = (Button) contentView.findViewById(R.id.view_search_third_discount);
        final Button ticket = (Button) contentView.findViewById(R.id.view_search_third_ticket);
        final Button resetBtn = (Button) contentView.findViewById(R.id.view_search_third_reset);
        Button sureBtn = (Button) contentView.findViewById(R.id.view_search_third_sure);

        // The starting state follows mNews, e.g. mNews true gives a checked box, a highlighted
        // label and isNews "1".
        if (mNews) {
            newItemCheckBox.setChecked(true);
            newOrigin.setTextColor(getResources().getColor(R.color.app_primary_color));
            isNews = "1";
        } else {
            newItemCheckBox.setChecked(false);
            newOrigin.setTextColor(0xFF878787);
            isNews = "0";
        }
        // Runs after the mNews branch, so it wins. It changes only the visuals; the flag strings
        // have already been cleared by the reset.
        if (isReset) {
            newItemCheckBox.setChecked(false);
            newOrigin.setTextColor(0xFF878787);
            superItemCheckBox.setChecked(false);
            superOrigin.setTextColor(0xFF878787);
            disCount.setTextColor(0xFF878787);
            disCount.setBackgroundColor(0xFFF5F5F5);
            ticket.setTextColor(0xFF878787);
            ticket.setBackgroundColor(0xFFF5F5F5);
        }


        // Each toggle turns on when it is drawn off and off when it is drawn on.
        newMerchantLayou.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new and super toggles read their checkbox state, while discount and coupon
                // read their strings, because those buttons hold no checked state.
                if (!newItemCheckBox.isChecked()) {
                    newItemCheckBox.setChecked(true);
                    newOrigin.setTextColor(getResources().getColor(R.color.app_primary_color));
                    isNews = "1";
                    // mNews is kept in step so that reports from the other two tabs send the same
                    // new-merchant value.
                    mNews = true;
                } else {
                    newItemCheckBox.setChecked(false);
                    newOrigin.setTextColor(0xFF878787);
                    isNews = "0";
                    mNews = false;
                }
            }
        });

        superMerchantLayou.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!superItemCheckBox.isChecked()) {
                    superItemCheckBox.setChecked(true);
                    superOrigin.setTextColor(getResources().getColor(R.color.app_primary_color));
                    isSupers = "1";
                } else {
                    superItemCheckBox.setChecked(false);
                    superOrigin.setTextColor(0xFF878787);
                    isSupers = "0";
                }
            }
        });

        disCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both "" and "0" count as off, so the first tap always sets "1".
                if (!"1".equals(isDiscount)) {
                    disCount.setTextColor(0xFFFFFFFF);
                    disCount.setBackgroundColor(0xFFF87358);
                    isDiscount = "1";
                } else {
                    disCount.setTextColor(0xFF878787);
                    disCount.setBackgroundColor(0xFFF5F5F5);
                    isDiscount = "0";
                }
            }
        });

        ticket.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"1".equals(isCoupon)) {
                    ticket.setTextColor(0xFFFFFFFF);
                    ticket.setBackgroundColor(0xFFF87358);
                    isCoupon = "1";
                } else {
                    ticket.setTextColor(0xFF878787);
                    ticket.setBackgroundColor(0xFFF5F5F5);
                    isCoupon = "0";
                }
            }
        });

        // Clears only the four flags and their visuals, and nothing is reported until the confirm
        // button is pressed.
        resetBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                newItemCheckBox.setChecked(false);
                newOrigin.setTextColor(0xFF878787);
                superItemCheckBox.setChecked(false);
                superOrigin.setTextColor(0xFF878787);
                disCount.setTextColor(0xFF878787);
                disCount.setBackgroundColor(0xFFF5F5F5);
                ticket.setTextColor(0xFF878787);
                ticket.setBackgroundColor(0xFFF5F5F5);
                // Writes "0" rather than "", so the next confirm sends explicit zeros.
                isNews = "0";
                isSupers = "0";
                isDiscount = "0";
                isCoupon = "0";
            }
        });

        // The popup is created after the controls are wired; the confirm button reads this field
        // only when clicked.
        thirdPopupWindow = new PopupWindow(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);

        thirdPopupWindow.setTouchable(true);
        thirdPopupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("PullMenuView", "onTouch : ");
                return false;
            }
        });
        thirdPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable._rectangle_bg));
        sureBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup first, then reports all seven current values, including area
                // and category picks from the other tabs.
                thirdPopupWindow.dismiss();
                if (onPullMenuOnItemOnclickListener != null) {
                    onPullMenuOnItemOnclickListener.onItemClick(categoryCode, circleId, isNews, isSupers,
                            isDiscount, isCoupon, distance);
                }
            }
        });
        thirdPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                thirdText.setText(thirdText.getText().toString().trim().replace("▲", "▼"));
            }
        });
    }

}
