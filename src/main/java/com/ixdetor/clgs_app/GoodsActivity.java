/*
 * Shows one goods item's detail screen. onCreate posts a request with the "id" extra, and mHandler
 * receives that reply and every later one, keyed by Constant flags. The details reply is parsed
 * into goodsDetailsBean, then initdata, initView and setListener run in that order, because the
 * views and listeners read the default product position, spec rows and unit that initdata sets. A
 * dialog lets the user pick one entry per spec row and a quantity. Picks go into working maps and
 * reach the committed maps only on confirm, which then switches the shown product. Add-to-cart,
 * favourite and cart-count requests send an RSA-encrypted, Base64 body inside an outer JSON; a
 * "12" reply or a logged-out state goes through LoginActivity and back into onActivityResult.
 */
package com.ixdetor.clgs_app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.adapter.MyAdapter;
import com.ixdetor.clgs_app.adapter.MyViewHolder;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.bean.GoodsAddCartBean;
import com.ixdetor.clgs_app.bean.GoodsDetailsBean;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.ui.MultipleTextViewGroup;
import com.ixdetor.clgs_app.utils.Base64Utils;
import com.ixdetor.clgs_app.utils.BasePagerAdapter;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.RSAUtils;
import com.ixdetor.clgs_app.utils.StringUtils;
import com.ixdetor.clgs_app.utils.ViewSetUtils;
import com.ixdetor.clgs_app.utils.Xutils_BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_goods)
public class GoodsActivity extends BaseActivity implements ViewPager.OnPageChangeListener ,View.OnClickListener{

	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle;
	@ViewInject(R.id.relative)
	private RelativeLayout relative;
	@ViewInject(R.id.goods_viewpage)
	private ViewPager goods_viewpage;
	@ViewInject(R.id.viewpage_indicator)
	private Button viewpage_indicator;
	@ViewInject(R.id.goodsdet_name)
	private TextView goodsdet_name;
	@ViewInject(R.id.goodsdet_caption)
	private TextView goodsdet_caption;
	@ViewInject(R.id.goodsdet_price)
	private TextView goodsdet_price;
	@ViewInject(R.id.goodsdet_integration)
	private TextView goodsdet_integration;
	@ViewInject(R.id.goodsdet_price_click)
	private ViewGroup goodsdet_price_click;
	@ViewInject(R.id.goodsdet_integration_click)
	private ViewGroup goodsdet_integration_click;
	@ViewInject(R.id.goodsdet_type_click)
	private ViewGroup goodsdet_type_click;
	@ViewInject(R.id.main_rl)
	private MultipleTextViewGroup rl;
	
