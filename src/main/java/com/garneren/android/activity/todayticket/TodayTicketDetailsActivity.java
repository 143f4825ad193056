/*
 * Shows one daily coupon and lets the user grab it. The TodayTicketEntity passed in the intent
 * supplies the showId. onResume fetches the details for that showId, and setText fills the views
 * and locks the button when the period has not started or no coupons remain. The button sends
 * users without an openId to login first, then checks their first card against the minimum card
 * number before takeTicketRequst posts the grab. The header code of the grab reply picks which
 * follow-up screen opens, and a sold-out reply can end this screen with RESULT_OK.
 */
package com.garneren.android.activity.todayticket;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.activity.BaseWebActivity;
import com.garneren.android.activity.login.LoginActivity;
import com.garneren.android.activity.orgin.OrginsChildActivity;
import com.garneren.android.model.TicketDetailsEntity;
import com.garneren.android.model.TodayTicketEntity;
import com.garneren.android.request.TicketRequest;
import com.garneren.android.view.CustormLoadingButton;
import com.garneren.android.view.CustormLoadingView;
import com.garneren.library.core.ActivityRequestAdapter;
import com.garneren.library.http.listener.JsonRequestListener;
import com.garneren.library.utils.LocationUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日一券 - 券详情
 */
public class TodayTicketDetailsActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_todayticketdetails);
        initToolbar("券详情", -1, MODE_BACK);
        organImg = (ImageView) findViewById(R.id.todayticketdetails_organimg);
        codeAmount1Text = (TextView) findViewById(R.id.todayticketdetails_codeamount1);
        codeNameText = (TextView) findViewById(R.id.todayticketdetails_codename);
        surplusQtyText = (TextView) findViewById(R.id.todayticketdetails_surplusqty);
        organRangeLable = (LinearLayout) findViewById(R.id.todayticketdetails_organrangelable);
        organRangeText = (TextView) findViewById(R.id.todayticketdetails_organrange);
        codeAmount2Text = (TextView) findViewById(R.id.todayticketdetails_codeamount2);
        conditionDescText = (TextView) findViewById(R.id.todayticketdetails_conditiondesc);
        useTimeText = (TextView) findViewById(R.id.todayticketdetails_usetime);
        servicetimeLable = (LinearLayout) findViewById(R.id.todayticketdetails_servicetimelable);
        serviceTimeText = (TextView) findViewById(R.id.todayticketdetails_servicetime);
        organAddressLable = (LinearLayout) findViewById(R.id.todayticketdetails_organaddresslable);
        tipDescText = (TextView) findViewById(R.id.todayticketdetails_tipdesc);

        button = (CustormLoadingButton) findViewById(R.id.todayticketdetails_button);
        custormLoadingView = (CustormLoadingView) findViewById(R.id.todayticketdetails_loadingview);
        organDetailsView = (RelativeLayout) findViewById(R.id.todayticketdetails_organdetails);
        // The button starts disabled when the intent's periodStatus is "1"; setText applies the
        // same rule again after each details load.
        if ("1".equals(getIntent().getStringExtra("periodStatus"))) {
            button.setText("即将开始");
            button.setBackgroundResource(R.drawable._button_down);
            button.setEnabled(false);
        } else {
            button.setText("立即抢券");
        }

        // This is read here and dereferenced in onResume and in the click handlers, so the
        // launching intent must carry todayTicketEntity.
        todayTicketEntity = (TodayTicketEntity) getIntent().getSerializableExtra("todayTicketEntity");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty openId means the user is not logged in, so login opens first. The grab
                // continues only if login returns RESULT_OK; on any other result nothing more
                // happens.
                if (getUserEntity().getOpenId().equals("")) {
                    Intent intent = new Intent(TodayTicketDetailsActivity.this, LoginActivity.class);
                    requestActivityResult(intent, new ActivityRequestAdapter() {
                        @Override
                        public void onResultOk(Intent data) {
                            // The first card must be numeric, or Long.parseLong throws
                            // NumberFormatException. A user without cards counts as card 0.
                            long cardnum = Long.parseLong(getUserEntity().getCards().iterator().hasNext()
                                    ? getUserEntity().getCards().iterator().next() : "0");
                            // The user qualifies only if the first card number is at least the
                            // minimum card number. With a minimum of 5000, card 4999 gets the
                            // new-card-only toast and card 5000 goes on to the grab request.
                            long mincardnum = Long.parseLong(getUserEntity().getMinCardNumber());
                            if (mincardnum > cardnum) {
                                Toast.makeText(TodayTicketDetailsActivity.this, "抱歉，只有新卡用户才能参与活动", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    takeTicketRequst(getUserEntity().getOpenId(), todayTicketEntity.getShowId(), getUserEntity().getFirstCard());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } else {
                    // This is the same card rule as the post-login path, applied directly for a
                    // user who is already logged in.
                    long cardnum = Long.parseLong(getUserEntity().getCards().iterator().hasNext()
                            ? getUserEntity().getCards().iterator().next() : "0");
                    long mincardnum = Long.parseLong(getUserEntity().getMinCardNumber());
                    if (mincardnum > cardnum) {
                        Toast.makeText(TodayTicketDetailsActivity.this, "抱歉，只有新卡用户才能参与活动", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // The card sent comes from getFirstCard, a separate getter from the
                            // card number checked above.
                            takeTicketRequst(getUserEntity().getOpenId(), todayTicketEntity.getShowId(), getUserEntity().getFirstCard());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Retry reloads the details with the current openId and the same showId.
        custormLoadingView.setRetryOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ticketdetailRequst(getUserEntity().getOpenId(), todayTicketEntity.getShowId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so returning from login, the sold-out popup or any other
        // screen reloads the details and refreshes the remaining count and the button state.
        try {
            // Without an openId the request carries the fixed openid 1234567890, so a user who is
            // not logged in can still view the details.
            if ("".equals(getUserEntity().getOpenId())) {
                ticketdetailRequst("1234567890", todayTicketEntity.getShowId());
            } else {
                ticketdetailRequst(getUserEntity().getOpenId(), todayTicketEntity.getShowId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 券详情
     */
    private void ticketdetailRequst(String openid, String showId) throws JSONException {
        // The loading view covers the screen until a 0000 reply is applied. Any other code, a
        // parse error or a network failure switches it to its retry state, whose button calls this
        // method again.
        custormLoadingView.showLoading();
        TicketRequest request = new TicketRequest("https://api.shop.example/promotion/everyday/couponDetail");
        request.setEntity(request.createrTicketDetailParams(openid, showId));
        request.setIRequestListener(new JsonRequestListener() {
            @Override
            public void onSuccess(Object result) {
                JSONObject json = (JSONObject) result;
                try {
                    // Only header code 0000 means success; Gson then maps the body onto
                    // TicketDetailsEntity, which is kept in the field.
                    if (json.getJSONObject("header").getString("code").equals("0000")) {
                        Gson gson = new Gson();
                        ticketDetailsEntity = gson.fromJson(json.getJSONObject("body").toString(), TicketDetailsEntity.class);
                        setText(ticketDetailsEntity);
                        custormLoadingView.dismiss();
                    } else {
                        custormLoadingView.showRetry();
                        // The server's header desc becomes the retry message.
                        custormLoadingView.setRetryMessage(json.getJSONObject("header").getString("desc"));
                    }

                } catch (JSONException e) {
                    custormLoadingView.showRetry();
                    custormLoadingView.setRetryMessage("参数解析异常");
                }
            }

            @Override
            public void onFilure(Exception result) {
                custormLoadingView.showRetry();
                custormLoadingView.setRetryMessage("网络连接失败，请稍后重试");
                result.printStackTrace();
            }
        });
        request.execute();
        cancelRequest(request);
    }

    /**
     * 抢券
     */
    private void takeTicketRequst(String openId, String showId, String cardNumber) throws JSONException {
        // A loading indicator is shown here, and dismissLoading runs at the end of both callbacks,
        // including after a parse error.
        showLoading("正在加载...");
        TicketRequest request = new TicketRequest("https://api.shop.example/promotion/everyday/takeCoupon");
        request.setEntity(request.createrTakeTicketParams(openId, showId, cardNumber));
        request.setIRequestListener(new JsonRequestListener() {
            @Override
            public void onSuccess(Object result) {
                JSONObject json = (JSONObject) result;
                try {
                    // The header codes are 0000 for grabbed, 0001 for plan ended, 0002 for already
                    // taken and 0003 for sold out today. Any other code just shows the server's
                    // desc.
                    if (json.getJSONObject("header").getString("code").equals("0000")) {
                        //抢到了
                        String codeName = json.getJSONObject("body").getString("codeName");
                        String codeId = json.getJSONObject("body").getString("codeId");
                        Intent intent = new Intent(TodayTicketDetailsActivity.this, TodayTicketTakedActivity.class);
                        intent.putExtra("codeId", codeId);
                        intent.putExtra("codeName", codeName);
                        // Type "0" makes the popup show codeName with the success image.
                        intent.putExtra("type", "0");
                        startActivity(intent);
                        Toast.makeText(TodayTicketDetailsActivity.this, "抢到了", Toast.LENGTH_LONG).show();
                    } else if (json.getJSONObject("header").getString("code").equals("0001")) {
                        //卡券计划已经结束
                        Intent intent = new Intent(TodayTicketDetailsActivity.this, TodayTicketOverActivity.class);
                        intent.putExtra("title", "今日已结束");
                        Toast.makeText(TodayTicketDetailsActivity.this, json.getJSONObject("header").getString("desc"), Toast.LENGTH_LONG).show();
                        startActivity(intent);
                    } else if (json.getJSONObject("header").getString("code").equals("0002")) {
                        //已经参与过该活动
                        String codeId = json.getJSONObject("body").getString("codeId");
                        Intent intent = new Intent(TodayTicketDetailsActivity.this, TodayTicketTakedActivity.class);
                        intent.putExtra("codeId", codeId);
                        // Type "1" makes the popup show the already-taken message, so no codeName
                        // is passed here.
                        intent.putExtra("type", "1");
                        Toast.makeText(TodayTicketDetailsActivity.this, json.getJSONObject("header").getString("desc"), Toast.LENGTH_LONG).show();
                        startActivity(intent);
                    } else if (json.getJSONObject("header").getString("code").equals("0003")) {
                        //当天抢光了
                        Intent intent = new Intent(TodayTicketDetailsActivity.this, TodayTicketHasNoActivity.class);
                        Toast.makeText(TodayTicketDetailsActivity.this, json.getJSONObject("header").getString("desc"), Toast.LENGTH_LONG).show();
                        // When the sold-out popup returns RESULT_OK, this screen also finishes
                        // with RESULT_OK and passes the result on to its own caller. Closing the
                        // popup another way leaves this screen open.
                        requestActivityResult(intent, new ActivityRequestAdapter() {
                            @Override
                            public void onResultOk(Intent data) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });
                    } else {
                        Toast.makeText(TodayTicketDetailsActivity.this, json.getJSONObject("header").getString("desc"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    Toast.makeText(TodayTicketDetailsActivity.this, "参数解析异常", Toast.LENGTH_LONG).show();
                }
                dismissLoading();

            }

            @Override
            public void onFilure(Exception result) {
                System.out.print(result);
                Toast.makeText(TodayTicketDetailsActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
                dismissLoading();
            }
        });
        request.execute();
        cancelRequest(request);
    }

    /**
     * 赋值
     */
    private void setText(TicketDetailsEntity ticketDetailsEntity) {
        // This is called only after a successful details load, with the newly parsed entity.
        ImageLoader.getInstance().displayImage(ticketDetailsEntity.getOrganImg(), organImg);
        codeAmount1Text.setText(String.format("￥%s", ticketDetailsEntity.getCodeAmount()));
        codeNameText.setText(ticketDetailsEntity.getCodeName());
        surplusQtyText.setText(String.format("剩余%s张", ticketDetailsEntity.getSurplusQty()));
        // An organRange of "0" or "2" shows the usage-range row, which lists organAddress and
        // opens the child organ list for organCode. Any other value shows the single merchant row,
        // which opens the merchant web page. Each branch hides the other branch's views.
        if ("0".equals(ticketDetailsEntity.getOrganRange()) || "2".equals(ticketDetailsEntity.getOrganRange())) {
            organAddressLable.setVisibility(View.GONE);
            organRangeLable.setVisibility(View.VISIBLE);
            organRangeText.setText(ticketDetailsEntity.getOrganAddress());
            organRangeLable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TodayTicketDetailsActivity.this, OrginsChildActivity.class);
                    intent.putExtra("parentCode", ticketDetailsEntity.getOrganCode());
                    startActivity(intent);
                }
            });
            organDetailsView.setVisibility(View.GONE);
        } else {
            organAddressLable.setVisibility(View.VISIBLE);
            organDetailsView.setVisibility(View.VISIBLE);
            organDetailsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TodayTicketDetailsActivity.this, BaseWebActivity.class);
                    intent.putExtra("title", "商户详情");
                    // The location is read at tap time. If none is available, the URL carries only
                    // organcode; otherwise x is the longitude and y the latitude, e.g.
                    // organcode=A1&x=121.5&y=31.2.
                    Location location = LocationUtil.getLocation(TodayTicketDetailsActivity.this);
                    if (location == null) {
                        intent.putExtra("url", "https://api.shop.example/organ/organ/merchantdetail?organcode=" + ticketDetailsEntity.getOrganCode());
                    } else {
                        intent.putExtra("url", "https://api.shop.example/organ/organ/merchantdetail?organcode=" + ticketDetailsEntity.getOrganCode() + "&x=" + location.getLongitude() + "&y=" + location.getLatitude());
                    }
                    startActivity(intent);
                }
            });
            organRangeLable.setVisibility(View.GONE);
        }
        // This is checked before the sold-out rule, so a zero remaining count wins. With
        // periodStatus "1" and surplusQty "0", the button ends up reading 抢光了.
        if ("1".equals(getIntent().getStringExtra("periodStatus"))) {
            button.setBackgroundResource(R.drawable._button_down);
            button.setEnabled(false);
            button.setText("即将开抢");
        }
        // surplusQty is compared as the string "0", so only that exact text disables the button
        // here.
        if ("0".equals(ticketDetailsEntity.getSurplusQty())) {
            button.setBackgroundResource(R.drawable._button_down);
            button.setEnabled(false);
            button.setText("抢光了");
        }
        codeAmount2Text.setText(String.format("%s元", ticketDetailsEntity.getCodeAmount()));
        // Full-width semicolons in the condition text become line breaks, giving one condition per
        // line.
        conditionDescText.setText(ticketDetailsEntity.getConditionDesc().replace("；", "\n"));
        useTimeText.setText(ticketDetailsEntity.getUsedStartTime() + "至" + ticketDetailsEntity.getUsedEndTime());
        serviceTimeText.setText(ticketDetailsEntity.getServiceStartTime() + "——" + ticketDetailsEntity.getServieEndTime());
        // When both service times are 00:00:00 the service-time row is hidden, although its text
        // was set just above either way. Nothing here makes the row visible again.
        if ("00:00:00".equals(ticketDetailsEntity.getServiceStartTime()) && "00:00:00".equals(ticketDetailsEntity.getServieEndTime())) {
            servicetimeLable.setVisibility(View.GONE);
        }
        // Full-width semicolons in the tip text also become line breaks.
        tipDescText.setText(ticketDetailsEntity.getTipDesc().replace("；", "\n"));
    }

    /**
     * 商户详情
     */
    RelativeLayout organDetailsView;
    /**
     * 图片
     */
    ImageView organImg;
    /**
     * 金额
     */
    TextView codeAmount1Text;
    /**
     * 券名称
     */
    TextView codeNameText;
    /**
     * 剩余数量
     */
    TextView surplusQtyText;
    /**
     * 使用范围
     */
    LinearLayout organRangeLable;
    /**
     * This shows organAddress when the usage-range row is in use.
     */
    TextView organRangeText;
    /**
     * 券-面值
     */
    TextView codeAmount2Text;
    /**
     * 使用条件
     */
    TextView conditionDescText;
    /**
     * 有效期
     */
    TextView useTimeText;
    /**
     * 服务时间
     */
    LinearLayout servicetimeLable;
    /**
     * This shows the service start and end times joined by ——.
     */
    TextView serviceTimeText;
    /**
     * 其他提醒
     */
    TextView tipDescText;
    /**
     * 抢券
     */
    CustormLoadingButton button;
    /**
     * 数据加载
     */
    private CustormLoadingView custormLoadingView;
    /**
     * 券信息实体
     */
    TicketDetailsEntity ticketDetailsEntity;
    /**
     * 商家信息
     */
    LinearLayout organAddressLable;
    /**
     * 当前点击对象
     */
    TodayTicketEntity todayTicketEntity;
}
