/*
 * Timer task that makes a list creep along. The constructor attaches the adapter, and each timer
 * tick posts a message to a handler tied to the constructing thread's looper, which scrolls the
 * list by one pixel.
 */
package com.garneren.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.garneren.android.adapter.listview.LuckyListAdapter;
import com.garneren.android.model.LuckyEntity;

import java.util.List;
import java.util.TimerTask;

public class TimeTaskScroll extends TimerTask {
    private ListView listView ;
    public TimeTaskScroll(Context context, ListView listView, List<LuckyEntity> luckyEntities){
        super();
        this.listView = listView;
        listView.setAdapter(new LuckyListAdapter(context, luckyEntities));
    }
    @Override
    public void run() {
        // run executes on the timer's thread, so the scroll is handed to the handler instead of
        // touching the view here.
        Message message = handler. obtainMessage();
        handler.sendMessage(message);
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            listView.smoothScrollBy(1, 0);
        }
    };
}
