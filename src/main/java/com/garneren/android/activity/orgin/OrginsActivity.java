/*
 * Shows merchants a page at a time, filtered by category, area, flags, a search keyword and the
 * device location, with a pull-down menu of filters loaded from the server. The intent extra
 * "type" sets how the screen starts. With "0" it opens the search screen first; with "1" it
 * presets a category from a label. Both paths end in getLocation, which fills lon and lat and
 * requests the first page. The filter fields and pageIndex are shared by every caller of
 * merchantsListrequest: a fresh query sets pageIndex to 0, and each non-empty page raises it by
 * one.
 */
package com.garneren.android.activity.orgin;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.adapter.recyclerview.OrginListAdapter;
import com.garneren.android.model.MerchantOrganEntitiy;
import com.garneren.android.model.SearchConditionsEntity;
import com.garneren.android.request.TicketRequest;
import com.garneren.android.view.PullMenuView;
import com.garneren.library.core.ActivityRequestAdapter;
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

public class OrginsActivity extends BaseActivity {
    /**
     * Category labels handed to the pull menu at setCategoryList; the first entry stands for no
     * category filter.
     */
    List<String> list;
    TextView searchKeyText;
    LinearLayout locationText;
    LinearLayout orginsSearch;
    RelativeLayout orginsNoResult;
    PullRecycler orginsList;
    PullMenuView pullMenuView;
    ImageView orginsBackTopImg;
    OrginListAdapter orginListAdapter;
    private List<MerchantOrganEntitiy> merchantOrganEntitiyList;
    /**
     * Current filter values, sent to the server as they are; an empty string means the filter is
     * not set.
     */
    String categoryCode = "";
    String circleId = "";
    String searchKey = "";
    String isNews = "";
    String isSupers = "";
    String isDiscount = "";
    String isCoupon = "";
    String distance = "";
    String lon = "";
    String lat = "";
    /**
     * pageIndex is the next page to request. When it is 0, the response replaces the adapter's
     * rows instead of being appended.
     */
    int pageSize = 10;
    int pageIndex = 0;
    /**
     * The merchants request last sent; a new one cancels it, so a stale page never lands.
     */
    TicketRequest merchantsRequest;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        list = new ArrayList<String>();
        list.add("全部分类");
        list.add("餐饮");
        list.add("购物");
        list.add("娱乐");
        list.add("医药");
        list.add("生活服务");
        list.add("汽车美容");
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_orgins);
        searchKeyText = (TextView) findViewById(R.id.organs_searchkey);
        this.locationText = (LinearLayout) findViewById(R.id.orgins_location);
        orginsSearch = (LinearLayout) findViewById(R.id.organs_search);
        orginsNoResult = (RelativeLayout) findViewById(R.id.orgins_noresult);
        orginsList = (PullRecycler) findViewById(R.id.orgins_listview);
        orginsBackTopImg = (ImageView) findViewById(R.id.orgins_backtop);
        findViewById(R.id.orgin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        orginsSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SearchOrginActivity.class);

                requestActivityResult(intent, new ActivityRequestAdapter() {
                    @Override
                    public void onResultOk(Intent data) {
                        // A new keyword starts a query from scratch. Every other filter is
                        // cleared, lon and lat included, so this request carries no location, and
                        // the menu is reset to match.
                        searchKey = data.getStringExtra("content");
                        searchKeyText.setText(searchKey);
                        searchKeyText.setGravity(Gravity.CENTER);
                        pageIndex = 0;
                        categoryCode = "";
                        circleId = "";
                        isNews = "";
                        isSupers = "";
                        isDiscount = "";
                        isCoupon = "";
                        distance = "";
                        lon = "";
                        lat = "";
                        pullMenuView.resetPullMenuCondition();
                        try {
                            merchantsListrequest(getUserEntity().getOpenId(), categoryCode, circleId, searchKey, isNews, isSupers, isDiscount, isCoupon, "", distance, lon, lat, pageIndex + "", pageSize + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        orginsBackTopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to the first row, so the back-to-top button is no longer needed.
                orginsList.setSelection(0);
                orginsBackTopImg.setVisibility(View.GONE);
            }
        });
        // Pull-to-refresh is off. The first page comes only from a search, a menu choice or a
        // location lookup; the list itself only asks for more.
        orginsList.enablePullToRefresh(false);
        orginsList.enableLoadMore(true);

        final BaseLinearLayoutManager baseLinearLayoutManager = new BaseLinearLayoutManager(this);
        orginsList.setLayoutManager(baseLinearLayoutManager);
        orginListAdapter = new OrginListAdapter(this, new ArrayList<>());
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
                // Hides the back-to-top button once scrolling stops with the first row visible.
                LinearLayoutManager linearManager = baseLinearLayoutManager;
                int firstItemPosition = linearManager.findFirstVisibleItemPosition();
                if ((linearManager instanceof LinearLayoutManager)
                        && (newState == RecyclerView.SCROLL_STATE_IDLE) && (firstItemPosition == 0)) {
                    orginsBackTopImg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the content moved toward later rows, which reveals the
                // button.
                if (dy > 0) {
                    orginsBackTopImg.setVisibility(View.VISIBLE);
                }
                ImageLoader.getInstance().resume();
            }
        });

        // Replaced by each successful merchants response, so it holds only the latest page; the
        // adapter keeps the accumulated rows.
        merchantOrganEntitiyList = new ArrayList<>();


        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the user to the system location settings. Only a cancelled result, the
                // usual outcome of pressing back there, triggers a new location check and reload.
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                requestActivityResult(intent, new ActivityRequestAdapter() {
                    @Override
                    public void onResultCancel() {
                        getLocation();
                    }
                });
            }
        });
        /**
         * 筛选回调
         */
        PullMenuView orginsPullMenuView = (PullMenuView) findViewById(R.id.organs_pullmenu);
        // The request uses the values passed to the callback. They are then stored in the fields,
        // so later load-more requests reuse them, while searchKey, lon and lat keep their earlier
        // values.
        orginsPullMenuView.setOnPullMenuOnItemOnclickListener(new PullMenuView.OnPullMenuOnItemOnclickListener() {
            @Override
            public void onItemClick(String categoryCode, String circleId, String isNews, String isSupers, String isDiscount, String isCoupon, String distance) {
                // Restarting at page 0 makes the response replace the current rows.
                pageIndex = 0;
                try {
                    merchantsListrequest(getUserEntity().getOpenId(), categoryCode, circleId, searchKey, isNews, isSupers, isDiscount, isCoupon, "", distance, lon + "", lat + "", pageIndex + "", pageSize + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OrginsActivity.this.categoryCode = categoryCode;
                OrginsActivity.this.circleId = circleId;
                OrginsActivity.this.isNews = isNews;
                OrginsActivity.this.isSupers = isSupers;
                OrginsActivity.this.isDiscount = isDiscount;
                OrginsActivity.this.isCoupon = isCoupon;
                OrginsActivity.this.distance = distance;
            }
        });

        orginsList.setOnRefreshListener(new PullRecycler.OnRecyclerRefreshListener() {
            @Override
            public void onRefresh(int action) {
                // 2: load more
                if (action == 2) {
                    // Uses the stored filters and the current pageIndex. For example, after page 0
                    // loaded, pageIndex is 1 and this requests "1". An empty page does not raise
                    // pageIndex, so the next load-more asks for the same page again.
                    try {
                        merchantsListrequest(getUserEntity().getOpenId(), categoryCode, circleId, searchKey, isNews, isSupers, isDiscount, isCoupon, "", distance, lon, lat, pageIndex + "", pageSize + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Same view id as the menu wired above, so both variables point to one view; this one is
        // the field that the search and response callbacks use.
        pullMenuView = (PullMenuView) findViewById(R.id.organs_pullmenu);
        pullMenuView.setCategoryList(list);
        // Any other or missing type starts no merchants request here, so the list stays empty
        // until the user searches or picks a filter.
        String type = getIntent().getStringExtra("type");
        if ("0".equals(type)){
            //关键字搜索后定位
            Intent intent = new Intent(this, SearchOrginActivity.class);
            // Cancelling the search closes this screen. A keyword leads to a location check, which
            // loads page 0.
            requestActivityResult(intent, new ActivityRequestAdapter() {
                @Override
                public void onResultOk(Intent data) {
                    pageIndex = 0;
                    searchKey = data.getStringExtra("content");
                    searchKeyText.setText(searchKey);
                    searchKeyText.setGravity(Gravity.CENTER);
                    getLocation();
                }

                @Override
                public void onResultCancel() {
                    finish();
                }
            });
        }else if ("1".equals(type)){
            //按分类标签进入
            String lable = getIntent().getStringExtra("lable");
            // Maps the entry label to a server category code. "新增商户" sets the new-merchants flag
            // instead and leaves categoryCode empty, and an unmatched label also leaves it empty.
            if ("餐饮".equals(lable)) {
                categoryCode = "CY";
            } else if ("购物".equals(lable)) {
                categoryCode = "GW";
            } else if ("娱乐".equals(lable)) {
                categoryCode = "YL";
            } else if ("医药".equals(lable)) {
                categoryCode = "YY";
            } else if ("生活服务".equals(lable)) {
                categoryCode = "SHFW";
            } else if ("汽车美容".equals(lable)) {
                categoryCode = "QCMR";
            } else if ("新增商户".equals(lable)) {
                isNews = "1";
                pullMenuView.setNews(true);
            }
            // The menu shows the chosen label as its category title, except for new merchants,
            // which shows the all-categories label because no category is set.
            pullMenuView.setPullMenuSecondText(lable + " ▼");
            pullMenuView.setCategoryCode(categoryCode);
            if ("新增商户".equals(lable)) {
                pullMenuView.setPullMenuSecondText("全部分类" + " ▼");
            }
            //定位状态
            getLocation();
        }
    }

    /**
     * Fetches the filter conditions for the pull menu, separately from the merchant list.
     */
    @Override
    protected void loadData() {
        try {
            searchConditionsListrequest(getUserEntity().getOpenId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取定位位置
     */
    private void getLocation() {
        // The list is loaded again from its first page. When location is off, the banner is shown
        // and the list is still requested with whatever lon and lat hold, which are empty unless a
        // fix was stored before.
        pageIndex = 0;
        // When location is enabled, the banner is hidden and fine-location permission is requested
        // before the location is read.
        if (LocationUtil.checkLocation(OrginsActivity.this)) {
            locationText.setVisibility(View.GONE);
            requestPermissions(new PermissionRequestAdapter() {
                @Override
                public void onResult(@NonNull String[] permission, int[] granteds) {
                    // Runs after the permission result whatever was granted. A null location keeps
                    // the previous lon and lat, so the list is still requested.
                    Location location = LocationUtil.getLocation(OrginsActivity.this);
                    if (location != null) {
                        // The coordinates are stored as decimal strings because every request
                        // parameter is a string.
                        lon = location.getLongitude() + "";
                        lat = location.getLatitude() + "";
                    } else {
                        Log.e("=====", "localtion is null");
                    }
                    try {
                        merchantsListrequest(getUserEntity().getOpenId(), categoryCode, circleId, searchKey, isNews, isSupers, isDiscount, isCoupon, "", distance, lon, lat, pageIndex + "", pageSize + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, "android.permission.ACCESS_FINE_LOCATION");
        } else {
            locationText.setVisibility(View.VISIBLE);
            try {
                merchantsListrequest(getUserEntity().getOpenId(), categoryCode, circleId, searchKey, isNews, isSupers, isDiscount, isCoupon, "", distance, lon, lat, pageIndex + "", pageSize + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void searchConditionsListrequest(String openid) throws JSONException {
        // Same 10000 timeout and response handling pattern as the merchants request.
        TicketRequest ticketRequest = new TicketRequest("https://api.pay-service.example/organ/organ/searchconditions");
        ticketRequest.setOutTime(10000);
        ticketRequest.setEntity(ticketRequest.createrSearchConditionsParams(openid));
        ticketRequest.setIRequestListener(new JsonRequestListener() {
            @Override
            public void onFilure(Exception e) {
                System.out.print(e);
                Toast.makeText(OrginsActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object result) {
                JSONObject jsonObject = (JSONObject) result;
                try {
                    JSONObject header = jsonObject.getJSONObject("header");
                    // Success is a header code of "0000". The areaList array is then parsed with
                    // Gson, where the TypeToken supplies the generic List type that Gson needs.
                    if (header.getString("code").equals("0000")) {
                        List<SearchConditionsEntity> searchConditionsEntities;
                        Gson gson = new Gson();
                        JSONObject body = jsonObject.getJSONObject("body");
                        searchConditionsEntities = gson.fromJson(body.getJSONArray("areaList").toString(), new TypeToken<List<SearchConditionsEntity>>() {
                        }.getType());
                        // An empty area list leaves the menu's existing entries alone; a
                        // non-"0000" code or a parse error is shown as a toast.
                        if (searchConditionsEntities.size() > 0) {
                            pullMenuView.setMainList(searchConditionsEntities);
                        }
                    } else {
                        Toast.makeText(OrginsActivity.this, header.getString("desc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(OrginsActivity.this, "数据解析异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ticketRequest.execute();
        // cancelRequest only registers the request with the base activity, to be cancelled when the
        // screen is destroyed; it does not stop it on the spot.
        cancelRequest(ticketRequest);
    }

    /**
     * Parameters are passed through as strings in this order; parentCode is always sent as "" by
     * the callers above.
     */
    private void merchantsListrequest(String openid, String categoryCode, String circleId, String searchkey, String isNews, String isSupers, String isDiscount, String isCoupon, String parentCode, String distance, String longitude, String latitude, String pageIndex, String pageSize) throws JSONException {
        // The previous merchants request is cancelled before this one takes its place, so only the
        // newest response updates the list.
        TicketRequest ticketRequest = new TicketRequest("https://api.pay-service.example/organ/organ/merchants");
        if (merchantsRequest != null) {
            merchantsRequest.cancel();
        }
        merchantsRequest = ticketRequest;
        ticketRequest.setOutTime(10000);
        // The trailing empty string is passed as the last argument of the parameter builder.
        ticketRequest.setEntity(ticketRequest.createrMerchantsParams(openid, categoryCode, circleId, searchkey, isNews, isSupers, isDiscount, isCoupon, parentCode, distance, longitude, latitude, pageIndex, pageSize, ""));
        ticketRequest.setIRequestListener(new JsonRequestListener() {
            @Override
            public void onFilure(Exception e) {
                System.out.print(e);
                Toast.makeText(OrginsActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
                // Ends the load-more indicator on failure too, so the list can ask again.
                orginsList.onRefreshCompleted();
            }

            @Override
            public void onSuccess(Object result) {
                JSONObject jsonObject = (JSONObject) result;
                try {
                    JSONObject header = jsonObject.getJSONObject("header");
                    if (header.getString("code").equals("0000")) {
                        Gson gson = new Gson();
                        JSONObject body = jsonObject.getJSONObject("body");
                        merchantOrganEntitiyList = gson.fromJson(body.getJSONArray("organList").toString(), new TypeToken<List<MerchantOrganEntitiy>>() {
                        }.getType());
                        // A non-empty page shows the list and hides the no-result view. An empty
                        // page only changes the views when it is the first page; an empty later
                        // page leaves the list as it was.
                        if (merchantOrganEntitiyList.size() > 0) {
                            orginsList.setVisibility(View.VISIBLE);
                            orginsNoResult.setVisibility(View.GONE);
                            // The qualified name reads the field, because the String parameter
                            // pageIndex shadows it inside this method.
                            if (OrginsActivity.this.pageIndex == 0) {
                                orginListAdapter.removemData();
                            }
                            orginListAdapter.addmData(merchantOrganEntitiyList);
                            orginListAdapter.notifyDataSetChanged();
                            // Advances to the next page only after rows were added, so the
                            // following load-more asks for the page after this one.
                            OrginsActivity.this.pageIndex++;
                        }else if(OrginsActivity.this.pageIndex == 0){
                            orginsList.setVisibility(View.GONE);
                            orginsNoResult.setVisibility(View.VISIBLE);
                        }
                    } else {
                        //服务端返回错误
                        Toast.makeText(OrginsActivity.this, header.getString("desc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(OrginsActivity.this, "数据解析异常", Toast.LENGTH_SHORT).show();
                }
                // Reached after success, a server error code or a parse error, so the loading
                // indicator always stops.
                orginsList.onRefreshCompleted();
            }
        });
        // The request is started first and then registered with the base activity through
        // cancelRequest.
        ticketRequest.execute();
        cancelRequest(ticketRequest);
    }
}
