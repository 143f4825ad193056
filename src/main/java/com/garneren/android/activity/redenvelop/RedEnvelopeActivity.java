/*
 * Shows a red-envelope popup in one of three panels chosen by the "status" launch extra, and lets
 * a signed-in user try to grab the envelope with a network request. The launch extras and the
 * server reply drive the same panels. A "not yet" or "finished" answer shows the no-red panel and
 * may start a per-second countdown. A first or repeated grab passes the amount to
 * RedenvelopeResultActivity and closes this popup. The countdown Timer thread only decrements the
 * time field and posts messages, timeoutHandler does every view change, and onDestroy stops the
 * timer.
 */
package com.garneren.android.activity.redenvelop;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.PopupFromCenterActivty;
import com.garneren.android.activity.login.LoginActivity;
import com.garneren.android.request.CustomerRequest;
import com.garneren.library.http.listener.JsonRequestListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢红包界面
 */
public class RedEnvelopeActivity extends PopupFromCenterActivty {
    /**
     * The three panels: each launch branch shows one of them and hides the other two.
     */
    private View red;
    private View noRed;
    private View neverRed;
    private ImageView openBg;
    private ImageView noRedBgIv;
    private ImageView neverBgIv;
    private ImageView openImg;

    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;
    /**
     * Seconds left in the countdown, decremented on the Timer thread; the handler gets each value
     * through msg.arg1 rather than reading this field.
     */
    int time;
    /**
     * Holds the Timer of the most recently started countdown; null until startTimer gets a numeric
     * value.
     */
    Timer timer;
    /**
     * Envelope id sent with the grab request; the status "3" branch never sets it.
     */
    String redEnvelopeId;

    @Override
    protected void initView() {
        statusBarCoverActivity();
        setContentView(R.layout.activity_redenvelope);
        // popupView is set here, ahead of startPopupView() at the end of this method.
        popupView = findViewById(R.id.redenvelope_content);
        noRed = findViewById(R.id.redenvelope_nored);
        red = findViewById(R.id.redenvelope_red);
        neverRed = findViewById(R.id.redenvelope_neverred);
        openBg = (ImageView) findViewById(R.id.redenvelope_redbg);
        noRedBgIv = (ImageView) findViewById(R.id.redenvelope_noredbg);
        neverBgIv=(ImageView) findViewById(R.id.redenvelope_neverbg);
        openImg = (ImageView) findViewById(R.id.redenvelope_openimg);
        hourText = (TextView) findViewById(R.id.redenvelope_hour);
        minuteText = (TextView) findViewById(R.id.redenvelope_minute);
        secondText = (TextView) findViewById(R.id.redenvelope_second);
        
        // "0" shows the openable envelope, "1" and "2" show the no-red panel with different
        // backgrounds and an optional countdown, and "3" shows the never-red panel; any other
        // value leaves the panels as the layout defines them.
        String status = getIntent().getStringExtra("status");
        if ("0".equals(status)) {
            redEnvelopeId = getIntent().getStringExtra("redEnvelopeId");
            noRed.setVisibility(View.GONE);
            red.setVisibility(View.VISIBLE);
            neverRed.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(
                    "drawable://2130903180", openBg);

            ImageLoader.getInstance().displayImage(
                    "drawable://2130903183", openImg);
            
        } else if ("1".equals(status)) {
            redEnvelopeId = getIntent().getStringExtra("redEnvelopeId");
            String nextTime = getIntent().getStringExtra("nextTime");
            
            ImageLoader.getInstance().displayImage(
                    "drawable://2130903186", noRedBgIv);
            noRed.setVisibility(View.VISIBLE);
            red.setVisibility(View.GONE);
            neverRed.setVisibility(View.GONE);
            // The cast truncates, so "0.7" gives 0 and starts no countdown, while "90.5" starts
            // one from 90.
            if ((int)Double.parseDouble(nextTime)!=0) {
                startTimer(nextTime);
            }
        } else if ("2".equals(status)) {
            redEnvelopeId = getIntent().getStringExtra("redEnvelopeId");
            String nextTime = getIntent().getStringExtra("nextTime");
            
            // Same handling as status "1"; only the background image differs.
            ImageLoader.getInstance().displayImage(
                    "drawable://2130903185", noRedBgIv);
            noRed.setVisibility(View.VISIBLE);
            red.setVisibility(View.GONE);
            neverRed.setVisibility(View.GONE);
            if ((int)Double.parseDouble(nextTime)!=0) {
                startTimer(nextTime);
            }
        } else if ("3".equals(status)) {
            noRed.setVisibility(View.GONE);
            red.setVisibility(View.GONE);
            neverRed.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(
                    "drawable://2130903182", neverBgIv);
        }

        startPopupView();
    }

    /**
     * 点击关闭
     * 
     * @param view
     */
    public void redenvelopeCloseOnclick(View view) {
        finish();
    }

