/*
 * Loads a promotion's detail (banner image, start and end time, description) and a paged list of
 * merchants, shown in a recycler under a swipe-to-refresh spinner. getLocation fills lon/lat when
 * a location can be read, then posts the detail request; a successful detail response fills the
 * header and replaces the list with its first merchant page. Swipe refresh and load-more post the
 * merchants request with the same filter fields and the current pageIndex. pageIndex is state
 * shared by both responses: 0 means the next non-empty response replaces the rows, and each
 * non-empty response adds one to it.
 */
package com.garneren.android.activity.hot;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.adapter.recyclerview.OrginListAdapter;
import com.garneren.android.model.MerchantOrganEntitiy;
import com.garneren.android.model.ParamListEntity;
import com.garneren.android.request.TicketRequest;
import com.garneren.android.view.CustormLoadingView;
import com.garneren.android.view.ElasticTextView;
import com.garneren.library.core.PermissionRequestAdapter;
import com.garneren.library.http.listener.JsonRequestListener;
import com.garneren.library.utils.LocationUtil;
import com.garneren.library.views.pull.PullRecycler;
import com.garneren.library.views.pull.layoutmanager.BaseLinearLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动页面
 */
public class HotActivity extends BaseActivity {
    TextView timeText;
    ElasticTextView descText;
    PullRecycler orginsList;
    LinearLayout locationText;
    ImageView backTopImg;
    SwipeRefreshLayout hotRefresh;
    ImageView img;
    OrginListAdapter orginListAdapter;
    /**
     * Holds only the page parsed by the most recent successful response and is overwritten each
     * time; the rows on screen live in the adapter.
     */
    List<MerchantOrganEntitiy> organEntitiyList;
    //商户分类编码
    String categoryCode = "";
    //商圈编码
    String circleId = "";
    String searchKey = "";
    //新店
    String isNews = "";
    //大型商场
    String isSupers = "";
    //折扣显示
    String isDiscount = "";
    //优惠券
    String isCoupon = "";
    //距离
    String distance = "";
    //经度
    String lon = "";
    //纬度
    String lat = "";
    //页面大小
    int pageSize = 10;
    //页码
    int pageIndex = 0;
    /**
     * Sent with both requests; it is null when the intent carries no usable "paramList".
     */
    String activityId;
    String title;
    List<ParamListEntity> paramListEntities;
    CustormLoadingView loadingView;
    Location location;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        title = getIntent().getStringExtra("title");
        // Unchecked cast; the extra must be a List or this line throws ClassCastException.
        paramListEntities = (List<ParamListEntity>) getIntent().getSerializableExtra("paramList");
        if (paramListEntities != null && paramListEntities.size() > 0) {
            // Only the first entry of "paramList" supplies the activity id. If the extra is
            // missing or empty, activityId stays null and the retry button does nothing.
            activityId = paramListEntities.get(0).getValue();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_hot);
        initToolbar(title, -1, MODE_BACK);
        img = findViewById(R.id.hot_img);
        loadingView = findViewById(R.id.hot_loadingview);
        timeText = findViewById(R.id.hot_time);
        descText = findViewById(R.id.hot_desc);
        // Description text is drawn in mid grey.
        descText.setTextColor(Color.parseColor("#808080"));
        orginsList = findViewById(R.id.hot_listview);
        locationText = findViewById(R.id.hot_location);
        backTopImg = findViewById(R.id.hot_backtop);
        hotRefresh = findViewById(R.id.hot_refresh);
        // The spinner starts before any load; each request's callbacks turn it off.
        hotRefresh.setRefreshing(true);

        // Setting pageIndex to 0 before the request makes the merchants callback clear the
        // adapter, so a swipe replaces the list instead of appending to it. The parent code is
        // always sent as an empty string.
        hotRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                try {
                    merchantsListrequest(getUserEntity().getOpenId(), categoryCode,
                            circleId, searchKey, isNews, isSupers, isDiscount,
                            isCoupon, "", distance, lon, lat, pageIndex + "",
                            pageSize + "", activityId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Pull-down is handled by the outer SwipeRefreshLayout; PullRecycler only supplies
        // load-more.
        orginsList.enablePullToRefresh(false);
        orginsList.enableLoadMore(true);
        final BaseLinearLayoutManager baseLinearLayoutManager = new BaseLinearLayoutManager(this);
        orginsList.setLayoutManager(baseLinearLayoutManager);
        // The adapter starts empty and is filled only by response callbacks.
        orginListAdapter = new OrginListAdapter(this, new ArrayList<MerchantOrganEntitiy>());
        orginsList.setAdapter(orginListAdapter);
        orginsList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading pauses while the list moves and resumes once it comes to rest (and on
                // each onScrolled call).
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ImageLoader.getInstance().resume();
                } else {
                    ImageLoader.getInstance().pause();
                }
                LinearLayoutManager linearManager = baseLinearLayoutManager;
                int firstItem = linearManager.findFirstVisibleItemPosition();
                // The back-to-top button hides only once scrolling has stopped with the first row
                // at position 0.
                if (linearManager instanceof LinearLayoutManager && newState == RecyclerView.SCROLL_STATE_IDLE && firstItem == 0) {
                    backTopImg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ImageLoader.getInstance().resume();
                // Any scroll with positive dy shows the button; it is hidden again by reaching the
                // top or tapping it.
                if (dy > 0) {
                    backTopImg.setVisibility(View.VISIBLE);
                }
            }
        });

