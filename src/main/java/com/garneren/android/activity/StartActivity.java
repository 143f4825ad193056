/*
 * Runs the splash screen: it asks for external storage permission, prepares files in the
 * background, then shows a remote welcome image with a skip countdown before opening
 * MainAcativity. Control passes from loadData to a pool thread, then to handler on the main
 * thread, which loads the image. A successful load starts a Timer whose ticks reach
 * timeoutHandler. The time field is shared between the timer thread and startTimer, and timer is
 * shared with the skip click, which cancels it.
 */
package com.garneren.android.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.library.core.PermissionRequestAdapter;
import com.garneren.library.file.FileManager;
import com.garneren.library.thread.ThreadPoolManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends BaseActivity {
    /**
     * Created only in startTimer, so it stays null until the image has loaded, which is why the
     * skip click checks it.
     */
    Timer timer;

    private int time;
    @Override
    protected void initView() {
        statusBarCoverActivity();
        setContentView(R.layout.activity_start);
        timeText=(TextView)findViewById(R.id.advertise_time);
        bgImg=(ImageView)findViewById(R.id.adversite_imgbg);
        groupRl=(RelativeLayout)findViewById(R.id.adversite_group);
        // Skipping opens the main screen at once and cancels any running countdown so it cannot
        // open a second copy.
        timeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent().setClass(StartActivity.this, MainAcativity.class));
                StartActivity.this.finish();
                if (timer != null) {
                    timer.cancel();
                }
            }
        });
    }
    @Override
    protected void loadData() {
        requestPermissions(new PermissionRequestAdapter() {
            @Override
            public void onResult(@NonNull String[] permission, int[] granteds) {
                ThreadPoolManager.getInstance().getFullTaskExecutor().execute(new Thread(){
                    @Override
                    public void run() {
                        // Both the normal path and the exception path send the same message, so
                        // the splash always moves on to the image step even if creating the
                        // directory or moving the database fails.
                        try{
                            FileManager.getInstance().createDir();
                            FileManager.getInstance().moveDb(StartActivity.this);
                            Thread.sleep(2000);
                            handler.sendEmptyMessage(1);
                        }catch(Exception e){
                            handler.sendEmptyMessage(1);
                        }
                    }
                });        
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    /**
     * Created during construction on the main thread, so handleMessage runs there. It ignores
     * msg.what and always starts the image load.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            ImageLoader.getInstance().displayImage("https://app.example/ecommerce/ecommerce/welpage",bgImg,new ImageLoadingListener() {
                
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    
                }
                
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // If the image cannot be loaded, the countdown is skipped and the app goes
                    // straight to the main screen.
                    startActivity(new Intent().setClass(StartActivity.this, MainAcativity.class));
                    StartActivity.this.finish();
                }
                
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    startTimer();
                    groupRl.setVisibility(View.VISIBLE);
                }
                
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    
                }
            });
        }
    };
    Handler timeoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only what 0 carries a count. The what 1 message sent after the count drops below
            // zero falls through and does nothing.
            if (msg.what == 0) {
               int time= msg.arg1;
                timeText.setText(time + "   跳过");
                // Reaching 0 opens the main screen after the last label, so the user sees 5
                // through 0.
                if (time == 0) {
                    startActivity(new Intent().setClass(StartActivity.this, MainAcativity.class));
                    StartActivity.this.finish();
                }
            }
        }
    };
    private RelativeLayout groupRl;
    private TextView timeText;
    private ImageView bgImg;
    /**
     * Ticks every 1000 ms starting immediately. time goes 5, 4, 3, 2, 1, 0, and each value is sent
     * as arg1 with what 0. On the seventh tick time is -1, so a what 1 message is sent and the
     * timer cancels itself.
     */
    public void startTimer() {
        time = 5;
        timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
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
                // The decrement runs after every tick, including the final one.
                time--;
            }
        };
        timer.schedule(task, 0, 1000);
    }
}
