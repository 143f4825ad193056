/*
 * Lists merchants in a pull-to-refresh recycler under a header of category shortcuts, fetching
 * pages from the organ merchants endpoint. loadData starts with getLocation, which fills lon and
 * lat when a location reading is available and then requests page 0. Pull-down and load-more send
 * the same request with the current pageIndex. The success callback clears the adapter when
 * pageIndex is 0, appends the page and advances pageIndex, so pageIndex holds the next page to
 * fetch. The header shortcuts and the search bar open OrginsActivity, and the nearby shortcut
 * opens a web page with the current coordinates.
 */
package com.garneren.android.fragment;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseWebActivity;
import com.garneren.android.activity.orgin.OrginsActivity;
import com.garneren.android.adapter.recyclerview.OrginListAdapter;
import com.garneren.android.application.MyApplication;
import com.garneren.android.model.MerchantOrganEntitiy;
import com.garneren.android.request.TicketRequest;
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

public class MerChantFragment extends BaseFragment {
    OrginListAdapter orginListAdapter;
    LinearLayout locationText;
    PullRecycler orginsList;
    RelativeLayout noResult;
    /**
     * Filter values sent with each request; they start empty and are passed through as they stand.
     */
    String categoryCode = "";
    String circleId = "";
    String searchKey = "";
    String isNews = "";
    String isSupers = "";
    String isDiscount = "";
    String isCoupon = "";
    String distance = "";
    /**
     * Longitude and latitude as decimal strings. They stay empty until getLocation gets a reading,
     * and an empty lon makes the nearby page load without coordinates.
     */
    String lon = "";
    String lat = "";
    /**
     * pageSize is sent as the page length. pageIndex is the zero-based page to request next and
     * advances by one only after a non-empty page arrives.
     */
    int pageSize = 10;
    int pageIndex = 0;
    CountDownTimer timer;
    ImageView backTopImg;
    /**
     * True from the moment a request is built until its success or failure callback ends;
     * getLocation writes it to the log.
     */
    boolean isRequesting;
    /**
     * The category label last chosen in the header, overwritten by each shortcut tap before it is
     * passed to OrginsActivity.
     */
    String lable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout parameters are not resolved against
        // the container.
        return inflater.inflate(R.layout.fragment_merchant, null, false);
    }

    @Override
    protected void initView() {
        final View view = getView();
        locationText = (LinearLayout) view.findViewById(R.id.merchant_location);
        backTopImg = (ImageView) view.findViewById(R.id.merchant_backtop);
        noResult = (RelativeLayout) view.findViewById(R.id.merchant_noresult);
        // The location bar is visible only when location is off. Tapping it opens the system
        // location settings, and returning with either result calls getLocation, so the list
        // reloads from page 0 with any new reading.
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                requestActivityResult(intent, new ActivityRequestAdapter() {
                    @Override
                    public void onResultOk(Intent data) {
                        getLocation();
                    }

                    @Override
                    public void onResultCancel() {
                        getLocation();
                    }
                });
            }
        });
        backTopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps the list to the top at once and hides the button without waiting for the
                // scroll listener.
                orginsList.setSelection(0);
                backTopImg.setVisibility(View.GONE);
            }
        });
        view.findViewById(R.id.merchant_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OrginsActivity.class);
                // Sends type "0" with no label, unlike the header shortcuts, which send type "1"
                // and a label.
                intent.putExtra("type", "0");
                startActivity(intent);
            }
        });
        initList(view);
    }

    @Override
    protected void loadData() {
        getLocation();
    }

    private void initList(View view) {
        orginsList = (PullRecycler) view.findViewById(R.id.merchant_listview);
        // Both pull-down and load-more are on, and each gesture calls the refresh listener with a
        // status code.
        orginsList.enablePullToRefresh(true);
        orginsList.enableLoadMore(true);
        // Kept final so the scroll listener can ask it for the first visible position.
        final BaseLinearLayoutManager baseLinearLayoutManager = new BaseLinearLayoutManager(getActivity());
        orginsList.setLayoutManager(baseLinearLayoutManager);
        orginListAdapter = new OrginListAdapter(getActivity(), new ArrayList<MerchantOrganEntitiy>());
        // Passed to the adapter as its header; initTop wires its shortcut buttons once the list is
        // set up.
        View hearderView = View.inflate(getContext(), R.layout.view_merchant_top, null);
        hearderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        orginListAdapter.setHeaderView(hearderView);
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
                // The back-to-top button hides only once scrolling stops with the first visible
                // position at 0. onScrolled shows it again on any downward movement (dy > 0).
                LinearLayoutManager linearManager = baseLinearLayoutManager;
                int firstItemPosition = linearManager.findFirstVisibleItemPosition();
                if (linearManager instanceof LinearLayoutManager && newState == RecyclerView.SCROLL_STATE_IDLE
                        && firstItemPosition == 0) {
                    backTopImg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling up does not hide the button; only reaching the top or tapping it does.
                if (dy > 0) {
                    backTopImg.setVisibility(View.VISIBLE);
                }
                ImageLoader.getInstance().resume();
            }
        });
        orginsList.setOnRefreshListener(new PullRecycler.OnRecyclerRefreshListener() {
            @Override
            public void onRefresh(int status) {
                // Pull-down restarts at page 0, so the success callback clears the old rows before
                // adding new ones.
                pageIndex = 0;
                try {
                    merchantsListrequest(getUser().getOpenId(),
                            categoryCode,
                            circleId,
                            searchKey,
                            isNews,
                            isSupers,
                            isDiscount,
                            isCoupon,
                            "",
                            distance,
                            lon,
                            lat,
                            "" + pageIndex,
                            "" + pageSize
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Status 2 requests the page at the current pageIndex; status 1 reloads from the first
        // page.
        orginsList.setOnRefreshListener(new PullRecycler.OnRecyclerRefreshListener() {
            @Override
            public void onRefresh(int status) {
                // 2: load the next page, 1: reload from the first page
                if (status == 1) {
                    pageIndex = 0;
                }
                // With status 2, pageIndex is left as the success callback advanced it. For
                // example, after pages 0 and 1 have loaded it is 2, so "2" is requested next.
                try {
                    merchantsListrequest(getUser().getOpenId(),
                            categoryCode,
                            circleId,
                            searchKey,
                            isNews,
                            isSupers,
                            isDiscount,
                            isCoupon,
                            "",
                            distance,
                            lon,
                            lat,
                            "" + pageIndex,
                            "" + pageSize);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        initTop(hearderView);
    }

    private void initTop(View view) {
        // Each shortcut opens OrginsActivity with type "1" and its own category label in the
        // "lable" extra, which the next screen receives.
        view.findViewById(R.id.mall_food).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OrginsActivity.class);
                lable = "餐饮";
                intent.putExtra("lable", lable);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.mall_shopping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OrginsActivity.class);
                lable = "购物";
                intent.putExtra("lable", lable);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.mall_entertainment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OrginsActivity.class);
                lable = "娱乐";
                intent.putExtra("lable", lable);
                intent.putExtra("type", "1");
                startActivity(intent);

            }
        });
        view.findViewById(R.id.mall_medicine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OrginsActivity.class);
                lable = "医药";
                intent.putExtra("lable", lable);
                intent.putExtra("type", "1");
                startActivity(intent);

            }
        });
        view.findViewById(R.id.mall_lifeservice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OrginsActivity.class);
                lable = "生活服务";
                intent.putExtra("lable", lable);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.mall_carbeauty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OrginsActivity.class);
                lable = "汽车美容";
                intent.putExtra("lable", lable);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.mall_newmall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OrginsActivity.class);
                lable = "新增商户";
                intent.putExtra("lable", lable);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.mall_nearmall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the nearby-merchant web page. When lon is known, lon and lat go in as the
                // x and y query parameters, as in ?x=<lon>&y=<lat>; otherwise the page loads
                // without them.
                Intent intent = new Intent(getActivity(), BaseWebActivity.class);
                intent.putExtra("title","附近商户");
                if(!lon.equals("")){
                    intent.putExtra("url",MyApplication.HOST_APP+"/home/home/merchantpoints"+"?x="+lon+"&y="+lat);
                }else {
                    intent.putExtra("url",MyApplication.HOST_APP+"/home/home/merchantpoints");
                }
                startActivity(intent);
            }
        });
    }

    /**
     * The list always loads its first page once, with coordinates if a fix is found, or without
     * them otherwise.
     */
    private void getLocation() {
        // Reset first so both branches request page 0 and the success callback replaces the list
        // instead of appending to it.
        pageIndex = 0;
        if (LocationUtil.checkLocation(getActivity())) {
            // When checkLocation reports true, the settings prompt is hidden and the fine-location
            // permission is requested.
            locationText.setVisibility(View.GONE);
            requestPermissions(new PermissionRequestAdapter() {
                @Override
                public void onResult(@NonNull String[] permission, int[] grantResults) {
                    // The callback does not read grantResults and tries for a reading either way.
                    // A null location keeps the previous lon and lat, which are empty on first
                    // load.
                    Location location = LocationUtil.getLocation(getContext());
                    if (location != null) {
                        lon = location.getLongitude() + "";
                        lat = location.getLatitude() + "";
                        Log.e("====", lon + "----" + lat + "," + isRequesting);
                    } else {
                        Log.e("=====", "localtion is null");
                    }
                    try {
                        merchantsListrequest(getUser().getOpenId(),
                                categoryCode,
                                circleId,
                                searchKey,
                                isNews,
                                isSupers,
                                isDiscount,
                                isCoupon,
                                "",
                                distance,
                                lon,
                                lat,
                                "" + pageIndex,
                                "" + pageSize
                        );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            // With location off, the prompt is shown and the request still goes out with whatever
            // lon and lat hold.
            locationText.setVisibility(View.VISIBLE);
            try {
                merchantsListrequest(getUser().getOpenId(),
                        categoryCode,
                        circleId,
                        searchKey,
                        isNews,
                        isSupers,
                        isDiscount,
                        isCoupon,
                        "",
                        distance,
                        lon,
                        lat,
                        "" + pageIndex,
                        "" + pageSize
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds a TicketRequest for HOST_APP plus the organ merchants path and turns the strings into
     * a JSON body through createrMerchantsParams. It then runs the request with execute. The
     * listener applies the result to the shared pageIndex, adapter and visibility state.
     */
    private void merchantsListrequest(String openId,
                                      String categoryCode,
                                      String circleId,
                                      String searchKey,
                                      String isNews,
                                      String isSupers,
                                      String isDiscount,
                                      String isCoupon,
                                      String parentCode,
                                      String distance,
                                      String longitude,
                                      String latitude,
                                      String pageIndex,
                                      String pageSize) throws JSONException {
        // parentCode is "" from each caller here, and the last argument of createrMerchantsParams
        // is also "".
        isRequesting = true;
        final String url = MyApplication.HOST_APP + "/organ/organ/merchants";
        TicketRequest request = new TicketRequest(url);
        request.setOutTime(10 * 1000);
        JSONObject body = request.createrMerchantsParams(openId,
                categoryCode,
                circleId,
                searchKey,
                isNews,
                isSupers,
                isDiscount,
                isCoupon,
                parentCode,
                distance,
                longitude,
                latitude,
                pageIndex,
                pageSize,
                "");
        request.setEntity(body);
        request.setIRequestListener(new JsonRequestListener() {
            @Override
            public void onFilure(Exception e) {
                // On failure the list keeps its rows and pageIndex, so a later load-more asks for
                // the same page again.
                System.out.print(e);
                // Stops the refresh or load-more indicator on this path too.
                orginsList.onRefreshCompleted();
                isRequesting = false;
            }

            @Override
            public void onSuccess(Object result) {
                JSONObject json = (JSONObject) result;
                Log.e("=====", "on location:" + json.toString());
                try {
                    // Only header code "0000" counts as success. Any other code shows the server's
                    // desc text as a toast and leaves the list as it was.
                    if (json.getJSONObject("header").getString("code").equals("0000")) {
                        Gson gson = new Gson();
                        // The body's organList array is mapped to entities through Gson. If
                        // header, body or organList is absent, getJSONObject or getJSONArray
                        // throws JSONException and the parse-error toast is shown.
                        List<MerchantOrganEntitiy> organlist = gson.fromJson(json.getJSONObject("body").getJSONArray("organList").toString(),
                                new TypeToken<List<MerchantOrganEntitiy>>() {
                                }.getType());
                        if (organlist.size() > 0) {
                            noResult.setVisibility(View.GONE);
                            orginsList.setVisibility(View.VISIBLE);
                            // MerChantFragment.this is needed because the method's String
                            // parameter pageIndex shadows the field. Page 0 clears old rows first;
                            // for example, a refresh returning 10 merchants leaves exactly those
                            // 10 and sets pageIndex to 1.
                            if (MerChantFragment.this.pageIndex == 0)
                                orginListAdapter.removemData();
                            orginListAdapter.addmData(organlist);
                            orginListAdapter.notifyDataSetChanged();
                            MerChantFragment.this.pageIndex++;
                        } else {
                            // An empty first page swaps in the no-result view. An empty later page
                            // keeps the rows and pageIndex, so the list simply stops growing.
                            if (MerChantFragment.this.pageIndex == 0) {
                                noResult.setVisibility(View.VISIBLE);
                                orginsList.setVisibility(View.GONE);
                            }

                        }
                    } else {
                        Toast.makeText(getContext(), json.getJSONObject("header").getString("desc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getContext(), "数据解析异常", Toast.LENGTH_SHORT).show();
                }

                // Runs after the try block, so the indicator stops and isRequesting clears after
                // success, server error and parse error alike.
                orginsList.onRefreshCompleted();
                isRequesting = false;
            }
        });
        request.execute();
    }


}
