/*
 * Shows the user's completed orders in a paged XListView with pull-to-refresh. initData fetches
 * page 1 with status "completed", onRefresh goes back to page 1, and onLoadMore asks for the page
 * after the one the server last returned. All three requests go through GetJsonUtils with
 * FLAG_GET_ORDER_LIST_BACK and mHandler. The handler either replaces the list and adapter or, when
 * isLoadMore is set, appends to them, and it turns load-more on or off from the reply's page
 * counters. The adapter gets the same handler, whose FLAG_BUY_AGAIN_BACK branch reports buy-again
 * results by response code.
 */
package com.ixdetor.clgs_app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
 * 已完成的界面
 * @ClassName: CompletedOrderActivity
 */
@ContentView(R.layout.activity_completed_order)
public class CompletedOrderActivity extends BaseActivity implements
		View.OnClickListener , XListView.IXListViewListener{

	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle;
	@ViewInject(R.id.completed_order_listview)
	private XListView completed_order_listview;
	@ViewInject(R.id.empty_order)
	private ViewGroup empty_order;
	/**
	 * The same list object is handed to OrderAdapter, so appending to it and calling
	 * notifyDataSetChanged shows the new rows without building a new adapter.
	 */
	private List<OrderListBean.Order> orders;
	private Gson gson = new Gson();
	/**
	 * Holds the most recent parsed reply; onLoadMore reads its page counters to pick the next
	 * page.
	 */
	private OrderListBean orderListBean;
	private OrderAdapter adapter;
	private String requestString;
	private String status = "completed";// 已完成的筛选
	private int pageNumber = 1;
	/**
	 * Ten orders per request; the page size stays the same for refresh and load-more.
	 */
	private int pageSize = 10;
	/**
	 * Set only in onLoadMore just before its request. It is cleared after an append, on a network
	 * error, or on a reply with no order list.
	 */
	private boolean isLoadMore = false;// 是否加载更多
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initData();
		initView();
		setListener();
	}
	private void initData() {
		// A null result means the request parameters could not be built, so nothing is sent and a
		// toast appears instead.
		requestString = GetBodyUtils.getOrderRequestParams(context, pageNumber, pageSize, status);
		if (requestString != null) {
			CustomProgressDialog.startProgressDialog(context);
			GetJsonUtils.getJsonString(context, null,
					Constant.FLAG_GET_ORDER_LIST_BACK, requestString, mHandler);
		} else {
			showToast("请求参数错误");
		}

	}
	
	private void initView() {
		customTitle.back.setVisibility(View.VISIBLE);
		customTitle.tvCeter("已完成");
		// The adapter is still null here; the list gets a real adapter when the first FLAG_GET_ORDER_LIST_BACK reply
		// arrives.
		completed_order_listview.setAdapter(adapter);
		completed_order_listview.setPullLoadEnable(false);
		completed_order_listview.setXListViewListener(this);
	}
	private void setListener() {
		customTitle.back.setOnClickListener(this);
		completed_order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,OrderDetialsActivity.class);
				// The XListView refresh header takes position 0, so the first order arrives as
				// position 1 and maps to index 0.
				intent.putExtra("sn",orders.get(position-1).getSn());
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
	@Override
	public void onRefresh() {
		// Going back to page 1 while isLoadMore stays false makes the reply replace the list. No
		// progress dialog is shown because the pull header already shows progress.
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
		// 如果总页数和当前页数相同
		if (orderListBean.getTotalPages() == orderListBean.getPageNumber()) {
			showToast("所有内容已加载完");
			onLoad();
			completed_order_listview.setPullLoadEnable(false);
		} else {
			pageNumber = orderListBean.getPageNumber() + 1;
			requestString = GetBodyUtils.getOrderRequestParams(context, pageNumber, pageSize, status);
			if (requestString != null) {
				isLoadMore = true;
				GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_ORDER_LIST_BACK,
						requestString, mHandler);
			} else {
				showToast("请求参数错误");
			}

		}
	}
	private void onLoad() {
		// Stops both the refresh and the load-more animations, whichever one is running, and
		// stamps the current time as yyyy-MM-dd HH:mm:ss.
		completed_order_listview.stopRefresh();
		completed_order_listview.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		completed_order_listview.setRefreshTime(df.format(new Date()));
	}
	/**
	 * 线程处理
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.REQUEST_ERROR:
				CustomProgressDialog.stopProgressDialog();
				isLoadMore = false;
				onLoad();
				showToast(Constant.NETWORK_ERROR_MSG);
				break;
			case Constant.FLAG_GET_ORDER_LIST_BACK:
				CustomProgressDialog.stopProgressDialog();
				onLoad();// 停止刷新或加载
				String responseString = msg.obj.toString();
				orderListBean = gson.fromJson(responseString,
						OrderListBean.class);
				// Load-more is enabled only if the reply is not the last page and holds at least
				// one order; page 1 of 1 disables it.
				if (orderListBean.getPageNumber() != orderListBean
						.getTotalPages()
						&& orderListBean.getOrders() != null
						&& orderListBean.getOrders().size() != 0) {
					completed_order_listview.setPullLoadEnable(true);
				} else {
					completed_order_listview.setPullLoadEnable(false);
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
					orders = orderListBean.getOrders();
					adapter = new OrderAdapter(context, orders,
							R.layout.item_order, mHandler);
					completed_order_listview.setAdapter(adapter);
				}
				// An empty page shows the empty view and disables pull-to-refresh; nothing in this
				// class turns either back.
				if (orderListBean.getOrders().size() == 0) {
					empty_order.setVisibility(View.VISIBLE);
					completed_order_listview.setPullRefreshEnable(false);
				}
				break;
			case Constant.FLAG_BUY_AGAIN_BACK:// 返回再次购买
				CustomProgressDialog.stopProgressDialog();
				String jsonStr = msg.obj.toString();
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					// Here responseCode is read as an int from raw JSON; 12 opens LoginActivity
					// with request code 1.
					int responseCode = jsonObject.getInt("responseCode");
					switch (responseCode) {
					case 4:
					case 8:
						showToast(jsonObject.getString("reason"));
						break;
					case 12:
						Intent intent = new Intent(context,
								LoginActivity.class);
						startActivityForResult(intent, 1);
						break;
					case 16:// 系统繁忙
						showToast(Constant.SYSTEM_BUSY);
						break;
					case 0:
						showToast("再次购买成功，商品已添加到购物车");
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
}
