/*
 * Shows the user's orders with status "pendingPayment" in a pull-to-refresh, load-more list,
 * fetched in pages of 10. Each onStart resets to page 1 and sends a request. mHandler receives the
 * list replies and either replaces the list or appends to it, depending on isLoadMore. The same
 * handler takes cancel-order replies for the row the adapter marks in its index. Tapping a row
 * opens the order's details by its sn.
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

@ContentView(R.layout.activity_wait_pay)
public class WaitPayActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	
	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle;
	@ViewInject(R.id.wait_pay_listview)
	private XListView wait_pay_listview;
	@ViewInject(R.id.empty_order)
	private ViewGroup empty_order;
	
	private OrderAdapter adapter;
	private String requestString;
	/**
	 * Status filter sent in every list request.
	 */
	private String status = "pendingPayment";
	private Gson gson = new Gson();
	private int pageNumber = 1;
	private int pageSize = 10;
	private List<OrderListBean.Order> orders;
	private OrderListBean orderListBean;
	/**
	 * Set only just before a load-more request and cleared when its reply or an error arrives, so
	 * the handler knows whether to append or replace.
	 */
	private boolean isLoadMore = false;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// FLAG_GET_ORDER_LIST_BACK answers every list request: the first load, refresh and load-more.
			case Constant.FLAG_GET_ORDER_LIST_BACK:
				CustomProgressDialog.stopProgressDialog();
				onLoad();
				String jsonString = msg.obj.toString();
				orderListBean = gson.fromJson(jsonString, OrderListBean.class);
				// 检测是否应该开启上拉加载更多
				if (orderListBean.getPageNumber() == orderListBean.getTotalPages()
						|| orderListBean.getOrders() == null || orderListBean.getOrders().size() == 0) {
					wait_pay_listview.setPullLoadEnable(false);
				} else {
					wait_pay_listview.setPullLoadEnable(true);
				}
				// A reply without an order list (an expired session, say) leaves the list as it is.
				if (orderListBean.getOrders() == null) {
					isLoadMore = false;
					break;
				}
				// 如果是上拉加载更多操作,要把新数据添加到集合
				if (isLoadMore) {
					orders.addAll(orderListBean.getOrders());
					adapter.notifyDataSetChanged();
					isLoadMore = false;
				} else {
					// A first load or a refresh replaces the list and builds a new adapter around
					// it.
					orders = orderListBean.getOrders();
					adapter = new OrderAdapter(context, orders, R.layout.item_order, mHandler);
					wait_pay_listview.setAdapter(adapter);
				}
				if (orderListBean.getOrders().size() == 0) {
					wait_pay_listview.setPullRefreshEnable(false);
					empty_order.setVisibility(View.VISIBLE);
				}

				break;
			// FLAG_CANCEL_BACK is the cancel-order response. The adapter is given this handler, and
			// adapter.index names the row updated on success.
			case Constant.FLAG_CANCEL_BACK:
				CustomProgressDialog.stopProgressDialog();
				String jsContent = msg.obj.toString();
				try {
					JSONObject jsonObject = new JSONObject(jsContent);
					int responseCode = jsonObject.getInt("responseCode");
					switch (responseCode) {
					case 0:
						showToast("取消成功");
						// adapter.index, set by the adapter before it sent the cancel, picks the
						// row whose status is changed locally.
						orders.get(adapter.index).setStatus("canceled");
						adapter.notifyDataSetChanged();
						break;
					case 4:
					case 8:
						showToast(jsonObject.getString("reason"));
						break;
					case 12:
						// Code 12 opens LoginActivity for a result with request code 1; codes 4
						// and 8 show the server's reason text.
						Intent intent = new Intent(context, LoginActivity.class);
						startActivityForResult(intent, 1);
						break;
					case 16:
						showToast(Constant.SYSTEM_BUSY);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// REQUEST_ERROR signals a failed network request.
			case Constant.REQUEST_ERROR:
				CustomProgressDialog.stopProgressDialog();
				isLoadMore = false;
				onLoad();
				showToast(Constant.NETWORK_ERROR_MSG);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		initData();
		initView();
		setListener();
	}

	private void initData() {
		pageNumber = 1;
		requestString = GetBodyUtils.getOrderRequestParams(context, pageNumber, pageSize, status);
		if (requestString != null) {
			CustomProgressDialog.startProgressDialog(context);
			GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_ORDER_LIST_BACK, requestString, mHandler);
		} else {
			showToast("请求参数错误");
		}
	}

	private void initView() {
		customTitle.tvCeter("等待付款");
		customTitle.back.setVisibility(View.VISIBLE);
		wait_pay_listview.setPullLoadEnable(false);
		wait_pay_listview.setXListViewListener(this);
	}

	private void setListener() {
		customTitle.back.setOnClickListener(this);
		// On the first start the adapter is still null; the handler sets the real one when the
		// reply arrives.
		wait_pay_listview.setAdapter(adapter);
		wait_pay_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, OrderDetialsActivity.class);
				// XListView's header row is position 0, so list positions are one ahead of orders
				// indexes.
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

	@Override
	public void onRefresh() {
		// 刷新就从第一页开始
		pageNumber = 1;
		requestString = GetBodyUtils.getOrderRequestParams(context, pageNumber, pageSize, status);
		if (requestString != null) {
			GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_ORDER_LIST_BACK, requestString, mHandler);
		} else {
			showToast("请求参数错误");
		}

	}

	@Override
	public void onLoadMore() {
		// 检测是否已加载完所有内容
		if (orderListBean.getTotalPages() == orderListBean.getPageNumber()) {
			showToast("所有内容已加载完");
			onLoad();
			wait_pay_listview.setPullLoadEnable(false);
		} else {
			// 设置页码，发起加载更多数据请求
			pageNumber = orderListBean.getPageNumber() + 1;
			requestString = GetBodyUtils.getOrderRequestParams(context, pageNumber, pageSize, status);
			if (requestString != null) {
				isLoadMore = true;
				GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_ORDER_LIST_BACK, requestString, mHandler);
			} else {
				onLoad();
				showToast("请求参数错误");
			}
		}

	}

	/**
	 * Stops both the refresh and load-more indicators and stamps the current time as the last
	 * refresh time.
	 */
	private void onLoad() {
		wait_pay_listview.stopRefresh();
		wait_pay_listview.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		wait_pay_listview.setRefreshTime(df.format(new Date()));
	}
}
