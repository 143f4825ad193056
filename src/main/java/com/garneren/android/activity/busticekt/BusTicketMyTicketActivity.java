/*
 * Shows the signed-in user's bus ticket orders as a paged list and runs the order actions offered
 * from it. A status filter and the next page index are kept in fields: loadData and each filter
 * handler reset the index to 0, empty the adapter and fetch page 0, while the load-more listener
 * fetches the next page with the same filter. Each successful non-empty page is appended and
 * advances the index. Refunds take two steps: applyCancelBillRequest asks the server for the fee,
 * and after the user confirms, refundBillRequest sends the refund. Each of the four network
 * requests shows a loading dialog that both of its callbacks dismiss.
 */
package com.garneren.android.activity.busticekt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garneren.android.R;
import com.garneren.android.activity.BaseActivity;
import com.garneren.android.adapter.recyclerview.BusTicketMyticketsAdapter;
import com.garneren.android.dialog.BaseDialog;
import com.garneren.android.dialog.ProgressDialog;
import com.garneren.android.model.busticket.BusTicketEntity;
import com.garneren.android.model.busticket.BusTicketsEntity;
import com.garneren.android.model.busticket.CancelTicketEntity;
import com.garneren.android.model.request.RequestEntitiy;
import com.garneren.android.model.request.RequestHeaderEntity;
import com.garneren.android.model.response.ResponseEntity;
import com.garneren.android.request.AppRequest;
import com.garneren.android.utils.NBKCardPayUtil;
import com.garneren.library.core.ActivityRequestAdapter;
import com.garneren.library.http.listener.EntityRequestListener;
import com.garneren.library.views.pull.PullRecycler;
import com.garneren.library.views.pull.layoutmanager.BaseLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的票务的activity
 */

public class BusTicketMyTicketActivity extends BaseActivity {

    /**
     * Pull-to-refresh is switched off in initView, so only load-more ever reaches its listener.
     */
    PullRecycler ticketPr;

    /**
     * Created in initData with an empty list, so it must exist before initView attaches it to the
     * list.
     */
    BusTicketMyticketsAdapter adapter;

    /**
     * Index of the next page to request. It grows by one only when a page comes back with at least
     * one ticket, so an empty or failed page is asked for again on the next load-more.
     */
    int pageIndex = 0;
    /**
     * Fixed page size, sent as a string with every list request.
     */
    int pageSize = 10;

    /**
     * Status filter sent with the list request: empty for all orders, otherwise the code set by
     * the last filter handler. Load-more reuses it so later pages match the filter on screen.
     */
    private String status;
    public ImageView noOrderIv;

    @Override
    protected void initData(Bundle savedInstanceState) {
        //订单列表数据
        adapter = new BusTicketMyticketsAdapter(this,new ArrayList());

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_busticket_myticket);
        initToolbar("我的票务", -1, MODE_BACK);
        //订单列表
        ticketPr = (PullRecycler) findViewById(R.id.busticket_myticket_ticket);
        ticketPr.setLayoutManager(new BaseLinearLayoutManager(this));
        //设置adapter
        ticketPr.setAdapter(adapter);
        //设置是否支持拖动刷新
        ticketPr.enablePullToRefresh(false);
        //设置是否支持Load More操作
        ticketPr.enableLoadMore(true);
        //设置刷新监听器
        ticketPr.setOnRefreshListener(new PullRecycler.OnRecyclerRefreshListener() {
            @Override
            public void onRefresh(int action) {
                //加载更多
                if (action == 2) {
                    // Action 2 is load-more. It asks for page pageIndex with the current status;
                    // for example, after pages 0 and 1 have loaded it requests page 2.
                    getMyticketsRequest(getUserEntity().getOpenId(),status,pageIndex,pageSize);
                }
            }
        });

