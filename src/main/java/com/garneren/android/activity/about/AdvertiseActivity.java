/*
 * Shows a full-screen splash image read from the image loader's disk cache, then closes itself
 * when a countdown ends or when the countdown text is tapped. A Timer thread counts down once a
 * second and posts each value to timeoutHandler. The handler updates the text on the main thread
 * and finishes at zero, and finish always reports RESULT_OK to the caller.
 */
package com.garneren.android.activity.about;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.view.webview.BaseWebView;
import com.garneren.library.utils.BitmapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class AdvertiseActivity extends BaseActivity {

    BaseWebView mWebView;
    Timer timer;
    ImageView bgImg;
    TextView timeText;
    Bitmap bm;
    /**
     * Used only as the disk-cache key; the image is never downloaded here, so it must already be
     * cached under this exact string when the screen opens.
     */
    public static final String IMGURL = "https://api-host.example/ecommerce/ecommerce/welpage";

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_advertise);
        timeText = (TextView) findViewById(R.id.advertise_time);
        bgImg = (ImageView) findViewById(R.id.adversite_imgbg);
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Started before the image is read, so the countdown still runs if loading fails.
        startTimer();

        // A failure reading the cached file is only printed, leaving the background empty; the
        // cache entry is removed afterwards either way, so one cached image is shown at most once.
        try {
            //用于获取图片在本地地址
            // Expects the image to be in the disk cache under this exact URL key.
            File file = ImageLoader.getInstance().getDiskCache().get(IMGURL);
            bm = BitmapUtil.readBitMap(file);
            bgImg.setImageBitmap(bm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 用完后移除缓存中的
        ImageLoader.getInstance().getDiskCache().remove(IMGURL);
    }

    private int time;

    public void startTimer() {
        time = 5;
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Trace: the first run is immediate and sends 5, then 4, 3, 2, 1 and 0 one second
                // apart; the handler finishes on 0 at about five seconds, and the next run, with
                // time at -1, sends what 1 and cancels the timer.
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
        timer.schedule(task, 0, 1000);
    }

    Handler timeoutHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Only what 0 is acted on; the later what 1 message falls through without effect.
            if (msg.what == 0) {
                final int time = msg.arg1;
                timeText.setText(time + "   跳过");
                if (time == 0) {
                    finish();
                }
                return;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The isRecycled check keeps a second recycle from running on the same bitmap.
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
        // Stops the countdown when the screen closes early, for example after a tap, so no more
        // messages are posted to it.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Whether the screen was closed by a tap or by the timeout, the caller receives RESULT_OK.
        setResult(RESULT_OK);
        super.finish();
    }

}
