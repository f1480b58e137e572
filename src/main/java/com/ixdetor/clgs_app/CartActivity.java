/*
 * Shows the user's shopping cart and lets them change quantities, delete rows, clear the cart or
 * go to checkout. Every request goes through GetJsonUtils with a request code, and each reply
 * comes back to mHandler under that same code. The handler rebuilds the list, the total and the
 * empty-cart state. Edit mode is toggled from the title's right button and turns the bottom button
 * from checkout into delete. Quantity edits change the row and item before the request is sent,
 * while deletions remove rows only after a successful reply. The handler reads shared state
 * (cartList, selectedIndex, delete_index, isMultipeDelete), so that state must be set before each
 * request is sent.
 */
package com.ixdetor.clgs_app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.adapter.MyAdapter;
import com.ixdetor.clgs_app.adapter.MyViewHolder;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.bean.CartListBean;
import com.ixdetor.clgs_app.bean.GoodsMightLike;
import com.ixdetor.clgs_app.bean.HomePageBean;
import com.ixdetor.clgs_app.ui.ComfirmDialog;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Base64Utils;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.DensityUtils;
import com.ixdetor.clgs_app.utils.GetBodyUtils;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.RSAUtils;
import com.ixdetor.clgs_app.utils.StringUtils;
import com.ixdetor.clgs_app.utils.ViewSetUtils;
import com.ixdetor.clgs_app.utils.Xutils_BitmapUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */
@ContentView(R.layout.fragment_cart)
public class CartActivity extends BaseActivity implements OnClickListener {
	@ViewInject(R.id.back_home)
	private TextView back_home;
	@ViewInject(R.id.empty_cart)
	private ViewGroup empty_cart;
	/**
	 * Grid of suggested goods inside the empty-cart layout; its items come from goodsMightLike.
	 */
	@ViewInject(R.id.no_cart)
	private GridView no_cart;
	@ViewInject(R.id.cart_listview)
	private ListView cart_listview;
	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle;
	@ViewInject(R.id.cart_bottom)
	private View cart_bottom;
	@ViewInject(R.id.select_all)
	private ViewGroup select_all; // 全选
	@ViewInject(R.id.select_all_image)
	private ImageView select_all_image;
	@ViewInject(R.id.settlement)
	private TextView settlement; // 结算或者删除
	/**
	 * tv_total1 and tv_total2 always show the same total in two formats, both written by
	 * setTotalText.
	 */
	@ViewInject(R.id.total1)
	private TextView tv_total1; // 总金额
	@ViewInject(R.id.total2)
	private TextView tv_total2; // 总金额
	/**
	 * Bottom checkout bar; initView replaces its layout params, and it is hidden whenever the cart
	 * is empty.
	 */
	@ViewInject(R.id.checkout)
	private ViewGroup checkout;
	/**
	 * Shared by every request path; each path overwrites it just before sending.
	 */
	private String requestString;
	/**
	 * Null until the first successful cart reply, then recreated on every cart load and after a
	 * clear.
	 */
	private CartGoodsListAdapter adapter;
	/**
	 * Position of the row confirmed for a single delete; the FLAG_DELETE_CART_BACK case reads it
	 * when isMultipeDelete is false.
	 */
	private int delete_index = -1; // 删除的index

	/**
	 * Decides whether delete sends the clear-all request, and whether hideOrshowSelect shows or
	 * hides markers.
	 */
	private boolean isSelectAll = false;
	/**
	 * Always two decimals and at least one integer digit, e.g. 12.5 gives "12.50" and 3 gives
	 * "3.00".
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");
	/**
	 * Sum of quantity times price over cartList; it changes only inside calculateTotal.
	 */
	private double total = 0;
	/**
	 * Dirty flag: calculateTotal recomputes only while it is set and then clears it, so callers
	 * set it before calling.
	 */
	private boolean isDataChange = false;
	private boolean isEdit = false; // 是否编辑模式
	/**
	 * Holds adapter positions, not item ids, so it must be shifted whenever rows are removed;
	 * convert reads it to draw each row's marker.
	 */
	private List<Integer> selectedIndex = new ArrayList<Integer>(); // 选中的标记位置

	private Gson gson = new Gson();
	/**
	 * Set just before a delete request so the shared reply code knows which removal path to take.
	 */
	private boolean isMultipeDelete = false;

	/**
	 * Last parsed cart-list reply; the clear-cart case reads its responseCode again.
	 */
	private CartListBean cartListBean;
	/**
	 * List taken from cartListBean; removals here are followed by adapter.notifyDataSetChanged.
	 */
	private List<CartListBean.CartItem> cartList;
	/**
	 * Set only by the suggested-goods reply; the grid's click handler reads it.
	 */
	private GoodsMightLike goodsMightLike;

