/*
 * Shows the user's orders with status "shipped" in a pull-to-refresh list, loaded page by page
 * from the server, and handles the confirm-receipt reply on the same handler. initData, onRefresh
 * and onLoadMore each build a request and send it with FLAG_GET_ORDER_LIST_BACK. mHandler parses
 * the reply and uses the shared isLoadMore flag to choose between replacing the list with a new
 * OrderAdapter and appending to it. orderListBean keeps the last reply's paging, which onLoadMore
 * reads to pick the next page, and tapping a row opens that order's detail by its sn.
 */
package com.ixdetor.clgs_app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.adapter.OrderAdapter;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.bean.OrderListBean;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetBodyUtils;
import com.ixdetor.clgs_app.utils.GetJsonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:待收货页
 */
@ContentView(R.layout.activity_wait_receiving)
public class WaitReceivingActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener {

    @ViewInject(R.id.wait_receiving_listview)
    private XListView wait_receiving_listview;
    @ViewInject(R.id.custom_title)
    private CustomTitle customTitle;
    @ViewInject(R.id.empty_order)
    private ViewGroup empty_order;

    /**
     * Backing list of the adapter: a first-page reply replaces it and a load-more reply appends to
     * it, so the adapter always wraps this same list.
     */
    private List<OrderListBean.Order> orders;
    private OrderAdapter adapter;
    private String requestString;
    /**
     * Order status sent with every list request, so only shipped orders are fetched.
     */
    private String status = "shipped";
    private Gson gson = new Gson();
    /**
     * Last parsed list reply, null until the first reply arrives; its page number and total pages
     * drive load-more.
     */
    private OrderListBean orderListBean;
    /**
     * Page requested: reset to 1 for the initial load and for refresh, and set to the last reply's
     * page + 1 for load-more.
     */
    private int pageNumber = 1;
    private int pageSize = 10;
    /**
     * True only while a load-more request is outstanding; the list handler then appends instead of
     * replacing. The handler and the network-error case clear it.
     */
    private boolean isLoadMore = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
    }

    @Override
    protected void onStart() {
        // onStart runs on every return to this screen, not just the first, so the list reloads
        // from page 1 after coming back from order detail or login.
        super.onStart();
        initData();
        initView();
        setListener();
    }

    /**
     * 填充数据
     */
    private void initData() {
        pageNumber = 1;
        requestString = GetBodyUtils.getOrderRequestParams(context, pageNumber, pageSize, status);
        if (requestString != null) {
            CustomProgressDialog.startProgressDialog(context);
            // FLAG_GET_ORDER_LIST_BACK is the same code that mHandler switches on to handle the order-list reply.
            GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_ORDER_LIST_BACK, requestString,
                    mHandler);
        } else {
            showToast("请求参数错误");
        }

    }

    /**
     * 初始化控件
     */
    private void initView() {
        customTitle.tvCeter("待收货");
        customTitle.back.setVisibility(View.VISIBLE);
        // Load-more starts off; the list handler turns it on only when the reply shows more pages.
        wait_receiving_listview.setPullLoadEnable(false);
        wait_receiving_listview.setXListViewListener(this);
        // On the first start adapter is still null. On later starts this reattaches the previous
        // adapter until the reload's reply replaces it.
        wait_receiving_listview.setAdapter(adapter);
    }

    /**
     * 设置监听
     */
    private void setListener() {
        customTitle.back.setOnClickListener(this);
        wait_receiving_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, OrderDetialsActivity.class);
                // Position 0 is the XListView refresh header, so row i of orders sits at position
                // i + 1.
                intent.putExtra("sn", orders.get(position - 1).getSn());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * All replies arrive here on the main thread: network failure (REQUEST_ERROR), the order page (FLAG_GET_ORDER_LIST_BACK)
     * and confirm receipt (FLAG_COMFIRM_RECEIVING_BACK).
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.REQUEST_ERROR:// 网络有问题
                    // Stops the dialog and both pull animations and drops any pending append, so
                    // the next list reply replaces the list instead of appending.
                    CustomProgressDialog.stopProgressDialog();
                    isLoadMore = false;
                    onLoad();
                    showToast(Constant.NETWORK_ERROR_MSG);
                    break;
                case Constant.FLAG_GET_ORDER_LIST_BACK:// 获取待收货订单返回
                    CustomProgressDialog.stopProgressDialog();
                    onLoad();
                    String jsonString = msg.obj.toString();
                    Log.e("test", "获取待收货订单返回" + jsonString);
                    orderListBean = gson.fromJson(jsonString, OrderListBean.class);
                    // Load-more is allowed only when pages remain and the page has orders. Page 2
                    // of 3 with 10 orders enables it; page 3 of 3 disables it.
                    if (orderListBean.getPageNumber() == orderListBean.getTotalPages()
                            || orderListBean.getOrders() == null
                            || orderListBean.getOrders().size() == 0) {
                        wait_receiving_listview.setPullLoadEnable(false);
                    } else {
                        wait_receiving_listview.setPullLoadEnable(true);
                    }
                    // A reply without an order list (an expired session, say) leaves the list as it is.
                    if (orderListBean.getOrders() == null) {
                        isLoadMore = false;
                        break;
                    }

                    if (isLoadMore) {
                        orders.addAll(orderListBean.getOrders());
                        adapter.notifyDataSetChanged();
                        isLoadMore = false;
                    } else {
                        // A first-page reply swaps in a new list and a new OrderAdapter. The
                        // adapter also gets mHandler, so its confirm-receipt request is answered
                        // here.
                        orders = orderListBean.getOrders();
                        adapter = new OrderAdapter(context, orders, R.layout.item_order, mHandler);
                        wait_receiving_listview.setAdapter(adapter);
                    }
                    // Only an empty page shows the empty view and turns off pull-to-refresh; after
                    // an empty load-more page the rows already shown stay.
                    if (orderListBean.getOrders().size() == 0) {
                        empty_order.setVisibility(View.VISIBLE);
                        wait_receiving_listview.setPullRefreshEnable(false);
                    }
                    break;
                case Constant.FLAG_COMFIRM_RECEIVING_BACK:// 确认收货返回
                    CustomProgressDialog.stopProgressDialog();
                    String jsonData = msg.obj.toString();
                    Log.e("test", "确认收货返回   " + jsonData);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        // 0 removes the confirmed row, 4 and 8 show the server's reason text, 16
                        // shows the busy message, and 12 opens login.
                        int responseCode = jsonObject.getInt("responseCode");
                        switch (responseCode) {
                            case 0:
                                showToast("确认收货成功！");
                                // adapter.index is the position OrderAdapter recorded for the
                                // confirmed row; removing it drops that order from this list.
                                orders.remove(adapter.index);
                                adapter.notifyDataSetChanged();
                                break;
                            case 4:
                                showToast(jsonObject.getString("reason"));
                                break;
                            case 8:
                                showToast(jsonObject.getString("reason"));
                                break;
                            case 16:
                                showToast(Constant.SYSTEM_BUSY);
                                break;
                            case 12:
                                // Opens LoginActivity with request code 1; when this screen is
                                // shown again, onStart reloads the list.
                                Intent intent = new Intent(context, LoginActivity.class);
                                startActivityForResult(intent,1);
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON or has no responseCode is only logged, and the
                        // list stays as it is.
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public void onRefresh() {
        pageNumber = 1;
        requestString = GetBodyUtils.getOrderRequestParams(context, pageNumber, pageSize, status);
        if (requestString != null) {
            GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_ORDER_LIST_BACK, requestString,
                    mHandler);
        } else {
            showToast("请求参数错误");
        }

    }

    @Override
    public void onLoadMore() {
        // orderListBean is never null here, because load-more is enabled only after a reply has
        // been parsed. If the last page is already shown, it stops the footer and turns load-more
        // off.
        if (orderListBean.getTotalPages() == orderListBean.getPageNumber()) {
            showToast("所有内容已加载完");
            onLoad();
            wait_receiving_listview.setPullLoadEnable(false);
        } else {
            // The next page comes from the reply rather than the pageNumber field: after page 1 of
            // 3 it asks for page 2.
            pageNumber = orderListBean.getPageNumber() + 1;
            requestString = GetBodyUtils.getOrderRequestParams(context, pageNumber, pageSize,
                    status);
            if (requestString != null) {
                // The flag is set only when a request is actually sent. The FLAG_GET_ORDER_LIST_BACK handler clears it
                // after appending.
                isLoadMore = true;
                GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_ORDER_LIST_BACK, requestString,
                        mHandler);
            } else {
                showToast("请求参数错误");
            }

        }

    }

    private void onLoad() {
        // Called after every list reply or error: it ends both pull animations and stamps the
        // header with the current time.
        wait_receiving_listview.stopRefresh();
        wait_receiving_listview.stopLoadMore();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        wait_receiving_listview.setRefreshTime(df.format(new Date()));
    }


}