    /**
     * 点击开启
     * 
     * @param view
     */
    public void redenvelopeOpenOnclick(View view) {
        // An empty openId sends the user to LoginActivity instead of grabbing; the grab is not
        // retried after login.
        if ("".equals(getUserEntity().getOpenId())) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        } else {
            try {
                // The request uses the first card of the user, or no card number for a user
                // without cards.
                redEnvelopeAmtRequest(getUserEntity().getOpenId(),getUserEntity().getFirstCard(),redEnvelopeId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Posts the grab request and, when it answers, either updates this popup or opens the result
     * screen; the loading dialog shown here is dismissed in both listener callbacks.
     */
    private void redEnvelopeAmtRequest(String openId, String cardNumber,final String redEnvelopeId) throws JSONException {

        showLoading("正在加载...");
        CustomerRequest request = new CustomerRequest(
                "https://cusaapi.service.example/promotion/redenvelope/robredenvelope");
        request.setOutTime(10000);
        request.setEntity(request.createrObredEnvelopeParams(openId,cardNumber,
                redEnvelopeId));
        request.setIRequestListener(new JsonRequestListener() {

            @Override
            public void onFilure(Exception ex) {
                System.out.print(ex);
                Toast.makeText(RedEnvelopeActivity.this, "网络连接失败，请稍后重试",
                        Toast.LENGTH_SHORT).show();
                dismissLoading();
            }

            @Override
            public void onSuccess(Object result) {
                JSONObject resultObject = (JSONObject) result;
                try {
                    JSONObject headerObject = resultObject
                            .getJSONObject("header");
                    // "0001" and "0002" keep the user here with a countdown, "0003" and "0004"
                    // open the result screen, and any other code shows the server's desc text.
                    if (headerObject.getString("code").equals("0001")) {
                        //未到时间
                        JSONObject body=resultObject.getJSONObject("body");
                        String nextTime = body.getString("nextTime");
                        
                        ImageLoader.getInstance().displayImage(
                                "drawable://2130903186", noRedBgIv);
                        noRed.setVisibility(View.VISIBLE);
                        red.setVisibility(View.GONE);
                        // nextTime from the reply is truncated the same way as the launch extra,
                        // so a value under one second starts no countdown.
                        if ((int)Double.parseDouble(nextTime)!=0) {
                            startTimer(nextTime);
                        }
                    } else if (headerObject.getString("code").equals("0002")) {
                        //红包领取结束
                        JSONObject body=resultObject.getJSONObject("body");
                        String nextTime = body.getString("nextTime");
                        
                        ImageLoader.getInstance().displayImage(
                                "drawable://2130903185", noRedBgIv);
                        noRed.setVisibility(View.VISIBLE);
                        red.setVisibility(View.GONE);
                        if ((int)Double.parseDouble(nextTime)!=0) {
                            startTimer(nextTime);
                        }
                    } else if (headerObject.getString("code").equals("0003")) {
                        //第一次领取
                        Intent intent = new Intent(getApplicationContext(),
                                RedenvelopeResultActivity.class);
                        JSONObject body=resultObject.getJSONObject("body");
                        String redEnvelopeAmt=body.getString("redEnvelopeAmt");
                        intent.putExtra("redEnvelopeAmt", redEnvelopeAmt);
                        intent.putExtra("redEnvelopeId", redEnvelopeId);
                        // "0" marks a first grab and "1" a repeat; RedenvelopeResultActivity uses
                        // it to pick its label and share wording.
                        intent.putExtra("times", "0");
                        startActivity(intent);
                        // The popup closes right after the result screen starts; dismissLoading
                        // below still runs.
                        finish();
                    } else if (headerObject.getString("code").equals("0004")) {
                        //重复领取
                        Intent intent = new Intent(getApplicationContext(),
                                RedenvelopeResultActivity.class);
                        JSONObject body=resultObject.getJSONObject("body");
                        String redEnvelopeAmt=body.getString("redEnvelopeAmt");
                        intent.putExtra("redEnvelopeAmt", redEnvelopeAmt);
                        intent.putExtra("redEnvelopeId", redEnvelopeId);
                        intent.putExtra("times", "1");
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(RedEnvelopeActivity.this,
                                headerObject.getString("desc"), Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(RedEnvelopeActivity.this,
                            "数据解析异常", Toast.LENGTH_SHORT)
                            .show();
                }
                // Runs after every code branch and after a JSON parse error, so the dialog does
                // not outlive the reply.
                dismissLoading();
            }
        });
        request.execute();
        cancelRequest(request);
    }

    // 启动每秒一次的倒计时
    public void startTimer(String seconds) {
        try {
            time = (int)(Double.parseDouble(seconds));
        } catch (NumberFormatException e) {
            return;
        }
        timer = new Timer();
        /* 需要做的事:发送消息 */
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // With time = 2 the ticks send 2, 1 and 0, and on the fourth tick time is -1, so
                // message 1 is sent and the timer is cancelled.
                if (time < 0) {
                    Message msg = timeoutHandler.obtainMessage();
                    msg.what = 1;
                    timeoutHandler.sendMessage(msg);
                    // Cancelling inside run stops later ticks; time is still decremented once more
                    // below, which nothing reads.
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
        // Zero delay makes the first tick show the full value at once, then one tick each 1000 ms.
        timer.schedule(task, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would go on ticking for a popup that is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * The Handler is built while the activity is constructed, so it is bound to the main thread's
     * looper and can touch views that the Timer thread cannot.
     */
    Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                int time = msg.arg1;
                // For 3725 seconds: 3725 / 3600 = 1 gives "01", 3725 % 3600 / 60 = 2 gives "02",
                // and 3725 % 60 = 5 gives "05"; each part under 10 gets a leading zero.
                if (time / 3600 < 10) {
                    hourText.setText("0" + time / 3600);
                } else {
                    hourText.setText("" + time / 3600);
                }
                if (time % 3600 / 60 < 10) {
                    minuteText.setText("0" + time % 3600 / 60);
                } else {
                    minuteText.setText("" + time % 3600 / 60);
                }
                if (time % 60 < 10) {
                    secondText.setText("0" + time % 60);
                } else {
                    secondText.setText("" + time % 60);
                }
            } else {
                // Message 1 means the countdown passed zero: the other panels are hidden and the
                // openable envelope is shown, as for launch status "0".
                noRed.setVisibility(View.GONE);
                neverRed.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(
                        "drawable://2130903180", openBg);
                ImageLoader.getInstance().displayImage(
                        "drawable://2130903183", openImg);
                red.setVisibility(View.VISIBLE);
            }
        }
    };
    
}
