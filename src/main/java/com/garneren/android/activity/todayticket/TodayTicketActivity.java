/*
 * Shows a paged coupon list for one time period, picked by a today or tomorrow tab, with a
 * countdown. reloadData clears the list and requests the period list. On success, setPeriods picks
 * a period and setData stores its id, type and status, starts a one-second countdown from its
 * nextTime and requests the first page. The Timer thread posts each tick to timeoutHandler, which
 * updates the hour, minute and second views, or reloads the periods once the countdown passes
 * zero. While isLoading is set, tab clicks are ignored.
 */
package com.garneren.android.activity.todayticket;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.adapter.recyclerview.TodayTicketAdapter;
import com.garneren.android.model.TodayPeriodEntity;
import com.garneren.android.model.TodayTicketEntity;
import com.garneren.android.request.TicketRequest;
import com.garneren.android.view.CustormLoadingView;
import com.garneren.library.http.listener.JsonRequestListener;
import com.garneren.library.views.pull.PullRecycler;
import com.garneren.library.views.pull.layoutmanager.BaseLinearLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求每日好券时段信息，默认加载第一時段
 */
public class TodayTicketActivity extends BaseActivity {
	LinearLayout ticketOver;
	PullRecycler listView;
	private CustormLoadingView custormLoadingView;
	List<TodayPeriodEntity> todayPeriodEntities;
	TodayTicketAdapter adapter;
	int pageSize = 10;
	/**
	 * The next page to request. setData resets it to 0, and it goes up only when a response holds
	 * at least one item, so an empty page is asked for again on the next load-more.
	 */
	int pageIndex = 0;
	String periodType;
	String periodStatus;
	String nextTime;
	/**
	 * Copied from the selected period in setData; load-more requests reuse periodId.
	 */
	String periodId;
	TextView todayText;
	TextView tomorrowText;
	TextView tipText;
	TextView timeLableText;
	TextView hourText;
	TextView minuteText;
	TextView secondText;
	Timer timer;
	/**
	 * Countdown seconds. The timer thread reads and decrements it.
	 */
	int time;
	/**
	 * Tab of the current period, 0 or 1, taken from periodType in setData. It is used to reload
	 * the same tab when the countdown ends or on setResultCancel.
	 */
	int type = 0;
	boolean isLoading = false;
	/**
	 * what 0 carries the remaining seconds in arg1 for the countdown; any other what means the
	 * countdown has passed zero and the whole period list is reloaded, for the tab shown.
	 */
	Handler timeoutHandler = new Handler() {
		// The Handler is built during construction on the main thread and bound to its looper, so
		// these view updates run on the UI thread.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				int time = msg.arg1;
				setTimeText(time);
			} else {
				reloadData(type);
			}
		};
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_todayticket);
		initToolbar("今日好券", -1, MODE_BACK);
		todayText = (TextView) findViewById(R.id.todayticket_today);
		tomorrowText = (TextView) findViewById(R.id.todayticket_tomorrow);
		custormLoadingView = (CustormLoadingView) findViewById(R.id.todayticket_loadingview);
		ticketOver = (LinearLayout) findViewById(R.id.todayticket_over);
		tipText = (TextView) findViewById(R.id.todayticket_tip);
		timeLableText = (TextView) findViewById(R.id.todayticket_timelable);
		hourText = (TextView) findViewById(R.id.todayticket_hours);
		minuteText = (TextView) findViewById(R.id.todayticket_minute);
		secondText = (TextView) findViewById(R.id.todayticket_second);
		listView = (PullRecycler) findViewById(R.id.todayticket_listview);
		// Only load-more is on; its requests come through the listener below.
		listView.enablePullToRefresh(false);
		listView.enableLoadMore(true);
		listView.setLayoutManager(new BaseLinearLayoutManager(this));
		adapter = new TodayTicketAdapter(this, new ArrayList<>());
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullRecycler.OnRecyclerRefreshListener() {

			@Override
			public void onRefresh(int action) {
				// 2: load more
				if (action == 2) {
					try {
						// Asks for page pageIndex of the period currently shown.
						ticketListrequest(getUserEntity().getOpenId(), periodId,
								String.valueOf(pageIndex),
								String.valueOf(pageSize));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		});

		custormLoadingView.setRetryOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry always reloads tab 0, whichever tab was showing.
				reloadData(0);
			}
		});
		todayText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tab colours change before the load starts; index 0 selects the first period.
				if (isLoading == false) {
					todayText.setTextColor(getResources().getColor(
							R.color.app_primary_color));
					tomorrowText.setTextColor(Color.parseColor("#393939"));
					reloadData(0);
				}
			}
		});
		tomorrowText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLoading == false) {
					tomorrowText.setTextColor(getResources().getColor(
							R.color.app_primary_color));
					todayText.setTextColor(Color.parseColor("#393939"));
					reloadData(1);
				}
			}
		});

	}

	@Override
	protected void loadData() {
		reloadData(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown would go on ticking and reloading for a screen that is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * The index passes through takeTicketPeriodsRequst to setPeriods. An empty openId is replaced
	 * by the fixed string below, as in setData.
	 */
	private void reloadData(int periodIndex) {
		isLoading = true;
		if (adapter.getDataCount() > 0) {
			adapter.removemData();
			adapter.notifyDataSetChanged();
		}
		try {
			if (("").equals(getUserEntity().getOpenId())) {
				takeTicketPeriodsRequst("1234567890", periodIndex);
			} else {
				takeTicketPeriodsRequst(getUserEntity().getOpenId(), periodIndex);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setPeriods(List<TodayPeriodEntity> data, int index) {
		if (data != null) {
			// With a single period, the index is ignored and the tab that does not match it is
			// hidden; a later load of two periods shows both tabs again.
			todayText.setVisibility(View.VISIBLE);
			tomorrowText.setVisibility(View.VISIBLE);
			if (data.size() == 1) {
				if (data.get(0).getPeriodType().equals("0")) {
					todayText.setTextColor(getResources().getColor(
							R.color.app_primary_color));
					tomorrowText.setTextColor(Color.parseColor("#393939"));
					tomorrowText.setVisibility(View.GONE);
				} else {
					tomorrowText.setTextColor(getResources().getColor(
							R.color.app_primary_color));
					todayText.setTextColor(Color.parseColor("#393939"));
					todayText.setVisibility(View.GONE);
				}
				setData(data.get(0));

			} else {
				// With two or more periods, index picks one directly; the callers shown pass only
				// 0 or 1.
				setData(data.get(index));

			}
		}
	}

	public void setData(TodayPeriodEntity periodEntity) {
		// Cancels the previous countdown first; otherwise two timers would decrement the shared
		// time field.
		if (timer != null) {
			timer.cancel();
		}
		this.periodType = periodEntity.getPeriodType();
		this.periodStatus = periodEntity.getPeriodStatus();
		this.nextTime = periodEntity.getNextTime();
		this.periodId = periodEntity.getPeriodId();
		// With pageIndex back at 0, the first response replaces the list instead of appending to
		// it.
		pageIndex = 0;
		adapter.setPeriodType(periodType);
		adapter.setPeriodStatus(periodStatus);
		adapter.removemData();
		adapter.notifyDataSetChanged();
		// Type "0" with status "0" shows time until the end, with status "1" time until the start;
		// type "1" always shows time until the start.
		if (("0").equals(periodType)) {
			if (("0").equals(periodStatus)) {
				timeLableText.setText("距结束还剩");
			} else if (("1").equals(periodStatus)) {
				timeLableText.setText("距开始还剩");
			}
			type = 0;
			tipText.setVisibility(View.VISIBLE);
		} else if (("1").equals(periodType)) {
			timeLableText.setText("距开始还剩");
			tipText.setVisibility(View.GONE);
			type = 1;
		}
		try {
			// Fractions are dropped, e.g. "3725.8" becomes 3725. If nextTime is unparsable, the
			// method returns before the timer and list request, so the list stays empty.
			time = (int) Double.parseDouble(nextTime);
		} catch (NumberFormatException e) {
			return;
		}
		startTimer();
		try {
			if (("").equals(getUserEntity().getOpenId())) {
				ticketListrequest("1234567890", periodId,
						String.valueOf(pageIndex), String.valueOf(pageSize));
			} else {
				ticketListrequest(getUserEntity().getOpenId(), periodId,
						String.valueOf(pageIndex), String.valueOf(pageSize));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void startTimer() {
		// A new Timer on each call; setData cancels the old one first.
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// The first tick runs at once. Example: with time 2, the ticks post 2, 1 and 0,
				// and about three seconds after the first tick, time -1 posts what 1 and stops the
				// timer.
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

	void setTimeText(int time) {
		// Example with 3725: 3725/3600 = 1 gives "01", (3725%3600)/60 = 2 gives "02", and 3725%60
		// = 5 gives "05". Values with two or more digits print unpadded.
		if (time / 3600 < 10) {
			hourText.setText("0" + (time / 3600));
		} else {
			hourText.setText((time / 3600) + "");
		}

		if ((time % 3600) / 60 < 10) {
			minuteText.setText("0" + ((time % 3600) / 60));
		} else {
			minuteText.setText(((time % 3600) / 60) + "");
		}
		if (time % 60 < 10) {
			secondText.setText("0" + (time % 60));
		} else {
			secondText.setText((time % 60) + "");
		}

	}

	public void setResultOK() {
		// Switches to the second tab and reloads period index 1.
		tomorrowText.setTextColor(Color.parseColor("#0092D9"));
		todayText.setTextColor(Color.parseColor("#393939"));
		reloadData(1);
	}

	public void setResultCancel() {
		// Reloads the tab of the period last shown.
		reloadData(type);
	}

	private void ticketListrequest(String openId, String periodId,
			String pageIndex, String pageSize) throws JSONException {
		isLoading = true;
		TicketRequest request = new TicketRequest(
				"https://appapi.example/promotion/everyday/couponList");
		// Ten-second timeout, in milliseconds.
		request.setOutTime(10000);
		request.setEntity(request.createrTicketListParams(openId, periodId,
				pageIndex, pageSize));
		request.setIRequestListener(new JsonRequestListener() {

			@Override
			public void onFilure(Exception result) {
				System.out.print(result);
				listView.onRefreshCompleted();
				isLoading = false;
			}

			@Override
			public void onSuccess(Object result) {
				JSONObject json = (JSONObject) result;

				try {
					if (json.getJSONObject("header").getString("code")
							.equals("0000")) {
						Gson gson = new Gson();
						List<TodayTicketEntity> todayTicketEntities = gson
								.fromJson(
										json.getJSONObject("body")
												.getJSONArray("showList")
												.toString(),
										new TypeToken<List<TodayTicketEntity>>() {
										}.getType());
						// The outer field is checked, not the String parameter of the same name.
						if (TodayTicketActivity.this.pageIndex == 0) {
							adapter.removemData();
							adapter.notifyDataSetChanged();
						}
						if (todayTicketEntities.size() > 0) {
							TodayTicketActivity.this.pageIndex++;
							adapter.addData(todayTicketEntities);
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
				}
				listView.onRefreshCompleted();
				isLoading = false;
			}
		});
		request.execute();
		cancelRequest(request);
	}

	private void takeTicketPeriodsRequst(String openId, final int periodIndex)
			throws JSONException {
		// Outcomes: code "0000" with periods fills tabs and list; an empty list or code "0001"
		// shows the ticketOver layout; any other code shows the header's desc as the retry
		// message. A network failure shows "network connection failed, please try later", and a
		// parse failure shows "parameter parsing error".
		custormLoadingView.showLoading();
		TicketRequest request = new TicketRequest(
				"https://appapi.example/promotion/everyday/everydayperiods");
		request.setEntity(request.createrTicketPeriodsParams(openId));
		request.setIRequestListener(new JsonRequestListener() {

			@Override
			public void onFilure(Exception result) {
				System.out.print(result);
				isLoading = false;
				custormLoadingView.showRetry();
				custormLoadingView.setRetryMessage("网络连接失败，请稍后重试");
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {
				JSONObject json = (JSONObject) result;
				// Cleared before setPeriods runs, so a ticket request started from setData sets it
				// true again.
				isLoading = false;

				try {
					if (json.getJSONObject("header").getString("code")
							.equals("0000")) {
						Gson gson = new Gson();
						todayPeriodEntities = gson.fromJson(
								json.getJSONObject("body")
										.getJSONArray("periodList").toString(),
								new TypeToken<List<TodayPeriodEntity>>() {
								}.getType());
						// An empty period list shows the ticketOver layout instead of the list.
						if (todayPeriodEntities.size() == 0
								|| todayPeriodEntities == null) {
							custormLoadingView.dismiss();
							ticketOver.setVisibility(View.VISIBLE);
						} else {
							setPeriods(todayPeriodEntities, periodIndex);
							custormLoadingView.dismiss();
							ticketOver.setVisibility(View.GONE);
						}
					} else if (json.getJSONObject("header").getString("code")
							.equals("0001")) {
						custormLoadingView.dismiss();
						ticketOver.setVisibility(View.VISIBLE);
					} else {
						custormLoadingView.showRetry();
						custormLoadingView.setRetryMessage(json.getJSONObject(
								"header").getString("desc"));
					}
				} catch (JSONException e) {
					custormLoadingView.showRetry();
					custormLoadingView.setRetryMessage("参数解析异常");
				}
			}
		});
		request.execute();
		cancelRequest(request);
	}
}