        orginsList.setOnRefreshListener(new PullRecycler.OnRecyclerRefreshListener() {
            @Override
            public void onRefresh(int action) {
                // Only action 2 issues a request, and other values are ignored. pageIndex is not
                // reset here, so a non-empty result is appended after the existing rows.
                if (action == 2) {
                    try {
                        merchantsListrequest(getUserEntity().getOpenId(), categoryCode,
                                circleId, searchKey, isNews, isSupers, isDiscount,
                                isCoupon, "", distance, lon, lat, pageIndex + "",
                                pageSize + "", activityId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        backTopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to the first row, then hides the button, since the list is now at
                // the top.
                orginsList.setSelection(0);
                backTopImg.setVisibility(View.GONE);
            }
        });

        // The location prompt is only visible when the location check fails; tapping it runs the
        // whole location and detail-load sequence again.
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLocation();
            }
        });

        loadingView.setRetryOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats only the detail request, with an empty openId and whatever lon/lat
                // were last stored; it does nothing when there is no activity id.
                if (activityId != null && !"".equals(activityId)) {
                    try {
                        activityDetailRequest("", activityId, lon, lat);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }


    @Override
    protected void loadData() {
        super.loadData();
        // Every detail load begins here, so the first detail request waits for the location step.
        getLocation();
    }

    /**
     * When the location check passes, the prompt is hidden and the fine-location permission is
     * requested. The result callback reads the location whatever the grant array holds. When the
     * check fails, the prompt is shown and the detail request goes out with the stored
     * coordinates, which are empty strings on first load.
     */
    private void getLocation() {
        if (LocationUtil.checkLocation(this)) {
            locationText.setVisibility(View.GONE);
            requestPermissions(new PermissionRequestAdapter() {
                @Override
                public void onResult(@NonNull String[] permission, int[] granteds) {
                    // This local variable is separate from the location field; only the lon/lat
                    // strings carry the result onward.
                    Location location = LocationUtil.getLocation(HotActivity.this);

                    // With no location, lon and lat keep their earlier values, so the request
                    // still goes out, possibly with empty coordinates.
                    if (location != null) {
                        lon = location.getLongitude() + "";
                        lat = location.getLatitude() + "";
                    } else {
                        Log.e("=====", "localtion is null");
                    }
                    try
                    {
                        activityDetailRequest("", activityId, lon, lat);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, "android.permission.ACCESS_FINE_LOCATION");

        } else {
            locationText.setVisibility(View.VISIBLE);
            try {
                activityDetailRequest("", activityId, lon, lat);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the loading view before posting; every path of the callbacks later dismisses it or
     * switches it to retry. All callers in this class pass an empty openId.
     */
    private void activityDetailRequest(String openId, String activityId, String longitude, String latitude) throws JSONException {
        loadingView.show();
        TicketRequest request = new TicketRequest("https://appapi.example/promotion/promotion/activitydetail");
        request.setOutTime(10000);
        request.setEntity(request.createrActivityDetailParams(openId, activityId, longitude, latitude));
        request.setIRequestListener(new JsonRequestListener() {

            //请求失败
            @Override
            public void onFilure(Exception e) {
                System.out.print(e);
                // A network failure becomes a retry state whose button calls activityDetailRequest
                // again.
                loadingView.setRetryMessage("网络连接失败，请稍后重试");
                loadingView.showRetry();
                hotRefresh.setRefreshing(false);
            }

            //请求成功
            @Override
            public void onSuccess(Object object) {
                JSONObject result = (JSONObject) object;
                try {
                    // Only header code "0000" counts as success. Any other code shows the server's
                    // header "desc" as the retry message. A missing header throws JSONException
                    // and is reported as a parse error.
                    if (result.getJSONObject("header").getString("code").equals("0000")) {
                        String showImg = result.getJSONObject("body").getString("showImg");
                        String desc = result.getJSONObject("body").getString("desc");
                        String startTime = result.getJSONObject("body").getString("startTime");
                        String endTime = result.getJSONObject("body").getString("endTime");
                        ImageLoader.getInstance().displayImage(showImg, img);
                        // The two times are shown as one range joined by 至, for example start A
                        // and end B give "A至B".
                        timeText.setText(String.format("%s至%s", startTime, endTime));
                        descText.setText(desc);
                        Gson gson = new Gson();
                        // A missing "organList" or missing body field throws JSONException, which
                        // lands in the parse-error retry below.
                        organEntitiyList = gson.fromJson(result.getJSONObject("body").getJSONArray("organList").toString(), new TypeToken<List<MerchantOrganEntitiy>>() {
                        }.getType());
                        // The detail's merchants are always the first page; an empty list leaves
                        // the adapter and pageIndex untouched, so the next load-more asks for the
                        // same page again.
                        pageIndex = 0;
                        if (organEntitiyList.size() > 0) {
                            // Page 0 replaces existing rows. After this response pageIndex becomes
                            // 1, so the first load-more sends pageIndex "1" with pageSize "10".
                            orginListAdapter.removemData();

                            orginListAdapter.addmData(organEntitiyList);
                            orginListAdapter.notifyDataSetChanged();
                            pageIndex++;
                        }
                        // The loading view is dismissed only on success, even when organList is
                        // empty.
                        loadingView.dismiss();
                    } else {
                        loadingView.setRetryMessage(result.getJSONObject("header").getString("desc"));
                        loadingView.showRetry();
                    }
                } catch (JSONException e) {
                    loadingView.setRetryMessage("参数解析异常");
                    loadingView.showRetry();
                }
                // Runs after every success-callback path, including server errors and parse
                // errors.
                hotRefresh.setRefreshing(false);
            }
        });
        request.execute();
        cancelRequest(request);
    }

    /**
     * The pageIndex parameter is a string copy taken when the request is built. The callback reads
     * the field through HotActivity.this, so the replace-or-append choice uses the value at
     * response time.
     */
    private void merchantsListrequest(String openId,
                                      String categoryCode,
                                      String circleId,
                                      String searchkey,
                                      String news,
                                      String supers,
                                      String discount,
                                      String coupon,
                                      String parentCode,
                                      String distance,
                                      String longitude,
                                      String latitude,
                                      String pageIndex,
                                      String pageSize,
                                      String activityId) throws JSONException {
        TicketRequest request = new TicketRequest("https://appapi.example/organ/organ/merchants");
        request.setOutTime(10000);
        request.setEntity(request.createrMerchantsParams(openId, categoryCode, circleId, searchkey, news, supers, discount,
                coupon, parentCode, distance, longitude, latitude, pageIndex, pageSize, activityId));
        request.setIRequestListener(new JsonRequestListener() {

            //请求失败
            @Override
            public void onFilure(Exception e) {
                System.out.print(e);
                // Failure leaves rows and pageIndex unchanged. It ends both the swipe spinner and
                // the PullRecycler refresh state so another pull or load-more can start.
                Toast.makeText(HotActivity.this, "网络连接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                hotRefresh.setRefreshing(false);
                orginsList.onRefreshCompleted();
            }

            //请求成功
            @Override
            public void onSuccess(Object result) {
                JSONObject jsonObject = (JSONObject) result;
                try {
                    if (jsonObject.getJSONObject("header").getString("code").equals("0000")) {
                        Gson gson = new Gson();
                        organEntitiyList = gson.fromJson(jsonObject.getJSONObject("body").getJSONArray("organList").toString(), new TypeToken<List<MerchantOrganEntitiy>>() {
                        }.getType());
                        // Worked example: after a non-empty detail load pageIndex is 1. A
                        // load-more sends "1", and ten rows returned are appended, making
                        // pageIndex 2. An empty page changes nothing, so the next load-more sends
                        // "2" again.
                        if (organEntitiyList.size() > 0) {
                            if (HotActivity.this.pageIndex == 0) {
                                // Only a response arriving while pageIndex is 0, after a swipe
                                // refresh, clears the old rows.
                                orginListAdapter.removemData();
                            }
                            orginListAdapter.addmData(organEntitiyList);
                            orginListAdapter.notifyDataSetChanged();
                            HotActivity.this.pageIndex++;
                        }
                    } else {
                        // A non-"0000" code shows the server's header "desc" as a toast and leaves
                        // the list as it was.
                        Toast.makeText(HotActivity.this, jsonObject.getJSONObject("header").getString("desc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A missing body, organList or header field lands here; the list is left
                    // unchanged.
                    Toast.makeText(HotActivity.this, "数据解析异常", Toast.LENGTH_SHORT).show();
                }
                // Both indicators are cleared on every success-callback path, so PullRecycler can
                // fire load-more again.
                hotRefresh.setRefreshing(false);
                orginsList.onRefreshCompleted();
            }
        });
        request.execute();
        cancelRequest(request);
    }

}
