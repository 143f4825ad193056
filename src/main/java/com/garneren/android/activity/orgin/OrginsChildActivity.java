/*
 * Shows a paged, filterable list of merchant organizations, scoped at first to the parent code
 * passed in the launching intent. The filter state lives in string fields (category, circle,
 * flags, distance, keyword, coordinates) plus pageIndex. The pull menu, the search screen's
 * result, the location check and load-more all feed that state into merchantsListrequest, which
 * cancels the pending list request and posts a new one. On success it replaces the adapter's rows
 * for page 0 and appends them for later pages. A separate request fetches the area list that fills
 * the pull menu.
 */
package com.garneren.android.activity.orgin;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

/**
 * 商家子组织
 */
public class OrginsChildActivity extends BaseActivity {

    /**
     * header导航栏搜索
     */
    LinearLayout orginsChildSearch;
    /**
     * 搜索关键字
     */
    TextView searchKeyText;
    /**
     * 定位没开启的提示跳转
     */
    LinearLayout locationText;
    /**
     * 返回最顶部
     */
    ImageView orginsChildBackTopImg;
    /**
     * 列表
     */
    PullRecycler orginsChildList;
    /**
     * 无结果提示
     */
    RelativeLayout orginsChildNoResult;
    /**
     * 适配器
     */
    OrginListAdapter orginListAdapter;
    /**
     * 菜单
     */
    PullMenuView pullMenuView;
    /**
     * orgincode
     */
    String parentCode;
    /**
     * 大分类Code
     */
    String categoryCode = "";
    /**
     * 商圈Id
     */
    String circleId = "";
    /**
     * 搜索关键字
     */
    String searchKey = "";
    /**
     * 最新资讯
     */
    String isNews = "";
    /**
     * 超级商家
     */
    String isSupers = "";
    /**
     * 折扣商家
     */
    String isDiscount = "";
    /**
     * 优惠券
     */
    String isCoupon = "";
    /**
     * 距离
     */
    String distance = "";
    /**
     * 当前经纬度
     */
    Location location;
    /**
     * Coordinates are kept as strings because they go straight into the request parameters; they
     * stay empty until a location fix is read.
     */
    String lon = "";
    String lat = "";
    /**
     * 列表数据
     */
    private List<MerchantOrganEntitiy> merchantOrganEntitiyList;
    /**
     * 分页
     */
    int pageSize = 10;
    /**
     * Zero-based number of the next page to request. It is reset to 0 before every fresh query and
     * advanced only in the success callback of merchantsListrequest, so load-more asks for the
     * page after the last one that returned rows.
     */
    int pageIndex = 0;
    /**
     * The list request last sent; a new one cancels it, so a stale page never lands.
     */
    TicketRequest merchantsRequest;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // May be null when the intent has no "parentCode" extra; the value is passed on as it is
        // to the list request.
        parentCode = getIntent().getStringExtra("parentCode");
    }

    /**
     * Labels given to the pull menu's category column, in display order.
     */
    List<String> list;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_orginschild);
        searchKeyText = (TextView)findViewById(R.id.organschild_searchkey);
        locationText = (LinearLayout)findViewById(R.id.orginschild_location);
        orginsChildBackTopImg = (ImageView)findViewById(R.id.orginschild_backtop);
        //预览导航栏返回
        findViewById(R.id.orginchild_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回上一页
                OrginsChildActivity.this.finish();
            }
        });
        //无搜索结果隐藏
        orginsChildNoResult = (RelativeLayout)findViewById(R.id.orginschild_noresult);
        //搜索
        orginsChildSearch = (LinearLayout)findViewById(R.id.organschild_search);
        orginsChildSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//跳对应的activity
                Intent intent = new Intent(getApplicationContext(),SearchOrginActivity.class);
                requestActivityResult(intent, new ActivityRequestAdapter() {
                    @Override
                    public void onResultOk(Intent data) {
                        pullMenuView.setVisibility(View.VISIBLE);
                        // A keyword search starts over: the parent scope, every filter, the
                        // coordinates and the menu selection are cleared so the results match the
                        // keyword alone, and then page 0 is requested.
                        parentCode = "";
                        searchKey = data.getStringExtra("content");
                        pageIndex = 0;
                        //设置搜索框搜索内容
                        searchKeyText.setText(searchKey);
                        searchKeyText.setGravity(Gravity.CENTER);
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
                            //初始化主页数据
                            merchantsListrequest(getUserEntity().getOpenId(),categoryCode,circleId,searchKey,isNews,isSupers,isDiscount,isCoupon,parentCode,distance,lon,lat,pageIndex+"",pageSize+"");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        orginsChildBackTopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //滑动到顶部
                orginsChildList.setSelection(0);
                orginsChildBackTopImg.setVisibility(View.GONE);
            }
        });
        // Pull-to-refresh is off and load-more is on. The layout manager is held in a final local
        // so the scroll listener can ask it for the first visible row.
        orginsChildList = (PullRecycler) findViewById(R.id.orginschild_listview);
        orginsChildList.enablePullToRefresh(false);
        orginsChildList.enableLoadMore(true);
        final BaseLinearLayoutManager baseLinearLayoutManager = new BaseLinearLayoutManager(OrginsChildActivity.this);
        orginsChildList.setLayoutManager(baseLinearLayoutManager);
        orginListAdapter = new OrginListAdapter(OrginsChildActivity.this,new ArrayList<MerchantOrganEntitiy>());
        orginsChildList.setAdapter(orginListAdapter);
        orginsChildList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading pauses while the list moves, so a fling does not start downloads for
                // rows that pass by quickly, and resumes once it comes to rest (and in onScrolled).
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ImageLoader.getInstance().resume();
                } else {
                    ImageLoader.getInstance().pause();
                }
                // The back-to-top button is hidden only once scrolling stops with the first row at
                // the top; onScrolled shows it again on any downward movement.
                LinearLayoutManager linearManager = baseLinearLayoutManager;
                int firstItemPosition = linearManager.findFirstVisibleItemPosition();
                if (linearManager instanceof LinearLayoutManager) {
                    //第一个可见的位置
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && firstItemPosition == 0) {
                        orginsChildBackTopImg.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(dy>0){//向下滑
                    orginsChildBackTopImg.setVisibility(View.VISIBLE);
                }
                ImageLoader.getInstance().resume();
            }
        });
        // The hint opens the system location settings, and a cancel result on return reruns
        // getLocation so the hint and the list follow the new setting.
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到系统设置界面
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                requestActivityResult(intent, new ActivityRequestAdapter() {
                    @Override
                    public void onResultCancel() {
                        //重新获取位置
                        getLocation();
                    }
                });
            }
        });
        // A first fix is read here, so lon and lat are already filled if a list request goes out
        // before the permission callback in getLocation runs.
        location = LocationUtil.getLocation(OrginsChildActivity.this);
        if(location!=null){
            lon = location.getLongitude()+"";
            lat = location.getLatitude()+"";
        }
        merchantOrganEntitiyList = new ArrayList<MerchantOrganEntitiy>();
        list = new ArrayList<String>();
        list.add("全部分类");
        list.add("餐饮");
        list.add("购物");
        list.add("娱乐");
        list.add("医药");
        list.add("生活服务");
        list.add("汽车美容");
        pullMenuView = (PullMenuView)findViewById(R.id.organschild_pullmenu);
        pullMenuView.setCategoryList(list);
        pullMenuView.setOnPullMenuOnItemOnclickListener(new PullMenuView.OnPullMenuOnItemOnclickListener() {
            @Override
            public void onItemClick(String _categoryCode, String _circleId, String _isNews, String _isSupers, String _isDiscount, String _isCoupon, String _distance) {
                // The request uses the menu callback's values directly. The fields are updated
                // afterwards so that later load-more and location reloads keep the same filters.
                // The keyword, parent code and coordinates are left as they were.
                pageIndex = 0;
                try {
                    merchantsListrequest(getUserEntity().getOpenId(),_categoryCode,_circleId,searchKey,_isNews,_isSupers,_isDiscount,_isCoupon,parentCode,_distance,lon+"",lat+"",pageIndex+"",pageSize+"");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                categoryCode = _categoryCode;
                circleId = _circleId;
                isNews = _isNews;
                isSupers = _isSupers;
                isDiscount = _isDiscount;
                isCoupon = _isCoupon;
                distance = _distance;
            }
        });
        orginsChildList.setOnRefreshListener(new PullRecycler.OnRecyclerRefreshListener() {
            @Override
            public void onRefresh(int status) {
                //2: 上拉加载更多
                if(status == 2){
                    try {
                        // The stored filters and the current pageIndex select the next page, so no
                        // filter is lost between pages.
                        merchantsListrequest(getUserEntity().getOpenId(),categoryCode,circleId,searchKey,isNews,isSupers,isDiscount,isCoupon,parentCode,distance,lon,lat,pageIndex+"",pageSize+"");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        try {
            // The area list for the menu is fetched once, while the view is being set up.
            searchConditionsListrequest(getUserEntity().getOpenId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void loadData() {
        getLocation();
    }

    private void getLocation(){
        // The list is loaded again from its first page. When location is off, the hint is shown and
        // the list is requested without a new fix.
        pageIndex = 0;
        // When location is on, the fine location permission is requested. The list request is then
        // sent from the result callback whatever result it reports, using a fresh fix when one is
        // available and the previous coordinates otherwise.
        if(LocationUtil.checkLocation(this)){
            locationText.setVisibility(View.GONE);
            requestPermissions(new PermissionRequestAdapter() {
                @Override
                public void onResult(@NonNull String[] permission, int[] granteds) {
                    Location location = LocationUtil.getLocation(OrginsChildActivity.this);
                    if(location!=null){
                        lon = location.getLongitude()+"";
                        lat = location.getLatitude()+"";
                    }
                    try {
                        merchantsListrequest(getUserEntity().getOpenId(),categoryCode,circleId,searchKey,isNews,isSupers,isDiscount,isCoupon,parentCode,distance,lon,lat,pageIndex+"",pageSize+"");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            },Manifest.permission.ACCESS_FINE_LOCATION);
        }else{
            locationText.setVisibility(View.VISIBLE);
            try {
                merchantsListrequest(getUserEntity().getOpenId(),categoryCode,circleId,searchKey,isNews,isSupers,isDiscount,isCoupon,parentCode,distance,lon,lat,pageIndex+"",pageSize+"");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 商家搜索条件查询
     */
    private void searchConditionsListrequest(String openId) throws JSONException {
        //建立请求
        final TicketRequest request = new TicketRequest("https://appapi.merchant-portal.example/organ/organ/searchconditions");
        //设置超时时间
        request.setOutTime(10000);
        //设置提交的参数
        request.setEntity(request.createrSearchConditionsParams(openId));
        request.setIRequestListener(new JsonRequestListener() {
            @Override
            public void onFilure(Exception e) {
                // A failure only shows a toast; the menu keeps whatever main list it already had.
                System.out.print(e);
                Toast.makeText(OrginsChildActivity.this,"网络连接失败，请稍后重试",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(Object result) {
                JSONObject jsonObject = (JSONObject)result;
                try {
                    // Only header code "0000" counts as success; any other code or a malformed
                    // body leaves the menu unchanged and is shown as a toast.
                    if(jsonObject.getJSONObject("header").getString("code").equals("0000")){
                        Gson gson = new Gson();
                        // Gson maps the body's areaList array to SearchConditionsEntity objects;
                        // an empty array leaves the menu's main list as it was.
                        List<SearchConditionsEntity> searchConditionsEntities = gson.fromJson(jsonObject.getJSONObject("body").getJSONArray("areaList").toString(),new TypeToken<List<SearchConditionsEntity>>(){}.getType());
                        if(searchConditionsEntities.size()>0){
                            pullMenuView.setMainList(searchConditionsEntities);
                        }
                    }else{
                        Toast.makeText(OrginsChildActivity.this,jsonObject.getJSONObject("header").getString("desc"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(OrginsChildActivity.this,"数据解析异常",Toast.LENGTH_SHORT).show();
                }
            }
        });
        request.execute();
        // cancelRequest is handed the request right after execute, tying it to this activity's
        // lifecycle so it is cancelled when the screen is destroyed.
        cancelRequest(request);
    }

    /**
     * 商家搜索
     * @param categoryCode 大分类参数
     * @param circleId 商圈
     * @param searchkey 搜索关键字
     * @param news 最新入住
     * @param supers 超级商家
     * @param discount 折扣商家
     * @param coupon 优惠券
     * @param parentCode 所属组织参数
     * @param distance 距离
     * @param longitude 经度
     * @param latitude 纬度
     * @param pageIndex 页数
     * @param pageSize 每页展示条数
     */
    private void merchantsListrequest(String openId, String categoryCode, String circleId, String searchkey, String news, String supers, String discount, String coupon, String parentCode, String distance, String longitude, String latitude, String pageIndex, String pageSize) throws JSONException {
        //建立请求
        final TicketRequest request = new TicketRequest("https://appapi.merchant-portal.example/organ/organ/merchants");
        // The new request is built before the old one is cancelled, and it becomes the one a later
        // call will cancel.
        if(merchantsRequest!=null){
            merchantsRequest.cancel();
        }
        merchantsRequest = request;
        //设置超时时间
        request.setOutTime(10000);
        //设置提交的参数
        request.setEntity(request.createrMerchantsParams(openId,categoryCode,circleId,searchkey,news,supers,discount,coupon,parentCode,distance,longitude,latitude,pageIndex,pageSize,""));
        request.setIRequestListener(new JsonRequestListener() {
            @Override
            public void onFilure(Exception e) {
                System.out.print(e);
                Toast.makeText(OrginsChildActivity.this,"网络连接失败，请稍后重试",Toast.LENGTH_SHORT).show();
                // The list's loading state is closed here on failure, just as it is at the end of
                // onSuccess.
                orginsChildList.onRefreshCompleted();
            }
            @Override
            public void onSuccess(Object result) {
                JSONObject jsonObject = (JSONObject)result;
                try {
                    if(jsonObject.getJSONObject("header").getString("code").equals("0000")){
                        Gson gson = new Gson();
                        // Each response replaces this field with only the latest page's rows; the
                        // adapter is what accumulates the rows across pages.
                        merchantOrganEntitiyList = gson.fromJson(jsonObject.getJSONObject("body").getJSONArray("organList").toString(),new TypeToken<List<MerchantOrganEntitiy>>(){}.getType());
                        if(merchantOrganEntitiyList.size()>0){
                            orginsChildList.setVisibility(View.VISIBLE);
                            orginsChildNoResult.setVisibility(View.GONE);
                            // The field pageIndex is read here, not the String parameter of the
                            // same name. Example: at page 0 with 10 rows, the adapter is cleared,
                            // the 10 rows are added and pageIndex becomes 1; the next load-more
                            // sends "1" and appends.
                            if(OrginsChildActivity.this.pageIndex == 0){
                                orginListAdapter.removemData();
                            }
                            orginListAdapter.addmData(merchantOrganEntitiyList);
                            orginListAdapter.notifyDataSetChanged();
                            // Advanced only after data arrives, so the next load-more asks for the
                            // following page; a new request cancels the one still pending.
                            OrginsChildActivity.this.pageIndex++;
                        }else {
                            // An empty later page leaves the current rows, the no-result view and
                            // pageIndex unchanged; only an empty first page swaps the list for the
                            // no-result view.
                            if (OrginsChildActivity.this.pageIndex == 0) {
                                orginsChildList.setVisibility(View.GONE);
                                orginsChildNoResult.setVisibility(View.VISIBLE);
                            }
                        }
                    }else{
                        Toast.makeText(OrginsChildActivity.this,jsonObject.getJSONObject("header").getString("desc"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(OrginsChildActivity.this,"数据解析异常",Toast.LENGTH_SHORT).show();
                }
                // Reached for every parsed response, including ones whose header code signals an
                // error.
                orginsChildList.onRefreshCompleted();
            }
        });
        request.execute();
        cancelRequest(request);
    }
}
