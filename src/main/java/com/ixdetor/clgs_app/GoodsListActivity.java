/*
 * Shows a paged list of goods fetched by posting a JSON GoodsListRequest, either as a plain
 * listing or, when a keyword is set, as a search. The starting category, tag, brand and keyword
 * come from the launching intent. Sort taps, pull-to-refresh, load-more and results from the
 * search and filter screens each edit or rebuild the shared goodsListRequest and send it through
 * GetJsonUtils, naming mHandler and a request code for the reply. mHandler parses each reply into
 * goodsListBean, turns load-more on or off, and either appends to goodsData or replaces it with a
 * new adapter, depending on isLoadMore. goodsListBean in turn supplies the filter screen's choices
 * and the next page number.
 */
package com.ixdetor.clgs_app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.adapter.GoodsListAdapter;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.bean.FiltrateBean;
import com.ixdetor.clgs_app.bean.GoodsListBean;
import com.ixdetor.clgs_app.bean.GoodsListRequest;
import com.ixdetor.clgs_app.bean.HomePageBean;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.ViewSetUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

@ContentView(R.layout.activity_goodslist)
public class GoodsListActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle;
	@ViewInject(R.id.price)
	private ViewGroup price;
	@ViewInject(R.id.price_text)
	private TextView price_text;
	@ViewInject(R.id.price_image)
	private ImageView price_image;
	@ViewInject(R.id.sales)
	private ViewGroup sales;
	@ViewInject(R.id.sales_text)
	private TextView sales_text;
	@ViewInject(R.id.sales_image)
	private ImageView sales_image;
	@ViewInject(R.id.filtrate)
	private ViewGroup filtrate;
	@ViewInject(R.id.filtrate_text)
	private TextView filtrate_text;
	@ViewInject(R.id.goodslist_order)
	private ViewGroup goodslist_order;
	@ViewInject(R.id.goodslist)
	private XListView goodsList;
	@ViewInject(R.id.order_selected)
	private TextView order_selected;
	@ViewInject(R.id.select_order)
	private ViewGroup select_order;
	@ViewInject(R.id.topdesc)
	private ViewGroup topdesc;
	@ViewInject(R.id.topdesc_text)
	private TextView topdesc_text;
	@ViewInject(R.id.topdesc_image)
	private ImageView topdesc_image;
	@ViewInject(R.id.pricedesc)
	private ViewGroup pricedesc;
	@ViewInject(R.id.pricedesc_text)
	private TextView pricedesc_text;
	@ViewInject(R.id.pricedesc_image)
	private ImageView pricedesc_image;
	@ViewInject(R.id.priceasc)
	private ViewGroup priceasc;
	@ViewInject(R.id.priceasc_text)
	private TextView priceasc_text;
	@ViewInject(R.id.priceasc_image)
	private ImageView priceasc_image;
	@ViewInject(R.id.salesdesc)
	private ViewGroup salesdesc;
	@ViewInject(R.id.salesdesc_text)
	private TextView salesdesc_text;
	@ViewInject(R.id.salesdesc_image)
	private ImageView salesdesc_image;
	@ViewInject(R.id.scoredesc)
	private ViewGroup scoredesc;
	@ViewInject(R.id.scoredesc_text)
	private TextView scoredesc_text;
	@ViewInject(R.id.scoredesc_image)
	private ImageView scoredesc_image;
	@ViewInject(R.id.datedesc)
	private ViewGroup datedesc;
	@ViewInject(R.id.datedesc_text)
	private TextView datedesc_text;
	@ViewInject(R.id.datedesc_image)
	private ImageView datedesc_image;
	private GoodsListAdapter adapter;
	private boolean isPriceAsc = false;
	private boolean isSalesDesc = false;
	/**
	 * Set by onLoadMore before its reply arrives; mHandler then appends instead of replacing and
	 * clears it, and the error path clears it too.
	 */
	private boolean isLoadMore = false;
	private int pageNumber;
	private int pageSize;
	/**
	 * JSON text returned by the filter screen, parsed into a Map each time a request is rebuilt
	 * from these fields.
	 */
	private String attributes;
	private String startPrice;
	private String endPrice;
	private String productCategoryId;
	private String brandId;
	private String tagId;
	/**
	 * The last chosen sort, null until a sort option is tapped; refresh, load-more and filter
	 * results copy it into their new requests so the order survives them.
	 */
	private String order_type;
	private String keyword;
	private int text_color_green;
	private int text_color_normal;
	private Gson gson = new Gson();
	/**
	 * The request last sent. do_order and the search and filter results edit it in place, while
	 * onRefresh and onLoadMore replace it with a new one built from the fields above.
	 */
	private GoodsListRequest goodsListRequest;
	/**
	 * The last parsed reply, null until the first one arrives; the filter tap checks for that
	 * before reading it.
	 */
	private GoodsListBean goodsListBean;
	/**
	 * The rows the adapter shows: replaced by each first-page reply and grown by each load-more
	 * reply.
	 */
	List<HomePageBean.Goods> goodsData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initview();
		setListener();
	}

	private void initData() {
		productCategoryId = getIntent().getStringExtra("productCategoryId");
		tagId = getIntent().getStringExtra("tagId");
		brandId = getIntent().getStringExtra("brandId");
		keyword = getIntent().getStringExtra("keyword");

		goodsListRequest = new GoodsListRequest();
		goodsListRequest.setProductCategoryId(productCategoryId);
		goodsListRequest.setTagId(tagId);
		goodsListRequest.setPageNumber(1);
		goodsListRequest.setPageSize(10);
		goodsListRequest.setBrandId(brandId);

		// The dialog is stopped by every case of mHandler, whether the reply succeeds or fails.
		CustomProgressDialog.startProgressDialog(context);
		// A non-null keyword picks the search request code and a null one the listing code, the
		// same rule every request path in this class uses.
		if (keyword != null) {
			goodsListRequest.setKeyword(keyword);
			GetJsonUtils.getJsonString(context, HttpMethod.POST, Constant.FLAG_SEARCH_BACK,
					gson.toJson(goodsListRequest), mHandler);
			customTitle.search_edit.setVisibility(View.VISIBLE);
			customTitle.search_edit.setText(keyword);
		} else {
			GetJsonUtils.getJsonString(context, HttpMethod.POST, Constant.FLAG_GET_GOODSLIST_BACK,
					gson.toJson(goodsListRequest), mHandler);
		}

	}

	private void initview() {
		text_color_normal = getResources().getColor(R.color.text_828288);
		text_color_green = getResources().getColor(R.color.text_green);

		// Load-more stays off until a reply shows there are more pages.
		goodsList.setPullLoadEnable(false);
		goodsList.setXListViewListener(this);

		// 重置排序选项，默认选中置顶降序
		initOrderSelect();
		topdesc_text.setTextColor(text_color_green);
		topdesc_image.setVisibility(View.VISIBLE);

		// 初始化搜索栏按钮
		customTitle.search.setVisibility(View.VISIBLE);
		customTitle.back.setVisibility(View.VISIBLE);
		customTitle.search_edit.setVisibility(View.INVISIBLE);
		// 初始化商品列表

		goodsList.setAdapter(adapter);

	}

	private void setListener() {
		ViewSetUtils.setOnClick(this, customTitle.back, customTitle.search,
				goodslist_order, price, sales, filtrate, topdesc, pricedesc,
				priceasc, salesdesc, scoredesc, datedesc, select_order);
		goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, GoodsActivity.class);
				// XListView adds its refresh header as the first row, so list position 1 maps to
				// goodsData index 0.
				intent.putExtra("id", goodsData.get(position - 1)
						.getId());
				startActivity(intent);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The order bar button opens or closes the drop-down of sort options.
		case R.id.goodslist_order:
			if (select_order.getVisibility() == View.VISIBLE) {
				select_order.setVisibility(View.GONE);
			} else {
				select_order.setVisibility(View.VISIBLE);
			}
			break;
		// The price and sales tabs on the bar are shortcuts for the price-ascending and
		// sales-descending sorts and leave the drop-down's check images hidden.
		case R.id.price:
			order_type = "priceAsc";
			initOrderSelect();
			// initOrderSelect marks order_selected green, so the shortcut tabs set it back to
			// normal and the highlight stays on the tab alone.
			order_selected.setTextColor(text_color_normal);
			price_text.setTextColor(text_color_green);
			do_order("priceAsc");
			select_order.setVisibility(View.GONE);
			break;
		case R.id.sales:
			order_type = "salesDesc";
			initOrderSelect();
			order_selected.setTextColor(text_color_normal);
			do_order("salesDesc");
			sales_text.setTextColor(text_color_green);
			select_order.setVisibility(View.GONE);
			break;
		case R.id.filtrate:
			select_order.setVisibility(View.GONE);
			// Filter choices come from the last list response, so the tap does nothing until one
			// has arrived.
			if (goodsListBean == null) {
				break;
			}
			Intent intent = new Intent(context, FiltrateActivity.class);
			FiltrateBean filtrateBean = new FiltrateBean();
			filtrateBean.setAttributeMap(goodsListBean.getAttributeMap());
			filtrateBean.setBrands(goodsListBean.getBrands());
			filtrateBean.setProductCategories(goodsListBean
					.getProductCategories());
			intent.putExtra("attributes", gson.toJson(filtrateBean));
			startActivityForResult(intent, Constant.FLAG_FILTRATE_BACK);
			break;
		// Tapping the drop-down's background closes it without changing the sort.
		case R.id.select_order:
			if (select_order.getVisibility() == View.VISIBLE) {
				select_order.setVisibility(View.GONE);

			}
			break;
		// Each drop-down option resets every option, highlights its own row and check image,
		// closes the drop-down, reloads from page 1 in its order and puts its label on the order
		// button.
		case R.id.topdesc:
			order_type = "topDesc";
			initOrderSelect();
			topdesc_text.setTextColor(text_color_green);
			topdesc_image.setVisibility(View.VISIBLE);

			select_order.setVisibility(View.GONE);

			do_order("topDesc");

			order_selected.setText("置顶降序");
			break;
		case R.id.priceasc:
			order_type = "priceAsc";
			initOrderSelect();
			priceasc_text.setTextColor(text_color_green);
			priceasc_image.setVisibility(View.VISIBLE);

			select_order.setVisibility(View.GONE);

			do_order("priceAsc");

			order_selected.setText("价格升序");
			break;
		case R.id.pricedesc:
			order_type = "priceDesc";
			initOrderSelect();
			pricedesc_text.setTextColor(text_color_green);
			pricedesc_image.setVisibility(View.VISIBLE);

			select_order.setVisibility(View.GONE);

			do_order("priceDesc");
			order_selected.setText("价格降序");
			break;
		case R.id.salesdesc:
			order_type = "salesDesc";
			initOrderSelect();
			salesdesc_text.setTextColor(text_color_green);
			salesdesc_image.setVisibility(View.VISIBLE);

			select_order.setVisibility(View.GONE);

			do_order("salesDesc");
			order_selected.setText("销量降序");
			break;
		case R.id.scoredesc:
			order_type = "scoreDesc";
			initOrderSelect();
			scoredesc_text.setTextColor(text_color_green);
			scoredesc_image.setVisibility(View.VISIBLE);

			select_order.setVisibility(View.GONE);

			do_order("scoreDesc");
			order_selected.setText("评分降序");
			break;
		case R.id.datedesc:
			order_type = "dateDesc";
			initOrderSelect();
			datedesc_text.setTextColor(text_color_green);
			datedesc_image.setVisibility(View.VISIBLE);

			select_order.setVisibility(View.GONE);

			do_order("dateDesc");
			order_selected.setText("时间降序");
			break;
		// The chosen keyword comes back through onActivityResult.
		case R.id.search:
			Intent intent1 = new Intent(context, SearchActivity.class);
			intent1.putExtra("search", Constant.FLAG_SEARCH_KEYWORD_BACK);
			startActivityForResult(intent1, Constant.FLAG_SEARCH_KEYWORD_BACK);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Reuses the current request, so keyword and filters stay as they are; the order changes and
	 * the list starts again at page 1. A non-null keyword sends the search request code instead
	 * of the list one.
	 */
	private void do_order(String order_type) {
		goodsListRequest.setOrderType(order_type);
		goodsListRequest.setPageNumber(1);
		CustomProgressDialog.startProgressDialog(context);
		if (goodsListRequest.getKeyword() != null) {
			GetJsonUtils.getJsonString(context, HttpMethod.POST, Constant.FLAG_SEARCH_BACK,
					gson.toJson(goodsListRequest), mHandler);
		} else {
			GetJsonUtils.getJsonString(context, HttpMethod.POST, Constant.FLAG_GET_GOODSLIST_BACK,
					gson.toJson(goodsListRequest), mHandler);
		}
	}

	/**
	 * Returns all eight sort labels to the normal colour, hides the six check images and marks the
	 * order button green; each caller then highlights its own choice.
	 */
	private void initOrderSelect() {
		ViewSetUtils.setTextViewTextColor(text_color_normal, topdesc_text,
				priceasc_text, pricedesc_text, salesdesc_text, scoredesc_text,
				datedesc_text, price_text, sales_text);
		order_selected.setTextColor(text_color_green);
		ViewSetUtils.setViewVisible(View.GONE, topdesc_image, priceasc_image,
				pricedesc_image, salesdesc_image, scoredesc_image,
				datedesc_image);
	}

	/**
	 * Each msg.what is the request code given to GetJsonUtils, and msg.obj holds the reply text.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 商品列表
			case Constant.FLAG_GET_GOODSLIST_BACK:
				CustomProgressDialog.stopProgressDialog();
				onLoad();
				String goodsList_json = msg.obj.toString();
				if (goodsList_json != null) {
					goodsListBean = gson.fromJson(goodsList_json,
							GoodsListBean.class);
					// Load-more turns off on the last page or an empty page; for example page 3 of
					// 3 disables it, while page 2 of 3 enables it.
					if (goodsListBean.getPageNumber() == goodsListBean
							.getTotalPages()
							|| goodsListBean.getGoodsList().size() == 0)
						goodsList.setPullLoadEnable(false);
					else
						goodsList.setPullLoadEnable(true);
					// A load-more reply is appended to the rows already shown; any other reply
					// replaces them with a fresh adapter.
					if (isLoadMore) {

						goodsData.addAll(goodsListBean.getGoodsList());
						adapter.notifyDataSetChanged();
						isLoadMore = false;
					} else {
						goodsData = goodsListBean.getGoodsList();
						adapter = new GoodsListAdapter(context, goodsData,
								R.layout.item_goodslist);
						goodsList.setAdapter(adapter);
					}
				} else {
					showToast("网络请求出错,请检查网络");
				}
				break;
			// Handled exactly as the listing reply above; only the request code differs.
			case Constant.FLAG_SEARCH_BACK:// 搜索商品
				CustomProgressDialog.stopProgressDialog();
				onLoad();
				String search_goodsList_json = msg.obj.toString();
				if (search_goodsList_json != null) {
					goodsListBean = gson.fromJson(search_goodsList_json,
							GoodsListBean.class);
					if (goodsListBean.getPageNumber() == goodsListBean
							.getTotalPages()
							|| goodsListBean.getGoodsList().size() == 0)
						goodsList.setPullLoadEnable(false);
					else
						goodsList.setPullLoadEnable(true);
					if (isLoadMore) {

						goodsData.addAll(goodsListBean.getGoodsList());
						adapter.notifyDataSetChanged();
						isLoadMore = false;
					} else {
						goodsData = goodsListBean.getGoodsList();
						adapter = new GoodsListAdapter(context, goodsData,
								R.layout.item_goodslist);
						goodsList.setAdapter(adapter);
					}
				} else {
					showToast("网络请求出错,请检查网络");
				}

				break;

			// Error path: the dialog and the list's refresh and load-more indicators stop, and a
			// failed load-more is forgotten, so the next reply is not appended.
			case Constant.REQUEST_ERROR:// 网络请求错误
				CustomProgressDialog.stopProgressDialog();
				onLoad();
				isLoadMore = false;
				showToast("网络请求出错,请检查网络");
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onRefresh() {
		// 下拉刷新
		goodsListRequest = new GoodsListRequest();
		goodsListRequest.setProductCategoryId(productCategoryId);
		goodsListRequest.setTagId(tagId);
		goodsListRequest.setBrandId(brandId);
		goodsListRequest.setPageNumber(1);
		goodsListRequest.setPageSize(10);
		goodsListRequest.setStartPrice(startPrice);
		goodsListRequest.setEndPrice(endPrice);
		goodsListRequest.setAttributes(gson.fromJson(attributes, Map.class));
		goodsListRequest.setOrderType(order_type);
		goodsListRequest.setKeyword(keyword);
		if (keyword != null) {
			GetJsonUtils.getJsonString(context, HttpMethod.POST, Constant.FLAG_SEARCH_BACK,
					gson.toJson(goodsListRequest), mHandler);
		} else {
			GetJsonUtils.getJsonString(context, HttpMethod.POST, Constant.FLAG_GET_GOODSLIST_BACK,
					gson.toJson(goodsListRequest), mHandler);
		}

	}

	@Override
	public void onLoadMore() {
		// 上拉加载
		if (goodsListBean.getPageNumber() == goodsListBean.getTotalPages()) {
			showToast("所有内容已加载完");
			goodsList.setPullLoadEnable(false);
		} else {
			goodsListRequest = new GoodsListRequest();
			goodsListRequest.setProductCategoryId(productCategoryId);
			goodsListRequest.setTagId(tagId);
			goodsListRequest.setBrandId(brandId);
			goodsListRequest.setPageNumber(goodsListBean.getPageNumber() + 1);
			goodsListRequest.setPageSize(10);
			goodsListRequest.setStartPrice(startPrice);
			goodsListRequest.setEndPrice(endPrice);
			goodsListRequest.setAttributes(gson.fromJson(attributes, Map.class));
			goodsListRequest.setOrderType(order_type);
			goodsListRequest.setKeyword(keyword);
			if (keyword != null) {
				GetJsonUtils.getJsonString(context, HttpMethod.POST, Constant.FLAG_SEARCH_BACK,
						gson.toJson(goodsListRequest), mHandler);
			} else {
				GetJsonUtils.getJsonString(context, HttpMethod.POST, Constant.FLAG_GET_GOODSLIST_BACK,
						gson.toJson(goodsListRequest), mHandler);
			}

		}
		isLoadMore = true;

	}

	/**
	 * Run by every mHandler case to stop both the pull-to-refresh and load-more indicators and
	 * record the refresh time in year-month-day hour:minute:second form.
	 */
	private void onLoad() {
		goodsList.stopRefresh();
		goodsList.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// 设置上次刷新的时间
		goodsList.setRefreshTime(df.format(new Date()));
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent data) {
		// This switches on the result code, not the request code, so SearchActivity must return
		// FLAG_SEARCH_KEYWORD_BACK and FiltrateActivity FLAG_FILTRATE_BACK as their result codes for this to react.
		switch (responseCode) {
		case Constant.FLAG_SEARCH_KEYWORD_BACK:
			keyword = data.getStringExtra("keyword");
			// An empty search result is ignored. A non-empty keyword replaces category, tag, brand,
			// attribute and price filters, so the search is not narrowed by the previous listing. A
			// later filter left at 全部 then goes back to none, not to the starting intent's values.
			if (!TextUtils.isEmpty(keyword)) {
				customTitle.search_edit.setVisibility(View.VISIBLE);
				customTitle.search_edit.setText(keyword);
				productCategoryId = null;
				tagId = null;
				brandId = null;
				attributes = null;
				startPrice = null;
				endPrice = null;
				filtrate_text.setTextColor(text_color_normal);
				getIntent().removeExtra("productCategoryId");
				getIntent().removeExtra("brandId");
				goodsListRequest.setKeyword(keyword);
				goodsListRequest.setProductCategoryId(productCategoryId);
				goodsListRequest.setTagId(tagId);
				goodsListRequest.setBrandId(brandId);
				goodsListRequest.setAttributes(null);
				goodsListRequest.setStartPrice(startPrice);
				goodsListRequest.setEndPrice(endPrice);
				goodsListRequest.setPageNumber(1);
				goodsListRequest.setPageSize(10);
				GetJsonUtils.getJsonString(context, HttpMethod.POST, Constant.FLAG_SEARCH_BACK,
						gson.toJson(goodsListRequest), mHandler);

			}
			break;
		case Constant.FLAG_FILTRATE_BACK:
			// Filter results replace the attribute and price filters as a whole, so a value the
			// filter screen leaves out becomes null.
			attributes = data.getStringExtra("attributes");
			startPrice = data.getStringExtra("startPrice");
			endPrice = data.getStringExtra("endPrice");
			// A category or brand the filter screen does not return falls back to the launching
			// intent's extra, which keeps the listing's starting scope; tagId is not changed by
			// the filter screen.
			if (data.getStringExtra("productCategoryId") != null) {
				productCategoryId = data.getStringExtra("productCategoryId");
			} else {
				productCategoryId = getIntent().getStringExtra("productCategoryId");
			}
			if (data.getStringExtra("brandId") != null) {
				brandId = data.getStringExtra("brandId");
			} else {
				brandId = getIntent().getStringExtra("brandId");
			}
			goodsListRequest.setProductCategoryId(productCategoryId);
			goodsListRequest.setTagId(tagId);
			goodsListRequest.setBrandId(brandId);
			goodsListRequest.setPageNumber(1);
			goodsListRequest.setPageSize(10);
			goodsListRequest.setStartPrice(startPrice);
			goodsListRequest.setEndPrice(endPrice);
			// The current sort and any keyword are kept, so filtering a search stays a search in
			// the same order.
			goodsListRequest.setOrderType(order_type);
			goodsListRequest.setAttributes(gson.fromJson(attributes, Map.class));
			goodsListRequest.setKeyword(keyword);
			CustomProgressDialog.startProgressDialog(context);
			if (keyword != null) {
				GetJsonUtils.getJsonString(context, HttpMethod.POST, Constant.FLAG_SEARCH_BACK,
						gson.toJson(goodsListRequest), mHandler);
			} else {
				GetJsonUtils.getJsonString(context, HttpMethod.POST, Constant.FLAG_GET_GOODSLIST_BACK,
						gson.toJson(goodsListRequest), mHandler);
			}
			// The filter label turns green only when an attribute or price filter is set; a
			// category or brand alone does not change it, and this branch never turns it back to
			// normal.
			if (!TextUtils.isEmpty(attributes)
					|| !TextUtils.isEmpty(startPrice)
					|| !TextUtils.isEmpty(endPrice)) {
				filtrate_text.setTextColor(text_color_green);
			}
			break;
		default:
			break;
		}
	}
}