        // Shown in place of the list when the first page comes back empty.
        noOrderIv = (ImageView) findViewById(R.id.busticket_myticket_noticket);
    }

    @Override
    protected void loadData() {
        //初始化数据
        pageIndex = 0;
        // The adapter is emptied before fetching because successful pages are appended to it, not
        // swapped in.
        adapter.clearData();
        // An empty status is the value this screen sends for the all-orders view, the same as
        // allOnclick.
        status = "";
        getMyticketsRequest(getUserEntity().getOpenId(), status, pageIndex, pageSize);

    }

    /**
     * 点击查询所有订单
     *
     * @param view
     */
    public void allOnclick(View view) {
        // Restarts from page 0 with an empty list, so rows fetched under the previous filter are
        // not mixed in.
        pageIndex = 0;
        adapter.clearData();

        status = "";
        getMyticketsRequest(getUserEntity().getOpenId(), status, pageIndex, pageSize);
    }

    /**
     * 点击查询已取票订单
     *
     * @param view
     */
    public void takedOnclick(View view) {
        pageIndex = 0;
        adapter.clearData();
        // Each filter handler differs only in the status code it stores here. Load-more keeps
        // sending the code set last.
        status = "3";
        getMyticketsRequest(getUserEntity().getOpenId(), status, pageIndex, pageSize);
    }

    /**
     * 点击查询已退票订单
     *
     * @param view
     */
    public void returnTicketOnclick(View view) {
        pageIndex = 0;
        adapter.clearData();
        status = "6";
        getMyticketsRequest(getUserEntity().getOpenId(), status, pageIndex, pageSize);
    }

    /**
     * 点击查询已退款订单
     *
     * @param view
     */
    public void returnMoneyOnclick(View view) {
        pageIndex = 0;
        adapter.clearData();
        status = "7";
        getMyticketsRequest(getUserEntity().getOpenId(), status, pageIndex, pageSize);
    }

    /**
     * 支付接口；
     * @param entiy
     */
    public void payRequest(final BusTicketEntity entiy) {
        // The order number and amount passed to the payment come straight from the selected ticket
        // entity.
        final String orderNumber=entiy.getOrderNumber();
        String orderAmt = entiy.getAmount();

        // The "7" passed here is a fixed argument to the card payment; on success the loading
        // dialog is closed and the order detail screen is opened for the same order.
        NBKCardPayUtil.nbkCardPay(this, orderNumber,"7", orderAmt, new ActivityRequestAdapter() {
            @Override
            public void onResultOk(Intent data) {
                //成功
                dismissLoading();
                //启动订单明细
                Intent intent=new Intent(BusTicketMyTicketActivity.this,BusTicketMyTicketDetailsActivity.class);
                // putExtra accepts the entity only because it is Serializable or Parcelable. The
                // same entity that was paid for is handed on under the key "ticket".
                intent.putExtra("ticket",entiy);
                startActivity(intent);
            }

            // A cancelled payment only closes the loading dialog; nothing is reloaded or opened.
            @Override
            public void onResultCancel() {
                //取消
                dismissLoading();
            }
        });

    }

    /**
     * 我的票务请求
     *
     * @param openId      用户ID
     * @param orderStatus 查询的订单状态
     * @param pageIndex   页数
     * @param pageSize    每页数量
     */
    private void getMyticketsRequest(String openId, String orderStatus, final int pageIndex, int pageSize) {
        // Both callbacks below dismiss this dialog, on success and on failure alike.
        showLoading(new ProgressDialog(BusTicketMyTicketActivity.this, "", "正在加载..."));
        AppRequest request = new AppRequest(
                "https://api.example/Ticket/BusTicket/GetBills/");

        // The header carries the openId. Status, page index and page size travel in a
        // BusTicketEntity, with the two numbers converted to strings.
        request.setEntity(new RequestEntitiy(new RequestHeaderEntity(openId), new BusTicketEntity(orderStatus, String.valueOf(pageIndex), String.valueOf(pageSize))));

        request.setIRequestListener(new EntityRequestListener<ResponseEntity<BusTicketsEntity>>() {
            @Override
            public void onSuccess(Object result) {
                ResponseEntity<BusTicketsEntity> responseEntity = (ResponseEntity<BusTicketsEntity>) result;
                // Only header code "0000" is treated as a good answer for these endpoints.
                if (responseEntity.getHeader().getCode().equals("0000")) {
                    List<BusTicketEntity> datas = responseEntity.getBody().getList();
                    if (datas.size() > 0) {
                        //有数据,显示recycler view
                        ticketPr.setVisibility(View.VISIBLE);
                        noOrderIv.setVisibility(View.GONE);

                        adapter.addAllData(datas);
                        // The parameter pageIndex shadows the field in this method, so the field
                        // is named explicitly. For example, a field value of 1 requests page 1,
                        // ten rows return, and the field becomes 2.
                        BusTicketMyTicketActivity.this.pageIndex++;
                    } else if (pageIndex==0){
                        //第一页没数据，数据为空
                        ticketPr.setVisibility(View.GONE);
                        // This branch tests the page that was requested, not the field. So only an
                        // empty first page hides the list, while an empty later page keeps the
                        // rows already loaded.
                        noOrderIv.setVisibility(View.VISIBLE);
                    } else {
                        //判断是否显示"没数据图标"
                        noOrderIv.setVisibility(View.GONE);
                    }
                } else {
                    // On a non-0000 header code nothing is added and pageIndex stays unchanged,
                    // but the list, the pull state and loading dialog are still reset below.
                    Toast.makeText(BusTicketMyTicketActivity.this, responseEntity.getHeader().getDesc(), Toast.LENGTH_LONG).show();
                }
                // These calls run on every answer, so the load-more state and the dialog are
                // cleared even when nothing was added.
                adapter.notifyDataSetChanged();
                ticketPr.onRefreshCompleted();
                dismissLoading();
            }

            @Override
            public void onFilure(Exception result) {
                // The list shows what the adapter holds (a filter click has cleared it) and the
                // load-more state is reset, as on an answer.
                adapter.notifyDataSetChanged();
                ticketPr.onRefreshCompleted();
                dismissLoading();
                Toast.makeText(BusTicketMyTicketActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
        request.execute();
    }

    /**
     * 申请退票
     *
     * @param entiy
     */
    public void applyCancelBillRequest(final BusTicketEntity entiy) {
        showLoading(new ProgressDialog(BusTicketMyTicketActivity.this, "", "正在加载..."));
        AppRequest request = new AppRequest(
                "https://api.example/Ticket/BusTicket/OrderApplyRefund");

        // The whole selected ticket entity is sent as the request body.
        request.setEntity(new RequestEntitiy(new RequestHeaderEntity(getUserEntity().getOpenId()), entiy));

        request.setIRequestListener(new EntityRequestListener<ResponseEntity<CancelTicketEntity>>() {
            @Override
            public void onSuccess(Object result) {
                ResponseEntity<CancelTicketEntity> responseEntity = (ResponseEntity<CancelTicketEntity>) result;
                if (responseEntity.getHeader().getCode().equals("0000")) {
                    // Only when the body reports success does the flow go on to show the confirm
                    // dialog with the fee taken from getBookFee.
                    if (responseEntity.getBody().isSucessed()) {
                        BaseDialog.createDialog(BusTicketMyTicketActivity.this, "提示", "退票将收取" + responseEntity.getBody().getBookFee() + "元手续费，您确定要退票吗？")
                                .setOkOnclickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Confirming starts the second step with the same entity
                                        // the fee was fetched for.
                                        refundBillRequest(entiy);
                                    }
                                }).setOkText("退票").setCancelText("取消").show();
                        // Loading is dismissed after the confirm dialog is shown, so the dialog
                        // stays up and waits for the user.
                        dismissLoading();
                    } else {
                        dismissLoading();
                        // Here the header code was "0000" but the body reported no success, so the
                        // header description is shown as the reason.
                        Toast.makeText(BusTicketMyTicketActivity.this, responseEntity.getHeader().getDesc(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    dismissLoading();
                    Toast.makeText(BusTicketMyTicketActivity.this, responseEntity.getHeader().getDesc(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFilure(Exception result) {
                dismissLoading();
                Toast.makeText(BusTicketMyTicketActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
        request.execute();

    }

    /**
     * 取消订单
     *
     * @param entiy
     */
    public void cancelBillRequest(BusTicketEntity entiy) {
        showLoading(new ProgressDialog(BusTicketMyTicketActivity.this, "", "正在加载..."));
        AppRequest request = new AppRequest(
                "https://api.example/Ticket/BusTicket/CancelBill");

        request.setEntity(new RequestEntitiy(new RequestHeaderEntity(getUserEntity().getOpenId()), entiy));

        request.setIRequestListener(new EntityRequestListener<ResponseEntity>() {
            @Override
            public void onSuccess(Object result) {
                ResponseEntity responseEntity = (ResponseEntity) result;
                // The result is reported only by a toast. The list is not fetched again here, so
                // the cancelled order keeps its old row until the next load.
                if (responseEntity.getHeader().getCode().equals("0000")) {
                    Toast.makeText(BusTicketMyTicketActivity.this, "取消订单成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BusTicketMyTicketActivity.this, responseEntity.getHeader().getDesc(), Toast.LENGTH_LONG).show();
                }
                dismissLoading();
            }

            @Override
            public void onFilure(Exception result) {
                dismissLoading();
                Toast.makeText(BusTicketMyTicketActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
        request.execute();

    }

    /**
     * Second step of the refund, reached from the confirm dialog in applyCancelBillRequest. It
     * sends the same ticket entity to the refund endpoint, shows a dialog on "0000" or a toast
     * otherwise, and leaves the list as it is.
     */
    public void refundBillRequest(BusTicketEntity entiy) {
        showLoading(new ProgressDialog(BusTicketMyTicketActivity.this, "", "正在加载..."));
        AppRequest request = new AppRequest(
                "https://api.example/Ticket/BusTicket/OrderRefund");

        request.setEntity(new RequestEntitiy(new RequestHeaderEntity(getUserEntity().getOpenId()), entiy));

        request.setIRequestListener(new EntityRequestListener<ResponseEntity>() {
            @Override
            public void onSuccess(Object result) {
                ResponseEntity responseEntity = (ResponseEntity) result;
                if (responseEntity.getHeader().getCode().equals("0000")) {
                    BaseDialog.createDialog(BusTicketMyTicketActivity.this, "提示", "退款成功").show();
                } else {
                    Toast.makeText(BusTicketMyTicketActivity.this, responseEntity.getHeader().getDesc(), Toast.LENGTH_LONG).show();
                }
                dismissLoading();
            }

            @Override
            public void onFilure(Exception result) {
                // A network failure shows a fixed message instead of any server description.
                dismissLoading();
                Toast.makeText(BusTicketMyTicketActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
        request.execute();

    }
}
