package com.ixdetor.clgs_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixdetor.clgs_app.ui.CustomTitle;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import shopserver.ShopServer;

/** The goods list: opened by category, tag or keyword, sorted, paged, refreshed, searched and filtered. */
public class GoodsListTest extends ShopTest {

	@Test
	public void listByCategorySortsPagesRefreshesAndSearches() throws Exception {
		JsonArray goods = server.shop.data.getAsJsonArray("goods");
		for (int i = 13; i <= 17; i++) {
			JsonObject copy = goodsData(server, "11").deepCopy();
			copy.addProperty("id", String.valueOf(i));
			goods.add(copy);
		}
		GoodsListActivity screen = launch(GoodsListActivity.class,
				new Intent(app, GoodsListActivity.class).putExtra("productCategoryId", "1"));
		ListView list = (ListView) screen.findViewById(R.id.goodslist);
		ListAdapter rows = reload(list, null);
		assertEquals(10, rows.getCount());
		assertEquals("烟台红富士苹果", text(list, 0, R.id.name));
		assertEquals("智利车厘子", text(list, 1, R.id.name));
		assertEquals("¥29.90", text(list, 0, R.id.price));

		click(screen, R.id.price);
		rows = reload(list, rows);
		assertEquals("¥15.90", text(list, 0, R.id.price));
		goodsData(server, "11").addProperty("name", "红富士苹果小果（新）");
		pullDown(list);
		rows = reload(list, rows);
		assertEquals(10, rows.getCount());
		assertEquals("红富士苹果小果（新）", text(list, 0, R.id.name));

		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitFor("page 2", () -> goods(list).getCount() == 11);
		assertEquals("¥59.00", text(list, 10, R.id.price));
		assertEquals(0, ((ListView) list).getFooterViewsCount());

		click(screen, R.id.search);
		Intent searchIntent = nextStarted();
		assertEquals(2174, searchIntent.getIntExtra("search", 0));
		Activity search = follow(searchIntent);
		ListView hot = (ListView) search.findViewById(R.id.hot_search_list);
		waitFor("the hot terms", () -> hot.getAdapter() != null);
		hot.performItemClick(null, 1, 1);
		ShadowActivity shadow = shadowOf(search);
		shadowOf(screen).receiveResult(searchIntent, shadow.getResultCode(), shadow.getResultIntent());
		rows = reload(list, rows);
		assertEquals(1, rows.getCount());
		assertEquals("五常稻花香大米", text(list, 0, R.id.name));
		EditText searchEdit = ((CustomTitle) screen.findViewById(R.id.custom_title)).search_edit;
		assertEquals(View.VISIBLE, searchEdit.getVisibility());
		assertEquals("大米", searchEdit.getText().toString());
		// The footer is gone on the last page, so this is the list's pull-up call itself.
		screen.onLoadMore();
		assertEquals("所有内容已加载完", toast());
	}

	@Test
	public void theSixOrdersSortTheListByTagAsNamed() throws Exception {
		GoodsListActivity screen = launch(GoodsListActivity.class, new Intent(app, GoodsListActivity.class).putExtra("tagId", "1"));
		ListView list = (ListView) screen.findViewById(R.id.goodslist);
		ListAdapter rows = reload(list, null);
		assertEquals(5, rows.getCount());
		TextView selected = (TextView) screen.findViewById(R.id.order_selected);
		int[] options = { R.id.pricedesc, R.id.priceasc, R.id.salesdesc, R.id.scoredesc, R.id.datedesc, R.id.topdesc };
		String[] labels = { "价格降序", "价格升序", "销量降序", "评分降序", "时间降序", "置顶降序" };
		String[] firsts = { "压榨花生油", "云南薄皮核桃", "五常稻花香大米", "智利车厘子", "智利车厘子", "烟台红富士苹果" };
		String[] lasts = { "云南薄皮核桃", "压榨花生油", "云南薄皮核桃", "云南薄皮核桃", "五常稻花香大米", "云南薄皮核桃" };
		for (int i = 0; i < options.length; i++) {
			click(screen, R.id.goodslist_order);
			assertEquals(View.VISIBLE, screen.findViewById(R.id.select_order).getVisibility());
			click(screen, options[i]);
			rows = reload(list, rows);
			assertEquals(labels[i], selected.getText().toString());
			assertEquals(labels[i], firsts[i], text(list, 0, R.id.name));
			assertEquals(labels[i], lasts[i], text(list, 4, R.id.name));
		}
	}

