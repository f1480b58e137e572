/*
 * Lists the user's orders, ten per page, in a pull-to-refresh, load-more XListView and opens an
 * order's details on tap. initData (on each start) and onRefresh request page 1, and onLoadMore
 * requests the page after the one in the last reply. All three are answered by mHandler under
 * FLAG_GET_ORDER_LIST_BACK, where isLoadMore decides between appending and replacing. The same
 * handler is given to OrderAdapter and also receives cancel, buy-again and confirm-receipt
 * replies. Each of these is shown as a toast, and of them only a successful cancel changes the
 * listed data.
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
 * 全部订单
 * 
 */
@ContentView(R.layout.activity_all_order)
public class AllOrderActivity extends BaseActivity implements XListView.IXListViewListener {

	@ViewInject(R.id.empty_order) // 无订单商品
	private ViewGroup empty_order;
	@ViewInject(R.id.order_listview)
	private XListView order_listview;
	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle;
	/**
	 * Rows shown by the adapter; a first-page reply replaces it and a load-more reply extends it.
	 */
	private List<OrderListBean.Order> orders;
	private OrderListBean orderListBean;

	private Gson gson = new Gson();
	private OrderAdapter adapter;
	/**
	 * Page to request next; initData and onRefresh reset it to 1 and onLoadMore sets it from the
	 * last response.
	 */
	private int pageNumber = 1;
	/**
	 * Stays 10 here; onLoadMore sets it again to the same value.
	 */
	private int pageSize = 10;
	/**
	 * True while a load-more request is in flight, so the FLAG_GET_ORDER_LIST_BACK reply appends instead of replacing
	 * the list.
	 */
	private boolean isLoadMore = false;
    private String requestString;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}

	/**
	 * Runs on every start and requests the first page again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initData();
		initView();
		setListener();
	}

	/**
	 * 网络请求
	 */
	private void initData() {
		// Resetting to 1 makes every start show only the first page, dropping pages loaded before.
		pageNumber = 1;
		requestString = GetBodyUtils.getOrderRequestParams(context, pageNumber, pageSize);
		if (requestString != null) {
			CustomProgressDialog.startProgressDialog(context);
			Log.e("test", " aaaa   "+requestString);
			GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_ORDER_LIST_BACK, requestString, mHandler);
		} else {
			showToast("请求参数错误");
		}

	}

	private void initView() {
		customTitle.tvCeter("全部订单");
		order_listview.setXListViewListener(this);
		customTitle.back.setVisibility(View.VISIBLE);
	}

	private void setListener() {
		customTitle.back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, OrderDetialsActivity.class);
				// The -1 skips the XListView header row at position 0, so a tap on the first order
				// reads orders.get(0).
				intent.putExtra("sn", orders.get(position - 1).getSn());
				startActivity(intent);
			}
		});
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.FLAG_GET_ORDER_LIST_BACK:
				CustomProgressDialog.stopProgressDialog();
				String result = msg.obj.toString();
				Log.e("test", "全部订单返回    "+result);
				orderListBean = gson.fromJson(result, OrderListBean.class);
				// Load-more is turned off on the last page or when the page is empty or missing,
				// e.g. pageNumber 3 of totalPages 3 turns it off.
				if (orderListBean.getPageNumber() == orderListBean.getTotalPages()
						|| orderListBean.getOrders() == null || orderListBean.getOrders().size() == 0) {
					order_listview.setPullLoadEnable(false);
				} else {
					order_listview.setPullLoadEnable(true);
				}
				// A reply without an order list (an expired session, say) leaves the list as it is.
				if (orderListBean.getOrders() == null) {
					isLoadMore = false;
					onLoad();
					break;
				}
				if (isLoadMore) {
					// Appending uses the orders list and adapter made by an earlier first-page
					// reply.
					orders.addAll(orderListBean.getOrders());
					adapter.notifyDataSetChanged();
					isLoadMore = false;
				} else {
					orders = orderListBean.getOrders();
					adapter = new OrderAdapter(context, orders, R.layout.item_order, mHandler);
					order_listview.setAdapter(adapter);
				}
				// An empty page shows the empty view and turns off pull-to-refresh.
				if (orderListBean.getOrders().size() == 0) {
					empty_order.setVisibility(View.VISIBLE);
					order_listview.setPullRefreshEnable(false);
				}
				// Ends the refresh or load-more animation, whichever one started the request.
				onLoad();
				break;
			case Constant.REQUEST_ERROR:
				CustomProgressDialog.stopProgressDialog();
				// Clearing the flag makes the next reply replace the list rather than append to
				// it.
				isLoadMore = false;
				onLoad();
				showToast(Constant.NETWORK_ERROR_MSG);
				break;
			case Constant.FLAG_CANCEL_BACK:
				CustomProgressDialog.stopProgressDialog();
				String canceResult = msg.obj.toString();
				Log.e("test", "删除订单返回  "+canceResult);
				try {
					JSONObject jsonObj = new JSONObject(canceResult);
					int responseCode = jsonObj.getInt("responseCode");
					switch (responseCode) {
					case 0:
						showToast("取消成功");
						// Marks the order at the adapter's index field as canceled in place,
						// without reloading the list.
						orders.get(adapter.index).setStatus("canceled");
						adapter.notifyDataSetChanged();
						break;
					case 16:
						showToast(Constant.SYSTEM_BUSY);
						break;
					case 4:
					case 8:
						String reason = jsonObj.getString("reason");
						showToast(reason);
						break;
					case 12:
						Intent intent = new Intent(context, LoginActivity.class);
						// Returning from login runs onStart again, which reloads page 1.
						startActivityForResult(intent, 1);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Constant.FLAG_BUY_AGAIN_BACK:
				CustomProgressDialog.stopProgressDialog();
				String rePurchaseResult = msg.obj.toString();
				Log.e("test", "再次购买返回   "+rePurchaseResult);
				try {
					JSONObject jsonObj = new JSONObject(rePurchaseResult);
					int responseCode = jsonObj.getInt("responseCode");
					switch (responseCode) {
					case 0:
						showToast("再次购买成功，商品已添加到购物车");
						break;
					case 16:
						showToast(Constant.SYSTEM_BUSY);
						break;
					case 4:
					case 8:
						String reason = jsonObj.getString("reason");
						showToast(reason);
						break;
					case 12:
						Intent intent = new Intent(context, LoginActivity.class);
						startActivityForResult(intent, 1);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Constant.FLAG_COMFIRM_RECEIVING_BACK:
				CustomProgressDialog.stopProgressDialog();
				String response1 = msg.obj.toString();
				Log.e("test", "确认收货返回   "+response1);
				try {
					JSONObject jsonObj = new JSONObject(response1);
					int responseCode = jsonObj.getInt("responseCode");
					switch (responseCode) {
					case 0:
						showToast("确认收货成功！");
						break;
					case 16:
						showToast(Constant.SYSTEM_BUSY);
						break;
					case 4:
					case 8:
						String reason = jsonObj.getString("reason");
						showToast(reason);
						break;
					case 12:
						Intent intent = new Intent(context, LoginActivity.class);
						startActivityForResult(intent, 1);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// Unlike initData, no progress dialog is started; isLoadMore stays false, so the reply
		// replaces the list.
		pageNumber = 1;
        requestString = GetBodyUtils.getOrderRequestParams(context, pageNumber, pageSize);
        if(requestString!=null){
			GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_ORDER_LIST_BACK, requestString, mHandler);
        }else{
        	showToast("请求参数错误");
        }
	}

	@Override
	public void onLoadMore() {
		// Paging follows the last reply, not the pageNumber field: a reply at page 2 of 5 makes
		// the next request ask for page 3, while on the last page the footer is stopped and
		// disabled.
		if (orderListBean.getTotalPages() == orderListBean.getPageNumber()) {
			showToast("所有内容已加载完");
			onLoad();
			order_listview.setPullLoadEnable(false);
		} else {
			pageNumber = orderListBean.getPageNumber() + 1;
			pageSize = 10;
	        requestString = GetBodyUtils.getOrderRequestParams(context, pageNumber, pageSize);
	        if(requestString!=null){
	    		// Set only once a request is actually sent, so that its reply appends.
	    		isLoadMore = true;
				GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_ORDER_LIST_BACK, requestString, mHandler);
	        }else{
	        	showToast("请求参数错误");
	        }
		}
	}

	private void onLoad() {
		order_listview.stopRefresh();
		order_listview.stopLoadMore();
		// Stamps the list header with the current time as the last refresh time.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		order_listview.setRefreshTime(df.format(new Date()));
	}

}