	private PagerAdapter pagerAdapter;
	/**
	 * Screen width from shared preferences, used for both sides of the square image area; it is -1
	 * when the preference is missing.
	 */
	private int width;
	@ViewInject(R.id.goods_category_value)
	private TextView goods_category_value;
	@ViewInject(R.id.goods_sn_value)
	private TextView goods_sn_value;
	@ViewInject(R.id.goods_repertory_value)
	private TextView goods_repertory_value;
	@ViewInject(R.id.goods_sales_volume_value)
	private TextView goods_sales_volume_value;
	@ViewInject(R.id.goods_select_value)
	private TextView goods_select_value;
	@ViewInject(R.id.goods_select_click)
	private RelativeLayout goods_select_click;
	@ViewInject(R.id.goods_paramter_click)
	private RelativeLayout goods_paramter_click;
	@ViewInject(R.id.goods_introduction_click)
	private RelativeLayout goods_introduvtion_click;
	@ViewInject(R.id.goods_share)
	private LinearLayout goods_share;
	@ViewInject(R.id.goods_search)
	private LinearLayout goods_search;
	@ViewInject(R.id.goods_order)
	private LinearLayout  goods_order;
	@ViewInject(R.id.goods_menu_other)
	private LinearLayout  goods_menu_other;
	@ViewInject(R.id.goods_homepage)
	private LinearLayout  goods_homepage;
	@ViewInject(R.id.goods_menu)
	private LinearLayout  goods_muns;
	@ViewInject(R.id.goods_add_cart)
	private RelativeLayout goods_add_cart;
	@ViewInject(R.id.goods_cart)
	private LinearLayout goods_cart;
	@ViewInject(R.id.goods_cart_num_1)
	private TextView cart_num;
	@ViewInject(R.id.goods_collect)
	private LinearLayout goods_collect;
	
	
	/**
	 * Null until the details reply is parsed; the click listeners that read it are registered only
	 * after that parse, in setListener.
	 */
	private GoodsDetailsBean goodsDetailsBean;//商品的所有详情
	private GoodsAddCartBean addCartBean;
	/**
	 * Committed selection per spec row: maps the row index to the chosen entry's display text,
	 * with "" meaning none chosen. It is rewritten only when the dialog is confirmed.
	 */
	private Map<Integer, String> Map_value = new HashMap<Integer, String>();
	/**
	 * Committed selection per spec row as an entry index within that row, with -1 meaning none
	 * chosen; the confirm button builds the product key from it.
	 */
	private Map<Integer, Integer> Map_index = new HashMap<Integer, Integer>();
	/**
	 * Working copy of Map_value for the open dialog; grid taps change it, and the next dialog
	 * resets it from Map_value.
	 */
	private Map<Integer, String> Map_value_1 = new HashMap<Integer, String>();
	/**
	 * Working copy of Map_index; grid clicks and the initial highlight write here, and the grid
	 * click handler builds its key from it.
	 */
	private Map<Integer, Integer> Map_index_1 = new HashMap<Integer, Integer>();
	/**
	 * Kept between 1 and repertory by the confirm button, and sent as quantity with add-to-cart.
	 */
	private int goods_num = 1;// 商品购买数量 dialog里的商品数量
	private ListView goods_select_list;// 弹出layout  dialog里的具体参数 
	/**
	 * Stock of the product now shown; set by InitOther and again when a confirmed combination
	 * matches a product.
	 */
	private int repertory;// 商品库存 
	private String unit = "";// 商品单位 
	private List<Map<String, Object>> list;// 商品参数 具体  颜色 尺寸
	private String jsonString;// 网络请求到的Json
	private String marketPrice;// 商品的市场价
	private int isDefault_postion = -1;// 默认的商品在json的位置
	private boolean isinitial_dialog = true;// 是否第一次显示dialog 第一次显示 有默认选项
	/**
	 * Entry ids of the default product, one per spec row in row order; the adapter compares
	 * initial_id[row] with each cell's id.
	 */
	private int[] initial_id;// 默认商品的 参数 id 
	private String isintial_value = "";// 默认商品的 参数 value  例如 白色 xxl
	private Gson gson = new Gson();
	private List<Map<String, Object>> type_list;// 促销名称和颜色 集合
	/**
	 * Product sent with add-to-cart and passed to the parameter screen; it starts as the default
	 * product and follows the dialog's confirmed combination.
	 */
	private String prodcutId;// 商品id
	/**
	 * Keeps the details JSON, because jsonString is overwritten by every later reply.
	 */
	private String goodsdetials;//网络请求到的Json
	/**
	 * Grid cells now drawn as unselectable, each stored as {listpostion: row, gridpostion: cell};
	 * a valid grid click restores them before recomputing.
	 */
	private List<Map<String, Integer>> noSelect;
	/**
	 * Each product's specification id in product order; moble scans these to find which entries
	 * can still combine.
	 */
	List<String> listStrings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The reply arrives in mHandler as FLAG_GET_GOODS_DETAILS_BACK or REQUEST_ERROR, and both
		// branches stop the progress dialog started here.
		CustomProgressDialog.startProgressDialog(context);// 开始加载 进度条 
		GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST,
				Constant.FLAG_GET_GOODS_DETAILS_BACK,
				getIntent().getStringExtra("id"), mHandler);// 请求数据 商品详情 
	}

	/**
	 * Receives GetJsonUtils replies keyed by msg.what, with the JSON text in msg.obj. jsonString
	 * and addCartBean are shared by all branches and hold whichever reply came last.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.FLAG_GET_GOODS_DETAILS_BACK://商品详情
				CustomProgressDialog.stopProgressDialog();
				jsonString = (String) msg.obj;
				goodsdetials = jsonString;
				if (jsonString != null) {
					Log.e("test", jsonString);
					goodsDetailsBean = gson.fromJson(jsonString,
							GoodsDetailsBean.class);
					// Order matters: initView and setListener read isDefault_postion, list, unit
					// and isintial_value, which initdata sets.
					initdata();// 初始化提前需要初始化的数据 
					initView();
					setListener();
				} else {
					showToast("网络请求出错,请检查网络");
				}
				break;
			case Constant.REQUEST_ERROR:
				CustomProgressDialog.stopProgressDialog();
				showToast("网络请求出错,请检查网络");
				break;
			// Favourite reply. Codes "0", "4" and "8" show the server's reason. "12" opens login
			// with back FLAG_MEMBER_FAVORITE_ADD_BACK, and onActivityResult then sends the favourite again.
			case Constant.FLAG_MEMBER_FAVORITE_ADD_BACK:
				CustomProgressDialog.stopProgressDialog();
				jsonString=(String)msg.obj;
				Log.e("test", jsonString);
				addCartBean=gson.fromJson(jsonString, GoodsAddCartBean.class);
				if(addCartBean.getResponseCode().equals("0")){
					showToast(addCartBean.getReason());
				}else if(addCartBean.getResponseCode().equals("4")||addCartBean.getResponseCode().equals("8")){
					showToast(addCartBean.getReason());
				}else if(addCartBean.getResponseCode().equals("12")){
					showToast("未登录，请先登录");
					Intent intent=new Intent(context,LoginActivity.class);
					intent.putExtra("back", Constant.FLAG_MEMBER_FAVORITE_ADD_BACK);
					startActivityForResult(intent, Constant.FLAG_MEMBER_FAVORITE_ADD_BACK);
				}else{
					showToast(Constant.SYSTEM_BUSY);
				}
				break;
			// Add-to-cart reply. On "0" the cart badge is refreshed. On "12" login opens with back
			// FLAG_GET_LOGIN_SUCCES_BACK, and onActivityResult then adds to cart again.
			case Constant.FLAG_GET_ADD_CART_BACK:
				CustomProgressDialog.stopProgressDialog();
				jsonString=(String)msg.obj;
				Log.e("test", jsonString);
				addCartBean=gson.fromJson(jsonString, GoodsAddCartBean.class);
				if(addCartBean.getResponseCode().equals("0")){
					showToast(addCartBean.getMessage());
					CartNum();
				}else if(addCartBean.getResponseCode().equals("4")||addCartBean.getResponseCode().equals("8")){
					showToast(addCartBean.getReason());
				}else if(addCartBean.getResponseCode().equals("12")){
					showToast("未登录，请先登录");
					Intent intent=new Intent(context,LoginActivity.class);
					intent.putExtra("back", Constant.FLAG_GET_LOGIN_SUCCES_BACK);
					startActivityForResult(intent, Constant.FLAG_GET_LOGIN_SUCCES_BACK);
				}else{
					showToast(Constant.SYSTEM_BUSY);
				}
				break;
			case Constant.FLAG_GET_QUANTITY_BACK:
				CustomProgressDialog.stopProgressDialog();
				jsonString = (String) msg.obj;
				Log.e("test", jsonString);
				addCartBean = gson.fromJson(jsonString, GoodsAddCartBean.class);
				// A successful quantity reply carries no response code, so the badge is filled and
				// shown only then; any code leaves the badge as it was.
				if(addCartBean.getResponseCode() == null || addCartBean.getResponseCode().isEmpty()){
					cart_num.setText(addCartBean.getQuantity());
					cart_num.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	private void initdata() {//初始数据 默认 规格等
		listStrings=new ArrayList<String>();
		// One entry per product in getProducts() order, so a match in moble points at the same
		// product index.
		for(int i=0;i<goodsDetailsBean.getProducts().size();i++){
			listStrings.add(goodsDetailsBean.getProducts().get(i).getSpecificationId());
		}
		marketPrice = goodsDetailsBean.getMarketPrice();
		// Builds one map per spec row: "title" is the row name and "value" is a list of {value,
		// id} maps, one per entry in entry order. The dialog renders rows and grid cells from it,
		// so list and grid positions equal the getSpecificationItems() and getEntries() indexes.
		list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < goodsDetailsBean.getSpecificationItems().size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			List<Map<String, Object>> list_2 = new ArrayList<Map<String, Object>>();
			for (int j = 0; j < goodsDetailsBean.getSpecificationItems().get(i)
					.getEntries().size(); j++) {
				Map<String, Object> map_2 = new HashMap<String, Object>();
				map_2.put("value", goodsDetailsBean.getSpecificationItems()
						.get(i).getEntries().get(j).getValue());
				map_2.put("id", goodsDetailsBean.getSpecificationItems()
						.get(i).getEntries().get(j).getId());
				list_2.add(map_2);
			}
			map.put("value", list_2);
			map.put("title", goodsDetailsBean.getSpecificationItems().get(i)
					.getName());
			list.add(map);
		}
		// unit stays "" when the goods has none, so the quantity text is then just the number.
		if (goodsDetailsBean.getUnit() != null) {
			unit = goodsDetailsBean.getUnit();
		}
		type_list = new ArrayList<Map<String, Object>>();
		if (goodsDetailsBean.getPromotions() != null) {
			for (int i = 0; i < goodsDetailsBean.getPromotions().size(); i++) {
				Map<String, Object> type_map = new HashMap<String, Object>();
				type_map.put("type_name", goodsDetailsBean.getPromotions()
						.get(i).getName());
				type_map.put("type_color", goodsDetailsBean.getPromotions()
						.get(i).getBgColor());
				type_list.add(type_map);
			}
		}
		// isDefault returns 0, the first product, when no product is flagged default. Every lookup
		// below uses this position.
		isDefault_postion = isDefault(goodsDetailsBean);
		// prodcutId and all the default spec fields below come from the product at this index.
		prodcutId = goodsDetailsBean.getProducts().get(isDefault_postion)
				.getId();

		// Without a specification id there is nothing to preselect, so the first-dialog highlight
		// is turned off and initial_id stays null.
		if (goodsDetailsBean.getProducts().get(isDefault_postion)
				.getSpecificationId() == null) {
			isinitial_dialog = false;
		} else {
			// initial_id[i] is matched against the entries of row i, and the first entry with an
			// equal id appends its value plus three spaces. If stringToId yields {3, 7} and those
			// ids are White and XXL, isintial_value becomes "White   XXL   ".
			initial_id = StringUtils.stringToId(goodsDetailsBean.getProducts()
					.get(isDefault_postion).getSpecificationId());
			for (int i = 0; i < initial_id.length; i++) {
				for (int j = 0; j < goodsDetailsBean.getSpecificationItems()
						.get(i).getEntries().size(); j++) {
					if (goodsDetailsBean.getSpecificationItems().get(i)
							.getEntries().get(j).getId()
							.equals(initial_id[i] + "")) {
						isintial_value += goodsDetailsBean
								.getSpecificationItems().get(i).getEntries()
								.get(j).getValue()
								+ "   ";
						break;
					}
				}
			}
		}
	}

	private void setListener() {// 所有点击事件的监听
		// All these views share onClick below, which dispatches by view id.
		ViewSetUtils.setOnClick(this, customTitle.back, customTitle.tv_right,
				goods_muns, goods_share, goods_search, goods_order, goods_homepage,
				goods_menu_other,goods_paramter_click,goods_add_cart,goods_cart,
				goods_introduvtion_click,goods_collect);
		// Builds a new full-screen dialog on each tap; quantity and selection live in fields, so
		// they carry over between openings.
		goods_select_click.setOnClickListener(new View.OnClickListener() {// 商品参数点击事件
					@Override
					public void onClick(View v) {
						final Dialog dialog = new Dialog(context,
								R.style.Dialog_Fullscreen);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						View view = View.inflate(context,
								R.layout.dialog_goods_select, null);
						goods_select_list = (ListView) view
								.findViewById(R.id.goods_select_list);
						LinearLayout goods_select_dialog_flase = (LinearLayout) view
								.findViewById(R.id.goods_select_dialog_flase);
						LinearLayout goods_select_dialog_true = (LinearLayout) view
								.findViewById(R.id.goods_select_dialog_true);
						final EditText goods_dialog_number = (EditText) view
								.findViewById(R.id.goods_dialog_number);
						TextView goods_dialog_minus = (TextView) view
								.findViewById(R.id.goods_dialog_minus);
						TextView goods_dialog_add = (TextView) view
								.findViewById(R.id.goods_dialog_add);
						// goods_dialog_num is a one-element array so the anonymous listeners below
						// can change it; the field goods_num changes only on confirm.
						goods_dialog_number.setText(goods_num + "");
						final int[] goods_dialog_num = { goods_num };
						goods_dialog_add.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The field text is reparsed on each tap, so typed values count,
								// and a non-number stops with a toast. The count then rises by one
								// unless it already equals repertory.
								try {
									goods_dialog_num[0] = Integer.parseInt(goods_dialog_number
											.getText().toString());
								} catch (NumberFormatException e) {
									showToast("数量不能为空");
									return;
								}
								if (goods_dialog_num[0] == repertory) {
									showToast("数量不能大于库存");
								} else {
									goods_dialog_number.setText(String
											.valueOf(++(goods_dialog_num[0])));
									goods_dialog_number
											.setSelection(goods_dialog_number
													.getText().length());
								}

							}
						});
						goods_dialog_minus.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Lowers the count by one, stopping at 1, after reparsing the
								// field the same way as the add button.
								try {
									goods_dialog_num[0] = Integer.parseInt(goods_dialog_number
											.getText().toString());
								} catch (NumberFormatException e) {
									showToast("数量不能为空");
									return;
								}
								if (goods_dialog_num[0] == 1) {
									showToast("数量不能小于1");
								} else {
									goods_dialog_number.setText((--(goods_dialog_num[0])) + "");
									goods_dialog_number
											.setSelection(goods_dialog_number
													.getText().length());
									goods_dialog_number
											.setSelection(goods_dialog_number
													.getText().length());
								}
							}
						});
						// Cancel only dismisses. Map_index and Map_value keep their values, and
						// the next adapter copies them back over the working maps, which drops
						// unconfirmed picks.
						goods_select_dialog_flase
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
						goods_select_dialog_true
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										try {
											// Clamps the count before committing: 0 becomes 1, and
											// anything above stock becomes the stock. The row then
											// shows the count and unit, e.g. "2pc". A typed count
											// counts too; an empty field gives 1.
											goods_dialog_num[0] = Integer.parseInt(goods_dialog_number
													.getText().toString());
											if (goods_dialog_num[0] == 0) {
												showToast("数量不能为0");
												goods_num = 1;
											} else if (goods_dialog_num[0] > repertory) {
												showToast("数量不能大于库存");
												goods_num = repertory;
											} else if (goods_dialog_num[0] > 0
													&& goods_dialog_num[0] <= repertory) {
												goods_num = goods_dialog_num[0];
											}
										} catch (Exception e) {
											showToast("数量不能为空");
											goods_num = 1;
										}
										// After confirming, the row shows only the count and unit:
										// 3 and "pc" give "3pc".
										String string = goods_num + unit;
										goods_select_value.setText(string);
										// From now on the adapter highlights from Map_index_1
										// instead of initial_id.
										isinitial_dialog = false;
										if (goodsDetailsBean
												.getSpecificationItems() == null
												|| goodsDetailsBean
														.getSpecificationItems()
														.isEmpty()) {
										} else {// 有规格的情况。 重新赋值 点击也固定
											// Copies the working picks into the committed maps, so
											// they survive the next dialog's reset.
											for (int i = 0; i < Map_value
													.size(); i++) {
												Map_index.put(i, Map_index_1
														.get(i));// 索引保存
												Map_value.put(i, Map_value_1
														.get(i));
											}
											for (int i = 0; i < Map_value
													.size(); i++) {
												if (!(Map_value.get(i))
														.equals("")) {
													string += Map_value.get(i)
															+ "   ";
												}
											}
											// string is reset and rebuilt as the committed entry
											// ids joined by "-", row by row. Indexes 0 and 1 in
											// rows whose entry ids are [3, 4] and [7, 8] give
											// "3-8".
											string = new String();
											for (int i = 0; i < goodsDetailsBean
													.getSpecificationItems()
													.size(); i++) {
												if (i == goodsDetailsBean
														.getSpecificationItems()
														.size() - 1) {
													string += goodsDetailsBean
															.getSpecificationItems()
															.get(i)
															.getEntries()
															.get(Map_index
																	.get(i))
															.getId();
												} else {
													string += goodsDetailsBean
															.getSpecificationItems()
															.get(i)
															.getEntries()
															.get(Map_index
																	.get(i))
															.getId()
															+ "-";
												}
											}
											// The product whose specification id equals that key
											// becomes current: its market price, serial number,
											// price, reward points, id and stock replace the shown
											// ones. If no product matches, the previous one stays.
											for (int i = 0; i < goodsDetailsBean
													.getProducts().size(); i++) {
												if (goodsDetailsBean
														.getProducts().get(i)
														.getSpecificationId()
														.equals(string)) {
													marketPrice = goodsDetailsBean
															.getProducts()
															.get(i)
															.getMarketPrice();
													goods_sn_value
															.setText(goodsDetailsBean
																	.getProducts()
																	.get(i)
																	.getSn());
													goodsdet_price
															.setText(StringUtils
																	.stringToDoubleTod2(goodsDetailsBean
																			.getProducts()
																			.get(i)
																			.getPrice()));
													goodsdet_integration
															.setText(goodsDetailsBean
																	.getProducts()
																	.get(i)
																	.getRewardPoint());
													prodcutId = goodsDetailsBean
															.getProducts()
															.get(i).getId();
													// The parsed stock becomes the new upper bound for
													// the quantity buttons and the confirm clamp.
													repertory = Integer.parseInt(goodsDetailsBean
															.getProducts().get(i).getStock());
													goods_repertory_value
															.setText(repertory + "");
												}
											}
										}
										dialog.dismiss();
									}
								});
						// Goods without spec rows get no list, only the quantity controls.
						if (goodsDetailsBean.getSpecificationItems() == null
								|| goodsDetailsBean.getSpecificationItems()
										.isEmpty()) {
							goods_select_list.setVisibility(View.GONE);
						} else {
							goods_select_adapter adapter = new goods_select_adapter(
									context, list, R.layout.item_goods_select_value_list);
							goods_select_list.setAdapter(adapter);
						}
						dialog.setContentView(view);
						dialog.show();
					}
				});
	}
	/**
	 * Renders one list row per spec row, each with a grid of its entries, and keeps the working
	 * selection in Map_index_1 and Map_value_1.
	 */
	private class goods_select_adapter extends
			MyAdapter<Map<String, Object>> {

		public goods_select_adapter(Context context,
				List<Map<String, Object>> datas, int layoutId) {
			super(context, datas, layoutId);
			// Only while Map_index is empty, i.e. on the first dialog: each row starts as index -1
			// and value "". Later dialogs keep the committed picks.
			if (Map_index.size() == 0) {
				for (int i = 0; i < datas.size(); i++) {
					Map_index.put(i, -1);// 索引保存
					Map_value.put(i, "");
				}
			}// 产品属性的索引和值
			// The working maps restart from the committed picks every time a dialog opens.
			for (int i = 0; i < datas.size(); i++) {
				Map_index_1.put(i, Map_index.get(i));// 索引保存
				Map_value_1.put(i, Map_value.get(i));
			}
		}

		@Override
		public void convert(MyViewHolder holder, Map<String, Object> t, final int position) {// grid listview 布局
			final TextView goods_select_value_title = (TextView) holder
					.getView(R.id.goods_select_value_title);
			goods_select_value_title.setText(t.get("title").toString());
			final GridView goods_select_grid = (GridView) holder
					.getView(R.id.goods_select_value_grid);
			final List<Map<String, Object>> data = (List<Map<String, Object>>) t
					.get("value");
			goods_select_grid.setAdapter(new MyAdapter<Map<String, Object>>(context, data,
					R.layout.item_goods_select_grid) {

				@Override
				public void convert(MyViewHolder holder, Map<String, Object> item,
						int position_2) {
					TextView goods_select_gtid_value = (TextView) holder
							.getView(R.id.goods_select_grid_value);
					ViewGroup group = (ViewGroup) holder
							.getView(R.id.goods_select_grid_value_color);
					goods_select_gtid_value.setText(item.get("value").toString());
					// While isinitial_dialog holds, the default product's entry in each row gets
					// the selected style and is recorded as the working pick. After a confirm,
					// only the text colour follows Map_index_1.
					if (isinitial_dialog) {
						if (initial_id[position] == Integer.parseInt(item.get("id").toString())) {
							goods_select_gtid_value.setTextColor(getResources()
									.getColor(R.color.title_bgc));
							group.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.shape_text_bgc_stroke_green));// 选中色
							Map_index_1.put(position, position_2);
							Map_value_1.put(position, item.get("value")
									.toString());
						}
					} else {
						if (Map_index_1.get(position) == position_2) {
							goods_select_gtid_value.setTextColor(getResources()
									.getColor(R.color.title_bgc));
						}
					}
				
					//适配器 这里需重置
					if(position==goodsDetailsBean.getSpecificationItems().size()-1&&position_2==goodsDetailsBean.getSpecificationItems().get(goodsDetailsBean.getSpecificationItems().size()-1).getEntries().size()-1){
						// Reached once the last cell of the last row is bound. model_2 on the
						// default product's specification id gives, per row, the entry ids that
						// can't combine with the other rows, and each such cell gets the
						// unselectable style and a noSelect record.
						List<String> strings=model_2(goodsDetailsBean.getProducts().get(isDefault_postion).getSpecificationId(),goodsDetailsBean.getSpecificationItems().size());
						noSelect=new ArrayList<Map<String,Integer>>();
						for(int i=0;i<strings.size();i++){
							View view0 = goods_select_list.getChildAt(i);
							for (int j = 0; j < goodsDetailsBean.getSpecificationItems().get(i).getEntries().size(); j++) {
								int[] tempd ;
								// A row with no unselectable ids gets an empty array, so none of
								// its cells are marked.
								if(strings.get(i)==null||strings.get(i).isEmpty()){
									tempd=new int[0];
								}else{
									tempd=StringUtils.stringToId(strings.get(i));
								}
					for(int l=0;l<tempd.length;l++){
						if(goodsDetailsBean.getSpecificationItems().get(i).getEntries().get(j).getId().equals(""+tempd[l])){
							GridView grid_view = (GridView) view0.findViewById(R.id.goods_select_value_grid);
							View view = grid_view.getChildAt(j);
							TextView select_gtid_value = (TextView) view.findViewById(R.id.goods_select_grid_value);
							select_gtid_value.setTextColor(getResources().getColor(R.color.select));//未选中色 分割线 无库存
							ViewGroup group_1 = (ViewGroup) view.findViewById(R.id.goods_select_grid_value_color);
							group_1.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.shape_stroke_select));
							Map<String, Integer> map=new HashMap<String,Integer>();
							map.put("listpostion", i);//list上标
							map.put("gridpostion", j);//grid上标
							noSelect.add(map);
							break;
						}
					}
							}
						}
					}
				}
			});
			goods_select_grid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {// grid点击事件
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position_2, long id) {
									// Builds the working key from Map_index_1 (e.g. "3-7"), then
									// moble lists the ids this row may take while the other rows
									// stay fixed.
									String	string="";
									for (int i = 0; i < Map_index_1.size(); i++) {
										if(string.equals("")){
											string += goodsDetailsBean
													.getSpecificationItems().get(i)
													.getEntries().get(Map_index_1.get(i))
													.getId();
										}else{
											string += "-"+
										goodsDetailsBean
												.getSpecificationItems().get(i)
												.getEntries().get(Map_index_1.get(i))
												.getId();
										}
									}
									Log.e("test", string);
									String string_2=moble(string,position);//查询 符合的选项  
									
									// An empty result skips the whole click, and a cell whose id
									// is not in the list returns early, so unselectable cells do
									// nothing.
									if(!string_2.equals("")){//排出为空的状况
										int[] temp = StringUtils.stringToId(string_2);
										boolean selectable=false;
										for (int j = 0; j < temp.length; j++) {
											if(goodsDetailsBean
													.getSpecificationItems().get(position)
													.getEntries().get(position_2)
													.getId().equals(""+temp[j])){
												selectable=true;
											}
										}
										if(!selectable){//判断是否能点击  规格对应上
											return;
										}
										// Before recomputing, every cell marked last time is reset
										// to the normal style.
										if(noSelect!=null&&!noSelect.isEmpty()){
											for(int i=0;i<noSelect.size();i++){
												Map<String, Integer> dataMap=noSelect.get(i);
												Log.e("test", "list"+String.valueOf((dataMap.get("listpostion")))+"------grid"+String.valueOf(dataMap.get("gridpostion")));
												View view0 = goods_select_list.getChildAt(dataMap.get("listpostion"));
												GridView grid_view = (GridView) view0.findViewById(R.id.goods_select_value_grid);
												View view1 = grid_view.getChildAt(dataMap.get("gridpostion"));
												TextView old_goods_select_gtid_value = (TextView) view1.findViewById(R.id.goods_select_grid_value);
												old_goods_select_gtid_value.setTextColor(getResources().getColor(R.color.gray_text_2));
												ViewGroup old_group = (ViewGroup) view1.findViewById(R.id.goods_select_grid_value_color);
												old_group.setBackgroundDrawable(getResources().getDrawable(
														R.drawable.shape_minus_add_bgc));
											}
										}
									TextView goods_select_gtid_value=(TextView)view.findViewById(R.id.goods_select_grid_value);//赋值
									ViewGroup group = (ViewGroup) view
											.findViewById(R.id.goods_select_grid_value_color);
									// Tapping the already selected cell changes nothing. Otherwise
									// the old cell loses the selected style, the new one gets it,
									// and the working maps take the new index and value.
									if (Map_index_1.get(position) != position_2) {
										View old_view = goods_select_grid.getChildAt(Map_index_1
												.get(position));// 第二次选择的时候 恢复第一次选择的item
										TextView old_goods_select_gtid_value = (TextView) old_view
												.findViewById(R.id.goods_select_grid_value);
										old_goods_select_gtid_value.setTextColor(getResources()
												.getColor(R.color.gray_text_2));
										ViewGroup old_group = (ViewGroup) old_view
												.findViewById(R.id.goods_select_grid_value_color);
										old_group.setBackgroundDrawable(getResources()
												.getDrawable(R.drawable.shape_minus_add_bgc));
										goods_select_gtid_value.setTextColor(getResources()
												.getColor(R.color.title_bgc));
										group.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.shape_text_bgc_stroke_green));// 选中色
										Map_value_1.put(position, goods_select_gtid_value.getText()// 保存值 
												.toString());
										Map_index_1.put(position, position_2);
										// The key is rebuilt with the new pick, and model_2
										// recomputes which cells in every row can no longer
										// combine; those get the unselectable style and a fresh
										// noSelect list.
										String string_3="";
										for(int i=0;i<goodsDetailsBean
												.getSpecificationItems().size();i++){
											if(i==0){
												string_3=	goodsDetailsBean
														.getSpecificationItems().get(i)
														.getEntries().get(Map_index_1.get(i))
														.getId();
											}else{
												string_3+="-"+
													goodsDetailsBean
													.getSpecificationItems().get(i)
													.getEntries().get(Map_index_1.get(i))
													.getId();
											}
										}
										List<String> strings=model_2(string_3,goodsDetailsBean.getSpecificationItems().size());
										noSelect=new ArrayList<Map<String,Integer>>();
										for(int i=0;i<strings.size();i++){
											View view0 = goods_select_list.getChildAt(i);
											for (int j = 0; j < goodsDetailsBean.getSpecificationItems().get(i).getEntries().size(); j++) {
												int[] tempd ;
												if(strings.get(i) == null || strings.get(i).isEmpty()){
													tempd=new int[0];
												}else{
													tempd=StringUtils.stringToId(strings.get(i));
												}
									for(int l=0;l<tempd.length;l++){
										if(goodsDetailsBean.getSpecificationItems().get(i).getEntries().get(j).getId().equals(""+tempd[l])){
											GridView grid_view = (GridView) view0.findViewById(R.id.goods_select_value_grid);
											View view1 = grid_view.getChildAt(j);
											TextView select_gtid_value = (TextView) view1.findViewById(R.id.goods_select_grid_value);
											select_gtid_value.setTextColor(getResources().getColor(R.color.select));//未选中色 分割线 无库存
											ViewGroup group_1 = (ViewGroup) view1.findViewById(R.id.goods_select_grid_value_color);
											group_1.setBackgroundDrawable(getResources().getDrawable(
													R.drawable.shape_stroke_select));
											Map<String, Integer> map=new HashMap<String,Integer>();
											map.put("listpostion", i);//list上标
											map.put("gridpostion", j);//grid上标
											noSelect.add(map);
											break;
										}
									}
											}
										}
									}
								}
								}
							});
		}

	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_right:
			// The title's right button toggles the menu, while the other menu area below only
			// hides it.
			if(goods_muns.getVisibility()==View.VISIBLE){
				goods_muns.setVisibility(View.GONE);
			}else{
				goods_muns.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.goods_menu_other:
			if(goods_muns.getVisibility()==View.VISIBLE){
				goods_muns.setVisibility(View.GONE);
			}
			break;
		case R.id.goods_homepage:
			Intent intent_end=new Intent(context,TabActivity.class);
			intent_end.putExtra("index", 0);
			startActivity(intent_end);
			break;
		case R.id.goods_order:
			// Login state comes from the isLogined preference. When it is false, login opens with
			// a back code that onActivityResult turns into opening the orders.
			if(sp.getBoolean("isLogined", false)){
				Intent intent_order=new Intent(context,AllOrderActivity.class);
				startActivity(intent_order);
			}else{
				showToast("未登录，请先登录");
				Intent intent=new Intent(context,LoginActivity.class);
				intent.putExtra("back", Constant.FLAG_GET_LOGIN_SUCCES_2_BACK);
				startActivityForResult(intent, Constant.FLAG_GET_LOGIN_SUCCES_2_BACK);
			}
			
			break;
		case R.id.goods_search:
			Intent intent_search=new Intent(context,SearchActivity.class);
			// Request code 1 is not among the cases onActivityResult handles.
			startActivityForResult(intent_search, 1);
			break;
		case R.id.goods_share:
			ShareSDK.initSDK(context);
			OnekeyShare oks = new OnekeyShare();
			oks.setSilent(true);
			oks.setTitle(goodsDetailsBean.getName());
			oks.setTitleUrl(goodsDetailsBean.getUrl());
			// Share text is the caption, or the name when the caption is empty, followed by the
			// goods URL.
			if(goodsDetailsBean.getCaption() == null || goodsDetailsBean.getCaption().isEmpty()){
				oks.setText(goodsDetailsBean.getName() + " " + goodsDetailsBean.getUrl());
			}else{
				oks.setText(goodsDetailsBean.getCaption() + " " + goodsDetailsBean.getUrl());
			}
			oks.setImageUrl(goodsDetailsBean.getImage());
			oks.setUrl(goodsDetailsBean.getUrl());
			oks.setSite(getString(R.string.app_name));
			oks.setSiteUrl("http://www.shop.example");
			oks.show(context);
			break;
		case R.id.goods_add_cart:
			if(sp.getBoolean("isLogined", false)){
				// The inner JSON with credentials, current product and goods_num is RSA-encrypted
				// with the stored publicKey and Base64-encoded into body. The outer JSON carries
				// userid and timestamp unencrypted, and the reply arrives as
				// FLAG_GET_ADD_CART_BACK.
				JSONObject cartjson = new JSONObject();
				try {
					cartjson.put("userid", sp.getString("userid", ""));
					cartjson.put("token", sp.getString("token", ""));
					cartjson.put("productId", prodcutId);
					cartjson.put("quantity", goods_num);
					byte[] encrypt = RSAUtils.encrypt(
							sp.getString("publicKey", ""),
							cartjson.toString().getBytes());
					String encode = Base64Utils.encode(encrypt);
					JSONObject cartjson_end = new JSONObject();
					cartjson_end.put("userid", sp.getString("userid", ""));
					cartjson_end.put("timestamp",
							sp.getString("timestamp", ""));
					cartjson_end.put("body", encode);
					Log.e("test", "打印" + cartjson_end.toString());
					CustomProgressDialog.startProgressDialog(context);
					GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST,
							Constant.FLAG_GET_ADD_CART_BACK, cartjson_end.toString(),
							mHandler);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// When logged out, login opens with FLAG_GET_LOGIN_SUCCES_BACK, which
				// onActivityResult turns into the same add-to-cart request.
				showToast("未登录，请先登录");
				Intent intent=new Intent(context,LoginActivity.class);
				intent.putExtra("back", Constant.FLAG_GET_LOGIN_SUCCES_BACK);
				startActivityForResult(intent, Constant.FLAG_GET_LOGIN_SUCCES_BACK);
			}
			
			break;
		case R.id.goods_cart:
			if(sp.getBoolean("isLogined", false)){
				Intent intent_cart=new Intent(context,CartActivity.class);
				startActivity(intent_cart);
			}else{
				showToast("未登录，请先登录");
				Intent intent=new Intent(context,LoginActivity.class);
				intent.putExtra("back", Constant.FLAG_GET_LOGIN_SUCCES_1_BACK);
				startActivityForResult(intent, Constant.FLAG_GET_LOGIN_SUCCES_1_BACK);
			}
			
			break;
		case R.id.goods_collect:
			if(sp.getBoolean("isLogined", false)){
				// Uses the same envelope as add-to-cart, but the inner JSON names the goods id
				// from the launching intent instead of the product.
				JSONObject json = new JSONObject();
				try {
					json.put("userid", sp.getString("userid", ""));
					json.put("token", sp.getString("token", ""));
					json.put("goodsId", getIntent().getStringExtra("id"));
					byte[] encrypt = RSAUtils.encrypt(
							sp.getString("publicKey", ""),
							json.toString().getBytes());
					String encode = Base64Utils.encode(encrypt);
					JSONObject json_end = new JSONObject();
					json_end.put("userid", sp.getString("userid", ""));
					json_end.put("timestamp",
							sp.getString("timestamp", ""));
					json_end.put("body", encode);
					Log.e("test", "打印" + json_end.toString());
					CustomProgressDialog.startProgressDialog(context);
					GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST,
							Constant.FLAG_MEMBER_FAVORITE_ADD_BACK, json_end.toString(),
							mHandler);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				showToast("未登录，请先登录");
				Intent intent=new Intent(context,LoginActivity.class);
				intent.putExtra("back", Constant.FLAG_MEMBER_FAVORITE_ADD_BACK);
				startActivityForResult(intent, Constant.FLAG_MEMBER_FAVORITE_ADD_BACK);
			}
			break;
		case R.id.goods_paramter_click:
			// Passes the raw details JSON plus the shown price, market price, current product and
			// quantity (as a string) to the parameter screen.
			Intent intent=new Intent(context, GoodsParamterActivity.class);
			intent.putExtra("goodsparamter", goodsdetials);
			intent.putExtra("goodsparamter_price", goodsdet_price.getText().toString());
			intent.putExtra("id", getIntent().getStringExtra("id"));
			intent.putExtra("goodsparamter_marketprice", marketPrice);
			intent.putExtra("productId", prodcutId);
			intent.putExtra("quantity", String.valueOf(goods_num));
			startActivity(intent);
			break;
		case R.id.goods_introduction_click:
			Intent intent_introduction=new Intent(context,GoodsIntroductionActivity.class);
			intent_introduction.putExtra("introduction", goodsDetailsBean.getIntroduction());
			startActivity(intent_introduction);
			break;
		default:
			break;
		}
		
	}

	private void initView() {
		// When window_width is missing it is -1, which LinearLayout.LayoutParams treats as
		// MATCH_PARENT, so the image area then fills its parent on both sides.
		width = getSharedPreferences(Constant.SP_TAG, MODE_PRIVATE).getInt(
				"window_width", -1);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				width);
		relative.setLayoutParams(params);
		customTitle.tvCeter("商品详情");
		customTitle.tvRight("· · ·");
		customTitle.back.setVisibility(View.VISIBLE);
		// initViewpage may call finish(), which does not return early, so the two calls after it
		// still run.
		initViewpage();// viewpage 设置
		initGoodsDet();// 商品名称 价格 积分 促销
		InitOther();// othre 下第一块数据
	}

	private void InitOther() {//othre 下第一块数据
		String goods_category = goodsDetailsBean.getProductCategory();
		String goods_sn = goodsDetailsBean.getSn();
		// Stock of the default product, until the dialog commits another. It is also the upper
		// bound for the dialog's quantity, and parseInt throws if the stock text is not an integer.
		repertory = Integer.parseInt(goodsDetailsBean.getProducts()
				.get(isDefault_postion).getStock());
		String goods_sales_volume = goodsDetailsBean.getSales();
		goods_category_value.setText(goods_category);
		goods_sn_value.setText(goods_sn);
		goods_repertory_value.setText(repertory + "");
		goods_sales_volume_value.setText(goods_sales_volume);
		// goods_num starts at 1, hence the literal "1", giving e.g. "White   XXL   1pc".
		goods_select_value.setText(isintial_value + "1" + unit);
	}

	private void initGoodsDet() {
		String name = goodsDetailsBean.getName();
		String caption = goodsDetailsBean.getCaption();
		// Price is the goods-level price formatted by stringToDoubleTod2, while reward points come
		// from the default product; a confirmed dialog pick later replaces both with the chosen
		// product's values.
		String price = StringUtils.stringToDoubleTod2(goodsDetailsBean
				.getPrice());
		String integration = goodsDetailsBean.getProducts()
				.get(isDefault_postion).getRewardPoint();
		// Empty fields hide their rows instead of showing blanks; for price and points the whole
		// clickable row is hidden.
		if (name != null && !name.isEmpty()) {
			goodsdet_name.setText("  " + name);
		} else {
			goodsdet_name.setVisibility(View.GONE);
		}
		if (caption != null && !caption.isEmpty()) {
			goodsdet_caption.setText(caption);
		} else {
			goodsdet_caption.setVisibility(View.GONE);
		}

		if (price != null && !price.isEmpty()) {
			goodsdet_price.setText(price);
		} else {
			goodsdet_price_click.setVisibility(View.GONE);
		}
		if (integration != null && !integration.isEmpty()) {
			goodsdet_integration.setText(integration + "");
		} else {
			goodsdet_integration_click.setVisibility(View.GONE);
		}

		if (goodsDetailsBean.getPromotions() == null
				|| goodsDetailsBean.getPromotions().isEmpty()) {
			goodsdet_type_click.setVisibility(View.GONE);
		} else {
			// Each promotion becomes a {type_name, type_color} map for the tag group.
			List<Map<String, String>> data_view = new ArrayList<Map<String, String>>();
			for (int i = 0; goodsDetailsBean.getPromotions() != null
					&& i < goodsDetailsBean.getPromotions().size(); i++) {
				Map<String, String> data_item = new HashMap<String, String>();
				data_item.put("type_name", goodsDetailsBean.getPromotions()
						.get(i).getName());
				data_item.put("type_color", goodsDetailsBean.getPromotions()
						.get(i).getBgColor());
				data_view.add(data_item);
			}
			rl.setTextViews(data_view);
		}
	}

	private void initViewpage() {
		// Makes one ImageView per image URL, loaded by BitmapUtils and stretched to fill; the
		// indicator starts at page 1 of N.
		BitmapUtils bitmapUtils = Xutils_BitmapUtils.getBitmapUtils(context);
		ArrayList<View> data = new ArrayList<View>();
		if (goodsDetailsBean.getProductImages() != null) {
			for (int i = 0; i < goodsDetailsBean.getProductImages().size(); i++) {
				ImageView imageView = new ImageView(GoodsActivity.this);
				bitmapUtils.display(imageView, goodsDetailsBean
						.getProductImages().get(i));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				data.add(imageView);
			}
			pagerAdapter = new BasePagerAdapter(data);
			goods_viewpage.setAdapter(pagerAdapter);
			viewpage_indicator.setText("1/"
					+ goodsDetailsBean.getProductImages().size());
			goods_viewpage.setOnPageChangeListener(this);
		} else {
			// Without an image list the screen closes with a toast.
			showToast("商品出错,请联系客服");
			finish();
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {// viewpage 下面 1/1 相关
		// position is 0-based, so position 2 of 5 images shows "3/5".
		viewpage_indicator.setText((position + 1) + "/"
				+ goodsDetailsBean.getProductImages().size());
	}

	/**
	 * Returns the index of the first product flagged default, or 0 (the first product) if none is.
	 */
	private int isDefault(GoodsDetailsBean DetailsBean) {// 默认商品的位置
		int isDefault = 0;
		for (int i = 0; i < DetailsBean.getProducts().size(); i++) {
			if (DetailsBean.getProducts().get(i).getIsDefault() == true) {
				isDefault = i;
				break;
			}
		}
		return isDefault;
	}

	@Override
	protected  void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode, matching the Constant flags handed to LoginActivity as "back"
		// above.
		switch (resultCode) {
		case Constant.FLAG_MEMBER_FAVORITE_ADD_BACK:
			// Favourite retry: resends the request if now logged in, otherwise opens login again
			// with the same code.
			if (sp.getBoolean("isLogined", false)) {
				JSONObject json = new JSONObject();
				try {
					json.put("userid", sp.getString("userid", ""));
					json.put("token", sp.getString("token", ""));
					json.put("goodsId", getIntent().getStringExtra("id"));
					byte[] encrypt = RSAUtils.encrypt(
							sp.getString("publicKey", ""),
							json.toString().getBytes());
					String encode = Base64Utils.encode(encrypt);
					JSONObject json_end = new JSONObject();
					json_end.put("userid", sp.getString("userid", ""));
					json_end.put("timestamp",
							sp.getString("timestamp", ""));
					json_end.put("body", encode);
					Log.e("test", "打印" + json_end.toString());
					CustomProgressDialog.startProgressDialog(context);
					GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST,
							Constant.FLAG_MEMBER_FAVORITE_ADD_BACK, json_end.toString(),
							mHandler);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				showToast("未登录，请先登录");
				Intent intent=new Intent(context,LoginActivity.class);
				intent.putExtra("back", Constant.FLAG_MEMBER_FAVORITE_ADD_BACK);
				startActivityForResult(intent, Constant.FLAG_MEMBER_FAVORITE_ADD_BACK);
			}
			break;
			case Constant.FLAG_GET_LOGIN_SUCCES_1_BACK:
				// Login from the cart button: goes on to the cart.
				Intent intent_cart=new Intent(context,CartActivity.class);
				startActivity(intent_cart);
			break;
			case Constant.FLAG_GET_LOGIN_SUCCES_BACK:
				// Add-to-cart retry with the current prodcutId and goods_num; unlike onClick, it
				// does not check isLogined first.
				JSONObject cartjson = new JSONObject();
				try {
					cartjson.put("userid", sp.getString("userid", ""));
					cartjson.put("token", sp.getString("token", ""));
					cartjson.put("productId", prodcutId);
					cartjson.put("quantity", goods_num);
					byte[] encrypt = RSAUtils.encrypt(
							sp.getString("publicKey", ""),
							cartjson.toString().getBytes());
					String encode = Base64Utils.encode(encrypt);
					JSONObject cartjson_end = new JSONObject();
					cartjson_end.put("userid", sp.getString("userid", ""));
					cartjson_end.put("timestamp",
							sp.getString("timestamp", ""));
					cartjson_end.put("body", encode);
					CustomProgressDialog.startProgressDialog(context);
					GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST,
							Constant.FLAG_GET_ADD_CART_BACK, cartjson_end.toString(),
							mHandler);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			break;
			case Constant.FLAG_GET_LOGIN_SUCCES_2_BACK:
				Intent intent_order=new Intent(context,AllOrderActivity.class);
				startActivity(intent_order);
				break;
		default:
			break;
		}
	}
	
	/**
	 * Keeps every product whose specification id equals string at all positions except
	 * listposition, and collects those products' ids at listposition, without repeats and in
	 * product order, joined by "-". With products "3-7", "3-8", "4-7" and string "3-7",
	 * listposition 1 gives "7-8" and listposition 0 gives "3-4". No match gives "".
	 */
	private String moble(String string,int listposition){//其余规格不变时，第listposition个规格可选的id，用-连接
		String string2="";
		int[] temp=StringUtils.stringToId(string);
		boolean matches=true;
		List<Integer> list=new ArrayList<Integer>();
		for(int i=0;i<listStrings.size();i++){
			int[] temp_2 = StringUtils.stringToId(listStrings.get(i));
			// temp_2 is read at the positions of string, so both keys are expected to have the
			// same number of parts.
			for(int j=0;j<temp.length;j++){
				if(j!=listposition){
					Log.e("test", temp_2[j]+"     "+temp[j]);
					if(temp_2[j]!=temp[j]){
						matches=false;
						break;
					}
				}
			}
			// matches is reset after every product, so each product is judged on its own.
			if(matches){
				Log.e("test", "要加入的数"+temp_2[listposition]);
				// Skips an id already collected, so several products sharing it add it only once.
				boolean isNew=true;
				if(list !=null&&!list.isEmpty()){
					for(int j=0;j<list.size();j++){
						if(list.get(j)==temp_2[listposition]){
							isNew=false;
							break;
						}
					}
					if(isNew){
						list.add(temp_2[listposition]);
					}
					isNew=true;
				}else{
					list.add(temp_2[listposition]);
				}
			}
			matches=true;
		}
		for(int i=0;i<list.size();i++){
			if(i ==0){
				string2+=list.get(i);
			}else{
			string2+="-"+list.get(i);
			}
		}
		Log.e("test", list.size()+"长度");
		Log.e("test", "string2"+string2);
		return string2;
	}
	//每个规格中不可选的id，用-连接
	private List<String>  model_2(String specificationId,int positionsize){
		// For each row i, moble gives the ids row i can take with the other rows of
		// specificationId fixed, and the entries of row i not in that set are joined by "-"; a row
		// where every entry is reachable gives "". With rows [3, 4, 5] and [7, 8] and key "3-7",
		// row 0 reaches "3-4" and yields "5", and row 1 reaches "7-8" and yields "".
		List<String> dataList=new ArrayList<String>();
		List<String> dataList2=new ArrayList<String>();
		for(int i=0;i<positionsize;i++){
			dataList.add(moble(specificationId, i));
			dataList2.add("");
		}
		for(String string:dataList){
			Log.e("test", string);
		}
		for(int i=0;i<positionsize;i++){//list
			int[] temp=StringUtils.stringToId(dataList.get(i));//数组
			for (int j = 0; j < goodsDetailsBean.getSpecificationItems().get(i).getEntries().size(); j++) {
				boolean tofalse=true;
				for(int l=0;l<temp.length;l++){
					Log.e("test", "id"+goodsDetailsBean.getSpecificationItems().get(i).getEntries().get(j).getId()+"---数组"+temp[l]);
					if(goodsDetailsBean.getSpecificationItems().get(i).getEntries().get(j).getId().equals(temp[l]+"")){
						tofalse=false;
						break;
					}
				}
				Log.e("test", "判断"+tofalse);
				if(tofalse){
					if(dataList2.get(i)!=null&&!dataList2.get(i).isEmpty()){
						dataList2.set(i, dataList2.get(i)+"-"+goodsDetailsBean.getSpecificationItems().get(i).getEntries().get(j).getId());
					}else{
						dataList2.set(i,	""+goodsDetailsBean.getSpecificationItems().get(i).getEntries().get(j).getId());
					}
				}
			}
		}
		Log.e("test", "list长度"+dataList2.size());
		for(String string:dataList2){
			Log.e("test", string);
		}
		return dataList2;
	}
	
	/**
	 * Asks for the cart item count with an encrypted userid and token body; the
	 * FLAG_GET_QUANTITY_BACK branch fills the badge. Called from onStart and after each successful
	 * add.
	 */
	private void CartNum() {
		JSONObject cartjson = new JSONObject();
		try {
			cartjson.put("userid", sp.getString("userid", ""));
			cartjson.put("token", sp.getString("token", ""));
			byte[] encrypt = RSAUtils.encrypt(
					sp.getString("publicKey", ""),
					cartjson.toString().getBytes());
			String encode = Base64Utils.encode(encrypt);
			JSONObject cartjson_end = new JSONObject();
			cartjson_end.put("userid", sp.getString("userid", ""));
			cartjson_end.put("timestamp",
					sp.getString("timestamp", ""));
			cartjson_end.put("body", encode);
			CustomProgressDialog.startProgressDialog(context);
			GetJsonUtils.getJsonString(context,
					HttpRequest.HttpMethod.POST,
					Constant.FLAG_GET_QUANTITY_BACK, cartjson_end.toString(),
					mHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the badge whenever the screen becomes visible, such as on return from the
		// cart.
		CartNum();
	}
}