	@Test
	public void filterNarrowsByBrandCategoryPricesAndAttributes() throws Exception {
		// Goods 1, 12, 4 and 11 each miss just one of the choices below: origin, brand, price, category.
		JsonObject apple = goodsData(server, "1");
		apple.addProperty("categoryId", "112");
		apple.addProperty("brandId", "2");
		goodsData(server, "4").addProperty("categoryId", "112");
		for (String id : new String[] { "4", "11", "12" }) {
			goodsData(server, id).getAsJsonObject("attributes").addProperty("origin", "安徽");
		}
		GoodsListActivity screen = launch(GoodsListActivity.class,
				new Intent(app, GoodsListActivity.class).putExtra("productCategoryId", "1"));
		ListView list = (ListView) screen.findViewById(R.id.goodslist);
		ListAdapter rows = reload(list, null);
		click(screen, R.id.filtrate);
		Intent filterIntent = nextStarted();
		FiltrateActivity filter = (FiltrateActivity) follow(filterIntent);
		layout(filter.getWindow().getDecorView());
		AdapterView<?> brands = (AdapterView<?>) filter.findViewById(R.id.filtrate_type);
		assertEquals(3, brands.getCount());
		assertEquals("果园优选", ((TextView) brands.getChildAt(2).findViewById(R.id.filtrate_type_value)).getText().toString());
		brands.performItemClick(brands.getChildAt(2), 2, 2);
		ListView standard = (ListView) filter.findViewById(R.id.filtrate_standard);
		assertEquals(2, standard.getCount());
		pick(filter, standard, 0, "分类", "[\"全部分类\",\"梨\",\"车厘子\",\"苹果\"]", 1);
		pick(filter, standard, 1, "产地", "[\"全部\",\"山东\",\"安徽\",\"智利\"]", 2);
		assertEquals("梨", ((TextView) standard.getChildAt(0).findViewById(R.id.filtrate_standard_value)).getText().toString());
		((EditText) filter.findViewById(R.id.filtrate_start_price)).setText("10");
		((EditText) filter.findViewById(R.id.filtrate_end_price)).setText("5");
		View confirm = ((CustomTitle) filter.findViewById(R.id.custom_title)).tv_right;
		confirm.performClick();
		assertEquals("终止价格不能小于起始价格", toast());
		assertFalse(filter.isFinishing());

		((EditText) filter.findViewById(R.id.filtrate_end_price)).setText("30");
		confirm.performClick();
		assertTrue(filter.isFinishing());
		shadowOf(screen).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		rows = reload(list, rows);
		assertEquals(1, rows.getCount());
		assertEquals("砀山酥梨", text(list, 0, R.id.name));
		assertEquals(app.getResources().getColor(R.color.text_green), ((TextView) screen.findViewById(R.id.filtrate_text)).getCurrentTextColor());
	}

	@Test
	public void aFloorCategoryAdOpensThatCategorysList() throws Exception {
		TabActivity tabs = launch(TabActivity.class);
		ListView floors = (ListView) tabs.findViewById(R.id.goodsfloor);
		waitFor("the floors", () -> floors.getAdapter() != null && floors.getAdapter().getCount() > 0);
		floors.getAdapter().getView(0, null, floors).findViewById(R.id.image_left).performClick();
		GoodsListActivity screen = (GoodsListActivity) follow(nextStarted());
		ListView list = (ListView) screen.findViewById(R.id.goodslist);
		ListAdapter rows = reload(list, null);
		assertEquals(2, rows.getCount());
		assertEquals("烟台红富士苹果", text(list, 0, R.id.name));
		assertEquals("红富士苹果小果", text(list, 1, R.id.name));
	}

	/** Opens the filter row's option screen, checks it and picks the option at `choice`. */
	private void pick(FiltrateActivity filter, ListView standard, int row, String title, String options, int choice) {
		standard.performItemClick(standard.getChildAt(row), row, row);
		Intent intent = shadowOf(filter).getNextStartedActivityForResult().intent;
		assertEquals(title, intent.getStringExtra("title"));
		assertEquals(options, intent.getStringExtra("value"));
		FiltrateStandardActivity picker = launch(FiltrateStandardActivity.class, intent);
		ListView values = (ListView) picker.findViewById(R.id.filtrate_standard_value_list);
		values.performItemClick(null, choice, choice);
		shadowOf(filter).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** The goods as the server stores it. */
	static JsonObject goodsData(ShopServer server, String id) {
		for (JsonElement e : server.shop.data.getAsJsonArray("goods")) {
			if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError("no goods " + id);
	}

	/** The goods adapter inside the XListView's header and footer. */
	static ListAdapter goods(ListView list) {
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Waits for a reply to put a new goods adapter in the list. */
	ListAdapter reload(ListView list, ListAdapter old) {
		waitFor("the list", () -> goods(list) != null && goods(list) != old);
		return goods(list);
	}

	static String text(ListView list, int row, int id) {
		return ((TextView) goods(list).getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** Pulls the list down from its top: the first move brings the zero-height header row back into view. */
	static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		int[] ys = { 5, 50, 1000, 1000 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, action, 10, ys[i], 0));
		}
	}

	/** A layout pass, so that lists and grids hold their rows as children. */
	static void layout(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 4000);
	}
}
