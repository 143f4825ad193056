/*
 * Runs an hourly flash-sale screen. loadData fetches the list of sale periods, and setPeriods
 * picks one as a tab. refresh then fetches that period's details, and setText draws them and
 * restarts a one-second countdown. The countdown ticks on a Timer thread and posts each second
 * through timeoutHandler to the main thread; when it runs out, the handler calls loadData again,
 * so the cycle repeats. The buy button goes through seckill and takeSeckillRequest, whose response
 * code picks the next screen. Several result handlers reload the periods with flag "1" and set
 * nextPeriod.
 */
package com.garneren.android.activity.hourspike;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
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
import com.garneren.android.adapter.listview.CommonAdapter;
import com.garneren.android.adapter.listview.ViewHolder;
import com.garneren.android.model.HourSpickeDetailsEntitiy;
import com.garneren.android.model.OrganEntitiy;
import com.garneren.android.model.PeriodEntity;
import com.garneren.android.request.TicketRequest;
import com.garneren.android.view.CustormLoadingButton;
import com.garneren.android.view.CustormLoadingView;
import com.garneren.android.view.SearchListView;
import com.garneren.android.view.SpikeTabsView;
import com.garneren.library.core.ActivityRequestAdapter;
import com.garneren.library.core.PermissionRequestAdapter;
import com.garneren.library.http.listener.JsonRequestListener;
import com.garneren.library.utils.LocationUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HourSpikeActivity extends BaseActivity {

    SpikeTabsView period;
    TextView statusText;
    TextView codeQtyText;
    TextView codeAmountText;
    LinearLayout timelable;
    TextView timeText;
    ImageView showImg;
    TextView codeNameText;
    TextView takeStatusText;
    SearchListView organList;
    TextView exchangeDescText;
    TextView tipDescText;
    TextView useTimeText;
    CustormLoadingButton loadingButton;
    RelativeLayout organs;
    /**
     * The periods from the last successful period-list response, in the order the server sent
     * them; tab positions index into this list.
     */
    List<PeriodEntity> periodList;
    /**
     * Details of the selected period from the last successful detail response. The click handlers
     * and seckill read it, so they expect a detail response to have arrived first.
     */
    HourSpickeDetailsEntitiy hourSpickeDetailsEntitiy;
    /**
     * Set from the detail response when takeStatus is "0", or from a successful take. It is passed
     * on to the order and payment screens.
     */
    String orderNumber;
    String orderAmount;
    /**
     * True when the tab chosen by the first pass of setPeriods is the last one. takeSeckillRequest
     * uses it for code "0003" to choose between the two result screens.
     */
    boolean isLast;
    /**
     * Becomes "1" before any period reload with flag "1". While it is "1", setText hides the
     * countdown row whatever the period status is.
     */
    String nextPeriod;
    RelativeLayout rl;
    LinearLayout spikeOver;
    TextView hourText, minuteText, secondText;
    /**
     * Seconds left on the countdown. setText writes it on the main thread, and the timer task
     * reads and decrements it on the Timer thread.
     */
    int time;
    String periodId;
    String periodStatus;
    /**
     * The running countdown. setText cancels it before starting a new one, so only one task ticks
     * at a time.
     */
    Timer timer;
    private CustormLoadingView loadingView;
    /**
     * Built on the main thread during construction, so messages sent from the Timer thread are
     * handled where views may be touched. Code 0 carries the seconds left in arg1 for display; any
     * other code reloads the periods.
     */
    Handler timeoutHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                int time = msg.arg1;
                setTimeText(time);
            } else {
                loadData();
            }
        }

    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_hourspike);
        // Toolbar with a title and back mode. The buy button starts disabled with the "coming
        // soon" label until setText receives a running period.
        initToolbar("整点秒杀", -1, MODE_BACK);
        period = findViewById(R.id.hoursspike_period);
        loadingView = findViewById(R.id.hoursspike_loadingview);
        spikeOver = findViewById(R.id.hoursspike_over);

        period.setOnItemClickListener(new SpikeTabsView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Selecting a tab makes that period current and requests its details. periodStatus
                // becomes "0" for every tab except the last index of periodList, which gets "1".
                // For example, with 3 periods, tapping position 1 gives "0" and tapping position 2
                // gives "1".
                PeriodEntity p = periodList.get(position);
                periodId = p.getPeriodId();
                periodStatus = p.getPeriodStatus();
                periodStatus = position < periodList.size() - 1 ? "0" : "1";
                refresh();
            }
        });

        loadingView.setRetryOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        showImg = findViewById(R.id.hoursspike_showimg);
        rl = findViewById(R.id.hoursspike_rl);
        statusText = findViewById(R.id.hoursspike_status);
        codeAmountText = findViewById(R.id.hoursspike_codeamt);
        codeQtyText = findViewById(R.id.hoursspike_codeqty);
        timelable = findViewById(R.id.hoursspike_timelable);
        timeText = findViewById(R.id.hoursspike_time);
        hourText = findViewById(R.id.hoursspike_hour);
        minuteText = findViewById(R.id.hoursspike_minute);
        secondText = findViewById(R.id.hoursspike_second);
        codeNameText = findViewById(R.id.hoursspike_codename);
        takeStatusText = findViewById(R.id.hoursspike_takestatus);
        organList = findViewById(R.id.hoursspike_organlist);
        useTimeText = findViewById(R.id.hoursspike_usetime);
        exchangeDescText = findViewById(R.id.hoursspike_exchangedesc);
        tipDescText = findViewById(R.id.hoursspike_tipdesc);
        loadingButton = findViewById(R.id.hoursspike_okbtn);
        loadingButton.setText("即将开抢");
        loadingButton.setEnabled(false);
        loadingButton.setBackgroundResource(R.drawable._button_down);

        // Opens the order screen with the order number and amount that setText stored when
        // takeStatus was "0".
        takeStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HourSpikeActivity.this, SpikeOrderActivity.class);
                intent.putExtra("orderNumber", orderNumber);
                intent.putExtra("orderAmount", orderAmount);
                startActivity(intent);
            }
        });
        loadingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty open id sends the user to LoginActivity first. The sale attempt then
                // runs only if that screen returns an OK result.
                if (getUserEntity().getOpenId().equals("")) {
                    Intent intent = new Intent(HourSpikeActivity.this, LoginActivity.class);
                    HourSpikeActivity.this.requestActivityResult(intent, new ActivityRequestAdapter() {
                        @Override
                        public void onResultOk(Intent data) {
                            seckill();
                        }
                    });
                } else {
                    seckill();
                }

            }
        });

        organs = findViewById(R.id.hoursspike_organs);
        organs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An isParent value of 1 opens the child-organ list, keyed by the parent codes.
                // Any other value opens the web detail page of the first organ through
                // getLocation.
                if (1 == hourSpickeDetailsEntitiy.getIsParent()) {
                    Intent intent = new Intent(HourSpikeActivity.this, OrginsChildActivity.class);
                    intent.putExtra("parentCode", hourSpickeDetailsEntitiy.getParentCodeList());
                    startActivity(intent);
                } else {
                    getLocation();
                }
            }
        });

    }

    /**
     * Shows the detail page for the first shop in the list, with the position added when a
     * location fix is available.
     */
    private void getLocation() {
        // When LocationUtil.checkLocation passes, the page waits for the fine-location permission
        // request to finish and then reads a fix. In the callback, a non-null fix appends x as
        // longitude and y as latitude to the page address; otherwise the address carries only the
        // organ code. The granted array is not inspected.
        if (LocationUtil.checkLocation(HourSpikeActivity.this)) {
            requestPermissions(new PermissionRequestAdapter() {
                @Override
                public void onResult(@NonNull String[] permission, int[] granteds) {
                    Location location = LocationUtil.getLocation(HourSpikeActivity.this);
                    Intent intent = new Intent(HourSpikeActivity.this, BaseWebActivity.class);
                    intent.putExtra("title", "商户详情");
                    if (location == null) {
                        intent.putExtra("url", "https://api.spike-shop.example/organ/organ/merchantdetail?organcode="
                                + hourSpickeDetailsEntitiy.getOrganList().get(0).getOrganCode());
                    } else {
                        intent.putExtra("url", "https://api.spike-shop.example/organ/organ/merchantdetail?organcode="
                                + hourSpickeDetailsEntitiy.getOrganList().get(0)
                                .getOrganCode() + "&x=" + location.getLongitude() + "&y=" + location.getLatitude());
                    }
                    startActivity(intent);
                }

            }, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            // When the location check fails, the page opens at once without coordinates.
            Intent intent = new Intent(HourSpikeActivity.this, BaseWebActivity.class);
            intent.putExtra("title", "商户详情");
            intent.putExtra("url", "https://api.spike-shop.example/organ/organ/merchantdetail?organcode="
                    + hourSpickeDetailsEntitiy.getOrganList().get(0)
                    .getOrganCode());
            startActivity(intent);
        }
    }

    @Override
    protected void loadData() {
        try {
            // Users with an empty open id get the fixed id string in its place. Flag "0" requests
            // the normal period list; the reloads that follow a sale result use "1".
            if ("".equals(getUserEntity().getOpenId())) {
                periodListRequest("1234567890", "0");
            } else {
                periodListRequest(getUserEntity().getOpenId(), "0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-requests the details of the current periodId on every return to this screen, so the
        // counts and the button reflect purchases made on other screens.
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would go on ticking and reloading for a screen that is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void setPeriods(List<PeriodEntity> data) {
        // Chooses a tab in three passes. The first pass takes the first period with status "0";
        // otherwise the first with "1"; otherwise index 0. For example, statuses ["-1","0","1"]
        // select index 1 with isLast false, and ["-1","-1","1"] fall through to the second pass
        // and select index 2.
        period.setData(data);
        for (int i = 0; i < data.size(); i++) {
            if ("0".equals(data.get(i).getPeriodStatus())) {
                period.setCurrentItem(i);
                PeriodEntity p = data.get(i);
                periodId = p.getPeriodId();
                periodStatus = p.getPeriodStatus();
                // Same override as the tab click: periodStatus becomes "0" unless this is the last
                // tab in periodList, in which case it becomes "1".
                periodStatus = i < periodList.size() - 1 ? "0" : "1";
                refresh();
                // Only the first pass sets isLast; the other two passes leave its previous value.
                if (i == data.size() - 1) {
                    isLast = true;
                } else {
                    isLast = false;
                }
                return;
            }
        }

        for (int i = 0; i < data.size(); i++) {
            if ("1".equals(data.get(i).getPeriodStatus())) {
                period.setCurrentItem(i);
                PeriodEntity p = data.get(i);
                periodId = p.getPeriodId();
                periodStatus = p.getPeriodStatus();
                periodStatus = i < periodList.size() - 1 ? "0" : "1";
                refresh();
                return;
            }
        }

        // None of the periods has status "0" or "1". The first one is shown with its server status
        // kept. Empty data selects nothing and sends no detail request.
        if (data.size() > 0) {
            period.setCurrentItem(0);
            PeriodEntity p = data.get(0);
            periodId = p.getPeriodId();
            periodStatus = p.getPeriodStatus();
            refresh();
        }
    }

    private void seckill() {
        try {
            // A takeStatus of "0" goes straight to the payment screen for the stored order instead
            // of taking a new coupon. The result callback only calls the adapter's default
            // handling.
            if ("0".equals(hourSpickeDetailsEntitiy.getTakeStatus())) {
                Intent intent = new Intent(HourSpikeActivity.this, SpiketakedPayActivity.class);
                intent.putExtra("orderNumber", orderNumber);
                intent.putExtra("orderAmount", orderAmount);
                HourSpikeActivity.this.requestActivityResult(intent, new ActivityRequestAdapter() {
                    @Override
                    public void onResultOk(Intent data) {
                        super.onResultOk(data);
                    }
                });
            } else {
                // The card string must parse as a long; a non-numeric card throws
                // NumberFormatException here, which the JSONException catch below does not handle.
                // A user without cards counts as card 0.
                long cardnum = Long.parseLong(getUserEntity().getCards().iterator().hasNext()
                        ? getUserEntity().getCards().iterator().next() : "0");
                // A minimum card number that fails to parse stays 0, so any card of 0 or more
                // passes the check.
                long mincardnum = 0;
                try {
                    mincardnum = Long.parseLong(getUserEntity().getMinCardNumber());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Only cards numbered at or above the minimum may take part. For example, with a
                // minimum of 1000, card 950 gets the toast and card 1200 sends the take request.
                if (mincardnum > cardnum) {
                    Toast.makeText(this, "抱歉，只有新卡用户才能参与活动", Toast.LENGTH_SHORT).show();
                } else {

                    takeSeckillRequest(getUserEntity().getOpenId(), getUserEntity().getFirstCard(),
                            periodId, hourSpickeDetailsEntitiy.getShowId());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void periodListRequest(String openId, String periodFlag) throws JSONException {
        // Shows the loading view, which stays up until a response either dismisses it or switches
        // it to retry. A failure or an unknown code leaves the retry button there, and the button
        // calls loadData.
        loadingView.showLoading();
        TicketRequest request = new TicketRequest("https://api.spike-shop.example/promotion/seckill/seckillPeriods");
        // The timeout is in milliseconds, here 10 seconds; the detail request uses the same value.
        request.setOutTime(10000);
        request.setEntity(request.createrSeckillPeriodsParams(openId, periodFlag));
        request.setIRequestListener(new JsonRequestListener() {
            @Override
            public void onFilure(Exception result) {
                System.out.print(result);
                loadingView.showRetry();
                loadingView.setRetryMessage("网络连接失败，请稍后重试");
            }

            @Override
            public void onSuccess(Object result) {
                JSONObject json = (JSONObject) result;
                try {
                    // Header code "0000" carries body.periodList, which Gson parses into
                    // PeriodEntity objects and setPeriods then applies, hiding the sale-over
                    // panel.
                    if (json.getJSONObject("header").getString("code").equals("0000")) {
                        Gson gson = new Gson();
                        periodList = gson.fromJson(json.getJSONObject("body").getJSONArray
                                ("periodList").toString(), new TypeToken<List<PeriodEntity>>() {
                        }.getType());

                        setPeriods(periodList);
                        spikeOver.setVisibility(View.GONE);
                        loadingView.dismiss();
                    } else if (json.getJSONObject("header").getString("code").equals("0001")) {
                        spikeOver.setVisibility(View.VISIBLE);
                        loadingView.dismiss();
                    } else if (json.getJSONObject("header").getString("code").equals("0002")) {
                        nextPeriod = "1";
                        try {
                            if ("".equals(getUserEntity().getOpenId())) {
                                periodListRequest("1234567890", "1");
                            } else {
                                periodListRequest(getUserEntity().getOpenId(), "1");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        loadingView.showRetry();
                        // Any other code shows the server's header description on the retry view.
                        loadingView.setRetryMessage(json.getJSONObject("header").getString("desc"));
                    }

                } catch (JSONException e) {
                    loadingView.showRetry();
                    loadingView.setRetryMessage("参数解析异常");
                }
            }
        });
        request.execute();
        HourSpikeActivity.this.cancelRequest(request);
    }

    public void refresh() {
        try {
            if ("".equals(getUserEntity().getOpenId())) {
                // Users without an open id send the fixed string as both the open id and the card
                // number.
                seckillDetailRequest("1234567890", "1234567890", periodId);
            } else {
                // Uses the first card in getCards(), or no card number for a user without cards.
                seckillDetailRequest(getUserEntity().getOpenId(), getUserEntity().getFirstCard(), periodId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void seckillDetailRequest(String openId, String cardNumber, String periodId) throws JSONException {
        TicketRequest request = new TicketRequest("https://api.spike-shop.example/promotion/seckill/seckillDetail");
        request.setOutTime(10000);
        request.setEntity(request.createrSeckillDetailsParams(openId, cardNumber, periodId));
        request.setIRequestListener(new JsonRequestListener() {
            @Override
            public void onFilure(Exception result) {
                System.out.print(result);
            }

            @Override
            public void onSuccess(Object result) {
                JSONObject json = (JSONObject) result;
                try {
                    // Only code "0000" updates the screen. Other codes, parse errors and failures
                    // leave the previous details and countdown in place.
                    if (json.getJSONObject("header").getString("code").equals("0000")) {
                        Gson gson = new Gson();
                        hourSpickeDetailsEntitiy = gson.fromJson(json.getJSONObject("body").toString(), HourSpickeDetailsEntitiy.class);

                        setText(hourSpickeDetailsEntitiy);

                    }

                } catch (JSONException e) {
                }
            }
        });
        request.execute();
        HourSpikeActivity.this.cancelRequest(request);
    }

    private void takeSeckillRequest(String openId, String cardNumber, String periodId, String showId) throws
            JSONException {
        // Shows a blocking loading dialog. Every success path reaches dismissLoading at the end,
        // including a parse error, and the failure path dismisses it too.
        showLoading("正在加载...");
        TicketRequest request = new TicketRequest("https://api.spike-shop.example/Promotion/seckill/takecoupon");
        request.setEntity(request.createrSeckillParams(openId, cardNumber, periodId, showId));
        request.setIRequestListener(new JsonRequestListener() {
            @Override
            public void onFilure(Exception result) {
                Toast.makeText(HourSpikeActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
                HourSpikeActivity.this.dismissLoading();
            }

            @Override
            public void onSuccess(Object result) {
                JSONObject json = (JSONObject) result;
                try {
                    // Code "0000" means the coupon was taken. The order number and amount are kept
                    // so the take-status link and payment screens can reuse them, and the order
                    // screen opens.
                    if (json.getJSONObject("header").getString("code").equals("0000")) {
                        orderNumber = json.getJSONObject("body").getString("orderNumber");
                        orderAmount = json.getJSONObject("body").getString("orderAmount");
                        Intent intent = new Intent(HourSpikeActivity.this, SpikeOrderActivity.class);
                        intent.putExtra("orderNumber", orderNumber);
                        intent.putExtra("orderAmount", orderAmount);
                        Toast.makeText(HourSpikeActivity.this, "秒杀成功", Toast.LENGTH_LONG).show();
                        startActivity(intent);
                        loadingButton.setText("立即秒杀");
                    } else if (json.getJSONObject("header").getString("code").equals("0001")) {
                        Intent intent = new Intent(HourSpikeActivity.this, SpikeHasNoActivity.class);
                        Toast.makeText(HourSpikeActivity.this, json.getJSONObject("header").getString("desc"),
                                Toast.LENGTH_LONG).show();
                        loadingButton.setBackgroundColor(Color.parseColor("#ED4545"));
                        HourSpikeActivity.this.requestActivityResult(intent, new ActivityRequestAdapter() {
                            @Override
                            public void onResultOk(Intent data) {
                                nextPeriod = "1";
                                try {
                                    if ("".equals(getUserEntity().getOpenId())) {
                                        periodListRequest("1234567890", "1");
                                    } else {
                                        periodListRequest(getUserEntity().getOpenId(), "1");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else if (json.getJSONObject("header").getString("code").equals("0002")) {
                        Intent intent = new Intent(HourSpikeActivity.this, SpiketakedPayActivity.class);
                        intent.putExtra("orderNumber", orderNumber);
                        intent.putExtra("orderAmount", orderAmount);
                        Toast.makeText(HourSpikeActivity.this, json.getJSONObject("header").getString("desc"),
                                Toast.LENGTH_LONG).show();
                        startActivity(intent);
                    } else if (json.getJSONObject("header").getString("code").equals("0003")) {
                        if (isLast) {
                            Intent intent = new Intent(HourSpikeActivity.this, SpikeHasNoActivity.class);
                            Toast.makeText(HourSpikeActivity.this, json.getJSONObject("header").getString("desc"),
                                    Toast.LENGTH_LONG).show();
                            HourSpikeActivity.this.requestActivityResult(intent, new ActivityRequestAdapter() {
                                @Override
                                public void onResultOk(Intent data) {
                                    nextPeriod = "1";
                                    try {
                                        if ("".equals(getUserEntity().getOpenId())) {
                                            periodListRequest("1234567890", "1");
                                        } else {
                                            periodListRequest(getUserEntity().getOpenId(), "1");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            Intent intent = new Intent(HourSpikeActivity.this, SpikeOverActivity.class);
                            Toast.makeText(HourSpikeActivity.this, json.getJSONObject("header").getString("desc"),
                                    Toast.LENGTH_LONG).show();
                            startActivity(intent);
                        }
                    } else if (json.getJSONObject("header").getString("code").equals("0004")) {
                        Intent intent = new Intent(HourSpikeActivity.this, SpiketakedActivity.class);
                        Toast.makeText(HourSpikeActivity.this, json.getJSONObject("header").getString("desc"),
                                Toast.LENGTH_LONG).show();
                        HourSpikeActivity.this.requestActivityResult(intent, new ActivityRequestAdapter() {
                            @Override
                            public void onResultOk(Intent data) {
                                nextPeriod = "1";
                                try {
                                    periodListRequest(getUserEntity().getOpenId(), "1");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(HourSpikeActivity.this, json.getJSONObject("header").getString("desc"), Toast
                                .LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    Toast.makeText(HourSpikeActivity.this, "数据解析异常", Toast.LENGTH_LONG).show();
                }
                dismissLoading();
            }
        });
        request.execute();
        HourSpikeActivity.this.cancelRequest(request);
    }

    private void setText(HourSpickeDetailsEntitiy hourSpickeDetailsEntitiy) {

        // Stops the previous countdown before the new one starts, so two tasks never post ticks
        // together.
        if (timer != null) {
            timer.cancel();
        }

        // Taken count = total quantity − remaining. For example, codeQty "100" and surplusQty "37"
        // show 63. Both strings must parse as integers, or Integer.parseInt throws before anything
        // is drawn.
        int qty = Integer.parseInt(hourSpickeDetailsEntitiy.getCodeQty()) - Integer.parseInt
                (hourSpickeDetailsEntitiy.getSurplusQty());
        // Status "-1" is a finished period: the countdown is hidden and the button is disabled
        // with the taken count shown.
        if ("-1".equals(hourSpickeDetailsEntitiy.getPeriodStatus())) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("已结束");
            rl.setBackgroundColor(Color.TRANSPARENT);
            timelable.setVisibility(View.GONE);
            loadingButton.setText("已结束");
            loadingButton.setEnabled(false);
            loadingButton.setBackgroundResource(R.drawable._button_down);
            codeQtyText.setText(String.format("已抢%s张", "" + qty));
        } else if ("0".equals(hourSpickeDetailsEntitiy.getPeriodStatus())) {
            statusText.setVisibility(View.GONE);
            timelable.setVisibility(View.VISIBLE);
            timeText.setText("距离结束还剩  ");
            rl.setBackgroundColor(0x60000000);
            loadingButton.setText("立即秒杀");
            loadingButton.setEnabled(true);
            loadingButton.setBackgroundResource(R.drawable._button);
            codeQtyText.setText(String.format("已抢%s张", "" + qty));
            if ("0".equals(hourSpickeDetailsEntitiy.getSurplusQty())) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("已抢光");
                rl.setBackgroundColor(Color.TRANSPARENT);
                timelable.setVisibility(View.GONE);
                loadingButton.setText("已抢光");
                loadingButton.setEnabled(false);
                loadingButton.setBackgroundResource(R.drawable._button_down);
            }
        } else if ("1".equals(hourSpickeDetailsEntitiy.getPeriodStatus())) {
            statusText.setVisibility(View.GONE);
            timelable.setVisibility(View.VISIBLE);
            timeText.setText("距离开始还剩  ");
            rl.setBackgroundColor(0x60000000);
            loadingButton.setText("即将开抢");
            loadingButton.setEnabled(false);
            loadingButton.setBackgroundResource(R.drawable._button_down);
            codeQtyText.setText("");
        } else if ("2".equals(hourSpickeDetailsEntitiy.getPeriodStatus())) {
            statusText.setVisibility(View.GONE);
            timelable.setVisibility(View.GONE);
            timeText.setText("距离开始还剩  ");
            rl.setBackgroundColor(0x60000000);
            loadingButton.setEnabled(false);
            loadingButton.setBackgroundResource(R.drawable._button_down);
            codeQtyText.setText("");
        }
        ImageLoader.getInstance().displayImage(hourSpickeDetailsEntitiy.getShowImg(), showImg);
        codeAmountText.setText(hourSpickeDetailsEntitiy.getCodeAmount());
        try {
            // nextTime is read as seconds and truncated, so "3599.7" gives 3599. A null keeps the
            // old value of time, yet the timer still restarts from it.
            if (hourSpickeDetailsEntitiy.getNextTime() != null) {
                time = (int) Double.parseDouble(hourSpickeDetailsEntitiy.getNextTime());
            }
        } catch (NumberFormatException e) {
            // An unparsable nextTime ends the method here. No countdown runs, and the name, take
            // status, organ list, dates and descriptions keep their previous values.
            return;
        }
        startTimer();
        codeNameText.setText(hourSpickeDetailsEntitiy.getCodeName());
        // A takeStatus of "0" shows the link to the existing order and stores its number, with
        // codeAmount as the amount. seckill later treats this state as going to payment.
        if ("0".equals(hourSpickeDetailsEntitiy.getTakeStatus())) {
            takeStatusText.setVisibility(View.VISIBLE);
            orderNumber = hourSpickeDetailsEntitiy.getOrderNumber();
            orderAmount = hourSpickeDetailsEntitiy.getCodeAmount();
        } else {
            takeStatusText.setVisibility(View.GONE);
        }
        // A non-empty title replaces the organ list with a single row showing the title.
        if (hourSpickeDetailsEntitiy.getTitle() != null && !hourSpickeDetailsEntitiy.getTitle().equals("")) {
            List<OrganEntitiy> titleOrgans = new ArrayList<>();
            titleOrgans.add(new OrganEntitiy(hourSpickeDetailsEntitiy.getTitle()));
            organList.setAdapter(new CommonAdapter<OrganEntitiy>(this, titleOrgans, R.layout
                    .item_hourspike_organlist) {
                @Override
                public void convert(ViewHolder holder, OrganEntitiy organEntitiy, int position, View
                        convertView) {
                    holder.setText(R.id.item_hourspike_organlist_organname, organEntitiy.getOrganName());
                }
            });
        } else {
            organList.setAdapter(new CommonAdapter<OrganEntitiy>(this, hourSpickeDetailsEntitiy.getOrganList(),
                    R.layout.item_hourspike_organlist) {
                @Override
                public void convert(ViewHolder holder, OrganEntitiy organEntitiy, int position, View
                        convertView) {
                    holder.setText(R.id.item_hourspike_organlist_organname, organEntitiy.getOrganName());
                }
            });
        }

        useTimeText.setText(hourSpickeDetailsEntitiy.getUsedStartTime() + "——" + hourSpickeDetailsEntitiy
                .getUsedEndTime());
        exchangeDescText.setText(hourSpickeDetailsEntitiy.getExchangeDesc());
        tipDescText.setText(hourSpickeDetailsEntitiy.getTipDesc());
        // Applied last, so once nextPeriod is "1" the countdown row stays hidden even for a
        // running or upcoming period.
        if ("1".equals(nextPeriod)) {
            timelable.setVisibility(View.GONE);
        }
    }

    /**
     * Splits seconds into zero-padded hours, minutes and seconds. For example, 3725 gives 3725 /
     * 3600 = 1 → "01", then 125 / 60 = 2 → "02", then 3725 % 60 = 5 → "05". Hours of 100 or more
     * print three digits.
     */
    void setTimeText(int time) {
        if (time / 3600 < 10) {
            hourText.setText("0" + time / 3600);
        } else {
            hourText.setText("" + time / 3600);
        }

        if ((time % 3600) / 60 < 10) {
            minuteText.setText("0" + (time % 3600) / 60);
        } else {
            minuteText.setText("" + (time % 3600) / 60);
        }

        if (time % 60 < 10) {
            secondText.setText("0" + time % 60);
        } else {
            secondText.setText("" + time % 60);
        }
    }

    public void startTimer() {
        timer = new Timer();//new一个Timer计时器
        // Runs on the Timer's own thread, so it only posts messages; timeoutHandler does the view
        // work on the main thread.
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // counts down once per second; when it runs out, reload the periods
                if (time < 0) {
                    Message msg = timeoutHandler.obtainMessage();
                    msg.what = 1;
                    timeoutHandler.sendMessage(msg);
                    timer.cancel();
                } else {
                    Message msg = timeoutHandler.obtainMessage();
                    msg.what = 0;
                    msg.arg1 = time;
                    timeoutHandler.sendMessage(msg);
                }
                time--;
            }
        };
        // The first tick fires at once, and later ticks come every 1000 ms.
        timer.schedule(task, 0, 1000);
    }


}