	/**
	 * @see android.app.Activity#onStart()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onStart() {
		// 初始化数据
		initData();

		// 初始化ui
		initView();

		// 设置各种监听事件
		setListener();

		// The superclass is called after the request is sent and the views are set up. Because
		// mHandler runs on the main thread, the cart reply cannot be handled until onStart
		// returns. onStart runs each time the screen comes back, e.g. from login or a goods page,
		// so the cart is reloaded every time.
		super.onStart();
	}

	// 初始化数据
	private void initData() {
		// 生成请求参数
		requestString = getRequestParams();
		// getRequestParams returns null only when building the JSON threw.
		if (requestString != null) {
			// 获取购物车列表
			CustomProgressDialog.startProgressDialog(context);
			// The progress dialog is stopped by the FLAG_GET_CART_BACK case or by REQUEST_ERROR.
			// refused also calls initData to reload the cart.
			GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_CART_BACK, requestString,
					mHandler);
		} else {
			showToast("购物车请求参数异常");
		}

	}

	// 初始化ui
	private void initView() {
		// 初始化titlebar
		customTitle.tvCeter("购物车");
		customTitle.tvRight("编辑");
		customTitle.back.setVisibility(View.VISIBLE);

		//隐藏用不到的控件
		cart_bottom.setVisibility(View.GONE);
		// On the first start adapter is still null, so the list stays empty until the cart reply
		// installs a real adapter. On later starts the previous adapter is reattached until the
		// reload replaces it.
		cart_listview.setAdapter(adapter);
		// Full width, 50dp high, pinned to the parent's bottom; these params replace whatever the
		// layout declared for the checkout bar.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				DensityUtils.dp2px(context, 50));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		checkout.setLayoutParams(params);

		// Before any reply total is 0, giving "合计:0.00" and "￥ 0.00".
		setTotalText();

	}

	// 设置各种监听事件
	private void setListener() {
		// Registers this activity as the click listener, so clicks on these views arrive in
		// onClick and are routed by view id.
		ViewSetUtils.setOnClick(this, customTitle.tv_right, settlement,
				select_all, customTitle.back, back_home);
		no_cart.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes goodsMightLike.getGoods(), the same list given to the grid
				// adapter, so grid positions match the suggested goods.
				Intent intent = new Intent(context, GoodsActivity.class);
				intent.putExtra("id", goodsMightLike.getGoods().get(position).getId());
				startActivity(intent);
			}
			
		});
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_home:
			// The home button opens TabActivity with index 0.
			Intent intent = new Intent(context, TabActivity.class);
			intent.putExtra("index", 0);
			startActivity(intent);
			break;
		case R.id.select_all:
			// 切换全选状态
			if (isSelectAll) {
				// The icon switches between the select and selected drawables before the flag
				// flips.
				select_all_image.setImageResource(R.drawable.select);
			} else {
				select_all_image.setImageResource(R.drawable.selected);
			}
			isSelectAll = !isSelectAll;
			// Select-all ticks every row, so unticking one afterwards leaves the others selected.
			selectedIndex.clear();
			// Turning it on with three rows gives [0,1,2]. Turning it off fails the condition at
			// once, so the selection stays empty.
			for (int i = 0; isSelectAll && i < cartList.size(); i++) {
				selectedIndex.add(i);
			}
			// This changes only the rows on screen; rows bound later take their marker from
			// selectedIndex in convert.
			hideOrshowSelect();

			break;
		case R.id.settlement:

			if (isEdit) {
				// Select-all sends one delete-all request (FLAG_CLEAR_CART_BACK) instead of listing ids.
				if (isSelectAll) {
					// 删除购物车中所有商品
					requestString = GetBodyUtils.getRequestString(context);
					CustomProgressDialog.startProgressDialog(context);
					GetJsonUtils.getJsonString(context, null, Constant.FLAG_CLEAR_CART_BACK,
							requestString, mHandler);
				} else {
					// Ascending order is needed twice. Ids are collected from the highest index
					// down, and the FLAG_DELETE_CART_BACK response removes rows by walking this same list
					// backwards. Equal values are interchangeable, so the comparator never
					// returning 0 does not change the result.
					Collections.sort(selectedIndex, new Comparator<Integer>() {
						public int compare(Integer arg0, Integer arg1) {
							return arg0 >= arg1 ? 1 : -1;
						}
					});
					// Trace: selectedIndex [2,0,3] is sorted to [0,2,3], and ids are then read at
					// positions 3, 2 and 0. With an empty selection, an empty id list is still
					// sent.
					List<String> seleteds = new ArrayList<String>();

					for (int i = selectedIndex.size() - 1; i >= 0; i--) {
						seleteds.add(cartList.get(selectedIndex.get(i)).getId());
					}
					requestString = getDeleteParams(seleteds);
					if (requestString != null) {
						// The flag is set only when the params were built, so a failed build
						// leaves the previous delete mode in place.
						isMultipeDelete = true;
						GetJsonUtils.getJsonString(context, null, Constant.FLAG_DELETE_CART_BACK,
								requestString, mHandler);
					}
				}
			} else {
				// Outside edit mode the button is checkout: ComfirmOrderActivity starts with no
				// extras, and only when the cart has items.
				if (cartList != null && cartList.size() != 0) {
					Intent intent1 = new Intent(context, ComfirmOrderActivity.class);
					startActivity(intent1);
				} else {
					showToast("您的购物车里还没有商品哦！");
				}

			}

			break;
		case R.id.back:
			finish();
			break;
		case R.id.tv_right:
			// 点击编辑按钮
			// 进入删除模式
			if (isEdit) {
				//点击完成
				// 隐藏删除以及全选按钮
				isSelectAll = false;
				// With isSelectAll false, this hides the markers on visible rows; the clear below
				// makes rows bound later unmarked too.
				hideOrshowSelect();
				// 重置右上角为编辑，重置全选按钮和选中标记
				customTitle.tvRight("编辑");
				select_all.setVisibility(View.INVISIBLE);
				select_all_image.setImageResource(R.drawable.select);
				select_all_image.setVisibility(View.INVISIBLE);
				selectedIndex.clear();
				settlement.setText("去结算");
			} else {
				//点击编辑
				// cartList is null until a cart reply has come.
				if (cartList == null || cartList.size() == 0) {
					showToast("亲,您的购物车里面还没有商品哦!");
					return;
				}
				// Entering edit mode shows the select-all control unticked and turns the bottom
				// button into delete.
				customTitle.tvRight("完成");
				select_all.setVisibility(View.VISIBLE);
				select_all_image.setVisibility(View.VISIBLE);

				select_all_image.setImageResource(R.drawable.select);
				settlement.setText("删除");
			}
			// Flipped after both branches, so showOrHideDelete sees the new mode. The early return
			// for an empty cart skips the flip entirely.
			isEdit = !isEdit;
			showOrHideDelete();
			break;
		default:
			break;
		}

	}

	// 计算合计
	private void calculateTotal() {
		// Example: items (quantity "2", price "9.90") and ("1", "5") give 19.8 + 5 = 24.8, shown
		// as "24.80". Non-numeric quantity or price strings make parseInt or parseDouble throw
		// NumberFormatException.
		if (isDataChange) {
			total = 0.00d;
			if (cartList!= null) {
				for (int i = 0; i < cartList.size(); i++) {
					CartListBean.CartItem cartItem = cartList.get(i);
					double d = Integer.parseInt(cartItem.getQuantity()) * Double.parseDouble(cartItem.getPrice());
					total += d;
				}
			}

			setTotalText();
			// Cleared so that repeated calls with no new change skip the loop.
			isDataChange = false;
		}
	}

	private void setTotalText() {
		tv_total1.setText("合计:" + df.format(total));
		tv_total2.setText("￥ " + df.format(total));
	}

	// 显示或者隐藏删除按钮
	private void showOrHideDelete() {
		// Only rows currently on screen are changed here; convert sets each row bound later.
		int flag = isEdit ? View.VISIBLE : View.INVISIBLE;
		// 只遍历当前可见的条目
		for (int i = 0; i < cart_listview.getChildCount(); i++) {
			// Only the children that currently exist are touched; convert sets the delete icon for
			// each row bound later.
			ImageView delete = (ImageView) cart_listview.getChildAt(i)
					.findViewById(R.id.delete);
			delete.setVisibility(flag);
		}
	}

	// 显示选中状态
	private void hideOrshowSelect() {
		// The flag comes from isSelectAll, not selectedIndex, so turning it off also hides
		// individually ticked rows that are on screen.
		int flag = isSelectAll ? View.VISIBLE : View.INVISIBLE;

		// 只遍历当前可见的条目
		for (int i = 0; i < cart_listview.getChildCount(); i++) {
			ImageView select = (ImageView) cart_listview.getChildAt(i)
					.findViewById(R.id.select_image);
			select.setVisibility(flag);
		}

	}

	// 获取请求的json串
	@SuppressWarnings("deprecation")
	private String getRequestParams() {
		// Envelope of stored userid and timestamp, both defaulting to an empty string, around the
		// body from GetBodyUtils. Any exception yields null, which initData reports with a toast.
		String requestParams;
		try {
			JSONObject object = new JSONObject();
			object.put("userid", sp.getString("userid", ""));
			object.put("timestamp", sp.getString("timestamp", ""));
			object.put("body", GetBodyUtils.getRequestBody(context));
			requestParams = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
			requestParams = null;
		}
		return requestParams;
	}

	// 获取改变数量的请求json串
	@SuppressWarnings("deprecation")
	private String getChangeNumParams(String cartItemId, String quantity) {
		// The inner JSON (userid, token, cartItemId, quantity as a string) is RSA-encrypted with
		// the stored publicKey and Base64-encoded. It then goes into the same userid/timestamp
		// envelope as getRequestParams. Any failure returns null, and the quantity handlers then
		// restore the old number.
		String requestParams;
		try {
			JSONObject object = new JSONObject();
			String userid = sp.getString("userid", "");
			String token = sp.getString("token", "");
			String publicKey = sp.getString("publicKey", "");
			object.put("userid", userid);
			object.put("token", token);
			object.put("cartItemId", cartItemId);
			object.put("quantity", quantity);
			// String.getBytes() uses the platform default charset, which is UTF-8 on Android.
			byte[] object_bs = RSAUtils.encrypt(publicKey, object.toString()
					.getBytes());
			String body = Base64Utils.encode(object_bs);
			JSONObject object0 = new JSONObject();
			object0.put("userid", sp.getString("userid", ""));
			object0.put("timestamp", sp.getString("timestamp", ""));
			object0.put("body", body);
			requestParams = object0.toString();
		} catch (Exception e) {
			e.printStackTrace();
			requestParams = null;
		}
		return requestParams;
	}

	// 获取删除的请求json串
	@SuppressWarnings("deprecation")
	private String getDeleteParams(List<String> seleteds) {
		// Same encrypted envelope as getChangeNumParams, carrying a list of cart item ids; single
		// and multiple deletes both use it.
		String requestParams;
		try {
			JSONObject object = new JSONObject();
			String userid = sp.getString("userid", "");
			String token = sp.getString("token", "");
			String publicKey = sp.getString("publicKey", "");

			object.put("userid", userid);
			object.put("token", token);
			object.put("cartItemIds", seleteds);
			byte[] object_bs = RSAUtils.encrypt(publicKey, object.toString()
					.getBytes());
			String body = Base64Utils.encode(object_bs);
			JSONObject object0 = new JSONObject();
			object0.put("userid", sp.getString("userid", ""));
			object0.put("timestamp", sp.getString("timestamp", ""));
			object0.put("body", body);
			requestParams = object0.toString();

		} catch (Exception e) {
			e.printStackTrace();
			requestParams = null;
		}
		return requestParams;
	}

	/**
	 * Each request code passed to GetJsonUtils.getJsonString is handled under the same case here,
	 * and REQUEST_ERROR is handled as a network failure. The handler is created with the activity on the
	 * main thread, so it can update views.
	 */
	private Handler mHandler = new Handler() {

		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			// Every case reads the reply text through msg.obj.toString().
			String jsonString;
			switch (msg.what) {
			// Suggested-goods reply: Gson fills GoodsMightLike, and the grid gets an anonymous
			// adapter that loads each image through BitmapUtils.
			case Constant.FLAG_GET_EMPTY_CART_BACK:
				CustomProgressDialog.stopProgressDialog();
				jsonString = msg.obj.toString();
				Log.e("test", "可能喜欢的返回      "+jsonString);
				goodsMightLike = gson.fromJson(jsonString, GoodsMightLike.class);
				no_cart.setAdapter(new MyAdapter<HomePageBean.Goods>(context,goodsMightLike.getGoods(),R.layout.item_no_cart) {

					BitmapUtils bitmapUtils = Xutils_BitmapUtils.getBitmapUtils(mContext);

					@Override
					public void convert(MyViewHolder holder,
							HomePageBean.Goods t, int position) {
						ImageView image = (ImageView) holder.getView(R.id.image);
						TextView name = (TextView) holder.getView(R.id.name);
						TextView price = (TextView) holder.getView(R.id.price);
						bitmapUtils.display(image,t.getImage());
						name.setText(t.getName());
						// StringUtils.stringToDoubleTod2 formats the suggested price string for
						// display.
						price.setText("现价:  ¥"+StringUtils.stringToDoubleTod2(t.getPrice()));

					}

				});


				break;
			case Constant.FLAG_GET_CART_BACK:
				// 获取购物车列表
				CustomProgressDialog.stopProgressDialog();
				jsonString = msg.obj.toString();
				// cartList is replaced by the reply's items even when responseCode is set.
				cartListBean = gson
						.fromJson(jsonString, CartListBean.class);
				cartList = cartListBean.getCartItems();
				// A null responseCode marks success in this reply. Code 12 opens LoginActivity for
				// result with request code 1, code 16 shows the busy message, and any other code
				// does nothing.
				if (cartListBean.getResponseCode() == null) {
					adapter = new CartGoodsListAdapter(context,
							cartList, R.layout.item_cart);
					// A new adapter on every load makes the list rebind all rows from scratch.
					cart_listview.setAdapter(adapter);
					// For an empty cart, show the empty layout, hide checkout, and load suggested
					// goods (FLAG_GET_EMPTY_CART_BACK). Tapping a suggested item opens GoodsActivity.
					if (cartList.size() == 0) {
						Log.e("test", "空的购物车");
						empty_cart.setVisibility(View.VISIBLE);
						checkout.setVisibility(View.GONE);
						getGoodsMightLike();
						setTotalText();
					} else {
						empty_cart.setVisibility(View.GONE);
						checkout.setVisibility(View.VISIBLE);
						// Set so that calculateTotal actually recomputes from the new list.
						isDataChange = true;
						calculateTotal();
					}
				} else {
					String responseCode = cartListBean.getResponseCode();
					if ("12".equals(responseCode)) {
						// 跳转登陆
						Intent intent = new Intent(context,
								LoginActivity.class);
						startActivityForResult(intent, 1);
					} else if ("16".equals(responseCode)) {
						showToast(Constant.SYSTEM_BUSY);
					}
				}
				break;
			case Constant.FLAG_CHANGE_CART_BACK:
				CustomProgressDialog.stopProgressDialog();
				jsonString = msg.obj.toString();
				// The row and the total changed before the request; a refusal reloads the cart.
				refused(jsonString);
				break;
			// 删除购物车商品
			case Constant.FLAG_DELETE_CART_BACK:
				CustomProgressDialog.stopProgressDialog();
				jsonString = msg.obj.toString();
				// Rows go only once the server has deleted them.
				if (refused(jsonString)) {
					break;
				}
				// Single and multiple deletes share code FLAG_DELETE_CART_BACK. This flag is set just before each
				// request and says whether to use selectedIndex or delete_index.
				if (isMultipeDelete) {
					Log.e("test", "多条删除购物车返回" + jsonString);
					// 多删除
					// 从后往前删除，避免下标错位
					for (int i = selectedIndex.size() - 1; i >= 0; i--) {
						// The int cast makes List.remove(int) remove by index rather than by
						// value. Walking from the highest index keeps lower positions valid, e.g.
						// [0,2,3] removes 3, then 2, then 0.
						cartList.remove((int) selectedIndex.get(i));
					}

					// An emptied list leaves edit mode.
					if (cartList.size() == 0) {
						// 退出编辑状态，重置右上角为编辑，重置全选按钮
						isEdit = false;
						customTitle.tvRight("编辑");
						select_all.setVisibility(View.INVISIBLE);
						select_all_image.setImageResource(R.drawable.select);
						select_all_image.setVisibility(View.INVISIBLE);

						settlement.setText("去结算");
					}

					// When the selection was empty, no rows were removed and nothing is refreshed.
					if (selectedIndex.size() > 0) {
						isSelectAll = false;
						hideOrshowSelect();
						isDataChange = true;
						// 重新计算金额
						calculateTotal();
						adapter.notifyDataSetChanged();
					}
					// Cleared so that positions of removed rows do not linger in the selection.
					selectedIndex.clear();
				} else {
					Log.e("test", "单条删除购物车返回" + jsonString);
					cartList.remove(delete_index);
					// The selection holds positions: the deleted row's goes and those below it move up.
					selectedIndex.remove(Integer.valueOf(delete_index));
					// Trace: delete_index 1 and selection [1,3]; value 1 is removed, giving [3],
					// and then 3 shifts to 2.
					for (int i = 0; i < selectedIndex.size(); i++) {
						if (selectedIndex.get(i) > delete_index) {
							selectedIndex.set(i, selectedIndex.get(i) - 1);
						}
					}
					isDataChange = true;
					calculateTotal();
					adapter.notifyDataSetChanged();
					if (cartList.size() == 0) {
						// 退出编辑状态，全选状态置为false，重置右上角为编辑，重置全选按钮
						isEdit = false;
						isSelectAll = false;
						hideOrshowSelect();
						customTitle.tvRight("编辑");
						select_all.setVisibility(View.INVISIBLE);
						select_all_image.setImageResource(R.drawable.select);
						select_all_image.setVisibility(View.INVISIBLE);
						settlement.setText("去结算");
					}
				}

				// After either path, an empty cart switches to the empty layout and loads
				// suggested goods.
				if (cartList.size() == 0) {
					empty_cart.setVisibility(View.VISIBLE);
					checkout.setVisibility(View.GONE);
					getGoodsMightLike();
				}
				break;
			case Constant.FLAG_CLEAR_CART_BACK:
				// 删除所有商品的返回
				CustomProgressDialog.stopProgressDialog();
				jsonString = msg.obj.toString();
				try {
					JSONObject json0 = new JSONObject(jsonString);
					if (json0.getString("responseCode") != null) {
						// getInt accepts a numeric value or a numeric string; anything else throws
						// JSONException, which is caught below.
						int code = json0
								.getInt("responseCode");
						switch (code) {
						case 0:
							select_all_image
									.setImageResource(R.drawable.select);
							select_all_image.setVisibility(View.INVISIBLE);
							// Local rows are cleared only on code 0.
							cartList.clear();
							adapter.notifyDataSetChanged();
							isDataChange = true;
							calculateTotal();
							showToast("删除成功");

							isEdit = false;
							isSelectAll = false;
							hideOrshowSelect();
							customTitle.tvRight("编辑");
							select_all.setVisibility(View.INVISIBLE);
							selectedIndex.clear();
							settlement.setText("去结算");
							checkout.setVisibility(View.GONE);
							break;
						// Codes 4 and 8 show the server's own reason text.
						case 4:
						case 8:
							showToast(json0.getString("reason"));
							break;
						case 12:
							// 跳转登陆
							Intent intent = new Intent(context,
									LoginActivity.class);
							startActivityForResult(intent, 1);
							break;
						case 16:
							showToast(Constant.SYSTEM_BUSY);
							break;
						default:
							break;
						}
					}else{
						showToast(Constant.SYSTEM_BUSY);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}


				// 刷新购物车列表
				if (cartListBean.getResponseCode() == null) {
					adapter = new CartGoodsListAdapter(context,
							cartList, R.layout.item_cart);
					cart_listview.setAdapter(adapter);
					if (cartList.size() == 0) {
						empty_cart.setVisibility(View.VISIBLE);
						setTotalText();
					} else {
						isDataChange = true;
						calculateTotal();

					}
				} else {
					String responseCode = cartListBean.getResponseCode();
					if ("12".equals(responseCode)) {
						// 跳转登陆
						Intent intent = new Intent(context,
								LoginActivity.class);
						startActivityForResult(intent, 1);
					} else if ("16".equals(responseCode)) {
						showToast(Constant.SYSTEM_BUSY);
					}
				}

				break;
			case Constant.REQUEST_ERROR:
				// Any request's network failure ends here: the dialog stops and a message shows.
				CustomProgressDialog.stopProgressDialog();
				showToast(Constant.NETWORK_ERROR_MSG);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Whether the server refused a cart edit (FLAG_CHANGE_CART_BACK) or delete (FLAG_DELETE_CART_BACK): a responseCode other than 0.
	 * Then its reason (4, 8) or the busy message shows and the cart is loaded again, so the list
	 * and the total show what the server holds; for 12 that reply opens login.
	 */
	private boolean refused(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			// A missing responseCode defaults to "0", counting as accepted. For example,
			// {"responseCode":8,"reason":"x"} shows "x", reloads the cart and returns true.
			String code = json.optString("responseCode", "0");
			if ("0".equals(code)) {
				return false;
			}
			if (!"12".equals(code)) {
				showToast("4".equals(code) || "8".equals(code) ? json.optString("reason")
						: Constant.SYSTEM_BUSY);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that is not JSON is treated as accepted, so the delete case goes on to
			// remove rows.
			return false;
		}
		initData();
		return true;
	}

	/**
	 * Sends an empty request string; the FLAG_GET_EMPTY_CART_BACK case stops this progress dialog.
	 */
	private void getGoodsMightLike(){
		CustomProgressDialog.startProgressDialog(context);
		GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_EMPTY_CART_BACK, "", mHandler);
	}
	/**
	 * Binds one cart row. Each bind creates new listeners that capture that row's item t, its
	 * position and its views.
	 */
	private class CartGoodsListAdapter extends MyAdapter<CartListBean.CartItem> {
		private BitmapUtils bitmapUtils;
		public CartGoodsListAdapter(Context context, List<CartListBean.CartItem> datas,
				int layoutId) {
			super(context, datas, layoutId);
			bitmapUtils = Xutils_BitmapUtils.getBitmapUtils(context);
		}
		@Override
		public void convert(MyViewHolder holder, final CartListBean.CartItem t,final int position) {
			ImageView image = (ImageView) holder.getView(R.id.image);
			final ImageView minus = (ImageView) holder.getView(R.id.minus);
			ImageView add = (ImageView) holder.getView(R.id.add);
			final TextView number = (TextView) holder.getView(R.id.num);
			TextView name = (TextView) holder.getView(R.id.name);
			TextView labels = (TextView) holder.getView(R.id.labels);
			// Example: specifications ["red","L"] give "规格:red L "; an empty list gives an empty
			// label.
			String labels_str = "规格:";
			if (t.getSpecifications().size() == 0) {
				labels_str = "";
			} else {
				for (int i = 0; i < t.getSpecifications().size(); i++) {
					labels_str += t.getSpecifications().get(i)+ " ";
				}
			}
			labels.setText(labels_str);

			TextView price = (TextView) holder.getView(R.id.price);
			final ImageView delete = (ImageView) holder.getView(R.id.delete);
			bitmapUtils.display(image, t.getImage());
			
			name.setText(t.getGoodsName());
			
			final ImageView select_image = (ImageView) holder
					.getView(R.id.select_image);
			ViewGroup select = (ViewGroup) holder.getView(R.id.select);
			// Rows are reused while the list scrolls, so each bind sets the edit and selection state.
			delete.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
			select_image.setVisibility(selectedIndex.contains(position) ? View.VISIBLE : View.INVISIBLE);
			//设置金额
			double d = Double.parseDouble(t.getPrice());
			price.setText("¥ "+df.format(d));
			int num = Integer.parseInt(t.getQuantity());
			number.setText(num+"");
			// 减
			minus.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the displayed number; the handlers keep it equal to t's quantity.
					int num = Integer.parseInt(number.getText().toString());
					// This button never takes the quantity below 1. The row and the item are
					// changed before the request and restored if the params cannot be built; a
					// refused request reloads the cart.
					if (num == 1) {
						showToast("数量不能小于1");
					} else {
						number.setText((num - 1) + "");
						t.setQuantity((num - 1) + "");
						isDataChange = true;
						requestString = getChangeNumParams(t.getId(), number
								.getText().toString());
						if (requestString != null) {
							// 更新购物车数量
							CustomProgressDialog.startProgressDialog(context);
							GetJsonUtils.getJsonString(context, null, Constant.FLAG_CHANGE_CART_BACK,
									requestString, mHandler);
						} else {
							showToast("请求参数错误");
							// 恢复数量和标志
							number.setText(num + "");
							t.setQuantity(num + "");
							isDataChange = false;
						}
					}
					// 这里改变数量都需要重新计算总价
					calculateTotal();
				}
			});

			// Stock is parsed once per bind and is the upper bound for the add button and the
			// quantity dialog.
			final Integer kucun = Integer.parseInt(t.getStock());

			// 加
			add.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 更新购物车数量
					int num = Integer.parseInt(number.getText().toString());
					// Example: with stock 5, a row showing 4 goes to 5, and a row showing 5 gets
					// the toast.
					if (num < kucun) {
						number.setText((num + 1) + "");
						t.setQuantity((num + 1) + "");
						isDataChange = true;
						requestString = getChangeNumParams(t.getId(), number
								.getText().toString());
						if (requestString != null) {
							// 更新购物车数量
							CustomProgressDialog.startProgressDialog(context);
							GetJsonUtils.getJsonString(context, null, Constant.FLAG_CHANGE_CART_BACK,
									requestString, mHandler);
						} else {
							showToast("请求参数错误");
							// 恢复数量和标志
							number.setText(num + "");
							t.setQuantity(num + "");
							isDataChange = false;
						}
					} else {
						showToast("数量不能大于库存");
					}

					// 这里改变数量都需要重新计算总价
					calculateTotal();
				}
			});

			// 选中
			select.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// In edit mode this toggles the marker and selection; otherwise it opens
					// GoodsActivity with goodsId, which differs from the cart item id sent in
					// requests.
					if (isEdit) {
						
						if (select_image.getVisibility() == View.VISIBLE) {
							select_image.setVisibility(View.GONE);
							// Wrapping position in an Integer selects remove(Object), so the value
							// is removed rather than the index; e.g. [0,4] with position 4 becomes
							// [0].
							selectedIndex.remove(new Integer(position));
							if (isSelectAll) {
								isSelectAll = false;
								select_all_image.setImageResource(R.drawable.select);
							}
						} else {
							select_image.setVisibility(View.VISIBLE);
							selectedIndex.add(new Integer(position));
						}
					} else {
						Intent intent = new Intent(context,
								GoodsActivity.class);
						intent.putExtra("id", t.getGoodsId());
						startActivity(intent);
					}
				}
			});

			// 删除该条数据
			delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					final List<String> cartItemIds = new ArrayList<String>();
					cartItemIds.add(t.getId());
					// 获取请求参数
					requestString = getDeleteParams(cartItemIds);
					if (requestString != null) {
						final ComfirmDialog comfirmDialog = new ComfirmDialog(
								context, 250, 130, "确定删除吗?");
						comfirmDialog.setComfirmClick(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// 请求删除购物车
								Log.e("test", "请求删除的参数 "+requestString);
								isMultipeDelete = false; // 不是多条删除
								// Recorded only on confirmation, so the FLAG_DELETE_CART_BACK response removes the
								// row that was confirmed. position is the adapter position at the
								// time the row was bound.
								delete_index = position;
								GetJsonUtils.getJsonString(context, null, Constant.FLAG_DELETE_CART_BACK,
										requestString, mHandler);
								comfirmDialog.dismiss();
							}
						});
						comfirmDialog.show();
					} else {
						showToast("请求参数错误");
					}
				}
			});

			// 手动输入数量
			number.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 弹出输入数量Dialog
					final Dialog dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					View view = View.inflate(context,
							R.layout.dialog_change_number, null);
					ImageView dialog_minus = (ImageView) view
							.findViewById(R.id.dialog_minus);
					ImageView dialog_add = (ImageView) view
							.findViewById(R.id.dialog_add);
					final EditText dialog_number = (EditText) view
							.findViewById(R.id.dialog_number);
					TextView cancel = (TextView) view.findViewById(R.id.cancel);
					TextView comfirm = (TextView) view
							.findViewById(R.id.comfirm);

					// 回显数量
					dialog_number.setText(number.getText().toString());

					// 加
					dialog_add.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							int num;
							try {
								// Empty or non-numeric text shows a toast and leaves the value
								// unchanged. The stock limit is checked only on confirm.
								num = Integer.parseInt(dialog_number.getText().toString());
							} catch (NumberFormatException e) {
								showToast("数量不能为空");
								return;
							}
							dialog_number.setText((num + 1) + "");
						}
					});

					// 减
					dialog_minus.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							int num;
							try {
								num = Integer.parseInt(dialog_number.getText().toString());
							} catch (NumberFormatException e) {
								showToast("数量不能为空");
								return;
							}
							// The dialog's minus stops at 1, like the row's minus button.
							if (num == 1) {
								showToast("数量不能小于1");
							} else {
								dialog_number.setText((num - 1) + "");
							}
						}
					});

					// 取消输入
					cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					// 确定输入
					comfirm.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							int num = 0;
							try {
								num = Integer.parseInt(dialog_number.getText()
										.toString());

								// Example: with stock 5, typing 8 sets and sends 5, typing 0
								// changes nothing, and any other value is applied as typed.
								if (num > kucun) {
									showToast("数量不能大于库存");
									number.setText(kucun + "");
									t.setQuantity(String.valueOf(kucun));
									isDataChange = true;
								} else if (num == 0) {
									// 不修改
									showToast("数量不能为0");
								} else {
									number.setText((num) + "");
									t.setQuantity((num) + "");
									isDataChange = true;
								}
								// Skipped when parsing throws, so a bad entry leaves the dialog
								// open.
								dialog.dismiss();
								// 请求网络修改数量
								if (isDataChange) {
									// 更新购物车数量
									requestString = getChangeNumParams(t
											.getId(), number.getText()
											.toString());
									if (requestString != null) {
										// 更新购物车
										CustomProgressDialog
												.startProgressDialog(context);
										GetJsonUtils.getJsonString(context,
												null, Constant.FLAG_CHANGE_CART_BACK, requestString,
												mHandler);
									} else {
										showToast("请求参数错误");
										isDataChange = false;
									}
								}
							} catch (Exception e) {
								// Catches the NumberFormatException from empty or non-numeric
								// input.
								showToast("数量不能为空");
							}
							// Recomputes only when a change was flagged above.
							calculateTotal();
						}
					});
					dialog.setContentView(view);
					dialog.show();
					// The size is applied after show(), giving a 300 by 188 dp window converted
					// with DensityUtils.
					WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
					params.width = DensityUtils.dp2px(context, 300);
					params.height = DensityUtils.dp2px(context, 188);
					dialog.getWindow().setAttributes(params);
				}
			});
		}

	}
}
